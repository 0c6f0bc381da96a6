// Stand-in for Minecraft, not part of the mod: the structures placed in a level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {

    public final List<StructureStart> starts = new ArrayList<>();

    /** The start of that structure whose area holds the position, or an invalid start. */
    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        for (StructureStart start : starts) {
            if (start.structure() == structure
                    && start.box().contains(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)) {
                return start;
            }
        }
        return new StructureStart(null, null);
    }
}
