// Stand-in for Minecraft, not part of the mod: a biome's generation settings and its natural spawn pools.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.MobCategory;

public class Biome {

    private final BiomeGenerationSettings generationSettings;
    /** The vanilla spawn pool of each mob category. */
    public final Map<MobCategory, List<MobSpawnSettings.SpawnerData>> spawns;

    public Biome(BiomeGenerationSettings generationSettings, Map<MobCategory, List<MobSpawnSettings.SpawnerData>> spawns) {
        this.generationSettings = generationSettings;
        this.spawns = spawns;
    }

    public BiomeGenerationSettings m_47536_() {
        return generationSettings;
    }
}
