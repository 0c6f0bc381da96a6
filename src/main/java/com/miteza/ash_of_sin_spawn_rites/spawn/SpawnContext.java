package com.miteza.ash_of_sin_spawn_rites.spawn;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.miteza.ash_of_sin_lib.main.AshOfSin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.slf4j.Logger;

/**
 * Environment filter shared by Spawn Rites rules: a set of dimensions plus biome, structure and
 * feature filters, and an `except_entities` filter naming entities the rule does not apply to.
 *
 * `IdFilter` backs every filter field: each holds a set of concrete ids plus a runtime-resolved set
 * of tag references, and exposes the "any of literal set ∪ resolved tag members contains this id"
 * operation.
 */
public record SpawnContext(
        Set<ResourceLocation> dimensions,
        IdFilter biomes,
        IdFilter structures,
        IdFilter features,
        IdFilter exceptEntities
) {

    private static final Logger LOGGER = AshOfSin.LOGGER;

    /**
     * `exceptEntities` is left out, so a context holding only `except_entities` counts as empty.
     */
    public boolean isEmpty() {
        return dimensions.isEmpty() && biomes.isEmpty()
                && structures.isEmpty() && features.isEmpty();
    }

    /** True when the location passes every non-empty filter; the biome filter is skipped when
     *  `ignoreBiome` is set. */
    public boolean matches(SpawnLocation loc, boolean ignoreBiome, RegistryAccess access) {
        // An empty dimension set places no restriction on dimension.
        if (!dimensions.isEmpty() && !dimensions.contains(loc.dimension())) return false;
        if (!ignoreBiome && !biomes.isEmpty()) {
            // With no known biome the filter sees an empty set, so a non-empty biome filter
            // rejects the location.
            Set<ResourceLocation> singleBiome = loc.biome() == null
                    ? Collections.emptySet()
                    : Collections.singleton(loc.biome());
            if (!biomes.matches(access, Registries.f_256952_, singleBiome)) {
                return false;
            }
        }
        // The location passes when any one of its structures is in the filter; features follow the
        // same rule.
        if (!structures.isEmpty()
                && !structures.matches(access, Registries.f_256944_,
                loc.structures())) {
            return false;
        }
        if (!features.isEmpty()
                && !features.matches(access, Registries.f_256988_,
                loc.features())) {
            return false;
        }
        return true;
    }

    /** True when the entity id is whitelisted by `except_entities` and therefore exempt from this
     *  rule's matching. */
    public boolean excepts(ResourceLocation entityId, RegistryAccess access) {
        // An empty `except_entities` never exempts anything, because an empty filter matches
        // nothing.
        return exceptEntities.matches(access, Registries.f_256939_,
                Collections.singleton(entityId));
    }

    public boolean usesStructures() {
        return !structures.isEmpty();
    }

    public boolean usesFeatures() {
        return !features.isEmpty();
    }

    /** Parse a flat JSON block into a SpawnContext. */
    public static SpawnContext fromJson(JsonObject json) {
        return new SpawnContext(
                parseDimensions(json),
                IdFilter.fromJson(json, "biomes"),
                IdFilter.fromJson(json, "structures"),
                IdFilter.fromJson(json, "features"),
                IdFilter.fromJson(json, "except_entities")
        );
    }

    /** Build a SpawnContext limited to a single dimension; only `except_entities` is read from
     *  the JSON. */
    public static SpawnContext fromDimensionRule(ResourceLocation dimension, JsonObject inlineFields) {
        // The biome, structure and feature filters are empty, so `matches` checks only the
        // dimension.
        return new SpawnContext(
                Set.of(dimension),
                new IdFilter(Set.of(), Set.of()),
                new IdFilter(Set.of(), Set.of()),
                new IdFilter(Set.of(), Set.of()),
                IdFilter.fromJson(inlineFields, "except_entities")
        );
    }

    private static Set<ResourceLocation> parseDimensions(JsonObject json) {
        JsonElement element = json.get("dimensions");
        // A missing or non-array field yields an empty set, meaning any dimension.
        if (element == null || !element.isJsonArray()) return Set.of();
        Set<ResourceLocation> out = new HashSet<>();
        for (JsonElement e : element.getAsJsonArray()) {
            if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) continue;
            String raw = e.getAsString();
            // Tags are rejected here because dimensions are compared by id only and never
            // expanded.
            if (raw.startsWith("#")) {
                LOGGER.warn("[SpawnRites] dimensions does not support tags, ignored: {}", raw);
                continue;
            }
            ResourceLocation id = ResourceLocation.m_135820_(raw);
            // Unparseable ids are dropped without a log line, unlike in `IdFilter.fromJson`.
            if (id != null) out.add(id);
        }
        return out.isEmpty() ? Set.of() : Set.copyOf(out);
    }

    /**
     * Concrete-ids + tag-references filter, parsed from a JSON list field. A leading '#' on an
     * element indicates a tag reference rather than a direct id. Tag membership is resolved lazily
     * per call against the current `RegistryAccess` and cached per (registry, tag) pair.
     */
    public record IdFilter(Set<ResourceLocation> ids, Set<ResourceLocation> tags) {

        /**
         * Keyed by "registry/tag", for example registry `a:b` and tag `c:d` give "a:b/c:d". The
         * cache is static and outlives any one RegistryAccess; only `clearCaches` empties it.
         */
        private static final Map<String, Set<ResourceLocation>> TAG_CACHE = new ConcurrentHashMap<>();

        public boolean isEmpty() {
            return ids.isEmpty() && tags.isEmpty();
        }

        /** Returns true when any literal id or any tag member of `tags` is in `presentIds`. An empty
         *  filter matches nothing; callers wanting "filter absent" should guard with `isEmpty()`. */
        public <T> boolean matches(RegistryAccess access, ResourceKey<? extends Registry<T>> registryKey,
                                   Set<ResourceLocation> presentIds) {
            // Literal ids are checked first, so tags are resolved only when no literal id matches.
            if (intersects(ids, presentIds)) return true;
            for (ResourceLocation tagId : tags) {
                Set<ResourceLocation> tagMembers = expandTag(access, registryKey, tagId);
                if (intersects(tagMembers, presentIds)) return true;
            }
            return false;
        }

        /** Returns the union of `ids` and the resolved members of all referenced tags. */
        public <T> Set<ResourceLocation> expand(RegistryAccess access, ResourceKey<? extends Registry<T>> registryKey) {
            if (isEmpty()) return Set.of();
            // With no tags the filter's own `ids` set is returned as is; it is already immutable.
            if (tags.isEmpty()) return ids;
            Set<ResourceLocation> merged = new HashSet<>(ids);
            for (ResourceLocation tagId : tags) {
                merged.addAll(expandTag(access, registryKey, tagId));
            }
            return Set.copyOf(merged);
        }

        private static boolean intersects(Set<ResourceLocation> a, Set<ResourceLocation> b) {
            for (ResourceLocation x : a) if (b.contains(x)) return true;
            return false;
        }

        public static <T> Set<ResourceLocation> expandTag(RegistryAccess access,
                                                          ResourceKey<? extends Registry<T>> registryKey,
                                                          ResourceLocation tagId) {
            String cacheKey = registryKey.m_135782_() + "/" + tagId;
            Set<ResourceLocation> cached = TAG_CACHE.get(cacheKey);
            if (cached != null) return cached;
            Registry<T> registry = access.m_6632_(registryKey).orElse(null);
            // A missing registry or tag returns an empty set without caching it, so later calls
            // try the lookup again.
            if (registry == null) return Set.of();
            TagKey<T> tagKey = TagKey.m_203882_(registryKey, tagId);
            Optional<HolderSet.Named<T>> holderSet = registry.m_203431_(tagKey);
            if (holderSet.isEmpty()) return Set.of();
            Set<ResourceLocation> members = new HashSet<>();
            for (Holder<T> holder : holderSet.get()) {
                // Holders without a resource key are skipped.
                holder.m_203543_().ifPresent(key -> members.add(key.m_135782_()));
            }
            Set<ResourceLocation> frozen = members.isEmpty() ? Set.of() : Set.copyOf(members);
            // If two threads resolve the same tag at once, `putIfAbsent` keeps the first result
            // and both callers return that stored set.
            TAG_CACHE.putIfAbsent(cacheKey, frozen);
            return TAG_CACHE.getOrDefault(cacheKey, frozen);
        }

        public static void clearCaches() {
            TAG_CACHE.clear();
        }

        public static IdFilter fromJson(JsonObject json, String field) {
            JsonElement element = json.get(field);
            if (element == null || !element.isJsonArray()) return new IdFilter(Set.of(), Set.of());
            Set<ResourceLocation> ids = new HashSet<>();
            Set<ResourceLocation> tags = new HashSet<>();
            for (JsonElement e : element.getAsJsonArray()) {
                if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) continue;
                String raw = e.getAsString();
                boolean isTag = raw.startsWith("#");
                // The '#' is stripped before parsing, so a tag and a literal id with the same name
                // land in different sets.
                if (isTag) raw = raw.substring(1);
                ResourceLocation id = ResourceLocation.m_135820_(raw);
                if (id == null) {
                    // The logged value is the id with any '#' already removed.
                    LOGGER.warn("[SpawnRites] Invalid ID in {}, ignored: {}", field, raw);
                    continue;
                }
                (isTag ? tags : ids).add(id);
            }
            return new IdFilter(
                    ids.isEmpty() ? Set.of() : Set.copyOf(ids),
                    tags.isEmpty() ? Set.of() : Set.copyOf(tags)
            );
        }
    }
}
