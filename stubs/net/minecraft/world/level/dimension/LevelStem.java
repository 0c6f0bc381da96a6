// Stand-in for Minecraft, not part of the mod: a dimension, known by its registry key.
package net.minecraft.world.level.dimension;

public class LevelStem {
}
