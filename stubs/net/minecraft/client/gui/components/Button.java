// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a push button with a centred label.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void onPress() { onPress.onPress(this); }

    @Override public void onClick(double mouseX, double mouseY) { onPress(); }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible || keyCode != 257 && keyCode != 32 && keyCode != 335) return false;
        playDownSound(Minecraft.getInstance().getSoundManager());
        onPress();
        return true;
    }

    /**
     * Draws flat filled rectangles with an outline in this stub, unlike Minecraft, which blits
     * button sprites for the enabled, disabled and highlighted states.
     */
    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        int a = Math.round(alpha * 255) << 24;
        g.fill(x, y, x + width, y + height, a | (!active ? 0x2C2C2C : isHoveredOrFocused() ? 0x7E88BF : 0x6F6F6F));
        g.renderOutline(x, y, width, height, a | (active && isHoveredOrFocused() ? 0xFFFFFF : 0x000000));
        Font font = Minecraft.getInstance().font;
        int color = a | (active ? 0xFFFFFF : 0xA0A0A0);
        int tw = font.width(getMessage());
        int ty = y + (height - 8) / 2;
        if (tw <= width - 4) {
            g.drawString(font, getMessage(), x + (width - tw) / 2, ty, color, true);
        } else {
            g.enableScissor(x + 2, y, x + width - 2, y + height);
            g.drawString(font, getMessage(), x + 2, ty, color, true);
            g.disableScissor();
        }
    }

    /**
     * Adds no narration in this stub, unlike Minecraft, whose Button narrates its label and usage
     * hint through defaultButtonNarrationText.
     */
    @Override protected void updateWidgetNarration(NarrationElementOutput output) {}

    @FunctionalInterface
    public interface OnPress { void onPress(Button button); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder pos(int x, int y) { this.x = x; this.y = y; return this; }
        public Builder size(int width, int height) { this.width = width; this.height = height; return this; }
        public Builder bounds(int x, int y, int width, int height) { return pos(x, y).size(width, height); }

        public Button build() { return new Button(x, y, width, height, message, onPress); }
    }
}
