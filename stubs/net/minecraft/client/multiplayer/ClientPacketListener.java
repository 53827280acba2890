// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the client's connection; a command sent goes to the server, the server's packets are handled here.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import launcher.Network;

import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;

public class ClientPacketListener {
    private final Consumer<String> commandSink;
    private final ClientAdvancements advancements = new ClientAdvancements();

    /** {@code commandSink} receives each command (without its slash) and runs it on the server as the player. */
    public ClientPacketListener(Consumer<String> commandSink) {
        this.commandSink = commandSink;
        Network.clientPackets = packet -> {
            if (packet instanceof ClientboundUpdateAdvancementsPacket p) handleUpdateAdvancementsPacket(p);
        };
    }

    public void sendCommand(String command) { commandSink.accept(command); }

    public ClientAdvancements getAdvancements() { return advancements; }

    public void handleUpdateAdvancementsPacket(ClientboundUpdateAdvancementsPacket packet) { advancements.update(packet); }
}
