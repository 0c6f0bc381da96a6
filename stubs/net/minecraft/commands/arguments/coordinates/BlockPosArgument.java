// Stand-in for Minecraft, not part of the mod: a block position argument of three whole numbers.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<BlockPos> {

    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, BlockPos.class);
    }

    @Override
    public BlockPos parse(Deque<String> words) throws CommandSyntaxException {
        if (words.size() < 3) throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
        try {
            // Only plain integers are read; Minecraft's argument also takes relative ~ and local ^
            // coordinates.
            return new BlockPos(Integer.parseInt(words.poll()), Integer.parseInt(words.poll()),
                    Integer.parseInt(words.poll()));
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected integer: " + e.getMessage());
        }
    }
}
