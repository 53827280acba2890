// Part of the start (plays the host's part): the connection between the integrated server and the client in this one process.
package launcher;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class Network {
    /** Where a payload sent to a player arrives: the client's receivers once the client is up; until then it is dropped. */
    public static BiConsumer<ServerPlayer, CustomPacketPayload> clientReceiver = (player, payload) -> {};
    /** Where a payload the client sends arrives, set by the loader's server-side networking. */
    public static BiConsumer<ServerPlayer, CustomPacketPayload> serverReceiver = (player, payload) -> {};
    /** Where a vanilla packet sent to the player arrives (as the object itself): the client's connection sets it. */
    public static Consumer<Object> clientPackets = packet -> {};
    /** Each payload that arrives at the client, decoded, as one line (the start's --payloads log). */
    public static boolean printPayloads;

    private Network() {}

    /** Encodes a payload with its codec and decodes it again, as the wire would; every byte written must be read back. */
    public static <T> T roundTrip(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(RegistryAccess.BUILTIN);
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " bytes left unread decoding " + decoded);
        return decoded;
    }

    /** The player whose client this is: what the client sends arrives from them. */
    public static ServerPlayer player;

    public static void toServer(CustomPacketPayload payload) { serverReceiver.accept(player, payload); }

    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        if (printPayloads) System.out.println("[payload] " + payload);
        clientReceiver.accept(player, payload);
    }
}
