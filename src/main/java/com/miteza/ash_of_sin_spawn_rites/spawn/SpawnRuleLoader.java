package com.miteza.ash_of_sin_spawn_rites.spawn;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miteza.ash_of_sin_lib.log.DebugLogger;
import com.miteza.ash_of_sin_lib.main.AshOfSin;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Data-driven spawn-rule loader.
 *
 * <p>
 * Reads all {@code .json} files under {@code data/<namespace>/spawn_rules/}
 * and under the legacy directory
 * {@code data/<namespace>/ash_of_sin_spawn_rites/entity/}. Files whose name
 * starts with {@code _} are skipped.
 *
 * <p>
 * Compatibility: if a file is not a {@code <entity_id>:<rule>} map (e.g. a
 * file whose top level is a single rule object), it is treated as a single
 * rule and routed by its path to an entity id (or, if it contains
 * {@code except_entities}, to a dimension whitelist).
 *
 * <p>
 * Rule format (key-value map, multiple rules merged into one file; {@code "*"}
 * is the global rule):
 *
 * <pre>{@code
 * {
 *   "*": { "allow": true, "biome": { "include_tag": [ "..." ] } },
 *   "minecraft:zombie": { "allow": true, "biome": { "include_tag": [
 *   "..." ] } },
 *   "minecraft:creeper": { "allow": true }
 * }
 * }</pre>
 *
 * <p>
 * Parsed results are cached and only rebuilt when the server's
 * {@link ResourceManager} instance changes or the cache is invalidated.
 */
public final class SpawnRuleLoader {
    private SpawnRuleLoader() {
    }

    private static final Logger LOGGER = AshOfSin.LOGGER;

    /** Data directory path */
    private static final String DIRECTORY = "spawn_rules";
    /** Legacy directory path */
    private static final String LEGACY_DIRECTORY = "ash_of_sin_spawn_rites/entity";

    /** Cached indexed result. */
    private static volatile SpawnRuleIndex cachedIndex = SpawnRuleIndex.EMPTY;

    /** Cached ResourceManager; compared by reference to detect reload. */
    private static volatile ResourceManager cachedManager = null;

    /**
     * Returns the currently cached indexed result, rebuilding it first if the
     * ResourceManager instance has changed.
     */
    public static SpawnRuleIndex index(MinecraftServer server) {
        ResourceManager manager = server.m_177941_();
        if (cachedManager != manager) {
            rebuild(manager, server.m_206579_());
        }
        return cachedIndex;
    }

    /** Parse all sources under the ResourceManager and build the index. */
    private static synchronized void rebuild(ResourceManager manager, RegistryAccess access) {
        // This check is repeated under the lock. Two threads that both saw a changed manager in
        // index() then parse only once; the second one returns here.
        if (cachedManager == manager) {
            return;
        }

        Map<ResourceLocation, SpawnRule> rules = new HashMap<>();
        // A one-element array lets loadKeyedDirectory replace the global rule across files.
        SpawnRule[] globalHolder = new SpawnRule[1]; // non-null = a global rule exists
        List<SpawnContext> dimensionContexts = new ArrayList<>();

        // New directory: key-value map files; "*" is the global rule, other keys
        // are entity ids
        loadKeyedDirectory(manager, DIRECTORY, rules, globalHolder, dimensionContexts, access);

        // Legacy directory: entity id derived from the file path
        loadLegacyDirectory(manager, LEGACY_DIRECTORY, rules);

        // A global rule is synthesized even when only dimension whitelists exist, with allow =
        // true and an empty allowIn. Example: two whitelist files plus a global rule with one
        // denyIn entry give three denyIn contexts, whitelists first.
        if (!dimensionContexts.isEmpty() || globalHolder[0] != null) {
            // Dimension whitelists are merged into the global rule's denyIn list.
            SpawnRule global = globalHolder[0];
            List<SpawnContext> denyIn = new ArrayList<>(dimensionContexts);
            if (global != null) {
                denyIn.addAll(global.denyIn());
            }
            globalHolder[0] = new SpawnRule(
                    global == null || global.allow(),
                    global == null ? List.of() : global.allowIn(),
                    List.copyOf(denyIn),
                    global != null && global.ignoreBiome(),
                    global != null && global.ignoreLight(),
                    null, null, null, null);
        }

        SpawnRuleIndex built = SpawnRuleIndex.build(rules, globalHolder[0]);
        cachedIndex = built;
        // The index is published before the manager. A thread in index() that sees the new manager
        // therefore also sees the new index; the reverse order could let it return the previous
        // index.
        cachedManager = manager;
        LOGGER.info("[SpawnRites] Spawn rules loaded: {} entity rules{}, entities {}",
                built.rules().size(), globalHolder[0] == null ? "" : " + global rule", built.rules().keySet());
    }

    /**
     * Invalidates the cached index on resource reloads and tag updates.
     */
    @Mod.EventBusSubscriber(modid = com.miteza.ash_of_sin_spawn_rites.main.AshOfSin.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ReloadListener {
        /** Clears the cache when reload listeners are being registered. */
        @SubscribeEvent
        public static void onAddReloadListeners(AddReloadListenerEvent event) {
            invalidate();
        }

        /**
         * Tag updates do not swap the ResourceManager, so the cache would not be
         * rebuilt by the reference comparison and must be cleared explicitly.
         */
        @SubscribeEvent
        public static void onTagsUpdated(TagsUpdatedEvent event) {
            invalidate();
        }
    }

    /**
     * Clears the cached index, the {@link SpawnContext.IdFilter} resolution
     * cache and the {@link SpawnLocation} cache.
     *
     * <p>
     * Invalidation can be triggered by two events:
     * <ul>
     * <li>{@code /reload}: also changes the ResourceManager reference, so
     * {@link #rebuild} would re-parse anyway; this call is a harmless
     * fallback.</li>
     * <li>{@link TagsUpdatedEvent}: does <em>not</em> swap the ResourceManager,
     * so the index cache must be cleared explicitly.</li>
     * </ul>
     */
    public static void invalidate() {
        synchronized (SpawnRuleLoader.class) {
            cachedIndex = SpawnRuleIndex.EMPTY;
            // Null never equals the server's manager, so the next index() call rebuilds. Both
            // fields are cleared under the class lock so this cannot interleave with a running
            // rebuild.
            cachedManager = null;
        }
        SpawnContext.IdFilter.clearCaches();
        SpawnLocation.clearCaches();
    }

    /**
     * Reads the new directory (including subdirectories). A file that is a
     * {@code <entity_id>:<rule>} map is applied by key, with {@code "*"} as the
     * global rule. Otherwise the file is treated as a single rule and routed by
     * its path (see {@link #handlePathBasedFile}).
     */
    private static void loadKeyedDirectory(ResourceManager manager, String directory,
                                           Map<ResourceLocation, SpawnRule> out, SpawnRule[] globalHolder,
                                           List<SpawnContext> dimensionContexts, RegistryAccess access) {
        for (Map.Entry<ResourceLocation, Resource> entry : manager.m_214159_(directory,
                p -> p.m_135815_().endsWith(".json")).entrySet()) {
            if (isSkippedFile(entry.getKey())) {
                continue;
            }
            // Any exception skips only the rest of this file. Rules already put from it stay in
            // the map.
            try (var reader = new InputStreamReader(entry.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(reader);
                if (root == null || !root.isJsonObject()) {
                    continue;
                }
                JsonObject jsonObject = root.getAsJsonObject();
                // One key that fails the map test sends the whole file here. A single-rule file
                // whose every key holds an object (e.g. only "biome") still passes and is read as
                // a map entry for minecraft:biome.
                if (!looksKeyed(jsonObject)) {
                    // Compat: not a key-value map → single-rule file, routed by its
                    // path to an entity ID or a dimension ID.
                    handlePathBasedFile(entry.getKey(), jsonObject, out, dimensionContexts, access);
                    continue;
                }
                for (Map.Entry<String, JsonElement> kv : jsonObject.entrySet()) {
                    // "*" is matched before entity-id parsing, so it never reaches parseEntityId
                    // here.
                    if ("*".equals(kv.getKey())) {
                        if (!kv.getValue().isJsonObject()) {
                            LOGGER.warn("[SpawnRites] Global rule in {} is not an object, ignored", entry.getKey());
                            continue;
                        }
                        // Across files the last global rule read wins, so the result follows the
                        // order in which resources are listed.
                        if (globalHolder[0] != null) {
                            LOGGER.warn(
                                    "[SpawnRites] Duplicate global rule in {}, later one overrides the previous",
                                    entry.getKey());
                        }
                        globalHolder[0] = SpawnRule.fromJson(kv.getValue().getAsJsonObject());
                        continue;
                    }
                    ResourceLocation id = parseEntityId(kv.getKey());
                    // A key whose path starts with "_" is disabled, the same as a file named with
                    // "_".
                    if (id == null || id.m_135815_().startsWith("_")) {
                        continue;
                    }
                    if (!kv.getValue().isJsonObject()) {
                        LOGGER.warn("[SpawnRites] Value of {} in {} is not an object, ignored", kv.getKey(),
                                entry.getKey());
                        continue;
                    }
                    putRule(out, id, SpawnRule.fromJson(kv.getValue().getAsJsonObject()), entry.getKey());
                }
            } catch (Exception e) {
                LOGGER.warn("[SpawnRites] Failed to read rule file {}: {}", entry.getKey(), e.toString());
            }
        }
    }

    /**
     * Parses a file that is not a key-value map; the ID is derived from the file
     * path and the file branches as follows:
     * <ul>
     * <li>Contains {@code except_entities} → dimension whitelist</li>
     * <li>Otherwise → single-rule file, stored into {@code out} by entity id</li>
     * </ul>
     */
    private static void handlePathBasedFile(ResourceLocation fileId, JsonObject jsonObject,
                                            Map<ResourceLocation, SpawnRule> out,
                                            List<SpawnContext> dimensionContexts, RegistryAccess access) {
        // The id keeps subdirectories under the file's own namespace. ns:spawn_rules/foo/bar.json
        // gives ns:foo/bar, not foo:bar.
        ResourceLocation id = parseEntityIdFromDirectoryPath(fileId);
        if (id == null || id.m_135815_().startsWith("_")) {
            return;
        }
        // The presence of except_entities alone decides dimension versus entity routing, whatever
        // the other fields hold.
        if (jsonObject.has("except_entities")) {
            // Dimension whitelist: ID = dimension ID.
            SpawnContext context = SpawnContext.fromDimensionRule(id, jsonObject);
            dimensionContexts.add(context);
            // Unregistered dimension ID only warns; the rule is still kept.
            if (!access.m_175515_(Registries.f_256862_)
                    .m_142003_(ResourceKey.m_135785_(Registries.f_256862_, id))) {
                LOGGER.warn(
                        "[SpawnRites] Dimension whitelist {}: dimension ID not registered (datapack missing or mod absent), rule inactive for now",
                        id);
            }
            DebugLogger.debug(
                    "[SpawnRites] Dimension whitelist {}: except_entities={}", id,
                    context.exceptEntities());
            return;
        }
        // The rule is stored before the registry check, so an unregistered entity id still has its
        // rule once the entity appears.
        putRule(out, id, SpawnRule.fromJson(jsonObject), fileId);
        // Unregistered entity ID only warns; the rule is still kept.
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            LOGGER.warn(
                    "[SpawnRites] Entity rule {}: entity ID not registered (mod missing?), rule inactive for now",
                    id);
        }
    }

    /**
     * Reads the legacy directory: the file path {@code <namespace>/<path>} maps
     * directly to the entity
     * {@code <namespace>:<path>}; top level is one rule = one entity.
     * (Compat: if a top level is a {@code <entity_id>:<rule>} map, it is also
     * applied by key.)
     */
    private static void loadLegacyDirectory(ResourceManager manager, String directory,
                                            Map<ResourceLocation, SpawnRule> out) {
        for (Map.Entry<ResourceLocation, Resource> entry : manager.m_214159_(directory,
                p -> p.m_135815_().endsWith(".json")).entrySet()) {
            if (isSkippedFile(entry.getKey())) {
                continue;
            }
            // The path-derived id is checked before reading. A file with an unusable path is
            // skipped even if its content is in map form.
            ResourceLocation pathEntity = parseEntityIdFromPath(entry.getKey().m_135815_());
            if (pathEntity == null || pathEntity.m_135815_().startsWith("_")) {
                continue;
            }
            try (var reader = new InputStreamReader(entry.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(reader);
                if (root == null || !root.isJsonObject()) {
                    continue;
                }
                // This branch has no global-rule case. A "*" key is handled like any other key.
                if (looksKeyed(root.getAsJsonObject())) {
                    // Compat: the legacy directory also accepts the map form.
                    for (Map.Entry<String, JsonElement> kv : root.getAsJsonObject().entrySet()) {
                        ResourceLocation id = parseEntityId(kv.getKey());
                        if (id == null || id.m_135815_().startsWith("_")
                                || !kv.getValue().isJsonObject()) {
                            continue;
                        }
                        putRule(out, id, SpawnRule.fromJson(kv.getValue().getAsJsonObject()), entry.getKey());
                    }
                } else {
                    putRule(out, pathEntity, SpawnRule.fromJson(root.getAsJsonObject()), entry.getKey());
                }
            } catch (Exception e) {
                LOGGER.warn("[SpawnRites] Failed to read legacy rule file {}: {}", entry.getKey(), e.toString());
            }
        }
    }

    /**
     * Skips disabled files: a file name starting with {@code _} means the file
     * is ignored.
     */
    private static boolean isSkippedFile(ResourceLocation fileId) {
        String path = fileId.m_135815_();
        // Only the last path segment is checked, so a directory named "_old" does not skip the
        // files inside it.
        int slash = path.lastIndexOf('/');
        String filename = slash >= 0 ? path.substring(slash + 1) : path;
        return filename.startsWith("_");
    }

    /**
     * Writes into the index; a key collision directly covers the previous entry and
     * logs a warning.
     */
    private static void putRule(Map<ResourceLocation, SpawnRule> out, ResourceLocation id,
                                SpawnRule rule, ResourceLocation sourceFile) {
        // A later rule replaces the earlier one for the same id. Which one survives depends on
        // listing order.
        SpawnRule previous = out.put(id, rule);
        if (previous != null) {
            LOGGER.warn(
                    "[SpawnRites] {} redefines {}, later rule overrides the previous",
                    sourceFile, id);
        }
    }

    /**
     * Determines whether a JSON object is a key-value map: it must have at least
     * one key, and each key must be {@code *} or be parseable as an
     * {@code <entity_id>} with a JSON object as value. An empty object or any
     * other key/value → false.
     */
    private static boolean looksKeyed(JsonObject obj) {
        // An empty object is not a map, so {} is routed by path as an empty single rule.
        if (obj.entrySet().isEmpty()) {
            return false;
        }
        for (Map.Entry<String, JsonElement> kv : obj.entrySet()) {
            String key = kv.getKey();
            if ("*".equals(key)) {
                continue;
            }
            if (parseEntityId(key) == null || !kv.getValue().isJsonObject()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Derives an ID from the new directory path: strip the {@code spawn_rules/}
     * prefix and the {@code .json} suffix, and use the remaining path under the
     * file's namespace.
     */
    @Nullable
    private static ResourceLocation parseEntityIdFromDirectoryPath(ResourceLocation fileId) {
        String path = fileId.m_135815_();
        String prefix = DIRECTORY + "/";
        // Listed keys include the directory, so "spawn_rules/zombie.json" becomes "zombie".
        if (path.startsWith(prefix)) {
            path = path.substring(prefix.length());
        }
        if (path.endsWith(".json")) {
            path = path.substring(0, path.length() - ".json".length());
        }
        if (path.isEmpty()) {
            return null;
        }
        return ResourceLocation.m_214293_(fileId.m_135827_(), path);
    }

    /**
     * Parses an entity id written as {@code <namespace>:<path>} or
     * {@code <namespace>.<path>}, tolerating a leading {@code entity.}; an id
     * without namespace defaults to {@code minecraft}. Returns {@code null} for
     * blank or invalid input.
     */
    @Nullable
    public static ResourceLocation parseEntityId(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String s = raw.trim();
        if (s.startsWith("entity.")) {
            s = s.substring("entity.".length());
        }
        // Every dot becomes a colon. "entity.minecraft.zombie" gives "minecraft:zombie", but an id
        // whose path holds a dot gains a second colon.
        s = s.replace('.', ':');
        if (!s.contains(":")) {
            // Only added when no colon is present, e.g. "zombie" becomes "minecraft:zombie".
            s = "minecraft:" + s;
        }
        return ResourceLocation.m_135820_(s);
    }

    /**
     * Derives the entity id for a legacy file from its path below the legacy directory. Returns
     * null for an empty path or an id that does not parse.
     */
    @Nullable
    private static ResourceLocation parseEntityIdFromPath(String path) {
        String prefix = LEGACY_DIRECTORY + "/";
        if (path.startsWith(prefix)) {
            path = path.substring(prefix.length());
        }
        if (path.endsWith(".json")) {
            path = path.substring(0, path.length() - ".json".length());
        }
        if (path.isEmpty()) {
            return null;
        }
        // The first path segment is the namespace, and the file's own namespace is ignored.
        // entity/minecraft/zombie.json gives minecraft:zombie, entity/zombie.json gives
        // minecraft:zombie, and a/b/c.json gives a:b/c.
        int slash = path.indexOf('/');
        if (slash > 0) {
            path = path.substring(0, slash) + ":" + path.substring(slash + 1);
        } else {
            path = "minecraft:" + path;
        }
        return ResourceLocation.m_135820_(path);
    }
}
