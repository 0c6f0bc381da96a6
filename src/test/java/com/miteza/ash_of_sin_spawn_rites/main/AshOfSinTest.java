/*
 * Builds a server on a config that sets three Spawn Rites keys and checks that each reaches its
 * reader: the radius through SpawnRuleHandler, Debug through the shared DebugLogger, and
 * LogDeniedSpawns through the config value.
 */
package com.miteza.ash_of_sin_spawn_rites.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miteza.ash_of_sin_lib.log.DebugLogger;
import com.miteza.ash_of_sin_spawn_rites.TestServer;
import com.miteza.ash_of_sin_spawn_rites.config.SpawnRitesConfig;
import com.miteza.ash_of_sin_spawn_rites.spawn.SpawnRuleHandler;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AshOfSinTest {

    @Test
    void modStartLoadsTheCommonConfigAndAttachesDebug(@TempDir Path dir) throws Exception {
        new TestServer(dir, "[\"Spawn Rites\"]\nNearPlayerRadius = 32\nDebug = true\nLogDeniedSpawns = false\n");

        assertEquals(32, SpawnRuleHandler.nearPlayerRadius());
        // DebugLogger keeps its switches in a static list that is only ever added to.
        assertTrue(DebugLogger.isDebugEnabled());
        assertFalse(SpawnRitesConfig.LOG_DENIED_SPAWNS.get());
    }
}
