// Stand-in for Forge, not part of the mod: the events of one spawn attempt.
package net.minecraftforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's MobSpawnEvent carries a Mob and its x, y and z coordinates; this stub takes any Entity
 * and no coordinates.
 */
public class MobSpawnEvent extends Event {

    private final Entity entity;
    private final ServerLevelAccessor level;
    private final MobSpawnType spawnType;

    public MobSpawnEvent(Entity entity, ServerLevelAccessor level, MobSpawnType spawnType) {
        this.entity = entity;
        this.level = level;
        this.spawnType = spawnType;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerLevelAccessor getLevel() {
        return level;
    }

    public MobSpawnType getSpawnType() {
        return spawnType;
    }

    /** Whether the entity may stand here: DENY fails the attempt. */
    public static class PositionCheck extends MobSpawnEvent {
        public PositionCheck(Entity entity, ServerLevelAccessor level, MobSpawnType spawnType) {
            super(entity, level, spawnType);
        }
    }

    /** Before the entity is added: a cancelled spawn does not happen. */
    public static class FinalizeSpawn extends MobSpawnEvent {

        private boolean spawnCancelled;

        public FinalizeSpawn(Entity entity, ServerLevelAccessor level, MobSpawnType spawnType) {
            super(entity, level, spawnType);
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }

        public void setSpawnCancelled(boolean cancel) {
            this.spawnCancelled = cancel;
        }
    }

    /** The type's placement rules (light and ground): ALLOW passes, DENY fails, DEFAULT applies them. */
    public static class SpawnPlacementCheck extends Event {

        private final EntityType<?> entityType;
        private final ServerLevelAccessor level;
        private final MobSpawnType spawnType;
        private final BlockPos pos;

        /**
         * Forge's SpawnPlacementCheck also carries a random source and the default result of the
         * vanilla rules; this stub has neither.
         */
        public SpawnPlacementCheck(EntityType<?> entityType, ServerLevelAccessor level, MobSpawnType spawnType,
                                   BlockPos pos) {
            this.entityType = entityType;
            this.level = level;
            this.spawnType = spawnType;
            this.pos = pos;
        }

        public EntityType<?> getEntityType() {
            return entityType;
        }

        public ServerLevelAccessor getLevel() {
            return level;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public BlockPos getPos() {
            return pos;
        }
    }
}
