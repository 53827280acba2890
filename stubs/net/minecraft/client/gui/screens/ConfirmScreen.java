// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a yes/no question; the answer goes to the callback (Escape answers no).
package net.minecraft.client.gui.screens;

import java.util.List;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ConfirmScreen extends Screen {
    protected final BooleanConsumer callback;
    private final Component message;
    private List<FormattedCharSequence> lines = List.of();

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override protected void init() {
        lines = font.split(message, width - 50);
        int y = Math.max(height / 6 + 96, Math.min(90 + lines.size() * font.lineHeight + 20, height - 24));
        // The button labels are fixed English literals in this stub, whereas Minecraft's confirm
        // screen uses the translatable yes and no texts, so its labels follow the game's language.
        addRenderableWidget(Button.builder(Component.literal("Yes"), b -> callback.accept(true)).bounds(width / 2 - 155, y, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("No"), b -> callback.accept(false)).bounds(width / 2 + 5, y, 150, 20).build());
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 70, 0xFFFFFF);
        int y = 90;
        for (FormattedCharSequence line : lines) {
            g.drawString(font, line, width / 2 - font.width(line) / 2, y, 0xFFFFFF, true);
            y += font.lineHeight;
        }
    }

    @Override public boolean shouldCloseOnEsc() { return false; }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { callback.accept(false); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
