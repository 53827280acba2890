package net.jalvoto.howtoguide.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C → S: the Guide Book asks the server to give the player items described by a
 * Minecraft block/item ID.
 *
 * @param itemId Minecraft registry ID, e.g. "cobblemon:pokeball" or "minecraft:apple".
 * @param count  how many items to give.
 * @param nbt    raw SNBT string for item components to apply (e.g.
 *               "{\"minecraft:custom_model_data\":{floats:[146.0f]}}"), or null.
 */
public record RequestGiveItemPayload(String itemId, int count, String nbt) implements CustomPacketPayload {
    public static final Type<RequestGiveItemPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("howtoguide", "request_give_item"));

    public static final StreamCodec<FriendlyByteBuf, RequestGiveItemPayload> CODEC =
        StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.itemId());
                // The count is sent as a full 4-byte int and is not range-checked here.
                buf.writeInt(p.count());
                // A null nbt is written as "". The decoder turns blank back into null, so absent
                // and empty look the same on arrival.
                buf.writeUtf(p.nbt() != null ? p.nbt() : "");
            },
            buf -> {
                String itemId = buf.readUtf();
                int count     = buf.readInt();
                String nbt    = buf.readUtf();
                // Any blank value, including whitespace only, decodes as null, meaning "no
                // components to apply".
                return new RequestGiveItemPayload(itemId, count, nbt.isBlank() ? null : nbt);
            }
        );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
