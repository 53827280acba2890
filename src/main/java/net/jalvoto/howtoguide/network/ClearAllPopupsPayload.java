package net.jalvoto.howtoguide.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C: tells the client to close popups of one preset (or all).
 *
 * <p>When {@code presetId} is non-null, only popups on that preset are
 * closed. {@code null} closes everything.
 */
public record ClearAllPopupsPayload(String presetId) implements CustomPacketPayload {
    public static final Type<ClearAllPopupsPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("howtoguide", "clear_all_popups"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearAllPopupsPayload> CODEC =
        StreamCodec.of(
            (buf, p) -> {
                // A presence flag, not an empty string, marks "no filter", so every string,
                // including "", stays a usable preset id.
                buf.writeBoolean(p.presetId() != null);
                if (p.presetId() != null) buf.writeUtf(p.presetId());
            },
            buf -> {
                // The flag is read before the string, in the same order the writer uses.
                boolean hasFilter = buf.readBoolean();
                return new ClearAllPopupsPayload(hasFilter ? buf.readUtf() : null);
            }
        );

    /**
     * The no-arg form closes every popup.
     */
    public ClearAllPopupsPayload() { this(null); }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
