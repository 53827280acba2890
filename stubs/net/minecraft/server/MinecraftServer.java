// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the integrated server: one world, its players and its commands.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Path serverDirectory;
    private final Level overworld;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Commands commands;

    public MinecraftServer(Path serverDirectory, Level overworld) {
        this.serverDirectory = serverDirectory;
        this.overworld = overworld;
        this.commands = new Commands();
    }

    /** The integrated server runs its tasks on the one game thread, at once. */
    public void execute(Runnable task) { task.run(); }

    public Path getServerDirectory() { return serverDirectory; }
    public Level overworld() { return overworld; }
    public List<ServerPlayer> getPlayers() { return players; }
    public Commands getCommands() { return commands; }
}
