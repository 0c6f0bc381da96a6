/*
 * Writes rule files in each accepted form and checks what SpawnRuleLoader.index builds from them,
 * and that the index is kept until a reload. The forms are an id map in spawn_rules, a file named
 * after an entity, a file named after a dimension holding except_entities, and files under
 * ash_of_sin_spawn_rites/entity with or without a namespace folder.
 */
package com.miteza.ash_of_sin_spawn_rites.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miteza.ash_of_sin_spawn_rites.TestServer;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnRuleLoaderTest {

    private static ResourceLocation mc(String path) {
        return new ResourceLocation("minecraft", path);
    }

    @Test
    void loadsEveryFileFormAndSkipsDisabledAndBrokenFiles(@TempDir Path dir) throws Exception {
        TestServer host = new TestServer(dir, "",
                "spawn_rules/rules.json", "{\"*\": {\"allow\": true}, \"minecraft:zombie\": {\"allow\": false},"
                        + " \"minecraft:_hidden\": {\"allow\": false}}",
                "spawn_rules/creeper.json", "{\"deny_in\": [{\"biomes\": [\"minecraft:plains\"]}]}",
                "spawn_rules/the_nether.json", "{\"except_entities\": [\"#minecraft:skeletons\"]}",
                "spawn_rules/_pig.json", "{\"minecraft:pig\": {\"allow\": false}}",
                "spawn_rules/broken.json", "{\"minecraft:husk\": ",
                "ash_of_sin_spawn_rites/entity/cow.json", "{\"weight\": 20}",
                "ash_of_sin_spawn_rites/entity/minecraft/rabbit.json", "{\"allow\": false}");
        MinecraftServer server = host.server.server;

        SpawnRuleIndex index = SpawnRuleLoader.index(server);

        // Kept: zombie from the map, creeper from its file name, and cow and rabbit from the
        // entity folders. Left out: _hidden and all of _pig.json, both named with a leading
        // underscore, the broken husk file, and the "*" and the_nether entries, which do not show
        // in rules().
        assertEquals(Set.of(mc("zombie"), mc("creeper"), mc("cow"), mc("rabbit")), index.rules().keySet());
        assertEquals(20, index.rules().get(mc("cow")).weight());
        // A nether place with no structures or features, so of these files only the nether file's
        // denial and its exception apply.
        SpawnLocation nether = new SpawnLocation(mc("the_nether"), mc("nether_wastes"), Set.of(), Set.of());
        assertEquals(SpawnRule.Verdict.ALLOWED, index.verdict(mc("skeleton"), nether, server.m_206579_()));
        // The husk is not in #minecraft:skeletons, so the nether file denies it despite the global
        // allow true.
        assertEquals(SpawnRule.Verdict.DENIED_BY_DENY_IN, index.verdict(mc("husk"), nether, server.m_206579_()));
    }

    @Test
    void cachedUntilTheDataPacksReload(@TempDir Path dir) throws Exception {
        TestServer host = new TestServer(dir, "", "spawn_rules/rules.json", "{\"minecraft:zombie\": {\"allow\": false}}");
        SpawnRuleIndex first = SpawnRuleLoader.index(host.server.server);
        host.write("spawn_rules/rules.json", "{\"minecraft:pig\": {\"allow\": false}}");

        // The file changed on disk, yet the same index object comes back. Only the /reload line
        // makes the next index call read the new file.
        assertSame(first, SpawnRuleLoader.index(host.server.server));
        host.run("/reload");
        assertEquals(Set.of(mc("pig")), SpawnRuleLoader.index(host.server.server).rules().keySet());
    }
}
