// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the text renderer, over an AWT font (9 px line), measuring what it paints.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Height of a line of text; glyphs stand on a baseline 7 px below the top, as the game's do. */
    public final int lineHeight = 9;
    private static final float SIZE = 9f;
    private static final float BASELINE = 7f;
    private static final String LEGACY_CODES = "0123456789abcdefklmnor";
    private static final int[] LEGACY_COLORS = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
    private static final String OBFUSCATION_POOL = "ABCDEFGHJKLMNOPQRSTUVWXYZabcdeghknopqrsuvwxyz0123456789";

    /** Glyph layout as painted: anti-aliased, fractional advances. GuiGraphics paints with the same hints. */
    static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private final java.awt.Font[] faces = new java.awt.Font[4];
    private final Map<Long, Float> advances = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public Font() {
        java.awt.Font base = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 1).deriveFont(SIZE);
        for (int i = 0; i < 4; i++) faces[i] = base.deriveFont(i);   // 1 = bold, 2 = italic
    }

    private java.awt.Font face(Style s) { return faces[(s.isBold() ? 1 : 0) | (s.isItalic() ? 2 : 0)]; }

    private float advance(Style s, int cp) {
        int f = (s.isBold() ? 1 : 0) | (s.isItalic() ? 2 : 0);
        return advances.computeIfAbsent((long) f << 32 | cp,
                k -> (float) faces[f].getStringBounds(new String(Character.toChars(cp)), FRC).getWidth());
    }

    // ── decomposition into styled characters ──

    /** Styled characters in arrays; what this font measures, splits and paints. */
    private static final class Seq implements FormattedCharSequence {
        int[] cps = new int[16], ends = new int[16];   // ends: index in the source string after each character
        Style[] styles = new Style[16];
        int n;

        void add(int cp, Style s, int end) {
            if (n == cps.length) { cps = Arrays.copyOf(cps, n * 2); ends = Arrays.copyOf(ends, n * 2); styles = Arrays.copyOf(styles, n * 2); }
            cps[n] = cp; ends[n] = end; styles[n++] = s;
        }

        Seq sub(int from, int to) {
            Seq r = new Seq();
            for (int i = from; i < to; i++) r.add(cps[i], styles[i], ends[i]);
            return r;
        }

        @Override public boolean accept(net.minecraft.util.FormattedCharSink sink) {
            for (int i = 0; i < n; i++) if (!sink.accept(i, styles[i], cps[i])) return false;
            return true;
        }
    }

    /** Reads § formatting codes: a colour resets bold/italic/obfuscated, §l bold, §o italic, §k obfuscated, §r back to {@code reset}. */
    private static void decompose(String text, Style style, Style reset, Seq out) {
        Style cur = style;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§') {
                if (i + 1 >= text.length()) break;
                int code = LEGACY_CODES.indexOf(Character.toLowerCase(text.charAt(++i)));
                if (code >= 0 && code < 16) cur = cur.withColor(LEGACY_COLORS[code]).withBold(false).withItalic(false).withObfuscated(false);
                else if (code == 16) cur = cur.withObfuscated(true);
                else if (code == 17) cur = cur.withBold(true);
                else if (code == 20) cur = cur.withItalic(true);
                else if (code == 21) cur = reset;
                continue;
            }
            int cp = c;
            if (Character.isHighSurrogate(c) && i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1)))
                cp = Character.toCodePoint(c, text.charAt(++i));
            out.add(cp, cur, i + 1);
        }
    }

    private static Seq seq(String text) {
        Seq s = new Seq();
        decompose(text, Style.EMPTY, Style.EMPTY, s);
        return s;
    }

    private static Seq seq(FormattedText text) {
        Seq s = new Seq();
        text.visit((style, part) -> { decompose(part, style, style, s); return Optional.empty(); }, Style.EMPTY);
        return s;
    }

    private static Seq seq(FormattedCharSequence text) {
        if (text instanceof Seq s) return s;
        Seq s = new Seq();
        text.accept((pos, style, cp) -> { s.add(cp, style, pos + 1); return true; });
        return s;
    }

    /** {@code text} with its § codes read, ready to draw (what drawString does with a String). */
    public FormattedCharSequence sequence(String text) { return seq(text); }

    /** {@code text} with its styles and § codes read (what drawString does with a Component). */
    public FormattedCharSequence sequence(FormattedText text) { return seq(text); }

    // ── measuring ──

    private float widthOf(Seq s, int from, int to) {
        float w = 0;
        for (int i = from; i < to; i++) w += advance(s.styles[i], s.cps[i]);
        return w;
    }

    public int width(String text) {
        if (text == null) return 0;
        Seq s = seq(text);
        return (int) Math.ceil(widthOf(s, 0, s.n));
    }

    public int width(FormattedText text) { Seq s = seq(text); return (int) Math.ceil(widthOf(s, 0, s.n)); }

    public int width(FormattedCharSequence text) { Seq s = seq(text); return (int) Math.ceil(widthOf(s, 0, s.n)); }

    /** The longest start of {@code text} (§ codes kept, not counted) no wider than {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        Seq s = seq(text);
        float w = 0;
        for (int i = 0; i < s.n; i++) {
            w += advance(s.styles[i], s.cps[i]);
            if (w > maxWidth) return text.substring(0, i == 0 ? 0 : s.ends[i - 1]);
        }
        return text;
    }

    /** Word-wraps {@code text} to lines no wider than {@code maxWidth} (a word too long is cut); '\n' breaks a line. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        Seq s = seq(text);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0, lastSpace = -1;
        float w = 0;
        for (int i = 0; i < s.n; i++) {
            int cp = s.cps[i];
            if (cp == '\n') {
                lines.add(s.sub(start, i));
                start = i + 1; lastSpace = -1; w = 0;
                continue;
            }
            float a = advance(s.styles[i], cp);
            if (w + a > maxWidth && i > start) {
                if (cp == ' ') {                      // break on this space, dropping it
                    lines.add(s.sub(start, i));
                    start = i + 1; lastSpace = -1; w = 0;
                    continue;
                }
                int end = lastSpace >= start ? lastSpace : i;
                lines.add(s.sub(start, end));
                start = lastSpace >= start ? lastSpace + 1 : i;
                lastSpace = -1;
                w = widthOf(s, start, i);
                if (w + a > maxWidth && i > start) { lines.add(s.sub(start, i)); start = i; w = 0; }
            }
            if (cp == ' ') lastSpace = i;
            w += a;
        }
        if (start < s.n) lines.add(s.sub(start, s.n));
        return lines;
    }

    // ── painting (called by GuiGraphics) ──

    /** Text colour with an alpha under 4 shows opaque, as in the game. */
    public static int adjustColor(int color) { return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color; }

    /** The x where {@code text} drawn at {@code x} ends. */
    float endX(FormattedCharSequence text, float x) { Seq s = seq(text); return x + widthOf(s, 0, s.n); }

    /**
     * Paints {@code text} at (x, y) (top-left of the line) in {@code color} (ARGB; a style's colour replaces the RGB),
     * each colour passed through {@code tint}; with a shadow one pixel down-right when asked.
     */
    void paint(Graphics2D g, FormattedCharSequence text, float x, float y, int color, boolean shadow, java.util.function.IntUnaryOperator tint) {
        Seq s = seq(text);
        for (int pass = shadow ? 0 : 1; pass < 2; pass++) {
            float cx = x + (pass == 0 ? 1 : 0), by = y + BASELINE + (pass == 0 ? 1 : 0);
            for (int i = 0; i < s.n; i++) {
                Style st = s.styles[i];
                int cp = s.cps[i];
                int c = st.getColor() != null ? color & 0xFF000000 | st.getColor() : color;
                if (pass == 0) c = (c & 0xFCFCFC) >> 2 | c & 0xFF000000;
                c = tint.applyAsInt(c);
                float a = advance(st, cp);
                if (cp != ' ' && (c >>> 24) != 0) {
                    int shown = st.isObfuscated() ? OBFUSCATION_POOL.charAt(random.nextInt(OBFUSCATION_POOL.length())) : cp;
                    g.setFont(face(st));
                    g.setColor(new java.awt.Color(c, true));
                    g.drawString(new String(Character.toChars(shown)), cx, by);
                }
                cx += a;
            }
        }
    }
}
