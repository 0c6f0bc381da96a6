// Stand-in for Minecraft, not part of the mod: a biome's placed features, one list per generation step.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {

    private final List<List<Holder<PlacedFeature>>> features;

    public BiomeGenerationSettings(List<List<Holder<PlacedFeature>>> features) {
        this.features = features;
    }

    public List<List<Holder<PlacedFeature>>> m_47818_() {
        return features;
    }
}
