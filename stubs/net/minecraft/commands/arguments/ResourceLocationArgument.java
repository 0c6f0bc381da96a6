// Stand-in for Minecraft, not part of the mod: a namespaced id argument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {

    public static ResourceLocationArgument m_106984_() {
        return new ResourceLocationArgument();
    }

    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(Deque<String> words) throws CommandSyntaxException {
        // Takes one whole word of the split line, where Minecraft reads characters until one is
        // not allowed in an id.
        String word = words.poll();
        ResourceLocation id = ResourceLocation.m_135820_(word);
        if (id == null) throw new CommandSyntaxException("Invalid ID: " + word);
        return id;
    }
}
