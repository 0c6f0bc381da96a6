package com.miteza.ash_of_sin_spawn_rites.spawn;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;

/**
 * One entity's spawn rule, parsed from a single JSON spawn-rule definition: the base
 * {@code allow}, the {@code allow_in}/{@code deny_in} location filters, the biome/light
 * opt-outs, and the rule's <em>own</em> spawner-pool entry ({@code weight}/
 * {@code min_count}/{@code max_count}) plus the {@code max_near_player} cap.
 */
public record SpawnRule(
        boolean allow,
        List<SpawnContext> allowIn,
        List<SpawnContext> denyIn,
        boolean ignoreBiome,
        boolean ignoreLight,
        @Nullable Integer weight,
        @Nullable Integer minCount,
        @Nullable Integer maxCount,
        @Nullable Integer maxNearPlayer) {

    /** Default pool weight when the JSON omits {@code weight}. */
    public static final int DEFAULT_WEIGHT = 10;
    /** Default minimum group size when omitted. */
    public static final int DEFAULT_MIN_COUNT = 1;
    /** Default maximum group size when omitted. */
    public static final int DEFAULT_MAX_COUNT = 1;

    /**
     * Why an entity spawn was denied (or allowed) at a location — used for debug logging so an
     * operator can see <em>which</em> rule blocked a spawn. {@link #allowed()} is the canonical
     * yes/no.
     */
    public enum Verdict {
        /** Allowed: the {@code allow_in} list is empty (no allow restriction), or a location matched it. */
        ALLOWED,
        /** Denied: {@code allow_in} is empty and {@code allow} is false. */
        DENIED_BY_DEFAULT,
        /** Denied: the {@code allow_in} allow-list is non-empty and no entry matched the location. */
        DENIED_BY_ALLOW_IN,
        /** Denied: a {@code deny_in} entry matched the location and did not except the entity. */
        DENIED_BY_DENY_IN;

        /**
         * ALLOWED is the only passing verdict; all three DENIED_* values collapse to false.
         */
        public boolean allowed() {
            return this == ALLOWED;
        }
    }

    /**
     * Location verdict for a chosen / candidate {@code entityId} at {@code location}. A matching
     * {@code deny_in} entry that excepts {@code entityId} does not deny it; {@code deny_in}
     * overrides {@code allow_in}.
     */
    public Verdict verdict(ResourceLocation entityId, SpawnLocation location, RegistryAccess access) {
        // A non-empty allow_in replaces the allow flag entirely. For example, allow=false with
        // allow_in=[X] still admits a location matching X.
        if (!allowIn.isEmpty()) {
            boolean match = false;
            for (SpawnContext c : allowIn) {
                if (c.matches(location, ignoreBiome, access)) {
                    match = true;
                    break;
                }
            }
            if (!match) return Verdict.DENIED_BY_ALLOW_IN;
        } else if (!allow) {
            return Verdict.DENIED_BY_DEFAULT;
        }
        // This runs after either allow path, so deny_in overrides both allow and an allow_in
        // match. Only an entry that excepts entityId lets the spawn through.
        for (SpawnContext c : denyIn) {
            if (c.matches(location, ignoreBiome, access) && !c.excepts(entityId, access)) {
                return Verdict.DENIED_BY_DENY_IN;
            }
        }
        return Verdict.ALLOWED;
    }

    /** Whether {@code entityId} may spawn at {@code location} — {@link #verdict} collapsed to a boolean. */
    public boolean allowsIn(ResourceLocation entityId, SpawnLocation location, RegistryAccess access) {
        return verdict(entityId, location, access).allowed();
    }

    /**
     * Whether this rule needs a location check at all. A pure-neutral rule (no restrictions,
     * {@code allow} not false) needs none.
     */
    public boolean needsLocationCheck() {
        // This mirrors verdict: with allow true and both lists empty, verdict can only return
        // ALLOWED, so callers may skip building a SpawnLocation.
        return !allow || !allowIn.isEmpty() || !denyIn.isEmpty();
    }

    /** Whether the rule customises its entity's spawner-pool entry (any of weight/min/max set). */
    public boolean hasCustomPoolEntry() {
        // Any one field set counts; the unset ones then fall back through the *OrDefault getters.
        return weight != null || minCount != null || maxCount != null;
    }

    /**
     * Whether the rule should <em>introduce</em> its entity into a category's spawn list, not
     * just re-tune an existing entry: true when it ignores the biome or has an {@code allow_in} list.
     */
    public boolean shouldIntroduce() {
        // A rule with only deny_in or pool params re-tunes entities the biome already lists, and
        // never adds new ones.
        return ignoreBiome || !allowIn.isEmpty();
    }

    public int weightOrDefault() {
        return weight != null ? weight : DEFAULT_WEIGHT;
    }

    public int minCountOrDefault() {
        return minCount != null ? minCount : DEFAULT_MIN_COUNT;
    }

    /** {@code max_count}, or when omitted the larger of {@code min_count} and 1. */
    public int maxCountOrDefault() {
        // Taking the max keeps the range ordered. min_count 4 with max_count omitted gives 4..4
        // rather than 4..1; both omitted gives 1..1.
        return maxCount != null ? maxCount : Math.max(minCountOrDefault(), DEFAULT_MAX_COUNT);
    }

    /** Parses a rule root (per-entity or global) from a JSON object. */
    public static SpawnRule fromJson(JsonObject root) {
        // allow defaults to true, so a rule without the key restricts nothing unless allow_in or
        // deny_in says so.
        boolean allow = getBoolean(root, "allow", true);
        boolean ignoreBiome = getBoolean(root, "ignore_biome", false);
        boolean ignoreLight = getBoolean(root, "ignore_light", false);
        List<SpawnContext> allowIn = parseContexts(root.get("allow_in"));
        List<SpawnContext> denyIn = parseContexts(root.get("deny_in"));
        Integer weight = getOptionalInt(root, "weight");
        Integer minCount = getOptionalInt(root, "min_count");
        Integer maxCount = getOptionalInt(root, "max_count");
        Integer maxNearPlayer = getOptionalInt(root, "max_near_player");
        // Swap an inverted range (min_count above max_count).
        if (minCount != null && maxCount != null && minCount > maxCount) {
            int tmp = minCount;
            minCount = maxCount;
            maxCount = tmp;
        }
        return new SpawnRule(allow, allowIn, denyIn, ignoreBiome, ignoreLight,
                weight, minCount, maxCount, maxNearPlayer);
    }

    /**
     * Parses an array of spawn-context objects. Non-object elements and contexts without any
     * constraint are dropped; a missing or non-array element yields no contexts.
     */
    private static List<SpawnContext> parseContexts(@Nullable JsonElement element) {
        if (element == null || !element.isJsonArray()) {
            return List.of();
        }
        List<SpawnContext> out = new ArrayList<>();
        for (JsonElement e : element.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            SpawnContext ctx = SpawnContext.fromJson(e.getAsJsonObject());
            // Because empty contexts are dropped, an allow_in made only of empty objects ends up
            // empty, and the rule falls back to its allow flag.
            if (!ctx.isEmpty()) out.add(ctx);
        }
        // The record keeps an unmodifiable list, so verdict iterates a fixed set of contexts.
        return List.copyOf(out);
    }

    private static boolean getBoolean(JsonObject root, String key, boolean fallback) {
        JsonElement e = root.get(key);
        if (e == null || !e.isJsonPrimitive()) return fallback;
        try {
            return e.getAsBoolean();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    @Nullable
    private static Integer getOptionalInt(JsonObject root, String key) {
        JsonElement e = root.get(key);
        // Missing, non-primitive or unparsable values read as omitted, so the field takes its
        // default instead of failing the whole rule.
        if (e == null || !e.isJsonPrimitive()) return null;
        try {
            return e.getAsInt();
        } catch (Exception ignored) {
            return null;
        }
    }
}
