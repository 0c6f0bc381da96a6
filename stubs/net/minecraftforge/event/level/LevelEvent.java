// Stand-in for Forge, not part of the mod: level events; PotentialSpawns carries the spawn pool at a position.
package net.minecraftforge.event.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {

    private final ServerLevelAccessor level;

    public LevelEvent(ServerLevelAccessor level) {
        this.level = level;
    }

    public ServerLevelAccessor getLevel() {
        return level;
    }

    public static class PotentialSpawns extends LevelEvent {

        private final MobCategory category;
        private final BlockPos pos;
        private final List<MobSpawnSettings.SpawnerData> list;

        /**
         * Forge's PotentialSpawns takes the pool as a WeightedRandomList and the level as a
         * LevelAccessor; this stub takes a plain List and a ServerLevelAccessor.
         */
        public PotentialSpawns(ServerLevelAccessor level, MobCategory category, BlockPos pos,
                               List<MobSpawnSettings.SpawnerData> pool) {
            super(level);
            this.category = category;
            this.pos = pos;
            this.list = new ArrayList<>(pool);
        }

        public MobCategory getMobCategory() {
            return category;
        }

        public BlockPos getPos() {
            return pos;
        }

        public List<MobSpawnSettings.SpawnerData> getSpawnerDataList() {
            return Collections.unmodifiableList(list);
        }

        public void addSpawnerData(MobSpawnSettings.SpawnerData data) {
            list.add(data);
        }

        public boolean removeSpawnerData(MobSpawnSettings.SpawnerData data) {
            return list.remove(data);
        }
    }
}
