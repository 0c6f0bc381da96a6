// Stand-in for Minecraft, not part of the mod: one dimension with a biome per position, its structures,
// and its entities and players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.phys.AABB;

public class ServerLevel implements ServerLevelAccessor {

    private final MinecraftServer server;
    private final ResourceKey<LevelStem> dimension;
    private final Function<BlockPos, Holder<Biome>> biomes;
    private final StructureManager structureManager = new StructureManager();
    /** Entities and players in the level. */
    public final List<Entity> entities = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<LevelStem> dimension,
                       Function<BlockPos, Holder<Biome>> biomes) {
        this.server = server;
        this.dimension = dimension;
        this.biomes = biomes;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public RegistryAccess m_9598_() {
        return server.m_206579_();
    }

    public ResourceKey<LevelStem> m_46472_() {
        return dimension;
    }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        return biomes.apply(pos);
    }

    public StructureManager m_215010_() {
        return structureManager;
    }

    /** The nearest player passing the predicate within the distance (any distance when negative). */
    @Override
    @Nullable
    public Player m_5788_(double x, double y, double z, double distance, Predicate<Entity> predicate) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Entity entity : entities) {
            if (!(entity instanceof Player player) || !predicate.test(player)) continue;
            BlockPos p = player.m_20183_();
            // The player is measured from its block position, with x and z moved to the block
            // centre, where Minecraft uses the player's exact coordinates.
            double dx = p.m_123341_() + 0.5 - x, dy = p.m_123342_() - y, dz = p.m_123343_() + 0.5 - z;
            double squared = dx * dx + dy * dy + dz * dz;
            if (squared < best) {
                best = squared;
                nearest = player;
            }
        }
        return nearest;
    }

    @Override
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && entity.m_20191_().intersects(box) && predicate.test(entity)) found.add(entity);
        }
        return found;
    }
}
