// Stand-in for Brigadier, not part of the mod: parses an argument from the words of a typed line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;

public interface ArgumentType<T> {
    T parse(Deque<String> words) throws CommandSyntaxException;
}
