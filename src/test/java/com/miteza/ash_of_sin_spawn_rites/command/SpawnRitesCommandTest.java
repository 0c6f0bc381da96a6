/*
 * Drives the spawn rites command through TestServer lines and compares each printed reply word for
 * word. It covers status before and after rules exist, reload deferring the reread until the next
 * use, check with a position and its verdict, and the error replies. Each test builds its server
 * in its own temp directory, so files one test writes stay out of the others.
 */
package com.miteza.ash_of_sin_spawn_rites.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miteza.ash_of_sin_spawn_rites.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnRitesCommandTest {

    @Test
    void statusSaysEmptyThenListsTheRules(@TempDir Path dir) throws Exception {
        TestServer host = new TestServer(dir, "");
        // With an empty config and no rule files, status reports nothing loaded. This line keeps
        // the leading slash while the later lines drop it, so both forms of the command are
        // accepted.
        assertEquals("No spawn rules loaded.\n", host.run("/ashofsin spawnrites status"));

        // The file lists zombie before cow, but the expected status lists cow first, so the ids
        // are printed sorted rather than in file order.
        host.write("spawn_rules/rules.json", "{\"minecraft:zombie\": {}, \"minecraft:cow\": {}}");
        host.run("reload");
        assertEquals("2 spawn rules loaded: minecraft:cow, minecraft:zombie\n", host.run("ashofsin spawnrites status"));
    }

    @Test
    void reloadRereadsTheDataPacksOnNextUse(@TempDir Path dir) throws Exception {
        TestServer host = new TestServer(dir, "", "spawn_rules/rules.json", "{\"minecraft:zombie\": {}}");
        // This first status loads the zombie rule, so the pig file written next is only seen after
        // the command's own reload.
        host.run("ashofsin spawnrites status");
        // The pig file holds no entity id inside, so its rule is keyed by the file name,
        // minecraft:pig.
        host.write("spawn_rules/pig.json", "{\"allow\": false}");

        assertEquals("Spawn rules will be re-read from the data packs on next use.\n",
                host.run("ashofsin spawnrites reload"));
        assertEquals("2 spawn rules loaded: minecraft:pig, minecraft:zombie\n", host.run("ashofsin spawnrites status"));
    }

    @Test
    void checkPrintsTheRuleNearPlayerCountLocationAndVerdict(@TempDir Path dir) throws Exception {
        TestServer host = new TestServer(dir, "", "spawn_rules/rules.json", "{\"minecraft:zombie\": {"
                + "\"allow_in\": [{\"structures\": [\"#minecraft:village\"]}],"
                + "\"deny_in\": [{\"features\": [\"minecraft:patch_grass_plain\"], \"except_entities\": [\"minecraft:zombie\"]}],"
                + "\"max_near_player\": 3}}");

        // At -40, 64, -40 the plains village matches the #minecraft:village allow_in entry. The
        // zombie is excepted from the grass patch deny_in entry, so the verdict is allowed. The
        // radius shown is 256 because the config is empty.
        assertEquals("""
                Rule for minecraft:zombie: allow=true, allow_in=1, deny_in=1, ignore_biome=false, ignore_light=false, global rule=false
                max_near_player=3, near the nearest player=0 (radius 256)
                Dimension minecraft:overworld, biome minecraft:plains, structures [minecraft:village_plains], features [minecraft:patch_grass_plain] at -40, 64, -40
                Verdict: allowed
                """, host.run("ashofsin spawnrites check minecraft:zombie -40 64 -40"));
        assertTrue(host.run("ashofsin spawnrites check minecraft:zombie 10 64 10")
                .endsWith("Verdict: denied (no allow_in entry matches)\n"));
    }

    @Test
    void checkErrors(@TempDir Path dir) throws Exception {
        TestServer host = new TestServer(dir, "");
        // All three lines run on an empty rule set. The position and entity errors come ahead of
        // the no-rules reply, and a console source has no position of its own, so the coordinates
        // must be typed.
        assertEquals("No spawn rules loaded: minecraft:zombie spawns as vanilla decides.\n",
                host.run("ashofsin spawnrites check minecraft:zombie 0 64 0"));
        assertEquals("Failed: The console has no position: give one.\n",
                host.run("ashofsin spawnrites check minecraft:zombie"));
        assertEquals("Failed: Unknown entity type: minecraft:dragon\n",
                host.run("ashofsin spawnrites check minecraft:dragon 0 64 0"));
    }
}
