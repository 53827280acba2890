// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the game menu opened by Escape, with its "Back to Game" button.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) { super(Component.literal(showPauseMenu ? "Game Menu" : "Game Paused")); }

    @Override protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Back to Game"), b -> minecraft.setScreen(null))
                .bounds(width / 2 - 102, height / 4 + 8, 204, 20).build());
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int tw = font.width(title);
        graphics.drawString(font, title, (width - tw) / 2, 40, 0xFFFFFF, true);
    }
}
