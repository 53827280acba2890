// Stand-in for Immersive Messages (toni.immersivemessages; not served by any registry we reach): draws a message through Caxton's text renderer.
package toni.immersivemessages.renderers;

import java.util.ArrayList;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.FormattedText;
import org.joml.Vector2i;
import org.joml.Vector3i;
import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.util.RenderUtil;
import xyz.flirora.caxton.render.CaxtonTextRenderer;

public class CaxtonRenderer {
    /** Wraps the text, draws the background (when the message has one), then the lines. */
    public void render(ImmersiveMessage msg, GuiGraphics graphics, float deltaTicks) {
        if (msg.animation.getAlpha() < RenderUtil.MIN_ALPHA) return;
        CaxtonTextRenderer caxton = CaxtonTextRenderer.getInstance();
        ArrayList<FormattedText> lines = new ArrayList<>();
        lines.add(msg.getRawText());
        Vector3i size = wrapText(lines, msg, caxton, true);
        Vector3i textSize = new Vector3i(size);
        Vector2i bgOffset = new Vector2i(0, 0);
        if (msg.background) RenderUtil.drawBackground(msg, graphics, size, bgOffset, deltaTicks);
        RenderUtil.drawText(msg, graphics, lines, textSize, caxton.getLineHeight(), t -> Math.round(caxton.getWidth(t)),
                (g, line, x, y, argb, shadow) -> caxton.draw(g, line, x, y, argb, shadow));
    }

    /** Wraps {@code lines} to the message's wrap width (replacing them when {@code isRoot}); returns width, height, line count. */
    public static Vector3i wrapText(ArrayList<FormattedText> lines, ImmersiveMessage msg, CaxtonTextRenderer renderer, boolean isRoot) {
        return RenderUtil.wrapLines(lines, msg, t -> Math.round(renderer.getWidth(t)), renderer.getLineHeight(), isRoot);
    }
}
