// Stand-in for Fabric API (not served by any registry we reach): client-side play networking; payloads travel as bytes through their registered codec.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import launcher.Network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class ClientPlayNetworking {
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        Network.clientReceiver = (player, payload) -> {
            PlayPayloadHandler h = RECEIVERS.get(payload.type().id());
            if (h != null) h.receive(payload, Minecraft::getInstance);
        };
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /**
     * Sends unchecked; Fabric API throws when not in a game.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void send(CustomPacketPayload payload) {
        StreamCodec codec = PayloadTypeRegistry.playC2S().codec(payload.type());
        Network.toServer((CustomPacketPayload) Network.roundTrip(codec, payload));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    /**
     * Fabric API's Context also gives player() and responseSender(); this stub's gives only
     * client().
     */
    @FunctionalInterface
    public interface Context { Minecraft client(); }
}
