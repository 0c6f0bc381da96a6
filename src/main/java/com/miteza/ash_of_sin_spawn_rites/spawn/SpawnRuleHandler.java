package com.miteza.ash_of_sin_spawn_rites.spawn;

import com.miteza.ash_of_sin_lib.log.DebugLogger;
import com.miteza.ash_of_sin_spawn_rites.config.SpawnRitesConfig;
import com.miteza.ash_of_sin_spawn_rites.main.AshOfSin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Enforces {@link SpawnRule}s in one shared, forge-bus-subscribed place. Rules come from the
 * {@link SpawnRuleIndex} the {@link SpawnRuleLoader} provides for the server, keyed by the
 * rule's target entity.
 *
 * <ul>
 *   <li>{@link LevelEvent.PotentialSpawns} — edits the spawner pool: <em>removes</em> denied or
 *       re-tuned entries and <em>adds</em> allowed entries with the rule's weight/min/max.</li>
 *   <li>{@link MobSpawnEvent.PositionCheck} / {@link MobSpawnEvent.SpawnPlacementCheck} — for
 *       {@code NATURAL}/{@code CHUNK_GENERATION} spawns: the {@code max_near_player} cap, the
 *       location verdict and {@code ignore_light}.</li>
 *   <li>{@link MobSpawnEvent.FinalizeSpawn} — for {@code NATURAL}/{@code CHUNK_GENERATION}/
 *       {@code STRUCTURE} spawns: cancels a spawn over the cap or at a denied location.</li>
 * </ul>
 *
 * <p>A {@link SpawnLocation} is built in the reactive checks only when
 * {@link SpawnRuleIndex#needsLocationCheck} says some rule can reference location.
 */
@Mod.EventBusSubscriber(modid = AshOfSin.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpawnRuleHandler {

    /** Spawn types a rule governs at {@code FinalizeSpawn}. */
    private static final EnumSet<MobSpawnType> CONTROLLED_TYPES = EnumSet.of(
            MobSpawnType.NATURAL, MobSpawnType.CHUNK_GENERATION, MobSpawnType.STRUCTURE);

    /** Spawn types a rule governs at {@code PositionCheck}/{@code SpawnPlacementCheck}. */
    private static final EnumSet<MobSpawnType> SPAWN_RULE_TYPES = EnumSet.of(
            MobSpawnType.NATURAL, MobSpawnType.CHUNK_GENERATION);

    /**
     * Holds only static event handlers; never instantiated.
     */
    private SpawnRuleHandler() {
    }

    /**
     * Filters the spawn position's pool and adds rule-defined entries. Only server levels are
     * handled.
     */
    @SubscribeEvent
    public static void onPotentialSpawns(LevelEvent.PotentialSpawns event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        MinecraftServer server = level.m_7654_();
        SpawnRuleIndex index = SpawnRuleLoader.index(server);
        // With no rules loaded, the pool is left exactly as the biome supplied it.
        if (index.isEmpty()) return;

        // Resolved once per pool pass and reused for every rule below.
        SpawnLocation location = SpawnLocation.of(level, event.getPos(), index);
        RegistryAccess access = level.m_9598_();
        // The loop below iterates this snapshot because removeSpawnerData edits the event's own
        // list while we walk it.
        List<MobSpawnSettings.SpawnerData> original = new ArrayList<>(event.getSpawnerDataList());
        // This records what the biome listed before stripping. A re-tuned entity is gone from the
        // event list after the first loop but must still count as listed.
        Set<EntityType<?>> inOriginal = new HashSet<>();
        for (MobSpawnSettings.SpawnerData data : original) inOriginal.add(data.f_48404_);

        // Strip denied entries and entries whose rule defines its own pool entry.
        for (MobSpawnSettings.SpawnerData data : original) {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(data.f_48404_);
            // Types without a registry key are left in the pool untouched.
            if (key == null) continue;
            SpawnRule rule = index.rules().get(key);
            SpawnRule.Verdict verdict = index.verdict(key, location, access);
            // An entry stays only when it is allowed and has no rule, or a rule with no
            // weight/min/max.
            if (verdict.allowed() && (rule == null || !rule.hasCustomPoolEntry())) continue;
            // Denied, or allowed with a custom weight/min/max ⇒ removed here; the loop below
            // re-adds an allowed entry with the rule's params.
            event.removeSpawnerData(data);
            // This is also logged for allowed entries removed only to be re-added, with ALLOWED as
            // the reason.
            logDenied(data.f_48404_, event.getPos(), "PotentialSpawns", verdict);
        }

        // Add an entry for every allowed rule of this category that was listed or may be introduced.
        for (Map.Entry<ResourceLocation, SpawnRule> entry : index.rules().entrySet()) {
            SpawnRule rule = entry.getValue();
            SpawnRule.Verdict verdict = index.verdict(entry.getKey(), location, access);
            // A denied entity stripped above is never re-added here.
            if (!verdict.allowed()) continue;
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(entry.getKey());
            // Each pool pass is for one mob category; rules for other categories must not leak
            // into this list.
            if (type == null || type.m_20674_() != event.getMobCategory()) continue;
            boolean vanillaListed = inOriginal.contains(type);
            // A listed entity is re-added only if the first loop stripped it for custom params, so
            // it is never duplicated. For example, weight 30 alone returns as 30 with count 1..1.
            // An unlisted entity appears only when the rule introduces it.
            if (vanillaListed ? rule.hasCustomPoolEntry() : rule.shouldIntroduce()) {
                event.addSpawnerData(new MobSpawnSettings.SpawnerData(
                        type, rule.weightOrDefault(), rule.minCountOrDefault(), rule.maxCountOrDefault()));
            }
        }
    }

    /**
     * Denies a natural or chunk-generation spawn over the {@code max_near_player} cap or at a
     * location its rules deny.
     */
    @SubscribeEvent
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        // Only natural and chunk-generation spawns are checked; STRUCTURE spawns are handled at
        // FinalizeSpawn only.
        if (!SPAWN_RULE_TYPES.contains(event.getSpawnType())) return;
        ServerLevelAccessor level = event.getLevel();
        MinecraftServer server = level.m_6018_().m_7654_();
        SpawnRuleIndex index = SpawnRuleLoader.index(server);
        if (index.isEmpty()) return;

        EntityType<?> type = event.getEntity().m_6095_();
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (id == null) return;
        BlockPos pos = event.getEntity().m_20183_();

        SpawnRule rule = index.rules().get(id);
        // Per-entity max_near_player cap.
        if (rule != null && rule.maxNearPlayer() != null && tooManyNearPlayer(level, type, pos, rule.maxNearPlayer())) {
            event.setResult(Event.Result.DENY);
            logDenied(type, pos, "PositionCheck:nearPlayer", null);
            return;
        }
        // Location verdict — skipped when no rule can reference location.
        if (index.needsLocationCheck(id)) {
            SpawnLocation location = SpawnLocation.of(level, pos, index);
            SpawnRule.Verdict verdict = index.verdict(id, location, level.m_9598_());
            if (!verdict.allowed()) {
                event.setResult(Event.Result.DENY);
                logDenied(type, pos, "PositionCheck", verdict);
            }
        }
    }

    /** Honors {@code ignore_light} by forcing the placement check to ALLOW for that entity. */
    @SubscribeEvent
    public static void onSpawnPlacementCheck(MobSpawnEvent.SpawnPlacementCheck event) {
        if (!SPAWN_RULE_TYPES.contains(event.getSpawnType())) return;
        ServerLevelAccessor level = event.getLevel();
        MinecraftServer server = level.m_6018_().m_7654_();
        SpawnRuleIndex index = SpawnRuleLoader.index(server);
        // There is no isEmpty early exit here; ruleFor yields null when no rule is keyed by the
        // type.
        SpawnRule rule = ruleFor(index, event.getEntityType());
        if (rule != null && rule.ignoreLight()) {
            // ALLOW makes the whole placement check pass, not only its light test. Location rules
            // still apply at PositionCheck and FinalizeSpawn.
            event.setResult(Event.Result.ALLOW);
        }
    }

    /**
     * Cancels a natural, chunk-generation or structure spawn over the {@code max_near_player} cap or
     * at a location its rules deny.
     */
    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // This also covers STRUCTURE spawns, which the PositionCheck handler skips.
        if (!CONTROLLED_TYPES.contains(event.getSpawnType())) return;
        ServerLevelAccessor level = event.getLevel();
        MinecraftServer server = level.m_6018_().m_7654_();
        SpawnRuleIndex index = SpawnRuleLoader.index(server);
        if (index.isEmpty()) return;

        EntityType<?> type = event.getEntity().m_6095_();
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (id == null) return;
        BlockPos pos = event.getEntity().m_20183_();

        SpawnRule rule = index.rules().get(id);
        // Per-entity max_near_player cap.
        if (rule != null && rule.maxNearPlayer() != null && tooManyNearPlayer(level, type, pos, rule.maxNearPlayer())) {
            // Cancelling here stops the entity from spawning even though earlier checks passed.
            event.setSpawnCancelled(true);
            logDenied(type, pos, "FinalizeSpawn:nearPlayer", null);
            return;
        }
        // Location verdict — skipped when no rule can reference location.
        if (index.needsLocationCheck(id)) {
            SpawnLocation location = SpawnLocation.of(level, pos, index);
            SpawnRule.Verdict verdict = index.verdict(id, location, level.m_9598_());
            if (!verdict.allowed()) {
                event.setSpawnCancelled(true);
                logDenied(type, pos, "FinalizeSpawn", verdict);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Radius (blocks) for the {@code max_near_player} cap, from the config. */
    public static int nearPlayerRadius() {
        return SpawnRitesConfig.NEAR_PLAYER_RADIUS.get();
    }

    /**
     * Counts {@code type} entities within {@link #nearPlayerRadius} blocks of the nearest non-spectator
     * player to {@code pos} ({@code 0} if none).
     */
    public static int countNearPlayer(ServerLevel level, EntityType<?> type, BlockPos pos) {
        double radius = nearPlayerRadius();
        // The search starts from the block centre and considers only non-spectator players within
        // the radius of pos. With no such player, the count is 0.
        Player player = level.m_5788_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                radius, candidate -> !candidate.m_5833_());
        if (player == null) return 0;
        // The box surrounds the player, not pos, so counted entities can lie farther than the
        // radius from the spawn position.
        AABB box = player.m_20191_().m_82400_(radius);
        int count = 0;
        for (Entity e : level.m_6249_((Entity) null, box, candidate -> candidate.m_6095_() == type)) {
            count++;
        }
        return count;
    }

    /**
     * Whether {@code type} already has at least {@code max} instances within {@link #nearPlayerRadius}
     * blocks of the nearest non-spectator player — exits at the first over-cap match.
     */
    private static boolean tooManyNearPlayer(ServerLevelAccessor level, EntityType<?> type, BlockPos pos, int max) {
        // A cap of zero or below disables the limit; max_near_player 0 never denies.
        if (max <= 0) return false;
        double radius = nearPlayerRadius();
        Player player = level.m_5788_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                radius, candidate -> !candidate.m_5833_());
        if (player == null) return false;
        AABB box = player.m_20191_().m_82400_(radius);
        int count = 0;
        for (Entity e : level.m_6249_((Entity) null, box, candidate -> candidate.m_6095_() == type)) {
            // This exits early. With max 3, finding a third existing entity denies, so spawning
            // continues only while fewer than 3 are near.
            if (++count >= max) return true;
        }
        return false;
    }

    /** Resolves the rule keyed by {@code type}. */
    @Nullable
    private static SpawnRule ruleFor(SpawnRuleIndex index, EntityType<?> type) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return id == null ? null : index.rules().get(id);
    }

    /** Debug-logs a denied spawn (gated by the log config and the debug switch). */
    private static void logDenied(EntityType<?> type, BlockPos pos, String stage,
                                  @Nullable SpawnRule.Verdict verdict) {
        // Both the log config and the debug switch must be on.
        if (!SpawnRitesConfig.LOG_DENIED_SPAWNS.get() || !DebugLogger.isDebugEnabled()) return;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // A null verdict means the max_near_player cap denied the spawn, not a location rule.
        Object reason = verdict == null ? "NEAR_PLAYER_LIMIT" : verdict;
        DebugLogger.debug("[SpawnRites] {} denied {} at {} ({})", stage, id, pos, reason);
    }
}
