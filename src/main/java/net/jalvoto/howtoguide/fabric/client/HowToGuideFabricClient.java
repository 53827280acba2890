/*
 * Client-side setup that ties the shared HowToGuide callback slots to client handlers, then hooks
 * Fabric networking, key bindings, ticks, HUD, disconnect and screen events into them. Each of the
 * three server-to-client payloads is scheduled on the client and then handed to its slot, which is
 * read at that moment, so a null slot drops the payload. End-of-tick polling opens the editor or
 * overlay screens for players with permission level 2, toggles the debug overlay and skips the
 * showing popup. Every initialised screen gets its own render, close, mouse-click and key hooks so
 * popups draw over it and can take its clicks.
 */
package net.jalvoto.howtoguide.fabric.client;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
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
import net.jalvoto.howtoguide.network.ClearAllPopupsPayload;
import net.jalvoto.howtoguide.network.GuideItemLootPayload;
import net.jalvoto.howtoguide.network.ShowPopupPayload;

/**
 * Client-side Fabric entry point.
 */
public final class HowToGuideFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // ---- register client-only handlers ----
        HowToGuide.onScreenPopupReceived  = GuideScreenMessages::handleScreenPopup;
        HowToGuide.onItemLootReceived     = GuideItemLootRenderer::receive;
        HowToGuide.onClearAllReceived     = GuideScreenMessages::handleClearAll;
        // Shared code calls this slot whenever it needs to send a payload to the server.
        HowToGuide.sendToServer = payload -> ClientPlayNetworking.send(payload);

        // ---- Fabric networking: client receivers ----
        ClientPlayNetworking.registerGlobalReceiver(ShowPopupPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                // The slot is checked here rather than at registration, so reassigning it later
                // still takes effect.
                if (HowToGuide.onScreenPopupReceived != null)
                    HowToGuide.onScreenPopupReceived.accept(payload);
            });
        });
        ClientPlayNetworking.registerGlobalReceiver(GuideItemLootPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                if (HowToGuide.onItemLootReceived != null)
                    HowToGuide.onItemLootReceived.accept(payload);
            });
        });
        ClientPlayNetworking.registerGlobalReceiver(ClearAllPopupsPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                if (HowToGuide.onClearAllReceived != null)
                    HowToGuide.onClearAllReceived.accept(payload);
            });
        });

        // Load the preset config up front
        PresetConfigManager.load();

        // Keybindings
        KeyBindingHelper.registerKeyBinding(GuideEditorKeys.OPEN_EDITOR);
        KeyBindingHelper.registerKeyBinding(GuideEditorKeys.TOGGLE_DEBUG);
        KeyBindingHelper.registerKeyBinding(GuideEditorKeys.SKIP_POPUP);
        KeyBindingHelper.registerKeyBinding(GuideEditorKeys.OPEN_OVERLAY);

        // ---- events ----
        // End-of-tick: poll keys
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Open the Preset Editor when no screen is open (op-gated).
            if (GuideEditorKeys.OPEN_EDITOR.consumeClick()
                    && mc.screen == null
                    && mc.player != null
                    && mc.player.hasPermissions(2)) {
                // The editor opens only during play with no other screen open, so it never
                // replaces a menu.
                mc.setScreen(new PresetEditorScreen());
            }
            // Open the DevModeScreen overlay manager (op-gated).
            if (GuideEditorKeys.OPEN_OVERLAY.consumeClick()
                    && !(mc.screen instanceof DevModeScreen)
                    && mc.player != null
                    && mc.player.hasPermissions(2)) {
                // getAll may be empty before presets are loaded. In that case they are reloaded
                // once, and if the list is still empty no screen opens.
                List<CustomPreset> ps = PresetConfigManager.getAll();
                if (ps.isEmpty()) ps = PresetConfigManager.load();
                if (!ps.isEmpty()) {
                    // The first preset is shown, and mc.screen (possibly null) is passed along
                    // with it.
                    mc.setScreen(new DevModeScreen(ps.get(0), mc.screen, 0));
                }
            }
            // consumeClick takes one queued press per call, so each press of the key toggles the
            // overlay exactly once.
            if (GuideEditorKeys.TOGGLE_DEBUG.consumeClick()) {
                PopupDebugOverlay.toggle();
            }
            if (GuideEditorKeys.SKIP_POPUP.consumeClick()) {
                GuideScreenMessages.skipShowing();
            }
        });

        // HUD: item-loot panel + screen popups + debug overlay
        HudRenderCallback.EVENT.register((graphics, tickCounter) -> {
            GuideItemLootRenderer.renderHud(graphics);
            // Popups and the debug overlay both receive the same tick delta, so their animations
            // advance together.
            GuideScreenMessages.renderDirectHud(graphics, tickCounter.getGameTimeDeltaTicks());
            PopupDebugOverlay.render(graphics, tickCounter.getGameTimeDeltaTicks());
        });

        // On disconnect, clear pending popups and tracked advancements.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Queued popups and tracked advancements are cleared so that nothing from one session
            // carries into the next connection.
            PopupSequencer.clear();
            ClientAdvancementTracker.clear();
        });

        // Screen overlays + click interception
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // These hooks are registered on the specific screen instance that was just
            // initialised, not globally.
            ScreenEvents.afterRender(screen).register((s, graphics, mouseX, mouseY, delta) -> {
                GuideScreenMessages.onScreenRender(graphics, delta);
                // renderTopLayer runs after the popups have been drawn, so DevModeScreen's top
                // layer appears above them.
                if (s instanceof DevModeScreen devScreen) {
                    devScreen.renderTopLayer(graphics, mouseX, mouseY);
                }
            });

            // Fires when this screen is removed, letting popup state tied to it be reset.
            ScreenEvents.remove(screen).register(s -> GuideScreenMessages.onScreenClose());

            // Left-clicks consumed by a popup are not passed on to the screen.
            ScreenMouseEvents.allowMouseClick(screen).register((s, mx, my, button) -> {
                // Allow dispatch on all non-left buttons (right/middle-click etc.)
                if (button != 0) return true;
                // DevModeScreen always receives its clicks.
                if (s instanceof DevModeScreen) return true;
                // Swallow left-clicks handled by a popup; let everything else through.
                return !GuideScreenMessages.handleClick(mx, my);
            });

            // Open the DevModeScreen overlay manager from any other screen (op-gated).
            ScreenKeyboardEvents.afterKeyPress(screen).register((s, key, scanCode, modifiers) -> {
                // Inside a screen the key is matched by key and scan code rather than with
                // consumeClick, so this key still works while another screen is open.
                if (GuideEditorKeys.OPEN_OVERLAY.matches(key, scanCode)
                        && !(s instanceof DevModeScreen)
                        && client.player != null
                        && client.player.hasPermissions(2)) {
                    List<CustomPreset> ps = PresetConfigManager.getAll();
                    if (ps.isEmpty()) ps = PresetConfigManager.load();
                    // Unlike the tick path, the screen that was open becomes the value passed to
                    // DevModeScreen, and the new screen replaces it.
                    if (!ps.isEmpty()) client.setScreen(new DevModeScreen(ps.get(0), s, 0));
                }
            });
        });
    }

}
