// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the client's connection; a command sent goes to the server.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    private final Consumer<String> commandSink;

    /** {@code commandSink} receives each command (without its slash) and runs it on the server as the player. */
    public ClientPacketListener(Consumer<String> commandSink) { this.commandSink = commandSink; }

    public void sendCommand(String command) { commandSink.accept(command); }
}
