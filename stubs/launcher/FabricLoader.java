// Part of the start (stand-in for Fabric Loader and the Fabric API hooks in the game): entry points from fabric.mod.json, and the client events.
package launcher;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

final class FabricLoader implements Loader {
    final JsonObject mod;

    FabricLoader() throws Exception {
        try (var r = new InputStreamReader(FabricLoader.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private Object[] entrypoints(String kind) throws Exception {
        var names = mod.getAsJsonObject("entrypoints").getAsJsonArray(kind);
        Object[] built = new Object[names.size()];
        // Each entry must be a plain class name with a public no-argument constructor; Fabric
        // Loader also accepts objects with a value key and an adapter, which fail here at
        // getAsString.
        for (int i = 0; i < built.length; i++) built[i] = Class.forName(names.get(i).getAsString()).getConstructor().newInstance();
        return built;
    }

    @Override public void initCommon() throws Exception {
        for (Object e : entrypoints("main")) ((ModInitializer) e).onInitialize();
    }

    @Override public void initClient() throws Exception {
        for (Object e : entrypoints("client")) ((ClientModInitializer) e).onInitializeClient();
    }

    @Override public void endClientTick(Minecraft mc) { ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc); }

    @Override public void renderHud(GuiGraphics graphics, DeltaTracker delta) { HudRenderCallback.EVENT.invoker().onHudRender(graphics, delta); }

    @Override public void afterScreenInit(Minecraft mc, Screen screen) {
        ScreenEvents.clear(screen);
        ScreenEvents.AFTER_INIT.invoker().afterInit(mc, screen, screen.width, screen.height);
    }

    @Override public void afterScreenRender(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        ScreenEvents.afterRender(screen).invoker().afterRender(screen, graphics, mouseX, mouseY, delta);
    }

    @Override public void screenRemoved(Screen screen) { ScreenEvents.remove(screen).invoker().onRemove(screen); }

    @Override public boolean allowMouseClick(Screen screen, double mouseX, double mouseY, int button) {
        // Only the allow event is fired; Fabric also fires beforeMouseClick and afterMouseClick
        // around the screen's own handling.
        return ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, mouseX, mouseY, button);
    }

    @Override public void afterKeyPress(Screen screen, int key, int scancode, int modifiers, boolean handled) {
        ScreenKeyboardEvents.afterKeyPress(screen).invoker().afterKeyPress(screen, key, scancode, modifiers);
    }

    @Override public void disconnect(Minecraft mc) { ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.player.connection, mc); }
}
