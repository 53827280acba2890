// Stand-in for Immersive Messages (toni.immersivemessages; not served by any registry we reach): wrapping, background and text drawing shared by the renderers.
package toni.immersivemessages.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import org.joml.Vector2i;
import org.joml.Vector3i;
import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.api.ObfuscateMode;

public final class RenderUtil {
    private RenderUtil() {}

    /** Draws one line of text at (x, y) of the current pose. */
    public interface LineDrawer { void draw(GuiGraphics graphics, Component line, int x, int y, int argb, boolean shadow); }

    /** Opacity below which a message is not drawn at all (text with near-zero alpha would draw opaque). */
    public static final float MIN_ALPHA = 5f / 255f;

    /**
     * The message's background: a fill in its background colour from (-4, -5) to (size.x + 4, size.y + 4) of its box,
     * a top line in the top border colour, a bottom line in the bottom one and sides going from one to the other,
     * all faded with the message.
     */
    public static void drawBackground(ImmersiveMessage tooltip, GuiGraphics graphics, Vector3i size, Vector2i bgOffset, float deltaTicks) {
        float a = tooltip.animation.getAlpha();
        graphics.pose().pushPose();
        graphics.pose().translate(bgOffset.x, bgOffset.y, 0f);
        AnimationUtil.applyPose(tooltip.animation, graphics, bgOffset, tooltip.anchor, tooltip.align, size.x, size.y);
        int x1 = -4, y1 = -5, x2 = size.x + 4, y2 = size.y + 4;
        graphics.fill(x1, y1, x2, y2, tooltip.colorBackground.scaledAlpha(a));
        ImmersiveColor top = tooltip.colorBorderTop, bot = tooltip.colorBorderBot;
        if (top != null) graphics.fill(x1, y1, x2, y1 + 1, top.scaledAlpha(a));
        if (bot != null) graphics.fill(x1, y2 - 1, x2, y2, bot.scaledAlpha(a));
        if (top != null || bot != null) {
            int from = (top != null ? top : bot).scaledAlpha(a), to = (bot != null ? bot : top).scaledAlpha(a);
            graphics.fillGradient(x1, y1 + 1, x1 + 1, y2 - 1, from, to);
            graphics.fillGradient(x2 - 1, y1 + 1, x2, y2 - 1, from, to);
        }
        graphics.pose().popPose();
    }

    /**
     * Wraps each of {@code lines} to the message's wrap width at spaces ('\n' is an ordinary character, not a line
     * break), measuring in unscaled font pixels with {@code width}; when {@code update} the list is replaced by the
     * wrapped lines (in the message's style). Returns the box size in GUI pixels (width and height scaled by the message size) and the
     * line count as z.
     */
    public static Vector3i wrapLines(ArrayList<FormattedText> lines, ImmersiveMessage msg, ToIntFunction<FormattedText> width,
                                     int lineHeight, boolean update) {
        Style style = msg.getRawText().getStyle();
        ToIntFunction<String> w = s -> width.applyAsInt(Component.literal(s).setStyle(style));
        int max = msg.wrapMaxWidth > 0 ? Math.max(1, (int) (msg.wrapMaxWidth / msg.size)) : Integer.MAX_VALUE;
        List<String> out = new ArrayList<>();
        for (FormattedText line : lines) wrapParagraph(line.getString(), max, w, out);
        if (out.isEmpty()) out.add("");
        int widest = 0;
        for (String s : out) widest = Math.max(widest, w.applyAsInt(s));
        if (update) {
            lines.clear();
            for (String s : out) lines.add(Component.literal(s).setStyle(style));
        }
        return new Vector3i((int) Math.ceil(widest * msg.size), (int) Math.ceil(out.size() * lineHeight * msg.size), out.size());
    }

    private static void wrapParagraph(String para, int max, ToIntFunction<String> w, List<String> out) {
        StringBuilder cur = new StringBuilder();
        boolean first = true;
        for (String word : para.split(" ", -1)) {
            String cand = first ? word : cur + " " + word;
            first = false;
            if (w.applyAsInt(cand) <= max) { cur.setLength(0); cur.append(cand); continue; }
            if (cur.length() > 0) { out.add(cur.toString()); cur.setLength(0); }
            for (char c : word.toCharArray()) { // a word wider than the line is broken anywhere
                if (cur.length() > 0 && w.applyAsInt(cur.toString() + c) > max) { out.add(cur.toString()); cur.setLength(0); }
                cur.append(c);
            }
        }
        out.add(cur.toString());
    }

    /**
     * Draws the wrapped lines in the message's box (placed by AnimationUtil.applyPose, scaled by the message size),
     * each aligned in the box like the message, in its colour faded by the animation. Typewriter reveals speed x 20
     * characters a second (a centred typewriter keeps the revealed part centred); obfuscation shows random
     * characters where not yet revealed (speed x 20 a second, in the mode's order); rainbow cycles the hue of each
     * line; wave bobs each line; shake jitters each line.
     */
    public static void drawText(ImmersiveMessage msg, GuiGraphics graphics, List<FormattedText> lines, Vector3i size,
                                int lineHeight, ToIntFunction<FormattedText> width, LineDrawer drawer) {
        float alpha = msg.animation.getAlpha();
        if (alpha < MIN_ALPHA) return;
        float t = Math.max(0f, msg.animation.getCurrent());
        int total = 0;
        for (FormattedText l : lines) total += l.getString().length();
        int revealed = msg.typewriter ? (int) (t * 20f * msg.typewriterSpeed) : Integer.MAX_VALUE;
        int clear = msg.obfuscateMode != ObfuscateMode.NONE ? (int) (t * 20f * msg.obfuscateSpeed) : Integer.MAX_VALUE;
        int step = (int) (t * 20f);
        graphics.pose().pushPose();
        AnimationUtil.applyPose(msg.animation, graphics, new Vector2i(), msg.anchor, msg.align, size.x, size.y);
        graphics.pose().scale(msg.size, msg.size, 1f);
        float boxW = size.x / msg.size;
        int index = 0;
        for (int i = 0; i < lines.size(); i++) {
            String full = lines.get(i).getString();
            String shown = full.substring(0, Math.max(0, Math.min(full.length(), revealed - index)));
            shown = obfuscate(shown, index, total, clear, msg.obfuscateMode, step);
            int rgb = msg.rainbow ? java.awt.Color.HSBtoRGB((t * msg.rainbowSpeed * 0.5f + i * 0.1f) % 1f, 0.7f, 1f) & 0xFFFFFF : msg.color;
            Component line = Component.literal(shown).setStyle(msg.style.withColor(rgb));
            int lineW = width.applyAsInt(msg.typewriter && msg.typewriterCenter ? line : Component.literal(full).setStyle(msg.style));
            float x = (boxW - lineW) * msg.align.xFactor, y = i * lineHeight;
            if (msg.wave) y += (float) Math.sin(t * msg.waveSpeed * 2f + i * 0.8f) * msg.waveIntensity;
            if (msg.shake) {
                int s = (int) (t * msg.shakeSpeed);
                x += (noise(s, i * 2) - 0.5f) * 2f * msg.shakeIntensity;
                y += (noise(s, i * 2 + 1) - 0.5f) * 2f * msg.shakeIntensity;
            }
            index += full.length();
            if (shown.isEmpty()) continue;
            graphics.pose().pushPose();
            graphics.pose().translate(x, y, 0f);
            drawer.draw(graphics, line, 0, 0, (Math.round(alpha * 255f) << 24) | rgb, msg.shadow);
            graphics.pose().popPose();
        }
        graphics.pose().popPose();
    }

    private static final String GLYPHS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghkmnopqrstuvwxyz0123456789#$%&?";

    /** Replaces the characters (at text positions from {@code start}) not yet revealed with glyphs changing every step. */
    private static String obfuscate(String s, int start, int total, int clear, ObfuscateMode mode, int step) {
        if (mode == ObfuscateMode.NONE || clear >= total) return s;
        StringBuilder sb = new StringBuilder(s);
        for (int j = 0; j < sb.length(); j++) {
            int p = start + j;
            int order = switch (mode) {
                case LEFT -> p;
                case RIGHT -> total - 1 - p;
                case CENTER -> Math.abs(2 * p - (total - 1));
                default -> (int) (noise(p, 7) * total);
            };
            if (order < clear) continue;
            if (sb.charAt(j) != ' ') sb.setCharAt(j, GLYPHS.charAt((int) (noise(p, step) * GLYPHS.length())));
        }
        return sb.toString();
    }

    /** A repeatable pseudo-random value in [0, 1) for two integers. */
    private static float noise(int a, int b) {
        int h = a * 0x9E3779B1 + b * 0x85EBCA77;
        h ^= h >>> 15; h *= 0x2C1B3C6D; h ^= h >>> 12;
        return (h & 0xFFFFFF) / (float) 0x1000000;
    }
}
