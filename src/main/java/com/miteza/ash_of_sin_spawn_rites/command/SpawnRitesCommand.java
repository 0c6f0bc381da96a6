/*
 * Registers the op-gated `/ashofsin spawnrites` command tree and implements its three actions over
 * the rule index that SpawnRuleLoader builds for the current server. `status` and `check` both
 * fetch that index, and `reload` only calls SpawnRuleLoader.invalidate and announces it. `check`
 * first resolves a position, then validates the entity id, then looks up the entity's rule, builds
 * a SpawnLocation and asks the index for a verdict before printing header, optional nearby-count,
 * location and verdict lines. Each action returns its numeric result as the command result: rule
 * count, 1, or 1/0 for allowed/denied, with 0 on every failure path.
 */
package com.miteza.ash_of_sin_spawn_rites.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.miteza.ash_of_sin_spawn_rites.main.AshOfSin;
import com.miteza.ash_of_sin_spawn_rites.spawn.SpawnLocation;
import com.miteza.ash_of_sin_spawn_rites.spawn.SpawnRule;
import com.miteza.ash_of_sin_spawn_rites.spawn.SpawnRuleHandler;
import com.miteza.ash_of_sin_spawn_rites.spawn.SpawnRuleIndex;
import com.miteza.ash_of_sin_spawn_rites.spawn.SpawnRuleLoader;

import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * `/ashofsin spawnrites` command tree (op 4). Sub-branches:
 *   - `spawnrites status` — summary of the loaded rules.
 *   - `spawnrites reload` — drop the cached rule index.
 *   - `spawnrites check <entity> [pos]` — evaluate a spawn candidate against the
 *     loaded rules and print the rule, location and verdict.
 */
@Mod.EventBusSubscriber(modid = AshOfSin.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpawnRitesCommand {

    /**
     * Never instantiated; the event bus reaches the class only through its static handler.
     */
    private SpawnRitesCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The root literal's requirement passes 0 and the `spawnrites` child's passes 4, so the
        // stricter check applies to every branch under `spawnrites`.
        dispatcher.register(Commands.m_82127_("ashofsin")
                .requires(source -> source.m_6761_(0))
                // op 4 subtree holds status, reload and check.
                .then(Commands.m_82127_("spawnrites")
                        .requires(source -> source.m_6761_(4))
                        .then(statusBranch())
                        .then(reloadBranch())
                        .then(checkBranch())));
    }

    // ---------- spawnrites status ----------

    private static LiteralArgumentBuilder<CommandSourceStack> statusBranch() {
        return Commands.m_82127_("status")
                .executes(ctx -> showStatus(ctx.getSource()));
    }

    /**
     * Returns 0 for an empty index and otherwise the number of entity-type keys in rules(), e.g.
     * rules for zombie and skeleton give 2 with the listing "minecraft:skeleton,
     * minecraft:zombie".
     */
    private static int showStatus(CommandSourceStack source) {
        SpawnRuleIndex index = SpawnRuleLoader.index(source.m_81377_());
        if (index.isEmpty()) {
            source.m_288197_(() -> Component.m_237115_("command.ash_of_sin_spawn_rites.status.empty"), false);
            return 0;
        }
        // Ids are sorted as strings so the listing is stable whatever iteration order the rule map
        // has.
        String entityTypes = index.rules().keySet().stream().map(ResourceLocation::toString)
                .sorted().collect(Collectors.joining(", "));
        int count = index.rules().size();
        source.m_288197_(() -> Component.m_237110_(
                "command.ash_of_sin_spawn_rites.status.loaded", count, entityTypes), false);
        return count;
    }

    // ---------- spawnrites reload ----------

    private static LiteralArgumentBuilder<CommandSourceStack> reloadBranch() {
        return Commands.m_82127_("reload")
                .executes(ctx -> reload(ctx.getSource()));
    }

    private static int reload(CommandSourceStack source) {
        // Drop the cached rule index.
        SpawnRuleLoader.invalidate();
        // sendSuccess with broadcastToAdmins=true so other admins see the reload.
        source.m_288197_(() -> Component.m_237115_("command.ash_of_sin_spawn_rites.reload.done"), true);
        // Always reports success; reload never fails at this level.
        return 1;
    }

    // ---------- spawnrites check ----------

    private static LiteralArgumentBuilder<CommandSourceStack> checkBranch() {
        // `entity` is required and `pos` optional; the entity-only branch passes null, which check
        // replaces with the executing entity's block position.
        return Commands.m_82127_("check")
                .then(Commands.m_82129_("entity", ResourceLocationArgument.m_106984_())
                        // The executing entity's block position is the default; explicit `pos` overrides.
                        .executes(ctx -> check(ctx.getSource(),
                                ResourceLocationArgument.m_107011_(ctx, "entity"), null))
                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                .executes(ctx -> check(ctx.getSource(),
                                        ResourceLocationArgument.m_107011_(ctx, "entity"),
                                        BlockPosArgument.m_118242_(ctx, "pos")))));
    }

    /**
     * Step order matters for the reply: a console call without `pos` fails with need_pos before
     * the entity id is even validated, so an unknown id there still yields need_pos.
     */
    private static int check(CommandSourceStack source, ResourceLocation entityId, @Nullable BlockPos pos) {
        ServerLevel level = source.m_81372_();
        if (pos == null) {
            Entity executor = source.m_81373_();
            if (executor == null) {
                // Console commands have no entity, so there is no default position; pos must be given.
                source.m_81352_(Component.m_237115_("command.ash_of_sin_spawn_rites.check.need_pos"));
                return 0;
            }
            pos = executor.m_20183_();
        }

        // Reject ids that are not registered entity types.
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(entityId)) {
            source.m_81352_(Component.m_237110_(
                    "command.ash_of_sin_spawn_rites.check.unknown_entity", entityId));
            return 0;
        }

        // An empty index short-circuits with no_rule, sent as a normal message but returning 0,
        // before any location is built.
        SpawnRuleIndex index = SpawnRuleLoader.index(source.m_81377_());
        if (index.isEmpty()) {
            source.m_288197_(() -> Component.m_237110_(
                                    "command.ash_of_sin_spawn_rites.check.no_rule", entityId),
                            false);
            return 0;
        }

        // Null when the entity has no rule of its own; the verdict is still computed by the index,
        // and the header below shows defaults (allow true, zero allow/deny entries, both ignore
        // flags false) for the missing rule.
        SpawnRule rule = index.rules().get(entityId);
        SpawnLocation loc = SpawnLocation.of(level, pos, index);
        SpawnRule.Verdict verdict = index.verdict(entityId, loc, level.m_9598_());

        // ---- Header: rule fields present on this entity ----
        final BlockPos finalPos = pos;
        // pos is reassigned when defaulted, so it is not effectively final; the location message
        // lambda captures the finalPos copy instead. The last argument reports whether a global
        // rule exists.
        source.m_288197_(() -> Component.m_237110_(
                        "command.ash_of_sin_spawn_rites.check.rule",
                        entityId,
                        rule == null ? true : rule.allow(),
                        rule == null ? 0 : rule.allowIn().size(),
                        rule == null ? 0 : rule.denyIn().size(),
                        rule == null ? false : rule.ignoreBiome(),
                        rule == null ? false : rule.ignoreLight(),
                        index.globalRule() != null),
                false);

        // ---- max_near_player details (only when present) ----
        if (rule != null && rule.maxNearPlayer() != null) {
            // Count with the same helper the spawn handler uses.
            int counted = SpawnRuleHandler.countNearPlayer(
                    level, ForgeRegistries.ENTITY_TYPES.getValue(entityId), pos);
            // The entity type lookup cannot miss here because the id was checked against the
            // registry above. The line shows the configured limit, the current count and the
            // radius used for counting.
            source.m_288197_(() -> Component.m_237110_(
                            "command.ash_of_sin_spawn_rites.check.near_player",
                            rule.maxNearPlayer(), counted, SpawnRuleHandler.nearPlayerRadius()),
                    false);
        }

        // ---- Position + detected environment ----
        source.m_288197_(() -> Component.m_237110_(
                        "command.ash_of_sin_spawn_rites.check.location",
                        loc.dimension(),
                        loc.biome() == null ? "-" : loc.biome(),
                        loc.structures().isEmpty() ? "-" : loc.structures(),
                        loc.features().isEmpty() ? "-" : loc.features(),
                        finalPos.m_123344_()),
                false);

        // ---- Verdict ----
        source.m_288197_(() -> Component.m_237115_(verdictKey(verdict)), false);

        // Only ALLOWED yields 1; each DENIED_* verdict yields 0, the same as the error paths.
        return verdict.allowed() ? 1 : 0;
    }

    private static String verdictKey(SpawnRule.Verdict v) {
        // A switch expression over the enum with no default must cover every constant, so adding a
        // Verdict constant fails compilation until a key is mapped here.
        return switch (v) {
            case ALLOWED -> "command.ash_of_sin_spawn_rites.check.verdict.allowed";
            case DENIED_BY_DEFAULT -> "command.ash_of_sin_spawn_rites.check.verdict.denied_by_default";
            case DENIED_BY_ALLOW_IN -> "command.ash_of_sin_spawn_rites.check.verdict.denied_by_allow_in";
            case DENIED_BY_DENY_IN -> "command.ash_of_sin_spawn_rites.check.verdict.denied_by_deny_in";
        };
    }
}
