// Stand-in for Minecraft, not part of the mod: what spawn events hand over of the level.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;

/**
 * Minecraft's ServerLevelAccessor inherits many more level methods than these five, which are all
 * this stub declares.
 */
public interface ServerLevelAccessor {

    ServerLevel m_6018_();

    RegistryAccess m_9598_();

    Holder<Biome> m_204166_(BlockPos pos);

    @Nullable
    Player m_5788_(double x, double y, double z, double distance, Predicate<Entity> predicate);

    List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate);
}
