/*
 * Mod entry point that registers the common config under the ash_of_sin folder and links its Debug
 * flag to the shared debug logger, then logs that loading finished.
 */
package com.miteza.ash_of_sin_spawn_rites.main;

import com.miteza.ash_of_sin_lib.log.DebugLogger;
import com.miteza.ash_of_sin_spawn_rites.config.SpawnRitesConfig;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(AshOfSin.MODID)
public class AshOfSin {

    public static final String MODID = "ash_of_sin_spawn_rites";

    private static final Logger LOGGER = com.miteza.ash_of_sin_lib.main.AshOfSin.LOGGER;

    public AshOfSin(FMLJavaModLoadingContext context) {
        context.registerConfig(ModConfig.Type.COMMON, SpawnRitesConfig.init(),
                "ash_of_sin/spawn_rites-common.toml");

        // The supplier reads Debug each time the logger asks rather than once here, so later
        // changes to the config value take effect.
        DebugLogger.addEnabledSupplier(() -> SpawnRitesConfig.DEBUG.get());

        LOGGER.info("[SpawnRites] Spawn Rites loaded, Ash Of Sin-Lib DebugLogger attached.");
    }
}
