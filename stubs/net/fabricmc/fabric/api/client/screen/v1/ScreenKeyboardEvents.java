// Stand-in for Fabric API (not served by any registry we reach): fired after a screen has handled a key press.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {}

    public static Event<AfterKeyPress> afterKeyPress(Screen screen) {
        return ScreenEvents.of(screen, "afterKeyPress", ls -> (s, k, sc, m) -> ls.forEach(l -> l.afterKeyPress(s, k, sc, m)));
    }

    @FunctionalInterface
    public interface AfterKeyPress { void afterKeyPress(Screen screen, int key, int scancode, int modifiers); }
}
