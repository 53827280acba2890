package net.jalvoto.howtoguide.fabric.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.jalvoto.howtoguide.HowToGuide;
import net.jalvoto.howtoguide.network.ClearAllPopupsPayload;
import net.jalvoto.howtoguide.network.GuideItemLootPayload;
import net.jalvoto.howtoguide.network.RequestGiveItemPayload;
import net.jalvoto.howtoguide.network.ShowPopupPayload;

/**
 * Fabric-specific packet registration and server-side receiver.
 *
 * <p>Client receivers are registered separately in {@code HowToGuideFabricClient}.
 */
public class FabricHowToGuideNetwork {

    /** Called from {@code HowToGuideFabric#onInitialize()} — registers payload types, the server receiver and the give-item handler. */
    public static void init() {
        // Payload types for both directions
        PayloadTypeRegistry.playS2C().register(ShowPopupPayload.TYPE,     ShowPopupPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuideItemLootPayload.TYPE, GuideItemLootPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ClearAllPopupsPayload.TYPE, ClearAllPopupsPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestGiveItemPayload.TYPE, RequestGiveItemPayload.CODEC);

        // C2S receiver — handled on the server thread
        ServerPlayNetworking.registerGlobalReceiver(RequestGiveItemPayload.TYPE, (payload, context) ->
            context.server().execute(() -> {
                if (HowToGuide.onGiveItemRequest != null) {
                    HowToGuide.onGiveItemRequest.accept(context.player(), payload);
                } else {
                    // No handler set; give the item directly
                    executeGiveItem(context.player(), payload);
                }
            })
        );

        // Default give-item handler
        HowToGuide.onGiveItemRequest = FabricHowToGuideNetwork::executeGiveItem;
    }

    // ---- server-side give-item execution ----

    private static void executeGiveItem(net.minecraft.class_3222 player, RequestGiveItemPayload payload) {
        if (payload.itemId() == null || payload.itemId().isBlank()) return;
        try {
            net.minecraft.class_2960 rl = net.minecraft.class_2960.method_60654(payload.itemId());
            net.minecraft.class_1792 item = net.minecraft.class_7923.field_41178
                    .method_17966(rl).orElse(null);
            if (item == null || item == net.minecraft.class_1802.field_8162) return; // unknown or air

            net.minecraft.class_1799 stack = new net.minecraft.class_1799(item, Math.max(1, payload.count()));

            // Apply NBT if present and non-blank
            if (payload.nbt() != null && !payload.nbt().isBlank()) {
                try {
                    net.minecraft.class_6903<net.minecraft.class_2520> ops =
                            net.minecraft.class_6903.method_46632(
                                    net.minecraft.class_2509.field_11560,
                                    player.method_56673());
                    net.minecraft.class_2487 tag =
                            net.minecraft.class_2522.method_10718(payload.nbt());
                    net.minecraft.class_1799 parsed =
                            net.minecraft.class_1799.field_49266.parse(ops, tag)
                                    .result().orElse(net.minecraft.class_1799.field_8037);
                    if (!parsed.method_7960()) {
                        parsed.method_7939(Math.max(1, payload.count()));
                        stack = parsed;
                    }
                } catch (Exception ignored) {
                    // NBT parse failed — give plain item without NBT rather than doing nothing
                }
            }

            if (!player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false);
            }
        } catch (Exception ignored) {
            // unknown item id or other failure — silently ignore
        }
    }
}
