// Stand-in for Minecraft, not part of the mod: a registry entry with its key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public class Holder<T> {

    private final ResourceKey<T> key;
    private final T value;

    public Holder(ResourceKey<T> key, T value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Minecraft's direct holders give empty here.
     */
    public Optional<ResourceKey<T>> m_203543_() {
        return Optional.of(key);
    }

    public T m_203334_() {
        return value;
    }
}
