// Stand-in for Minecraft and Forge, not part of the mod: a registry's entries and tags, held in maps.
// It also answers Forge's IForgeRegistry calls (containsKey, getValue, getKey) for ForgeRegistries.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> {

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder<T>> entries = new LinkedHashMap<>();
    private final Map<ResourceLocation, List<ResourceLocation>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public Holder<T> register(ResourceLocation id, T value) {
        Holder<T> holder = new Holder<>(ResourceKey.m_135785_(key, id), value);
        entries.put(id, holder);
        return holder;
    }

    public void tag(ResourceLocation tag, ResourceLocation... members) {
        tags.put(tag, List.of(members));
    }

    @Nullable
    public T m_6246_(ResourceKey<T> id) {
        return getValue(id.m_135782_());
    }

    public boolean m_142003_(ResourceKey<T> id) {
        return containsKey(id.m_135782_());
    }

    public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
        List<ResourceLocation> members = tags.get(tag.location());
        if (members == null) return Optional.empty();
        List<Holder<T>> holders = new ArrayList<>();
        for (ResourceLocation id : members) {
            if (entries.containsKey(id)) holders.add(entries.get(id));
        }
        return Optional.of(new HolderSet.Named<>(holders));
    }

    public boolean containsKey(ResourceLocation id) {
        return entries.containsKey(id);
    }

    @Nullable
    public T getValue(ResourceLocation id) {
        // A missing id gives null here; Forge's getValue on a registry with a default, such as
        // entity types, returns that default instead.
        Holder<T> holder = entries.get(id);
        return holder == null ? null : holder.m_203334_();
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, Holder<T>> entry : entries.entrySet()) {
            if (entry.getValue().m_203334_() == value) return entry.getKey();
        }
        return null;
    }
}
