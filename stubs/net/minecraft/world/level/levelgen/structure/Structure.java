// Stand-in for Minecraft, not part of the mod: a structure type, known by its registry key.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
