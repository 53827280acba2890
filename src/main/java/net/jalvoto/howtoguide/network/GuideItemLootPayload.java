/*
 * Carries a server-to-client loot popup request made of item id strings, a title, a subtitle, a
 * duration, a screen-mode flag and fade-in and fade-out times. CODEC hands off to encode and
 * decode, which write and read the seven fields in one fixed order, so a change to either method
 * must be mirrored in the other.
 */
package net.jalvoto.howtoguide.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C: loot-popup request.
 */
public record GuideItemLootPayload(
    List<String> itemIds, String title, String subtitle,
    float duration, boolean screenMode, float fadeIn, float fadeOut
) implements CustomPacketPayload {
    public static final Type<GuideItemLootPayload> TYPE =
        new Type<GuideItemLootPayload>(ResourceLocation.fromNamespaceAndPath("howtoguide", "item_loot_popup"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GuideItemLootPayload> CODEC =
        StreamCodec.of(
            (buf, p) -> encode(buf, p),
            buf -> decode(buf)
        );

    private static void encode(RegistryFriendlyByteBuf buf, GuideItemLootPayload p) {
        // The id list goes out as a count followed by each UTF-8 string, so an empty list costs
        // only the count.
        ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()).encode(buf, p.itemIds());
        ByteBufCodecs.STRING_UTF8.encode(buf, p.title());
        ByteBufCodecs.STRING_UTF8.encode(buf, p.subtitle());
        // The floats and the flag are raw fixed-size values, written after the three strings.
        buf.writeFloat(p.duration());
        buf.writeBoolean(p.screenMode());
        buf.writeFloat(p.fadeIn());
        buf.writeFloat(p.fadeOut());
    }

    /**
     * Reads in exactly the order encode writes; swapping any two reads would shift every later
     * field.
     */
    private static GuideItemLootPayload decode(RegistryFriendlyByteBuf buf) {
        List<String> ids = ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()).decode(buf);
        String title = ByteBufCodecs.STRING_UTF8.decode(buf);
        String subtitle = ByteBufCodecs.STRING_UTF8.decode(buf);
        float duration = buf.readFloat();
        boolean screen = buf.readBoolean();
        float fadeIn = buf.readFloat();
        float fadeOut = buf.readFloat();
        return new GuideItemLootPayload(ids, title, subtitle, duration, screen, fadeIn, fadeOut);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
