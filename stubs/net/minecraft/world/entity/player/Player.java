// Stand-in for Minecraft, not part of the mod: a player (its entity type is not registered here).
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public class Player extends Entity {

    public Player(BlockPos pos) {
        super(null, pos);
    }
}
