// Stand-in for Brigadier, not part of the mod: holds the registered command trees and runs a typed line
// through their literal and argument nodes, checking each node's requirement.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Splitting on whitespace means a quoted argument holding spaces becomes several words,
        // unlike Brigadier's reader.
        Deque<String> words = new ArrayDeque<>(Arrays.asList(input.trim().split("\\s+")));
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        while (!words.isEmpty()) {
            ArgumentBuilder<S, ?> next = null;
            // The first match wins, without Brigadier's backtracking over other children.
            for (ArgumentBuilder<S, ?> child : children) {
                if (child.getRequirement().test(source) && child.parse(words, arguments)) {
                    next = child;
                    break;
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
            children = node.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
