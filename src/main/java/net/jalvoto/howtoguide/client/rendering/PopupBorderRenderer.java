package net.jalvoto.howtoguide.client.rendering;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector3i;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.util.ImmersiveColor;

// Renders a tooltip‑style multi‑layer border around popups
// Uses ImmersiveMessage.colorBorderTop and colorBorderBot as the gradient endpoints
@OnlyIn(Dist.CLIENT)
public final class PopupBorderRenderer {
    // Border offsets relative to the popup content area
    private static final int BG_X1 = -4, BG_Y1 = -5, BG_X2_OFS = 4, BG_Y2_OFS = 4;

    /**
     * This class holds static drawing helpers only and is never instantiated.
     */
    private PopupBorderRenderer() {}

    // Helper — procedural pulse (0..1) mapped to alpha range
    private static int pulse(int minA, int maxA, double hz) {
        // The phase comes from wall-clock time rather than a frame counter, so the speed does not
        // depend on frame rate. Every colour using the same hz pulses in sync, across calls and
        // across popups.
        double t = System.currentTimeMillis() / 1000.0;
        // Maps the sine from -1..1 to 0..1. Hz is cycles per second, so 1.1 gives a period of
        // about 0.91 s.
        float s = (float) (0.5 + 0.5 * Math.sin(t * Math.PI * 2.0 * hz));
        // The truncating cast keeps the result within minA..maxA. With the 0..255 arguments used
        // here it fits in the top byte when shifted by 24.
        return minA + (int) (s * (maxA - minA));
    }

    // Helper — animate alpha while keeping RGB
    private static int anim(int rgb24, int minA, int maxA, double hz) {
        // Masking rgb24 keeps any alpha bits already in the input from being ORed into the pulsed
        // alpha.
        return (pulse(minA, maxA, hz) << 24) | (rgb24 & 0xFFFFFF);
    }

    // Helper — apply a fixed alpha to RGB
    private static int argb(int alpha, int rgb24) {
        return (alpha << 24) | (rgb24 & 0xFFFFFF);
    }

    // Helper — linear RGB channel lighten (0..1)
    private static int lighten(int rgb24, float t) {
        int r = (rgb24 >> 16) & 0xFF, g = (rgb24 >> 8) & 0xFF, b = rgb24 & 0xFF;
        // Moves each channel toward 255 by a fraction t, truncating. For example, 64 with t = 0.7
        // becomes 64 + 133 = 197.
        r += (int) ((255 - r) * t);
        g += (int) ((255 - g) * t);
        b += (int) ((255 - b) * t);
        return (r << 16) | (g << 8) | b;
    }

    // Helper — linear RGB channel darken (0..1)
    private static int darken(int rgb24, float t) {
        // Scales each channel by 1 - t, truncating. With t = 0.45, 155 becomes 85.
        int r = (int) (((rgb24 >> 16) & 0xFF) * (1f - t));
        int g = (int) (((rgb24 >> 8) & 0xFF) * (1f - t));
        int b = (int) ((rgb24 & 0xFF) * (1f - t));
        return (r << 16) | (g << 8) | b;
    }

    // Helper — fill a small diamond (jewel)
    private static void fillDiamond(GuiGraphics g, int cx, int cy, int r, int color) {
        for (int dy = -r; dy <= r; dy++) {
            // Row width is 2*hw + 1 because the fill end is exclusive. For r = 3 the rows are 1,
            // 3, 5, 7, 5, 3, 1 pixels wide, centred on (cx, cy).
            int hw = r - Math.abs(dy);
            g.fill(cx - hw, cy + dy, cx + hw + 1, cy + dy + 1, color);
        }
    }

    // Helper — fill a small plus-shaped cross
    private static void fillCross(GuiGraphics g, int cx, int cy, int aw, int ah, int color) {
        // Both bars are 3 px thick, covering cx-1..cx+1 and cy-1..cy+1. Each arm reaches aw or ah
        // pixels past the centre, for a total span of 2*aw + 1.
        g.fill(cx - aw, cy - 1, cx + aw + 1, cy + 2, color);
        g.fill(cx - 1, cy - ah, cx + 2, cy + ah + 1, color);
    }

    // Helper — fill a ray of square steps in the given direction
    private static void fillRay(GuiGraphics g, int sx, int sy, int dirX, int dirY, int steps, int thick, int color) {
        int x = sx, y = sy;
        for (int i = 0; i < steps; i++) {
            g.fill(x, y, x + thick, y + thick, color);
            // Each step moves by the square size, so consecutive squares touch. Straight rays end
            // up contiguous, and diagonal rays are joined corner to corner.
            x += dirX * thick;
            y += dirY * thick;
        }
    }

    // Draws a tooltip-style border (colored perimeter, dark ring, darkened colored inner ring)
    // Coordinates are relative to the popup content area
    public static void drawFancyBorder(GuiGraphics g, ImmersiveMessage msg, Vector3i size) {
        // The frame rectangle is the content area grown by the BG offsets: 4 px left, 5 px above,
        // and 4 px right and below.
        int bx = BG_X1;
        int by = BG_Y1;
        int ex = size.x + BG_X2_OFS;
        int ey = size.y + BG_Y2_OFS;

        // A null message colour falls back to the given purple endpoints, so drawing never needs a
        // colour to be set.
        int topRgb = colorRgb(msg.colorBorderTop, 0x9B59B6);
        int botRgb = colorRgb(msg.colorBorderBot, 0x5B2C6F);
        drawTooltipStyleBorder(g, bx, by, ex, ey, topRgb, botRgb);
    }

    // —— Tooltip-style border ——
    // Outer: colored perimeter followed by a near-black ring
    // Inner: darkened colored ring
    private static void drawTooltipStyleBorder(GuiGraphics g, int bx, int by, int ex, int ey, int topRgb, int botRgb) {
        // colorRgb already strips alpha, so ORing in 0xFF000000 always yields a fully opaque
        // colour.
        int outerTop = 0xFF000000 | topRgb;
        int outerBot = 0xFF000000 | botRgb;
        int innerTop = 0xFF000000 | darken(topRgb, 0.45f);
        int innerBot = 0xFF000000 | darken(botRgb, 0.45f);

        // Layer 0 — ultra-faint outer halo for depth
        g.fill(bx - 3, by - 3, ex + 3, ey + 3, (topRgb & 0xFFFFFF) | (0x14 << 24));
        g.fill(bx - 2, by - 2, ex + 2, ey + 2, (topRgb & 0xFFFFFF) | (0x28 << 24));

        // Outer colored perimeter
        g.fill(bx - 1, by - 1, ex + 1, by, outerTop); // top band
        // Only the bottom band takes the bottom colour; the side bands use the top colour along
        // their full height.
        g.fill(bx - 1, ey, ex + 1, ey + 1, outerBot); // bottom band
        g.fill(bx - 1, by, bx, ey, outerTop); // left band
        g.fill(ex, by, ex + 1, ey, outerTop); // right band
        // The dark ring occupies the outermost pixel row and column inside the rectangle, just
        // within the coloured perimeter.
        g.fill(bx, by, ex, by + 1, 0xFF010104); // inner top dark
        g.fill(bx, ey - 1, ex, ey, 0xFF010104); // inner bottom dark
        g.fill(bx, by, bx + 1, ey, 0xFF010104); // inner left dark
        g.fill(ex - 1, by, ex, ey, 0xFF010104); // inner right dark

        // Inner darkened colored ring
        g.fill(bx + 1, by + 1, ex - 1, by + 2, innerTop); // top (outer row)
        // Only the bottom row of the inner ring uses the bottom colour.
        g.fill(bx + 1, ey - 2, ex - 1, ey - 1, innerBot); // bottom (outer row)
        g.fill(bx + 1, by + 1, bx + 2, ey - 1, innerTop); // left (inner column)
        g.fill(ex - 2, by + 1, ex - 1, ey - 1, innerTop); // right (inner column)

        // Subtle white top highlight
        g.fill(bx + 2, by + 1, ex - 2, by + 2, 0x18FFFFFF);

        // Small corner notches to snap the outline (drawn last to be visible)
        g.fill(bx - 1, by - 1, bx + 1, by + 1, outerTop);
        g.fill(ex - 1, by - 1, ex + 1, by + 1, outerTop);
        g.fill(bx - 1, ey - 1, bx + 1, ey + 1, outerBot);
        g.fill(ex - 1, ey - 1, ex + 1, ey + 1, outerBot);
    }

    // Rune Circle — glowing ancient runic border with pulsing energy (sacred/mystical)
    // Echoes of power carved in stone, ancient sigils alive with frequency
    private static void drawRuneCircle(GuiGraphics g, int bx, int by, int ex, int ey, int topRgb, int botRgb) {
        int solid = 0xFF000000 | topRgb;
        int solidB = 0xFF000000 | botRgb;
        int glowFar = anim(topRgb, 40, 85, 0.7); // soft far aura
        int glowNear = anim(topRgb, 85, 187, 1.1); // brighter near glow

        // Far glow halo
        g.fill(bx - 4, by - 4, ex + 4, by, glowFar);
        g.fill(bx - 4, ey, ex + 4, ey + 4, glowFar);
        g.fill(bx - 4, by, bx, ey, glowFar);
        g.fill(ex, by, ex + 4, ey, glowFar);

        // Near glow rim
        g.fill(bx - 2, by - 2, ex + 2, by, glowNear);
        g.fill(bx - 2, ey, ex + 2, ey + 2, glowNear);
        g.fill(bx - 2, by, bx, ey, glowNear);
        g.fill(ex, by, ex + 2, ey, glowNear);

        // Solid inner border
        g.fill(bx - 1, by - 1, ex + 1, by, solid);
        g.fill(bx - 1, ey, ex + 1, ey + 1, solidB);
        g.fill(bx - 1, by, bx, ey, solid);
        g.fill(ex, by, ex + 1, ey, solid);

        // Rune notches along top/bottom
        for (int rx = bx + 7; rx < ex - 3; rx += 10) {
            g.fill(rx, by - 4, rx + 2, by - 1, solid);
        }
        for (int rx = bx + 7; rx < ex - 3; rx += 10) {
            g.fill(rx, ey + 1, rx + 2, ey + 4, solidB);
        }

        // Runes along the sides for sacred symmetry
        for (int ry = by + 5; ry < ey - 3; ry += 8) {
            g.fill(bx - 4, ry, bx - 1, ry + 2, solid);
        }
        for (int ry = by + 5; ry < ey - 3; ry += 8) {
            g.fill(ex + 1, ry, ex + 4, ry + 2, solid);
        }

        // Accent jewels at the four corners (small bright specks)
        int jPulse = anim(topRgb, 204, 255, 1.4);
        // Diamonds of radius 3 are centred exactly on the rectangle corners, so they cover parts
        // of all three border layers.
        fillDiamond(g, bx, by, 3, jPulse);
        fillDiamond(g, ex, by, 3, jPulse);
        fillDiamond(g, bx, ey, 3, argb(0xFF, botRgb));
        fillDiamond(g, ex, ey, 3, argb(0xFF, botRgb));

        // Tiny notches near corners to snap outline
        g.fill(bx - 1, by - 1, bx + 1, by + 1, 0xFFFFFFFF);
        g.fill(ex - 1, by - 1, ex + 1, by + 1, 0xFFFFFFFF);

        // Top inner highlight
        g.fill(bx + 3, by + 1, ex - 3, by + 2, 0x28FFFFFF);
    }

    // Victory Burst — explosive starburst with energy rays (celebration/thrill)
    // Pure released joy, liberation radiating outward in every direction
    private static void drawVictoryBurst(GuiGraphics g, int bx, int by, int ex, int ey, int topRgb, int botRgb) {
        int solid = 0xFF000000 | topRgb;
        int glowNear = anim(topRgb, 68, 187, 0.9); // inner glow
        int glowFar = anim(topRgb, 24, 85, 0.9); // outer glow

        // Thick outer glow border
        g.fill(bx - 6, by - 6, ex + 6, by, glowFar);
        g.fill(bx - 6, ey, ex + 6, ey + 6, glowFar);
        g.fill(bx - 6, by, bx, ey, glowFar);
        g.fill(ex, by, ex + 6, ey, glowFar);

        // Inner glow rim
        g.fill(bx - 3, by - 3, ex + 3, by, glowNear);
        g.fill(bx - 3, ey, ex + 3, ey + 3, glowNear);
        g.fill(bx - 3, by, bx, ey, glowNear);
        g.fill(ex, by, ex + 3, ey, glowNear);

        // Solid core border
        g.fill(bx - 1, by - 1, ex + 1, by, solid);
        g.fill(bx - 1, ey, ex + 1, ey + 1, solid);
        g.fill(bx - 1, by, bx, ey, solid);
        g.fill(ex, by, ex + 1, ey, solid);

        // Extended energy rays using thick fills (principal directions)
        int rPulse = anim(topRgb, 153, 255, 1.1);
        // Short 6px rays radiating from each corner
        fillRay(g, bx - 4, by - 4, -1, -1, 3, 2, rPulse);
        fillRay(g, bx - 6, by, -1, 0, 3, 2, rPulse);
        fillRay(g, bx, by - 6, 0, -1, 3, 2, rPulse);
        fillRay(g, ex + 2, by - 4, 1, -1, 3, 2, rPulse);
        fillRay(g, ex + 2, by, 1, 0, 3, 2, rPulse);
        fillRay(g, ex, by - 6, 0, -1, 3, 2, rPulse);
        fillRay(g, bx - 4, ey + 2, -1, 1, 3, 2, rPulse);
        fillRay(g, bx - 6, ey, -1, 0, 3, 2, rPulse);
        fillRay(g, bx, ey + 2, 0, 1, 3, 2, rPulse);
        fillRay(g, ex + 2, ey + 2, 1, 1, 3, 2, rPulse);
        fillRay(g, ex + 2, ey, 1, 0, 3, 2, rPulse);
        fillRay(g, ex, ey + 2, 0, 1, 3, 2, rPulse);

        // Jewels at corners
        fillDiamond(g, bx, by, 2, solid);
        fillDiamond(g, ex, by, 2, solid);
        fillDiamond(g, bx, ey, 2, solid);
        fillDiamond(g, ex, ey, 2, solid);

        // Top accent line
        g.fill(bx + 3, by + 1, ex - 3, by + 2, 0x30FFFFFF);
    }

    // Spectral Veil — ethereal wispy border with mystical energy tendrils (magic/otherworldly)
    // Wisps of ancient power leaking into reality, fragments of another dimension
    private static void drawSpectralVeil(GuiGraphics g, int bx, int by, int ex, int ey, int topRgb, int botRgb) {
        int outerT = anim(topRgb, 85, 153, 0.6); // outer ethereal glow
        int outerB = anim(botRgb, 68, 136, 0.6); // outer ethereal glow
        int innerT = anim(topRgb, 48, 96, 0.6); // inner mist
        int tendril = anim(topRgb, 34, 85, 0.6); // wispy tendrils

        // Outer ethereal border
        g.fill(bx - 2, by - 2, ex + 2, by - 1, outerT);
        g.fill(bx - 2, ey + 1, ex + 2, ey + 2, outerB);
        g.fill(bx - 2, by - 1, bx - 1, ey + 1, outerT);
        g.fill(ex + 1, by - 1, ex + 2, ey + 1, outerT);

        // Inner spectral mist
        g.fill(bx, by, ex, by + 1, innerT);
        g.fill(bx, ey - 1, ex, ey, innerT);
        g.fill(bx, by + 1, bx + 1, ey - 1, innerT);
        g.fill(ex - 1, by + 1, ex, ey - 1, innerT);

        // Spectral tendrils reaching outward at corners (3px wisps)
        g.fill(bx - 5, by - 2, bx - 2, by - 1, tendril);
        g.fill(bx - 2, by - 5, bx - 1, by - 2, tendril);
        g.fill(ex + 2, by - 2, ex + 5, by - 1, tendril);
        g.fill(ex + 1, by - 5, ex + 2, by - 2, tendril);
        g.fill(bx - 5, ey + 1, bx - 2, ey + 2, tendril);
        g.fill(bx - 2, ey + 2, bx - 1, ey + 5, tendril);
        g.fill(ex + 2, ey + 1, ex + 5, ey + 2, tendril);
        g.fill(ex + 1, ey + 2, ex + 2, ey + 5, tendril);

        // Shimmer crosses at corners
        int crossC = anim(topRgb, 102, 204, 0.7);
        fillCross(g, bx - 2, by - 2, 3, 3, crossC);
        fillCross(g, ex + 2, by - 2, 3, 3, crossC);
        fillCross(g, bx - 2, ey + 2, 3, 3, crossC);
        fillCross(g, ex + 2, ey + 2, 3, 3, crossC);

        // Delicate top line
        g.fill(bx + 2, by + 2, ex - 2, by + 3, 0x12FFFFFF);
    }

    // Hazard Frame — heavy framed border with danger/enemy energy pulse (combat/threat)
    // Warning reality itself, radiating the threat of impending violence
    private static void drawHazardFrame(GuiGraphics g, int bx, int by, int ex, int ey, int topRgb, int botRgb) {
        int solid = 0xFF000000 | topRgb;
        int blast = anim(topRgb, 136, 255, 1.5); // urgent danger pulse
        int halo = anim(topRgb, 51, 119, 0.8); // pulsing aura

        // Danger aura border
        g.fill(bx - 2, by - 2, ex + 2, by, blast);
        g.fill(bx - 2, ey, ex + 2, ey + 2, blast);
        g.fill(bx - 2, by, bx, ey, blast);
        g.fill(ex, by, ex + 2, ey, blast);

        // External pulsing halo
        g.fill(bx - 4, by - 4, ex + 4, by - 2, halo);
        g.fill(bx - 4, ey + 2, ex + 4, ey + 4, halo);
        g.fill(bx - 4, by - 2, bx - 2, ey + 2, halo);
        g.fill(ex + 2, by - 2, ex + 4, ey + 2, halo);

        // Solid bars along each side, kept clear of the corners
        g.fill(bx + 3, by - 3, ex - 3, by - 1, solid);
        g.fill(bx + 3, ey + 1, ex - 3, ey + 3, solid);
        g.fill(bx - 3, by + 3, bx - 1, ey - 3, solid);
        g.fill(ex + 1, by + 3, ex + 3, ey - 3, solid);

        // Corner accents
        g.fill(bx - 3, by - 1, bx + 1, by, solid);
        g.fill(bx - 1, by - 3, bx, by + 1, solid);
        g.fill(bx - 3, by - 3, bx - 2, by - 2, solid);
        g.fill(ex - 1, by - 1, ex + 3, by, solid);
        g.fill(ex, by - 3, ex + 1, by + 1, solid);
        g.fill(ex + 2, by - 3, ex + 3, by - 2, solid);
        g.fill(bx - 3, ey, bx + 1, ey + 1, solid);
        g.fill(bx - 1, ey - 1, bx, ey + 3, solid);
        g.fill(bx - 3, ey + 2, bx - 2, ey + 3, solid);
        g.fill(ex - 1, ey, ex + 3, ey + 1, solid);
        g.fill(ex, ey - 1, ex + 1, ey + 3, solid);
        g.fill(ex + 2, ey + 2, ex + 3, ey + 3, solid);

        // Top aura highlight for focus
        g.fill(bx + 2, by + 1, ex - 2, by + 2, 0x44FFFFFF);
    }

    // Book Spine — composition book aesthetic with binding (literacy/scholarship)
    // Notebook notebooks, composition craft, the power of putting thoughts to page
    private static void drawBookSpine(GuiGraphics g, int bx, int by, int ex, int ey, int topRgb, int botRgb) {
        int solid = 0xFF000000 | topRgb;
        int solidB = 0xFF000000 | botRgb;
        int spGlow = anim(topRgb, 40, 102, 0.7); // soft spine glow
        int faint = argb(0x66, topRgb); // faint detail

        // Spine band on far left (3px wide)
        g.fill(bx - 7, by - 1, bx - 3, ey + 1, spGlow);
        g.fill(bx - 4, by - 2, bx - 1, ey + 2, solid);
        g.fill(bx - 4, by, bx - 3, ey, 0x2EFFFFFF); // binding highlight (lighter)

        // Top binding edge
        g.fill(bx - 1, by - 2, ex + 1, by - 1, solid);

        // Bottom binding edge
        g.fill(bx - 1, ey + 1, ex + 1, ey + 2, solidB);

        // Right edge binding crease
        g.fill(ex, by - 1, ex + 1, ey + 1, faint);

        // Top-right corner bind point
        g.fill(ex - 4, by - 1, ex + 1, by + 4, solid);
        // Interior bind mark
        g.fill(ex - 3, by, ex, by + 3, 0x2AFFFFFF);

        // Top ruled header line (subtle)
        g.fill(bx + 1, by + 1, ex - 4, by + 2, 0x20FFFFFF);
    }

    // Cinematic Scope — widescreen letterbox bars for cutscene emphasis (epic/cinematic)
    // Borrowed from film, the world zoomed in on your moment, drama dilated
    private static void drawCinematicScope(GuiGraphics g, int bx, int by, int ex, int ey, int topRgb, int botRgb) {
        int barT = 0xFF000000 | topRgb;
        int barB = 0xFF000000 | botRgb;
        int glowT = anim(topRgb, 68, 187, 0.6); // glow above bar
        int glowB = anim(botRgb, 40, 136, 0.6); // glow below bar

        // Top cinema bar
        g.fill(bx - 2, by - 3, ex + 2, by, barT);
        g.fill(bx - 4, by - 6, ex + 4, by - 3, glowT);

        // Bottom cinema bar
        g.fill(bx - 2, ey, ex + 2, ey + 3, barB);
        g.fill(bx - 4, ey + 3, ex + 4, ey + 6, glowB);

        // Left edge accents (corner marks)
        g.fill(bx - 6, by - 3, bx - 2, by, barT);
        g.fill(bx - 8, by - 1, bx - 6, by, barT);
        g.fill(bx - 6, ey, bx - 2, ey + 3, barB);
        g.fill(bx - 8, ey, bx - 6, ey + 1, barB);

        // Right edge accents
        g.fill(ex + 2, by - 3, ex + 6, by, barT);
        g.fill(ex + 6, by - 1, ex + 8, by, barT);
        g.fill(ex + 2, ey, ex + 6, ey + 3, barB);
        g.fill(ex + 6, ey, ex + 8, ey + 1, barB);

        // Top shimmer line
        int shimmer = anim(0xFFFFFF, 16, 53, 1.2);
        // The shimmer is inset 10 px from each end, keeping it clear of the corner marks on the
        // top bar.
        g.fill(bx + 10, by - 2, ex - 10, by - 1, shimmer);
    }

    // Jeweled Frame — ornate gem-studded border (treasure/gems/precious)
    // Precious gems pressed into stone, wealth and beauty manifest
    private static void drawJeweledFrame(GuiGraphics g, int bx, int by, int ex, int ey, int topRgb, int botRgb) {
        int solid = 0xFF000000 | topRgb;
        int solidB = 0xFF000000 | botRgb;
        int glow = anim(topRgb, 51, 136, 0.9); // jewel glow
        int dim = argb(0xAA, topRgb); // dimmer jewel

        // Jewel glow border
        g.fill(bx - 4, by - 4, ex + 4, by, glow);
        g.fill(bx - 4, ey, ex + 4, ey + 4, glow);
        g.fill(bx - 4, by, bx, ey, glow);
        g.fill(ex, by, ex + 4, ey, glow);

        // Solid frame
        g.fill(bx - 2, by - 3, ex + 2, by - 1, solid);
        g.fill(bx - 2, ey + 1, ex + 2, ey + 3, solidB);
        g.fill(bx - 3, by - 2, bx - 1, ey + 2, solid);
        g.fill(ex + 1, by - 2, ex + 3, ey + 2, solid);

        // Inner frame
        g.fill(bx + 1, by + 1, ex - 1, by + 2, dim);
        g.fill(bx + 1, ey - 2, ex - 1, ey - 1, dim);
        g.fill(bx + 1, by + 2, bx + 2, ey - 2, dim);
        g.fill(ex - 2, by + 2, ex - 1, ey - 2, dim);

        // Top sparkle line
        g.fill(bx + 1, by - 1, ex - 1, by, 0x44FFFFFF);

        // Large facet gems at 4 corners (bright diamonds)
        int jCol = anim(topRgb, 204, 255, 1.3);
        int jColB = argb(0xFF, botRgb);
        // The gem centres sit one pixel outside each corner, on the solid frame line.
        fillDiamond(g, bx - 1, by - 1, 4, jCol);
        fillDiamond(g, ex + 1, by - 1, 4, jCol);
        fillDiamond(g, bx - 1, ey + 1, 4, jColB);
        fillDiamond(g, ex + 1, ey + 1, 4, jColB);

        // Small gem highlights at the corners
        g.fill(bx - 2, by - 2, bx, by, 0xFFFFFFCC);
        g.fill(ex, by - 2, ex + 2, by, 0xFFFFFFCC);
        g.fill(bx - 2, ey, bx, ey + 2, 0xFFFFDD88);
        g.fill(ex, ey, ex + 2, ey + 2, 0xFFFFDD88);
    }

    // Scroll Frame — ancient scroll/parchment border with curled ends (knowledge/ancient/wisdom)
    // Yellowed parchment curling at edges, ancient wisdom bound in wax and tradition
    private static void drawScrollFrame(GuiGraphics g, int bx, int by, int ex, int ey, int topRgb, int botRgb) {
        int solid = 0xFF000000 | topRgb;
        int solidB = 0xFF000000 | botRgb;
        int glow = anim(topRgb, 40, 102, 0.5); // parchment glow
        int glowBot = anim(botRgb, 34, 85, 0.5); // bottom curl glow

        // Parchment glow above and below
        g.fill(bx - 3, by - 6, ex + 3, by - 2, glow);
        g.fill(bx - 2, ey + 2, ex + 2, ey + 5, glowBot);

        // Top border (rolled parchment edge)
        g.fill(bx - 1, by - 4, ex + 1, by - 1, solid);
        // The curl highlight is inset 2 px at each end so the left and right curls drawn
        // afterwards are not overlapped by it.
        g.fill(bx + 2, by - 3, ex - 2, by - 2, 0x28FFFFFF); // curl highlight

        // Left curl
        g.fill(bx - 4, by - 6, bx + 1, by + 1, solid);
        g.fill(bx - 3, by - 7, bx, by - 6, solid);
        g.fill(bx - 3, by + 1, bx, by + 2, solid);
        g.fill(bx - 3, by - 5, bx - 2, by, 0x28FFFFFF);

        // Right curl
        g.fill(ex, by - 6, ex + 4, by + 1, solid);
        g.fill(ex + 1, by - 7, ex + 4, by - 6, solid);
        g.fill(ex + 1, by + 1, ex + 4, by + 2, solid);
        g.fill(ex + 3, by - 5, ex + 4, by, 0x28FFFFFF);

        // Sides and bottom
        g.fill(bx - 1, by, bx, ey, solid);
        g.fill(ex, by, ex + 1, ey, solid);
        g.fill(bx, ey, ex, ey + 1, solidB);

        // Bottom curl
        g.fill(bx - 1, ey, bx + 3, ey + 4, solidB);
        g.fill(ex - 2, ey, ex + 1, ey + 4, solidB);

        // Top inner highlight band
        g.fill(bx + 2, by + 1, ex - 2, by + 3, 0x18FFFFFF);
    }

    // Tech Chip — circuit board trace aesthetic with LED accents (technology/future/computer)
    // Digital rebellion, circuitry and code as foundation of modern reality
    private static void drawTechChip(GuiGraphics g, int bx, int by, int ex, int ey, int topRgb, int botRgb) {
        int solid = 0xFF000000 | topRgb;
        int solidB = 0xFF000000 | botRgb;
        int barGlow = anim(topRgb, 68, 187, 1.0); // circuit line glow
        int dimGlow = anim(topRgb, 24, 85, 1.0); // dim trace

        // Left circuit board vertical trace
        g.fill(bx - 7, by - 1, bx - 3, ey + 1, dimGlow);
        g.fill(bx - 4, by - 1, bx - 1, ey + 1, barGlow);
        g.fill(bx - 4, by, bx - 3, ey, 0x2AFFFFFF); // trace edge

        // LED dots on vertical trace (small light points)
        int ledC = argb(0xFF, lighten(topRgb, 0.7f));
        // LEDs are 1x2 px, every 6 px, with 3 px kept clear at each end of the trace.
        for (int ly = by + 3; ly < ey - 3; ly += 6) {
            g.fill(bx - 3, ly, bx - 2, ly + 2, ledC);
        }

        // Top and bottom horizontal traces
        g.fill(bx - 1, by - 2, ex + 1, by - 1, solid);
        g.fill(bx - 1, ey + 1, ex + 1, ey + 2, solidB);

        // Nodes along top trace
        for (int rx = bx + 5; rx < ex - 3; rx += 8) {
            g.fill(rx, by - 2, rx + 2, by, solid);
        }

        // Right circuit trace
        g.fill(ex, by - 1, ex + 1, ey + 1, solid);
        g.fill(ex + 1, by + 3, ex + 2, ey - 3, solidB);

        // Outer right trace accent
        g.fill(ex + 2, by + 6, ex + 3, ey - 6, dimGlow);

        // Top shimmer (data flow)
        g.fill(bx + 1, by + 1, ex - 2, by + 2, 0x1EFFFFFF);
    }

    // Arcane Tome — mystical grimoire with inscribed symbols (witchcraft/legendary/mythical)
    // Forbidden knowledge, arcane mysteries glowing inside ancient covers
    private static void drawArcaneTome(GuiGraphics g, int bx, int by, int ex, int ey, int topRgb, int botRgb) {
        int outerT = 0xFF000000 | topRgb;
        int outerB = 0xFF000000 | botRgb;
        int innerT = argb(0xCC, topRgb);
        int midT = anim(topRgb, 51, 119, 0.6);
        int glow = anim(topRgb, 24, 85, 0.6);

        // Outer forbidden glow
        g.fill(bx - 3, by - 3, ex + 3, by, glow);
        g.fill(bx - 3, ey, ex + 3, ey + 3, glow);
        g.fill(bx - 3, by, bx, ey, glow);
        g.fill(ex, by, ex + 3, ey, glow);

        // Main grimoire border
        g.fill(bx - 3, by - 3, ex + 3, by - 2, outerT);
        g.fill(bx - 3, ey + 2, ex + 3, ey + 3, outerB);
        g.fill(bx - 3, by - 2, bx - 2, ey + 2, outerT);
        g.fill(ex + 2, by - 2, ex + 3, ey + 2, outerT);

        // Inscription/rune band
        g.fill(bx - 2, by - 2, ex + 2, by - 1, midT);
        g.fill(bx - 2, ey + 1, ex + 2, ey + 2, midT);
        g.fill(bx - 2, by - 1, bx - 1, ey + 1, midT);
        g.fill(ex + 1, by - 1, ex + 2, ey + 1, midT);

        // Ornate inner trim
        g.fill(bx - 1, by - 1, ex + 1, by, innerT);
        g.fill(bx - 1, ey, ex + 1, ey + 1, innerT);
        g.fill(bx - 1, by, bx, ey, innerT);
        g.fill(ex, by, ex + 1, ey, innerT);

        // Corner sigils (small radiating crosses)
        int crossC = anim(topRgb, 136, 255, 0.8);
        // The crosses are centred on the outer grimoire border corners, 3 px outside the
        // rectangle, so each arm spans 7 px.
        fillCross(g, bx - 3, by - 3, 3, 3, crossC);
        fillCross(g, ex + 3, by - 3, 3, 3, crossC);
        fillCross(g, bx - 3, ey + 3, 3, 3, crossC);
        fillCross(g, ex + 3, ey + 3, 3, 3, crossC);

        // Runic notches along top
        for (int rx = bx + 3; rx < ex - 3; rx += 7) {
            g.fill(rx, by - 3, rx + 3, by - 2, outerT);
            g.fill(rx + 4, by - 3, rx + 5, by - 2, midT);
        }

        // Top inner glow line
        g.fill(bx + 2, by + 1, ex - 2, by + 2, 0x20FFFFFF);
    }

    // Waypoint Arrow — navigation arrow on the left edge pointing at the content (navigation/compass)
    // The guiding hand of cartography drawn into reality itself
    private static void drawWaypointArrow(GuiGraphics g, int bx, int by, int ex, int ey, int topRgb, int botRgb) {
        int solid = 0xFF000000 | topRgb;
        int solidB = 0xFF000000 | botRgb;
        int arrPulse = anim(topRgb, 187, 255, 0.8); // travel pulse
        int dimGlow = anim(topRgb, 24, 85, 0.8); // trail glow

        // Glow strip behind the arrow on the left
        g.fill(bx - 8, by - 1, bx - 2, ey + 1, dimGlow);
        // Arrow chevron pixels
        int cy = (by + ey) / 2;
        // The arrow half-height is capped at 7 and otherwise follows the box: a height of 40 gives
        // 7, a height of 10 gives 4. Below a height of 2 it goes negative and neither chevron loop
        // draws anything.
        int ah = Math.min(7, (ey - by) / 2 - 1);
        for (int i = 0; i <= ah; i++) {
            int row = cy - ah + i;
            int lx = bx - 1 - (ah - i);
            g.fill(lx, row, lx + 3, row + 1, arrPulse);
        }
        // This loop starts at 1 because row cy was already drawn as the last row (i == ah) of the
        // upper loop. Both halves meet at lx = bx - 1, so the chevron points right toward the
        // content.
        for (int i = 1; i <= ah; i++) {
            int row = cy + i;
            int lx = bx - 1 - i;
            g.fill(lx, row, lx + 3, row + 1, arrPulse);
        }

        // Arrow tip
        g.fill(bx - 2, cy - 1, bx + 1, cy + 2, anim(topRgb, 136, 255, 1.2));

        // Top bar
        g.fill(bx - 1, by - 2, ex + 1, by - 1, solid);
        // Bottom bar
        g.fill(bx - 1, ey + 1, ex + 1, ey + 2, solidB);

        // Right side stepped accent
        int stepH = (ey - by - 4);
        if (stepH > 8) {
            int steps = Math.min(5, stepH / 5);
            int spacing = stepH / (steps + 1);
            for (int s = 1; s <= steps; s++) {
                int sy = by + s * spacing;
                g.fill(ex + 1, sy, ex + 3, sy + 2, solid);
                g.fill(ex + 3, sy, ex + 5, sy + 2, dimGlow);
            }
        }
        // The right edge uses the bottom colour over its full height, unlike the top-colour sides
        // of the other styles.
        g.fill(ex, by - 1, ex + 1, ey + 1, solidB);

        // Top highlight
        g.fill(bx + 2, by + 1, ex - 1, by + 2, 0x1EFFFFFF);
    }

    private static int colorRgb(ImmersiveColor col, int fallbackRgb) {
        // Alpha is stripped in both branches, so callers can always OR in their own alpha without
        // the input's alpha leaking through.
        if (col == null) return fallbackRgb & 0xFFFFFF;
        return col.getRGB() & 0xFFFFFF;
    }
}
