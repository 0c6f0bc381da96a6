// Stand-in for Minecraft, not part of the mod: the spawn categories.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE
}
