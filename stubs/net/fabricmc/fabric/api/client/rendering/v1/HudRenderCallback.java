// Stand-in for Fabric API (not served by any registry we reach): fired each frame after the HUD is drawn.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(ls -> (g, t) -> ls.forEach(l -> l.onHudRender(g, t)));

    void onHudRender(GuiGraphics drawContext, DeltaTracker tickCounter);
}
