// Stand-in for Forge, not part of the mod: what Forge hands the mod's constructor; it loads a
// registered config from config/<file name> under the game folder.
package net.minecraftforge.fml.javafmlmod;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class FMLJavaModLoadingContext {

    private final Path gameDir;

    public FMLJavaModLoadingContext(Path gameDir) {
        this.gameDir = gameDir;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        Path file = gameDir.resolve("config").resolve(fileName);
        spec.load(new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING));
    }
}
