// Stand-in for Brigadier (Minecraft's command library), not part of the mod: the code a command node runs.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context);
}
