// Stand-in for Minecraft, not part of the mod: an entity of a type at a block position.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class Entity {

    private final EntityType<?> type;
    private final BlockPos pos;

    public Entity(EntityType<?> type, BlockPos pos) {
        this.type = type;
        this.pos = pos;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public BlockPos m_20183_() {
        return pos;
    }

    /** The block the entity stands in. */
    public AABB m_20191_() {
        return new AABB(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    public boolean m_5833_() {
        return false;
    }
}
