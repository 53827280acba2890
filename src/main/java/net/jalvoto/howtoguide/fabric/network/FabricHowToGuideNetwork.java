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

    private static void executeGiveItem(net.minecraft.server.level.ServerPlayer player, RequestGiveItemPayload payload) {
        // A null or blank id is ignored before any permission check or parsing.
        if (payload.itemId() == null || payload.itemId().isBlank()) return;
        if (!player.hasPermissions(2)) return; // operators only, as /give
        try {
            // A malformed id throws here, and the outer catch swallows it, so nothing is given.
            net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.parse(payload.itemId());
            net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM
                    .getOptional(rl).orElse(null);
            if (item == null || item == net.minecraft.world.item.Items.AIR) return; // unknown or air

            // The count is clamped to at least 1, so 0 or -5 gives 1. No upper bound is applied
            // here.
            net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(item, Math.max(1, payload.count()));

            // Apply NBT if present and non-blank
            if (payload.nbt() != null && !payload.nbt().isBlank()) {
                try {
                    // The ops carry the player's registry access so the codec can resolve
                    // registry-backed item data.
                    net.minecraft.resources.RegistryOps<net.minecraft.nbt.Tag> ops =
                            net.minecraft.resources.RegistryOps.create(
                                    net.minecraft.nbt.NbtOps.INSTANCE,
                                    player.registryAccess());
                    net.minecraft.nbt.CompoundTag tag =
                            net.minecraft.nbt.TagParser.parseTag(payload.nbt());
                    // The tag is decoded as a whole item stack. Any decode failure yields EMPTY,
                    // and the plain stack is kept.
                    net.minecraft.world.item.ItemStack parsed =
                            net.minecraft.world.item.ItemStack.OPTIONAL_CODEC.parse(ops, tag)
                                    .result().orElse(net.minecraft.world.item.ItemStack.EMPTY);
                    if (!parsed.isEmpty()) {
                        // The payload count overrides any count stored in the tag.
                        parsed.setCount(Math.max(1, payload.count()));
                        stack = parsed;
                    }
                } catch (Exception ignored) {
                    // NBT parse failed — give plain item without NBT rather than doing nothing
                }
            }

            // Whatever add could not place in the inventory is dropped at the player instead of
            // being lost.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        } catch (Exception ignored) {
            // unknown item id or other failure — silently ignore
        }
    }
}
