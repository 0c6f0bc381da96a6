// Stand-in for Minecraft, not part of the mod: a placed feature, known by its registry key.
package net.minecraft.world.level.levelgen.placement;

public class PlacedFeature {
}
