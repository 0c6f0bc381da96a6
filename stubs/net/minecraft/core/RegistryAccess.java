// Stand-in for Minecraft, not part of the mod: the server's registries by their keys.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess {

    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public void add(Registry<?> registry) {
        registries.put(registry.key(), registry);
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<E>> key) {
        return Optional.ofNullable((Registry<E>) registries.get(key));
    }

    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<E>> key) {
        return m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
}
