// Stand-in for Brigadier, not part of the mod: a node that parses a named argument of its type.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;
import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {

    private final String name;
    private final ArgumentType<T> type;

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean parse(Deque<String> words, Map<String, Object> arguments) throws CommandSyntaxException {
        arguments.put(name, type.parse(words));
        return true;
    }
}
