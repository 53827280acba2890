// Stand-in for NeoForge (not served by any registry we reach): the registered payload types, and their delivery as bytes through their codec to the handler on the other side.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import launcher.Network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec, IPayloadHandler<?> handler) {}

    static final Map<ResourceLocation, Entry> TO_CLIENT = new HashMap<>(), TO_SERVER = new HashMap<>();

    static {
        Network.clientReceiver = (player, payload) -> handle(TO_CLIENT, payload, new Context(Minecraft.getInstance().player, task -> Minecraft.getInstance().execute(task)));
        // Work that a server-side handler enqueues runs at once on the calling thread, where
        // NeoForge hands it to the server's main thread.
        Network.serverReceiver = (player, payload) -> handle(TO_SERVER, payload, new Context(player, Runnable::run));
    }

    private NetworkRegistry() {}

    static void register(Map<ResourceLocation, Entry> direction, CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec, IPayloadHandler<?> handler) {
        if (direction.putIfAbsent(type.id(), new Entry(codec, handler)) != null) throw new IllegalStateException("Payload " + type.id() + " is already registered");
    }

    /** Server to the player's client. */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) { Network.toClient(player, overTheWire(TO_CLIENT, payload)); }

    /** Client to the server. */
    public static void sendToServer(CustomPacketPayload payload) { Network.toServer(overTheWire(TO_SERVER, payload)); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CustomPacketPayload overTheWire(Map<ResourceLocation, Entry> direction, CustomPacketPayload payload) {
        Entry e = direction.get(payload.type().id());
        if (e == null) throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered to be sent that way");
        return (CustomPacketPayload) Network.roundTrip((StreamCodec) e.codec(), payload);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void handle(Map<ResourceLocation, Entry> direction, CustomPacketPayload payload, IPayloadContext context) {
        Entry e = direction.get(payload.type().id());
        if (e != null) ((IPayloadHandler) e.handler()).handle(payload, context);
    }

    /** The receiving side: its player, and how it runs work on its game thread. */
    private record Context(Player player, Consumer<Runnable> thread) implements IPayloadContext {
        @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            thread.accept(() -> {
                task.run();
                done.complete(null);
            });
            return done;
        }
    }
}
