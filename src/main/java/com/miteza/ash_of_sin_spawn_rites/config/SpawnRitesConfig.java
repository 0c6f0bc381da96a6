/*
 * Builds the common config spec: one "Spawn Rites" section holding the near-player radius and two
 * debug switches, each published as a static value handle. init must run before any of those
 * fields are read, since they stay null until then.
 */
package com.miteza.ash_of_sin_spawn_rites.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common config, registered as ash_of_sin/spawn_rites-common.toml. Holds the near-player radius
 * and the debug switches.
 */
public final class SpawnRitesConfig {

    public static ForgeConfigSpec.IntValue NEAR_PLAYER_RADIUS;
    public static ForgeConfigSpec.BooleanValue DEBUG;
    public static ForgeConfigSpec.BooleanValue LOG_DENIED_SPAWNS;

    private SpawnRitesConfig() {
    }

    /**
     * Each call makes a new builder and reassigns all three static handles, so a second call
     * rebinds them to the second spec.
     */
    public static ForgeConfigSpec init() {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.push("Spawn Rites");

        builder.comment("NearPlayerRadius",
                "Radius (in blocks) around a player used by max_near_player rules.",
                "A spawn attempt is denied when the nearest player already has that many entities of the same type nearby.");
        // Default 256, and the spec accepts only 4 to 10240 inclusive.
        NEAR_PLAYER_RADIUS = builder.defineInRange("NearPlayerRadius", 256, 4, 10240);

        builder.comment("Debug",
                "Master switch for the shared Ash Of Sin debug logger.");
        DEBUG = builder.define("Debug", false);

        builder.comment("LogDeniedSpawns",
                "When Debug is on, additionally log every natural spawn attempt that a rule denies.",
                "Keep off for verbose rule sets with many denials.");
        LOG_DENIED_SPAWNS = builder.define("LogDeniedSpawns", true);

        // Closes the section opened by push so the three keys are nested under it.
        builder.pop();

        return builder.build();
    }
}
