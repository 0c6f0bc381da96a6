// Stand-in for Minecraft, not part of the mod: the server's data packs and registries.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.ResourceManager;

public class MinecraftServer {

    private final ResourceManager resourceManager;
    private final RegistryAccess registryAccess;

    public MinecraftServer(ResourceManager resourceManager, RegistryAccess registryAccess) {
        this.resourceManager = resourceManager;
        this.registryAccess = registryAccess;
    }

    public ResourceManager m_177941_() {
        return resourceManager;
    }

    public RegistryAccess m_206579_() {
        return registryAccess;
    }
}
