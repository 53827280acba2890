package net.jalvoto.howtoguide.client.gui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Renders a styled HUD tooltip panel
 * (outer corona glow + thick outline + gradient panel + gem corners + scanline)
 * with section-aware accent colours, a fixed max-width, and multi-line word-wrap.
 */
@OnlyIn(Dist.CLIENT)
public final class FancyTooltipRenderer {

    /**
     * Caps the panel's content width; the body wraps at 218 - 10 = 208 px.
     */
    private static final int MAX_BODY_W = 218;
    private static final int PAD        = 5;

    private FancyTooltipRenderer() {}

    // ── Style ─────────────────────────────────────────────────────────────────

    /**
     * Fixed accent palette per panel section.  bo/bi = outer/inner border, tc = title colour.
     */
    public enum Style {
        /**
         * Arguments are rune, bo, bi, bgTop, bgBot, tc, in that order.
         */
        GENERAL   ("✦", 0xFFAA88FF, 0xFF553366, 0xF0050306, 0xF00A0415, 0xFFDDBBFF),
        TEXT      ("✧", 0xFF44DDEE, 0xFF1A5F6A, 0xF0040809, 0xF004110F, 0xFFAAF0F7),
        POSITION  ("◈", 0xFFBB66FF, 0xFF66228A, 0xF005030D, 0xF00B0718, 0xFFCC99FF),
        ANIMATION ("★", 0xFFFF9944, 0xFF883311, 0xF00C0603, 0xF01A0E02, 0xFFFFCC77),
        ITEM      ("✶", 0xFF55EE88, 0xFF1A7744, 0xF003080A, 0xF005110A, 0xFF99FFCC),
        ACTION    ("❈", 0xFFFFCC33, 0xFF997700, 0xF00D0B02, 0xF01B1302, 0xFFFFEE99);

        public final String rune;
        public final int bo;   // outer border ARGB
        public final int bi;   // inner border ARGB
        public final int bgTop;
        public final int bgBot;
        public final int tc;   // title text colour

        Style(String rune, int bo, int bi, int bgTop, int bgBot, int tc) {
            this.rune  = rune;
            this.bo    = bo;
            this.bi    = bi;
            this.bgTop = bgTop;
            this.bgBot = bgBot;
            this.tc    = tc;
        }
    }

    public record Data(Style style, String title, String body) {}

    // ── Main render ────────────────────────────────────────────────────────────

    public static void render(GuiGraphics g, Font font, Data data,
                               int mx, int my, int sw, int sh) {
        Style s = data.style();

        // ── Word-wrap body at MAX_BODY_W minus padding ────────────────────────
        List<FormattedCharSequence> bodyLines = font.split(
                Component.literal(data.body()), MAX_BODY_W - PAD * 2);

        // ── Panel size ────────────────────────────────────────────────────────
        int titleW  = font.width(s.rune + " " + data.title());
        int maxBodyW = bodyLines.stream()
                .mapToInt(font::width).max().orElse(0);
        // Widest of title and body plus padding and 4 px, capped at MAX_BODY_W: title 150, body
        // 120 gives 164; a wider title is clipped by the scissor below.
        int contentW = Math.max(titleW, maxBodyW) + PAD * 2 + 4;
        contentW = Math.min(contentW, MAX_BODY_W);

        int bodyH    = bodyLines.size() * 10;
        // 15 is the title advance (11) plus the divider advance (4), matching the cy steps further
        // down; each body line takes 10 px.
        int contentH = 15 + bodyH + 5;   // title + divider + body + bot-pad

        // The 8 adds 4 px on every side for the two borders and the gradient inset.
        int tw = contentW + 8;
        int th = contentH + 8;

        int tx = mx + 14;
        // The panel sits a third of its height above the cursor.
        int ty = my - th / 3;
        // Flips to the left of the cursor first, then clamps to a 4 px margin; the bottom clamp
        // runs last, so a panel taller than the screen loses its top edge.
        if (tx + tw > sw - 4) tx = mx - tw - 6;
        if (tx < 4) tx = 4;
        if (ty < 4) ty = 4;
        if (ty + th > sh - 4) ty = sh - th - 4;

        int bo = s.bo;

        // ── Effect stack ──────────────────────────────────────────────────────

        // 1. Two-layer outer corona glow
        g.fill(tx - 3, ty - 3, tx + tw + 3, ty + th + 3, (bo & 0xFFFFFF) | 0x14000000);
        // Both glow layers keep the border colour; the outer, wider layer is fainter (alpha 0x14
        // against 0x28).
        g.fill(tx - 2, ty - 2, tx + tw + 2, ty + th + 2, (bo & 0xFFFFFF) | 0x28000000);

        // 2. Outer border (1px)
        g.renderOutline(tx, ty, tw, th, bo);

        // 3. Near-black base fill
        g.fill(tx + 1, ty + 1, tx + tw - 1, ty + th - 1, 0xFF010104);

        // 4. Inner border (2px in from edge)
        g.renderOutline(tx + 2, ty + 2, tw - 4, th - 4, s.bi);

        // 5. Dark gradient panel fill
        g.fillGradient(tx + 3, ty + 3, tx + tw - 3, ty + th - 3, s.bgTop, s.bgBot);

        // 6. Subtle scanline — thin bright line just inside top edge
        g.fill(tx + 3, ty + 3, tx + tw - 3, ty + 6, 0x0FFFFFFF);

        // 7. Gem corners
        int gem = bo;
        g.fill(tx + 2,        ty + 2,        tx + 4,        ty + 4,        gem);
        g.fill(tx + tw - 4,   ty + 2,        tx + tw - 2,   ty + 4,        gem);
        g.fill(tx + 2,        ty + th - 4,   tx + 4,        ty + th - 2,   gem);
        g.fill(tx + tw - 4,   ty + th - 4,   tx + tw - 2,   ty + th - 2,   gem);

        // ── Text content ──────────────────────────────────────────────────────
        int cx = tx + PAD + 2;
        int cy = ty + 5;

        // Title — subtle highlight bg behind it, both clipped to the panel
        g.enableScissor(tx + 3, ty + 3, tx + tw - 3, ty + th - 3);
        // The highlight uses the unclamped titleW, so it relies on the scissor to stay inside the
        // panel.
        g.fill(cx - 1, cy - 1, cx + titleW + 3, cy + 10,
                (bo & 0xFFFFFF) | 0x18000000);
        g.drawString(font, s.rune + " " + data.title(), cx, cy, s.tc, true);
        g.disableScissor();
        cy += 11;

        // Divider: ◆──────────◆
        int dx1 = tx + PAD + 2;
        int dx2 = tx + tw - PAD - 2;
        g.fill(dx1,       cy, dx1 + 2, cy + 1, bo);
        g.fill(dx1 + 2,   cy, dx2 - 2, cy + 1, (s.bi & 0xFFFFFF) | 0xAA000000);
        g.fill(dx2 - 2,   cy, dx2,     cy + 1, bo);
        cy += 4;

        // Body lines
        for (var line : bodyLines) {
            g.drawString(font, line, cx, cy, 0xFFBBBBCC, false);
            cy += 10;
        }
    }
}
