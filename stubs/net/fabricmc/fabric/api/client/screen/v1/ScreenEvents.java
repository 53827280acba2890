// Stand-in for Fabric API (not served by any registry we reach): screen events; the per-screen ones live as long as their screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(ls -> (mc, s, w, h) -> ls.forEach(l -> l.afterInit(mc, s, w, h)));
    static final Map<Screen, Map<String, Event<?>>> PER_SCREEN = new WeakHashMap<>();

    private ScreenEvents() {}

    @SuppressWarnings("unchecked")
    static <T> Event<T> of(Screen screen, String name, java.util.function.Function<java.util.List<T>, T> invoker) {
        return (Event<T>) PER_SCREEN.computeIfAbsent(screen, s -> new java.util.HashMap<>()).computeIfAbsent(name, n -> new Event<>(invoker));
    }

    public static Event<AfterRender> afterRender(Screen screen) {
        return of(screen, "afterRender", ls -> (s, g, x, y, d) -> ls.forEach(l -> l.afterRender(s, g, x, y, d)));
    }

    public static Event<Remove> remove(Screen screen) {
        return of(screen, "remove", ls -> s -> ls.forEach(l -> l.onRemove(s)));
    }

    /** Forgets a screen's events, as Fabric does each time the screen is initialised again. */
    public static void clear(Screen screen) { PER_SCREEN.remove(screen); }

    @FunctionalInterface
    public interface AfterInit { void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight); }

    @FunctionalInterface
    public interface AfterRender { void afterRender(Screen screen, GuiGraphics drawContext, int mouseX, int mouseY, float tickDelta); }

    @FunctionalInterface
    public interface Remove { void onRemove(Screen screen); }
}
