// Stand-in for Fabric API (not served by any registry we reach): asks before a mouse click reaches a screen.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {}

    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return ScreenEvents.of(screen, "allowMouseClick", ls -> (s, x, y, b) -> {
            for (AllowMouseClick l : ls) if (!l.allowMouseClick(s, x, y, b)) return false;
            return true;
        });
    }

    @FunctionalInterface
    public interface AllowMouseClick { boolean allowMouseClick(Screen screen, double mouseX, double mouseY, int button); }
}
