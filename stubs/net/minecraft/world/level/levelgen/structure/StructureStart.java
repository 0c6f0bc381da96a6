// Stand-in for Minecraft, not part of the mod: a placed structure and its area; invalid without a structure.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.phys.AABB;

public record StructureStart(Structure structure, AABB box) {

    public boolean m_73603_() {
        return structure != null;
    }
}
