package com.miteza.ash_of_sin_spawn_rites.spawn;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/**
 * Immutable index built from the per-entity {@link SpawnRule}s plus the optional global fallback.
 * Collects the structure/feature ids and tags referenced by any {@code allow_in}/{@code deny_in}
 * context into sets used when building a {@link SpawnLocation}.
 *
 * <p>{@link #needsStructureCheck} / {@link #needsFeatureCheck} report whether any rule references
 * structures or features at all.
 *
 * <p>{@link #verdict} is the <em>reason-carrying</em> location verdict. A per-entity rule is
 * consulted first: its {@code deny_in}, then its {@code allow_in} (a match allows, no match denies),
 * then its {@code allow} flag. Only when the rule has no {@code allow_in} and does not set
 * {@code allow} to false does the global rule decide the same way. This lets the global fallback
 * express deny-by-default while a per-entity rule still punches holes in it.
 */
public final class SpawnRuleIndex {

    /** No rules at all: every spawn is allowed, nothing referenced. */
    public static final SpawnRuleIndex EMPTY = new SpawnRuleIndex(
            Map.of(), null, false, false, Set.of(), Set.of(), Set.of(), Set.of());

    private final Map<ResourceLocation, SpawnRule> rules;
    @Nullable
    private final SpawnRule globalRule;
    private final boolean usesStructures;
    private final boolean usesFeatures;
    private final Set<ResourceLocation> structureIds;
    private final Set<ResourceLocation> structureTags;
    private final Set<ResourceLocation> featureIds;
    private final Set<ResourceLocation> featureTags;

    private SpawnRuleIndex(Map<ResourceLocation, SpawnRule> rules, @Nullable SpawnRule globalRule,
                           boolean usesStructures, boolean usesFeatures,
                           Set<ResourceLocation> structureIds, Set<ResourceLocation> structureTags,
                           Set<ResourceLocation> featureIds, Set<ResourceLocation> featureTags) {
        this.rules = rules;
        this.globalRule = globalRule;
        this.usesStructures = usesStructures;
        this.usesFeatures = usesFeatures;
        this.structureIds = structureIds;
        this.structureTags = structureTags;
        this.featureIds = featureIds;
        this.featureTags = featureTags;
    }

    /**
     * Builds the index from parsed per-entity rules and the optional global rule. Empty input →
     * {@link #EMPTY} (shared, no allocation). Walks every rule's {@code allow_in} and {@code deny_in}
     * contexts to collect the structure/feature refs.
     */
    public static SpawnRuleIndex build(Map<ResourceLocation, SpawnRule> rules, @Nullable SpawnRule globalRule) {
        if (rules.isEmpty() && globalRule == null) {
            return EMPTY;
        }
        Set<ResourceLocation> sIds = new HashSet<>();
        Set<ResourceLocation> sTags = new HashSet<>();
        Set<ResourceLocation> fIds = new HashSet<>();
        Set<ResourceLocation> fTags = new HashSet<>();
        for (SpawnRule rule : rules.values()) collect(rule, sIds, sTags, fIds, fTags);
        if (globalRule != null) collect(globalRule, sIds, sTags, fIds, fTags);
        return new SpawnRuleIndex(
                Map.copyOf(rules), globalRule,
                !sIds.isEmpty() || !sTags.isEmpty(), !fIds.isEmpty() || !fTags.isEmpty(),
                Set.copyOf(sIds), Set.copyOf(sTags), Set.copyOf(fIds), Set.copyOf(fTags));
    }

    /** Gathers every structure/feature ref of one rule's allow_in and deny_in contexts. */
    private static void collect(SpawnRule rule, Set<ResourceLocation> sIds, Set<ResourceLocation> sTags,
                                Set<ResourceLocation> fIds, Set<ResourceLocation> fTags) {
        for (SpawnContext ctx : rule.allowIn()) collect(ctx, sIds, sTags, fIds, fTags);
        for (SpawnContext ctx : rule.denyIn()) collect(ctx, sIds, sTags, fIds, fTags);
    }

    private static void collect(SpawnContext ctx, Set<ResourceLocation> sIds, Set<ResourceLocation> sTags,
                                Set<ResourceLocation> fIds, Set<ResourceLocation> fTags) {
        sIds.addAll(ctx.structures().ids());
        sTags.addAll(ctx.structures().tags());
        fIds.addAll(ctx.features().ids());
        fTags.addAll(ctx.features().tags());
    }

    /**
     * Reason-carrying location verdict for {@code entityId} at {@code location}. The per-entity
     * rule's own {@code deny_in}, {@code allow_in} and {@code allow} are consulted first; if its
     * {@code allow_in} is set, it decides. Otherwise the global rule's lists and {@code allow}
     * fallback are consulted in the same order. Allowed when nothing denies.
     */
    public SpawnRule.Verdict verdict(ResourceLocation entityId, SpawnLocation location, RegistryAccess access) {
        SpawnRule rule = rules.get(entityId);
        // deny_in: a matching entry that does not except the entity denies.
        if (rule != null && !rule.denyIn().isEmpty()) {
            for (SpawnContext c : rule.denyIn()) {
                if (c.matches(location, rule.ignoreBiome(), access) && !c.excepts(entityId, access)) {
                    return SpawnRule.Verdict.DENIED_BY_DENY_IN;
                }
            }
        }
        // allow_in: a matching entry allows and consults NO global fallback.
        if (rule != null && !rule.allowIn().isEmpty()) {
            for (SpawnContext c : rule.allowIn()) {
                if (c.matches(location, rule.ignoreBiome(), access)) return SpawnRule.Verdict.ALLOWED;
            }
            return SpawnRule.Verdict.DENIED_BY_ALLOW_IN;
        }
        // The entity's own allow flag, then the global rule. A global allow_in is a strict allow-list
        // like a per-entity one; only when it is absent does the global `allow` flag decide.
        if (rule != null && !rule.allow()) {
            return SpawnRule.Verdict.DENIED_BY_DEFAULT;
        }
        if (globalRule != null && !globalRule.denyIn().isEmpty()) {
            for (SpawnContext c : globalRule.denyIn()) {
                if (c.matches(location, globalRule.ignoreBiome(), access) && !c.excepts(entityId, access)) {
                    return SpawnRule.Verdict.DENIED_BY_DENY_IN;
                }
            }
        }
        if (globalRule != null && !globalRule.allowIn().isEmpty()) {
            for (SpawnContext c : globalRule.allowIn()) {
                if (c.matches(location, globalRule.ignoreBiome(), access)) return SpawnRule.Verdict.ALLOWED;
            }
            return SpawnRule.Verdict.DENIED_BY_ALLOW_IN;
        }
        if (globalRule != null && !globalRule.allow()) {
            return SpawnRule.Verdict.DENIED_BY_DEFAULT;
        }
        return SpawnRule.Verdict.ALLOWED;
    }

    /**
     * Whether a spawn of {@code entityId} could possibly be denied on location: true when the
     * entity's rule or the global rule needs a location check. Lets the bus handlers skip building
     * a {@link SpawnLocation} otherwise.
     */
    public boolean needsLocationCheck(ResourceLocation entityId) {
        SpawnRule rule = rules.get(entityId);
        boolean entity = rule != null && rule.needsLocationCheck();
        boolean fallback = globalRule != null && globalRule.needsLocationCheck();
        return entity || fallback;
    }

    public Map<ResourceLocation, SpawnRule> rules() {
        return rules;
    }

    @Nullable
    public SpawnRule globalRule() {
        return globalRule;
    }

    public boolean isEmpty() {
        return rules.isEmpty() && globalRule == null;
    }

    public boolean needsStructureCheck() {
        return usesStructures;
    }

    public boolean needsFeatureCheck() {
        return usesFeatures;
    }

    /**
     * All structure ids referenced by any rule, with each tag expanded against {@code access}, so a
     * structure matched <em>only</em> via tag still counts. Raw ids are kept alongside.
     */
    public Set<ResourceLocation> allStructureIds(RegistryAccess access) {
        if (!usesStructures) {
            return Set.of();
        }
        if (structureTags.isEmpty()) {
            return structureIds;
        }
        Set<ResourceLocation> all = new HashSet<>(structureIds);
        for (ResourceLocation tag : structureTags) {
            all.addAll(SpawnContext.IdFilter.expandTag(access, Registries.f_256944_, tag));
        }
        return Set.copyOf(all);
    }

    /** All feature ids referenced by any rule, tags expanded (see {@link #allStructureIds}). */
    public Set<ResourceLocation> allFeatureIds(RegistryAccess access) {
        if (!usesFeatures) {
            return Set.of();
        }
        if (featureTags.isEmpty()) {
            return featureIds;
        }
        Set<ResourceLocation> all = new HashSet<>(featureIds);
        for (ResourceLocation tag : featureTags) {
            all.addAll(SpawnContext.IdFilter.expandTag(access, Registries.f_256988_, tag));
        }
        return Set.copyOf(all);
    }
}
