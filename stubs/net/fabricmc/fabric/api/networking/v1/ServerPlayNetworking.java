// Stand-in for Fabric API (not served by any registry we reach): server-side play networking; payloads travel as bytes through their registered codec.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import launcher.Network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Hands each incoming payload to the handler registered for its id, with the sending player as
 * context; a payload without a handler is dropped.
 */
public final class ServerPlayNetworking {
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    static {
        Network.serverReceiver = ServerPlayNetworking::receive;
    }

    private ServerPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Network.toClient(player, Network.roundTrip((net.minecraft.network.codec.StreamCodec) PayloadTypeRegistry.playS2C().codec(payload.type()), payload));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void receive(ServerPlayer player, CustomPacketPayload sent) {
        CustomPacketPayload payload = (CustomPacketPayload) Network.roundTrip((net.minecraft.network.codec.StreamCodec) PayloadTypeRegistry.playC2S().codec(sent.type()), sent);
        PlayPayloadHandler handler = RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, new Context() {
            @Override public MinecraftServer server() { return player.server; }
            @Override public ServerPlayer player() { return player; }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Gives only the server and player, unlike Fabric's context, which also offers a response
     * sender.
     */
    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }
}
