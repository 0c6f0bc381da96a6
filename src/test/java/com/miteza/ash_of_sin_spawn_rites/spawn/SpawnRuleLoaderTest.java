package com.miteza.ash_of_sin_spawn_rites.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnRuleLoaderTest {

    @Test
    void loadsAKeyedRuleFromTheDataPack(@TempDir Path pack) throws Exception {
        Path file = pack.resolve("data/minecraft/spawn_rules/rules.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"minecraft:zombie\": {\"allow\": false}}");
        RegistryAccess access = new RegistryAccess();
        access.add(new Registry<>(Registries.f_256862_));

        SpawnRuleIndex index = SpawnRuleLoader.index(new MinecraftServer(new ResourceManager(pack), access));

        assertFalse(index.rules().get(new ResourceLocation("minecraft", "zombie")).allow());
        assertEquals(1, index.rules().size());
    }
}
