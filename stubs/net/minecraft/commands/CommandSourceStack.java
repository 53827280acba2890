// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): who runs a command; its feedback is printed as chat lines.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public MinecraftServer getServer() { return server; }
    public ServerPlayer getPlayer() { return player; }

    /**
     * allowLogging is ignored and the line is only printed; Minecraft also shows logged feedback
     * to operators.
     */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean allowLogging) {
        System.out.println("[chat] " + messageSupplier.get().getString());
    }

    public void sendFailure(Component message) { System.out.println("[chat:red] " + message.getString()); }
}
