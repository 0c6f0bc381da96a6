// Stand-in for Minecraft, not part of the mod: a namespaced id such as minecraft:zombie.
package net.minecraft.resources;

import javax.annotation.Nullable;

public record ResourceLocation(String namespace, String path) {

    public ResourceLocation {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/_.-]*")) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in location: " + namespace + ":" + path);
        }
    }

    /** Parses {@code namespace:path}, or {@code path} in the minecraft namespace; null when invalid. */
    @Nullable
    public static ResourceLocation m_135820_(String id) {
        int colon = id.indexOf(':');
        return m_214293_(colon >= 1 ? id.substring(0, colon) : "minecraft", id.substring(colon + 1));
    }

    @Nullable
    public static ResourceLocation m_214293_(String namespace, String path) {
        try {
            return new ResourceLocation(namespace, path);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String m_135815_() {
        return path;
    }

    public String m_135827_() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
