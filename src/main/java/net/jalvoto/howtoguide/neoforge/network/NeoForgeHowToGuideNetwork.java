/*
 * Registers the mod's four payload types under version "1": three server-to-client and one
 * client-to-server. Every handler defers its work to the main thread through enqueueWork. The
 * client handlers forward the payload to a callback field on the shared mod class. The server
 * handler routes give requests to a callback, which by default builds an item stack and hands it
 * to the player.
 */
package net.jalvoto.howtoguide.neoforge.network;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.jalvoto.howtoguide.HowToGuide;
import net.jalvoto.howtoguide.network.ClearAllPopupsPayload;
import net.jalvoto.howtoguide.network.GuideItemLootPayload;
import net.jalvoto.howtoguide.network.RequestGiveItemPayload;
import net.jalvoto.howtoguide.network.ShowPopupPayload;

/**
 * NeoForge networking entry point.
 *
 * <p>Registers payload types via {@code RegisterPayloadHandlersEvent}.
 * S2C handlers are wired to {@link HowToGuide} callback fields.
 * The C2S handler routes item-give requests to {@link HowToGuide#onGiveItemRequest};
 * a default implementation is installed here.</p>
 */
public class NeoForgeHowToGuideNetwork {

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides register under this version string, and payloads are exchanged only when the
        // strings agree.
        PayloadRegistrar registrar = event.registrar("1");

        // ── Server → Client ───────────────────────────────────────────────────

        registrar.playToClient(ShowPopupPayload.TYPE, ShowPopupPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The field is read into a local once, so the null check and the call use the
                    // same handler even if the field is reassigned in between.
                    java.util.function.Consumer<ShowPopupPayload> h = HowToGuide.onScreenPopupReceived;
                    if (h != null) h.accept(payload);
                }));

        registrar.playToClient(GuideItemLootPayload.TYPE, GuideItemLootPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    java.util.function.Consumer<GuideItemLootPayload> h = HowToGuide.onItemLootReceived;
                    if (h != null) h.accept(payload);
                }));

        registrar.playToClient(ClearAllPopupsPayload.TYPE, ClearAllPopupsPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    java.util.function.Consumer<ClearAllPopupsPayload> h = HowToGuide.onClearAllReceived;
                    if (h != null) h.accept(payload);
                }));

        // ── Client → Server ───────────────────────────────────────────────────

        registrar.playToServer(RequestGiveItemPayload.TYPE, RequestGiveItemPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // This handler runs on the server, where the sending player is a ServerPlayer,
                    // so the cast matches.
                    ServerPlayer serverPlayer = (ServerPlayer) context.player();
                    // If the callback has been cleared to null, the default give logic still runs.
                    if (HowToGuide.onGiveItemRequest != null) {
                        HowToGuide.onGiveItemRequest.accept(serverPlayer, payload);
                    } else {
                        executeGiveItem(serverPlayer, payload);
                    }
                }));

        /* Install default give-item handler */
        HowToGuide.onGiveItemRequest = NeoForgeHowToGuideNetwork::executeGiveItem;
    }

    /**
     * Gives the item to an operator. The count is clamped to at least 1, so a count of 0 or -3
     * gives one item. Any parse or lookup failure returns silently without giving anything.
     */
    private static void executeGiveItem(ServerPlayer player, RequestGiveItemPayload payload) {
        String itemId = payload.itemId();
        if (itemId == null || itemId.isBlank()) return;
        if (!player.hasPermissions(2)) return; // operators only, as /give
        try {
            ResourceLocation rl = ResourceLocation.parse(itemId);
            Item item = BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
            // An id that parses but names no registered item, or names air, gives nothing.
            if (item == null || item == Items.AIR) return;

            ItemStack stack = new ItemStack(item, Math.max(1, payload.count()));
            // Non-blank NBT text is decoded as a whole serialized item stack, which replaces the
            // plain stack only if decoding yields a non-empty stack. The item then comes from the
            // NBT rather than itemId. Malformed text falls back to the plain item.
            if (payload.nbt() != null && !payload.nbt().isBlank()) {
                try {
                    RegistryOps<Tag> ops =
                        RegistryOps.create(NbtOps.INSTANCE, player.registryAccess());
                    CompoundTag tag = TagParser.parseTag(payload.nbt());
                    ItemStack parsed =
                        ItemStack.OPTIONAL_CODEC.parse(ops, tag).result().orElse(ItemStack.EMPTY);
                    if (!parsed.isEmpty()) {
                        // The decoded count is overridden, so the requested count still applies.
                        parsed.setCount(Math.max(1, payload.count()));
                        stack = parsed;
                    }
                } catch (Exception ignored) {}
            }
            // If the inventory cannot take all of the stack, add returns false and the remaining
            // stack is dropped at the player instead.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        } catch (Exception ignored) {}
    }
}
