/*
 * Checks SpawnRuleIndex.verdict at fixed places, one rule set per test. It covers the order in
 * which an entity's deny_in, allow_in and allow and the global "*" rule decide, per-dimension
 * files with exceptions, and matching by biome, structure and feature ids or tags. The verdict
 * helper loads the index from the server, builds a SpawnLocation from the level and a position,
 * and passes what level.m_9598_() returns so tags can be checked.
 */
package com.miteza.ash_of_sin_spawn_rites.spawn;

import static com.miteza.ash_of_sin_spawn_rites.spawn.SpawnRule.Verdict.ALLOWED;
import static com.miteza.ash_of_sin_spawn_rites.spawn.SpawnRule.Verdict.DENIED_BY_ALLOW_IN;
import static com.miteza.ash_of_sin_spawn_rites.spawn.SpawnRule.Verdict.DENIED_BY_DEFAULT;
import static com.miteza.ash_of_sin_spawn_rites.spawn.SpawnRule.Verdict.DENIED_BY_DENY_IN;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miteza.ash_of_sin_spawn_rites.TestServer;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Verdicts at places of the example world: a plains village (-40, -40), plains (-10, 0), desert (10, 0), nether. */
class SpawnRuleIndexTest {

    /**
     * Set by each test before verdict is called.
     */
    private TestServer host;

    private SpawnRule.Verdict verdict(String entity, String dimension, int x, int z) {
        SpawnRuleIndex index = SpawnRuleLoader.index(host.server.server);
        ServerLevel level = host.server.levels.get(mc(dimension));
        // y is fixed at 64, so only x and z choose the place.
        return index.verdict(mc(entity), SpawnLocation.of(level, new BlockPos(x, 64, z), index), level.m_9598_());
    }

    private static ResourceLocation mc(String path) {
        return new ResourceLocation("minecraft", path);
    }

    @Test
    void entityDenyInThenAllowInThenAllowThenTheGlobalAllow(@TempDir Path dir) throws Exception {
        host = new TestServer(dir, "", "spawn_rules/rules.json", "{\"*\": {\"allow\": false},"
                + "\"minecraft:zombie\": {\"allow\": false, \"allow_in\": [{\"biomes\": [\"minecraft:plains\"]}],"
                + " \"deny_in\": [{\"structures\": [\"minecraft:village_plains\"]}]},"
                + "\"minecraft:creeper\": {\"allow\": false}, \"minecraft:pig\": {\"allow\": true}}");

        // In the village, the zombie's deny_in structure entry decides before its plains allow_in
        // entry is reached.
        assertEquals(DENIED_BY_DENY_IN, verdict("zombie", "overworld", -40, -40));
        // In plain plains the allow_in entry matches, which outweighs the zombie's allow false.
        assertEquals(ALLOWED, verdict("zombie", "overworld", -10, 0));
        // In the desert the allow_in entry fails, and the verdict names allow_in instead of
        // falling back to allow.
        assertEquals(DENIED_BY_ALLOW_IN, verdict("zombie", "overworld", 10, 0));
        assertEquals(DENIED_BY_DEFAULT, verdict("creeper", "overworld", -10, 0));
        // The pig's allow true still gives DENIED_BY_DEFAULT under the global allow false. The
        // rabbit, with no rule at all, gets the same.
        assertEquals(DENIED_BY_DEFAULT, verdict("pig", "overworld", -10, 0));
        assertEquals(DENIED_BY_DEFAULT, verdict("rabbit", "overworld", -10, 0));
    }

    @Test
    void globalDenyInWithExceptionsAndDimensionWhitelistThenGlobalAllowIn(@TempDir Path dir) throws Exception {
        host = new TestServer(dir, "", "spawn_rules/rules.json", "{\"*\": {\"allow\": false,"
                        + " \"allow_in\": [{\"dimensions\": [\"minecraft:overworld\"]}],"
                        + " \"deny_in\": [{\"features\": [\"minecraft:desert_well\"],"
                        + " \"except_entities\": [\"minecraft:husk\", \"#minecraft:skeletons\"]}]},"
                        + "\"minecraft:cow\": {\"allow_in\": [{\"dimensions\": [\"minecraft:the_nether\"]}]}}",
                "spawn_rules/the_nether.json", "{\"except_entities\": [\"minecraft:zombified_piglin\"]}");

        // 10, 0 has a desert well, so the global deny_in denies the zombie.
        assertEquals(DENIED_BY_DENY_IN, verdict("zombie", "overworld", 10, 0));
        // The husk is excepted by its id, and the skeleton through the #minecraft:skeletons tag.
        assertEquals(ALLOWED, verdict("husk", "overworld", 10, 0));
        assertEquals(ALLOWED, verdict("skeleton", "overworld", 10, 0));
        // -10, 0 has no desert well, and the overworld passes the global allow_in.
        assertEquals(ALLOWED, verdict("zombie", "overworld", -10, 0));
        // the_nether.json holds only an except list, yet it denies the zombie in the nether
        // through deny_in.
        assertEquals(DENIED_BY_DENY_IN, verdict("zombie", "the_nether", 0, 0));
        // The piglin escapes the nether file's denial, then fails the global allow_in, which names
        // only the overworld.
        assertEquals(DENIED_BY_ALLOW_IN, verdict("zombified_piglin", "the_nether", 0, 0));
        // The cow's own allow_in names the nether, and that match decides ahead of the nether
        // file's denial.
        assertEquals(ALLOWED, verdict("cow", "the_nether", 0, 0));
    }

    @Test
    void ignoreBiomeAndStructureAndFeatureTags(@TempDir Path dir) throws Exception {
        host = new TestServer(dir, "", "spawn_rules/rules.json", "{"
                + "\"minecraft:zombie\": {\"ignore_biome\": true, \"allow_in\": [{\"biomes\": [\"minecraft:desert\"]}]},"
                + "\"minecraft:skeleton\": {\"allow_in\": [{\"structures\": [\"#minecraft:village\"]}]},"
                + "\"minecraft:creeper\": {\"allow_in\": [{\"features\": [\"#minecraft:grassy\"]}]}}");
        // Puts patch_grass_plain into a grassy tag in the registry keyed worldgen/placed_feature
        // before any verdict, so #minecraft:grassy in the creeper rule has a member.
        host.server.server.m_206579_().m_175515_(Registries.f_256988_).tag(mc("grassy"), mc("patch_grass_plain"));

        // With ignore_biome on, the desert-only allow_in entry still matches at -10, 0 in the
        // plains.
        assertEquals(ALLOWED, verdict("zombie", "overworld", -10, 0));
        // #minecraft:village matches the village at -40, -40 and nothing at -10, 0.
        assertEquals(ALLOWED, verdict("skeleton", "overworld", -40, -40));
        assertEquals(DENIED_BY_ALLOW_IN, verdict("skeleton", "overworld", -10, 0));
        // The grass patch at -10, 0 is in the new tag, while the desert at 10, 0 has no member of
        // it.
        assertEquals(ALLOWED, verdict("creeper", "overworld", -10, 0));
        assertEquals(DENIED_BY_ALLOW_IN, verdict("creeper", "overworld", 10, 0));
    }
}
