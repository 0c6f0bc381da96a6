// Stand-in for Minecraft, not part of the mod: who runs a command, where, and where its messages go.
package net.minecraft.commands;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {

    private final MinecraftServer server;
    private final ServerLevel level;
    @Nullable
    private final Entity entity;
    private final int permission;
    /** Receives each message, with true for a failure. */
    private final BiConsumer<Component, Boolean> output;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable Entity entity, int permission,
                              BiConsumer<Component, Boolean> output) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permission = permission;
        this.output = output;
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    /**
     * The broadcastToAdmins flag is ignored here; in Minecraft true also lets operators see the
     * message.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        output.accept(message.get(), false);
    }

    public void m_81352_(Component message) {
        output.accept(message, true);
    }
}
