// Stand-in for Minecraft, not part of the mod: a spawn pool entry.
package net.minecraft.world.level.biome;

import net.minecraft.world.entity.EntityType;

public class MobSpawnSettings {

    public static class SpawnerData {

        public final EntityType<?> f_48404_;
        public final int weight;
        public final int minCount;
        public final int maxCount;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            this.f_48404_ = type;
            this.weight = weight;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }
    }
}
