/*
 * Client-side wiring. During client setup it points the shared receive callbacks at the popup and
 * loot code, installs a send-to-server callback, loads the presets and subscribes handlers to the
 * game event bus. Each frame the HUD handler draws loot, popups and the debug overlay, then polls
 * the editor key bindings. Screen handlers draw popups over open screens, let popups take left
 * clicks, and open the dev overlay from inside other screens. Logging out clears the popup
 * sequencer and the advancement tracker.
 */
package net.jalvoto.howtoguide.neoforge.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.jalvoto.howtoguide.HowToGuide;
import net.jalvoto.howtoguide.client.ClientAdvancementTracker;
import net.jalvoto.howtoguide.client.GuideEditorKeys;
import net.jalvoto.howtoguide.client.GuideItemLootRenderer;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.PopupSequencer;
import net.jalvoto.howtoguide.client.gui.DevModeScreen;
import net.jalvoto.howtoguide.client.gui.PresetEditorScreen;
import net.jalvoto.howtoguide.client.rendering.PopupDebugOverlay;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.PresetConfigManager;

public final class HowToGuideNeoForgeClient {

    private HowToGuideNeoForgeClient() {}

    // ── Setup ─────────────────────────────────────────────────────────────────────

    public static void onClientSetup(FMLClientSetupEvent event) {
        // These fields must be set before payloads arrive, because the network handlers skip a
        // payload while its callback is still null.
        HowToGuide.onScreenPopupReceived = GuideScreenMessages::handleScreenPopup;
        HowToGuide.onItemLootReceived    = GuideItemLootRenderer::receive;
        HowToGuide.onClearAllReceived    = GuideScreenMessages::handleClearAll;
        HowToGuide.sendToServer          = payload -> PacketDistributor.sendToServer(payload);
        PresetConfigManager.load();

        // These game-bus handlers are subscribed here, so none of them is active until client
        // setup has run.
        NeoForge.EVENT_BUS.addListener(HowToGuideNeoForgeClient::onRenderGuiPost);
        NeoForge.EVENT_BUS.addListener(HowToGuideNeoForgeClient::onScreenRenderPost);
        NeoForge.EVENT_BUS.addListener(HowToGuideNeoForgeClient::onScreenClose);
        NeoForge.EVENT_BUS.addListener(HowToGuideNeoForgeClient::onScreenMouseClick);
        NeoForge.EVENT_BUS.addListener(HowToGuideNeoForgeClient::onScreenKeyPress);
        NeoForge.EVENT_BUS.addListener(HowToGuideNeoForgeClient::onPlayerDisconnect);
    }

    // ── Key mappings ──────────────────────────────────────────────────────────────

    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(GuideEditorKeys.OPEN_EDITOR);
        event.register(GuideEditorKeys.TOGGLE_DEBUG);
        event.register(GuideEditorKeys.SKIP_POPUP);
        event.register(GuideEditorKeys.OPEN_OVERLAY);
    }

    // ── Per-frame HUD ─────────────────────────────────────────────────────────────

    @SubscribeEvent
    static void onRenderGuiPost(RenderGuiEvent.Post event) {
        GuideItemLootRenderer.renderHud(event.getGuiGraphics());
        GuideScreenMessages.renderDirectHud(event.getGuiGraphics(),
                event.getPartialTick().getGameTimeDeltaTicks());
        PopupDebugOverlay.render(event.getGuiGraphics(),
                event.getPartialTick().getGameTimeDeltaTicks());

        Minecraft mc = Minecraft.getInstance();
        // The condition short-circuits, so the editor key is polled only while no screen is open.
        // Permission level 2 is the same operator check the server applies to give requests.
        if (mc.screen == null && GuideEditorKeys.OPEN_EDITOR.consumeClick()) {
            if (mc.player != null && mc.player.hasPermissions(2)) {
                mc.setScreen(new PresetEditorScreen());
            }
        }
        // consumeClick runs first, so the press is used up even when the overlay is already open
        // or the player lacks permission. In-world mc.screen is null, so the overlay gets no
        // parent screen to return to.
        if (GuideEditorKeys.OPEN_OVERLAY.consumeClick()
                && !(mc.screen instanceof DevModeScreen)) {
            if (mc.player != null && mc.player.hasPermissions(2)) {
                List<CustomPreset> ps = PresetConfigManager.getAll();
                // If the cached list is empty, load() is tried once more. If there are still no
                // presets, nothing opens. Otherwise the overlay starts on the first preset.
                if (ps.isEmpty()) ps = PresetConfigManager.load();
                if (!ps.isEmpty()) mc.setScreen(new DevModeScreen(ps.get(0), mc.screen, 0));
            }
        }
        // The debug and skip keys are polled every frame, whether or not a screen is open.
        if (GuideEditorKeys.TOGGLE_DEBUG.consumeClick()) {
            PopupDebugOverlay.toggle();
        }
        if (GuideEditorKeys.SKIP_POPUP.consumeClick()) {
            GuideScreenMessages.skipShowing();
        }
    }

    // ── Per-screen ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        // Popups are drawn after the open screen renders. A DevModeScreen then gets its own top
        // layer drawn last, above those popups.
        GuideScreenMessages.onScreenRender(event.getGuiGraphics(), event.getPartialTick());
        if (event.getScreen() instanceof DevModeScreen devScreen) {
            devScreen.renderTopLayer(event.getGuiGraphics(),
                    event.getMouseX(), event.getMouseY());
        }
    }

    @SubscribeEvent
    static void onScreenClose(ScreenEvent.Closing event) {
        GuideScreenMessages.onScreenClose();
    }

    @SubscribeEvent
    static void onScreenMouseClick(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only the left button (0) is checked, and the dev overlay is excluded so its clicks reach
        // it directly. If a popup handles the click, cancelling keeps the screen from also
        // receiving it.
        if (event.getButton() == 0
                && !(event.getScreen() instanceof DevModeScreen)
                && GuideScreenMessages.handleClick(event.getMouseX(), event.getMouseY())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    static void onScreenKeyPress(ScreenEvent.KeyPressed.Post event) {
        // Matching the raw key and scan code lets the overlay open while another screen is open.
        // That screen is passed as the one to return to.
        if (GuideEditorKeys.OPEN_OVERLAY.matches(event.getKeyCode(), event.getScanCode())
                && !(event.getScreen() instanceof DevModeScreen)) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && mc.player.hasPermissions(2)) {
                List<CustomPreset> ps = PresetConfigManager.getAll();
                if (ps.isEmpty()) ps = PresetConfigManager.load();
                if (!ps.isEmpty()) {
                    mc.setScreen(new DevModeScreen(ps.get(0), event.getScreen(), 0));
                }
            }
        }
    }

    @SubscribeEvent
    static void onPlayerDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        // Per-session client state is cleared on logout, so queued popups and tracked data do not
        // carry over into the next connection.
        PopupSequencer.clear();
        ClientAdvancementTracker.clear();
    }
}
