// Stand-in for Fabric API (not served by any registry we reach): fired when the client leaves the world.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT = new Event<>(ls -> (h, mc) -> ls.forEach(l -> l.onPlayDisconnect(h, mc)));

    private ClientPlayConnectionEvents() {}

    @FunctionalInterface
    public interface Disconnect { void onPlayDisconnect(ClientPacketListener handler, Minecraft client); }
}
