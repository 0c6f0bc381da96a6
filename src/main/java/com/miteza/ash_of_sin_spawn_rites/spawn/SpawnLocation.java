/*
 * Captures where a spawn is attempted as plain ids: dimension, biome, and only those structures
 * and placed features that the rule index asks about. of() looks up the biome once and runs the
 * structure and feature collectors only when the index says some rule needs them, otherwise
 * leaving those sets empty. Per-biome placed-feature lists are cached in a static map shared by
 * all calls and threads until clearCaches runs.
 */
package com.miteza.ash_of_sin_spawn_rites.spawn;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Resolved spawn location state used to diff against a `SpawnRule`.
 * Fields are stored as resource-location ids.
 */
public record SpawnLocation(
        ResourceLocation dimension,
        @Nullable ResourceLocation biome,
        Set<ResourceLocation> structures,
        Set<ResourceLocation> features
) {

    /** Per-biome placed-feature ids, cached by biome id. */
    private static final Map<ResourceLocation, Set<ResourceLocation>> FEATURE_CACHE =
            new ConcurrentHashMap<>();

    /**
     * Empty structure or feature sets mean either no match or that no rule needs that check. The
     * biome id is null when the holder has no key.
     */
    public static SpawnLocation of(ServerLevelAccessor levelAccessor, BlockPos pos, SpawnRuleIndex index) {
        boolean wantStructures = index.needsStructureCheck();
        boolean wantFeatures = index.needsFeatureCheck();

        Holder<Biome> biomeHolder = levelAccessor.m_204166_(pos);
        ResourceLocation biomeId = biomeHolder.m_203543_()
                .map(ResourceKey::m_135782_)
                .orElse(null);

        return new SpawnLocation(
                levelAccessor.m_6018_().m_46472_().m_135782_(),
                biomeId,
                wantStructures ? collectStructures(levelAccessor.m_6018_(), pos, index) : Set.of(),
                wantFeatures ? collectFeatures(biomeHolder, levelAccessor.m_9598_(), index) : Set.of()
        );
    }

    /**
     * Tests each structure id the index wants against the level's structure manager at pos. Ids
     * missing from the registry are skipped, so a rule naming an unknown structure never matches.
     */
    private static Set<ResourceLocation> collectStructures(ServerLevel level, BlockPos pos, SpawnRuleIndex index) {
        Set<ResourceLocation> wanted = index.allStructureIds(level.m_9598_());
        if (wanted.isEmpty()) return Set.of();
        Set<ResourceLocation> hits = new HashSet<>();
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        for (ResourceLocation id : wanted) {
            Structure structure = registry.m_6246_(ResourceKey.m_135785_(Registries.f_256944_, id));
            if (structure == null) continue;
            StructureStart start = level.m_215010_()
                    .m_220524_(pos, structure);
            if (start.m_73603_()) {
                hits.add(id);
            }
        }
        // Returns an immutable set, using Set.of() when nothing matched.
        return hits.isEmpty() ? Set.of() : Set.copyOf(hits);
    }

    /**
     * Matches come from the biome's generation settings, not from what generated at pos. Every
     * placed feature listed for the biome counts as present anywhere in that biome.
     */
    private static Set<ResourceLocation> collectFeatures(Holder<Biome> biomeHolder,
                                                         RegistryAccess access,
                                                         SpawnRuleIndex index) {
        ResourceLocation biomeId = biomeHolder.m_203543_()
                .map(ResourceKey::m_135782_)
                .orElse(null);
        // Without a biome id there is no cache key, so no features are reported.
        if (biomeId == null) return Set.of();

        Set<ResourceLocation> wanted = index.allFeatureIds(access);
        if (wanted.isEmpty()) return Set.of();

        // The get and the later putIfAbsent are separate steps. Two threads may both gather the
        // same biome, and putIfAbsent keeps whichever set was stored first.
        Set<ResourceLocation> biomeFeatures = FEATURE_CACHE.get(biomeId);
        if (biomeFeatures == null) {
            Set<ResourceLocation> gathered = new HashSet<>();
            BiomeGenerationSettings gen = biomeHolder.m_203334_().m_47536_();
            // Flattens the per-step lists and skips holders without a key. For example, step lists
            // {a,b} and {b,c} cache as {a,b,c}.
            for (var stepList : gen.m_47818_()) {
                for (Holder<PlacedFeature> pf : stepList) {
                    pf.m_203543_().ifPresent(featKey -> gathered.add(featKey.m_135782_()));
                }
            }
            biomeFeatures = gathered.isEmpty() ? Set.of() : Set.copyOf(gathered);
            FEATURE_CACHE.putIfAbsent(biomeId, biomeFeatures);
        }

        Set<ResourceLocation> hits = new HashSet<>();
        // Intersects the wanted ids with the biome's features. For example, wanted {a,d} against
        // cached {a,b,c} yields {a}.
        for (ResourceLocation id : wanted) {
            if (biomeFeatures.contains(id)) hits.add(id);
        }
        return hits.isEmpty() ? Set.of() : Set.copyOf(hits);
    }

    /** Clears the per-biome feature cache. */
    public static void clearCaches() {
        // Entries are keyed only by biome id and are never evicted, so cached lists persist until
        // this runs.
        FEATURE_CACHE.clear();
    }
}
