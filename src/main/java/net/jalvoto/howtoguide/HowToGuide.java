package net.jalvoto.howtoguide;

import dev.architectury.event.events.common.CommandRegistrationEvent;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.jalvoto.howtoguide.command.GuideCommands;
import net.jalvoto.howtoguide.network.ClearAllPopupsPayload;
import net.jalvoto.howtoguide.network.GuideItemLootPayload;
import net.jalvoto.howtoguide.network.RequestGiveItemPayload;
import net.jalvoto.howtoguide.network.ShowPopupPayload;

import org.jetbrains.annotations.Nullable;

/**
 * HowToGuide – mod core.
 */
public final class HowToGuide {
	/**
	 * Namespace id for this mod. It must match the id used by the platform-specific code.
	 */
	public static final String MOD_ID = "howtoguide";

	// ------------------------------------------------------------------
	// Platform bridges – set by the platform-specific code
	// ------------------------------------------------------------------

	/** Client: fired when the server pushes a ShowPopupPayload. */
	@Nullable
	public static Consumer<ShowPopupPayload> onScreenPopupReceived = null;

	/** Client: fired when the server pushes a GuideItemLootPayload. */
	@Nullable
	public static Consumer<GuideItemLootPayload> onItemLootReceived = null;

	/** Client: fired when a ClearAllPopupsPayload is received. */
	@Nullable
	public static Consumer<ClearAllPopupsPayload> onClearAllReceived = null;

	/** Server: send a CustomPacketPayload to one player. */
	@Nullable
	public static BiConsumer<ServerPlayer, CustomPacketPayload> sendToPlayer = null;

	/** Client: send a CustomPacketPayload to the server. */
	@Nullable
	public static Consumer<CustomPacketPayload> sendToServer = null;

	/**
	 * Server: called for each RequestGiveItemPayload received.
	 */
	@Nullable
	public static BiConsumer<ServerPlayer, RequestGiveItemPayload> onGiveItemRequest = null;

	/**
	 * Hooks the guide commands into command registration. The selection argument is ignored, so
	 * the commands register for every environment.
	 */
	public static void init() {
		CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> GuideCommands.register(dispatcher, registry));
	}
}
