// Stand-in for Caxton (xyz.flirora.caxton; not served by any registry we reach): Caxton's text renderer, here measuring and drawing with the vanilla Font.
package xyz.flirora.caxton.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public class CaxtonTextRenderer {
    private static CaxtonTextRenderer instance;

    public static CaxtonTextRenderer getInstance() {
        if (instance == null) instance = new CaxtonTextRenderer();
        return instance;
    }

    private Font font() { return Minecraft.getInstance().font; }

    public float getWidth(FormattedText text) { return font().width(text); }

    public int getLineHeight() { return font().lineHeight; }

    public void draw(GuiGraphics graphics, Component text, float x, float y, int color, boolean shadow) {
        graphics.drawString(font(), text, Math.round(x), Math.round(y), color, shadow);
    }
}
