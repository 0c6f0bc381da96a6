/*
 * Runs spawns through TestServer's spawn line and reads which event stopped them (PotentialSpawns,
 * PositionCheck, SpawnPlacementCheck or FinalizeSpawn), or the final Spawned line. One test calls
 * SpawnRuleHandler.onPositionCheck directly on a hand-built event. The last test swaps System.err
 * to capture the logger's output. Keys under ["Spawn Rites"] in the config set the near-player
 * radius, Debug and LogDeniedSpawns.
 */
package com.miteza.ash_of_sin_spawn_rites.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miteza.ash_of_sin_spawn_rites.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnRuleHandlerTest {

    /**
     * A creeper rule with only allow false and no allow_in or deny_in, so the verdict logged below
     * is DENIED_BY_DEFAULT.
     */
    private static final String CREEPER_DENIED = "{\"minecraft:creeper\": {\"allow\": false}}";

    @Test
    void potentialSpawnsRemovesRetunesIntroducesAndKeepsEntries(@TempDir Path dir) throws Exception {
        TestServer host = new TestServer(dir, "", "spawn_rules/rules.json", "{\"minecraft:creeper\": {\"allow\": false},"
                + "\"minecraft:zombie\": {\"weight\": 50, \"min_count\": 4, \"max_count\": 2},"
                + "\"minecraft:skeleton\": {\"max_near_player\": 9},"
                + "\"minecraft:cow\": {\"allow_in\": [{\"biomes\": [\"minecraft:desert\"]}]}}");

        // The printed pool is the one left after the handler runs. The creeper is gone because of
        // its allow false, and the zombie is reweighted to 50, with min_count 4 and max_count 2
        // coming out as 2-4. The skeleton, whose rule has only max_near_player, stays at 100 4-4.
        assertEquals("Pool: minecraft:skeleton 100 4-4, minecraft:zombie 50 2-4\nSpawned minecraft:zombie at -10, 40, 0\n",
                host.run("spawn minecraft:zombie -10 40 0"));
        // At 10, 70, 0 the cow, allowed only in the desert, shows in the pool as 10 1-1, beside a
        // rabbit entry that has no rule.
        assertEquals("Pool: minecraft:cow 10 1-1, minecraft:rabbit 4 2-3\nSpawned minecraft:cow at 10, 70, 0\n",
                host.run("spawn minecraft:cow 10 70 0"));
        // At -10, 70, 0 the cow's desert-only allow_in fails, so the spawn stops at the first
        // event even though the pool still offers a pig.
        assertEquals("Pool: minecraft:pig 10 4-4\nStopped at PotentialSpawns: minecraft:cow at -10, 70, 0\n",
                host.run("spawn minecraft:cow -10 70 0"));
    }

    @Test
    void positionCheckDeniesOverTheNearPlayerCapAndAtADeniedLocation(@TempDir Path dir) throws Exception {
        TestServer host = new TestServer(dir, "[\"Spawn Rites\"]\nNearPlayerRadius = 16\n", "spawn_rules/rules.json",
                "{\"minecraft:skeleton\": {\"max_near_player\": 1},"
                        + "\"minecraft:zombie\": {\"deny_in\": [{\"biomes\": [\"minecraft:desert\"]}]}}");

        // The first skeleton counts toward the cap of 1, so the identical second spawn is stopped
        // at PositionCheck, not at PotentialSpawns.
        assertTrue(host.run("spawn minecraft:skeleton -5 55 0").endsWith("Spawned minecraft:skeleton at -5, 55, 0\n"));
        assertTrue(host.run("spawn minecraft:skeleton -5 55 0")
                .endsWith("Stopped at PositionCheck: minecraft:skeleton at -5, 55, 0\n"));
        // Farther than NearPlayerRadius from the player at 0 64 0: no cap.
        assertTrue(host.run("spawn minecraft:skeleton -40 40 0").endsWith("Spawned minecraft:skeleton at -40, 40, 0\n"));

        // The spawner checks each mob at its own position, which may lie outside the pool's biome.
        MobSpawnEvent.PositionCheck check = new MobSpawnEvent.PositionCheck(new Entity(ForgeRegistries.ENTITY_TYPES
                .getValue(new ResourceLocation("minecraft", "zombie")), new BlockPos(10, 40, 0)),
                host.server.levels.get(new ResourceLocation("minecraft", "overworld")), MobSpawnType.NATURAL);
        // Called directly so the event carries the zombie's own position, 10, 40, 0. The desert
        // deny_in applies there.
        SpawnRuleHandler.onPositionCheck(check);
        // The denial is read from the event's result.
        assertEquals(Event.Result.DENY, check.getResult());
    }

    @Test
    void ignoreLightLetsAMonsterSpawnOnALitPosition(@TempDir Path dir) throws Exception {
        TestServer host = new TestServer(dir, "", "spawn_rules/rules.json",
                "{\"minecraft:husk\": {\"ignore_light\": true}, \"minecraft:zombie\": {}}");

        // Both spawns share the lit position 10, 70, 0. The husk's ignore_light gets it past
        // SpawnPlacementCheck, while the zombie, whose rule is empty, is stopped there.
        assertTrue(host.run("spawn minecraft:husk 10 70 0").endsWith("Spawned minecraft:husk at 10, 70, 0\n"));
        assertTrue(host.run("spawn minecraft:zombie 10 70 0")
                .endsWith("Stopped at SpawnPlacementCheck: minecraft:zombie at 10, 70, 0\n"));
    }

    @Test
    void finalizeSpawnCancelsADeniedStructureSpawnAndLeavesACommandSpawn(@TempDir Path dir) throws Exception {
        TestServer host = new TestServer(dir, "", "spawn_rules/rules.json", CREEPER_DENIED);

        // The creeper and the place are the same in both lines. The STRUCTURE spawn is cancelled
        // at FinalizeSpawn while the COMMAND spawn passes, so the spawn type decides whether the
        // rule is applied at this event.
        assertEquals("Stopped at FinalizeSpawn: minecraft:creeper at -10, 40, 0\n",
                host.run("spawn minecraft:creeper -10 40 0 STRUCTURE"));
        assertEquals("Spawned minecraft:creeper at -10, 40, 0\n", host.run("spawn minecraft:creeper -10 40 0 COMMAND"));
    }

    @Test
    void deniedSpawnsAreLoggedOnlyWithDebugAndLogDeniedSpawnsOn(@TempDir Path dir) throws Exception {
        // Only this case prints the denial, with LogDeniedSpawns left at its default. The expected
        // text holds the event name, the entity id, the BlockPos record's own toString and the
        // verdict name.
        assertTrue(logOfDeniedSpawn(dir.resolve("on"), "Debug = true").contains(
                "[SpawnRites] FinalizeSpawn denied minecraft:creeper at BlockPos[x=-10, y=40, z=0] (DENIED_BY_DEFAULT)"));
        assertFalse(logOfDeniedSpawn(dir.resolve("quiet"), "Debug = true\nLogDeniedSpawns = false").contains("denied"));
        assertFalse(logOfDeniedSpawn(dir.resolve("off"), "Debug = false").contains("denied"));
    }

    private static String logOfDeniedSpawn(Path dir, String switches) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The denial log is read from the System.err output, so the stream is swapped for a buffer
        // here. The finally block restores it even when the run throws.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // Each case passes its own subdirectory, so the three configs and packs do not
            // overlap.
            new TestServer(dir, "[\"Spawn Rites\"]\n" + switches + "\n", "spawn_rules/rules.json", CREEPER_DENIED)
                    .run("spawn minecraft:creeper -10 40 0 STRUCTURE");
        } finally {
            System.setErr(err);
        }
        return log.toString(StandardCharsets.UTF_8);
    }
}
