package net.jalvoto.howtoguide.client.rendering;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector2i;
import org.joml.Vector3i;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.api.TextAnchor;

/**
 * Debug overlay that outlines popup/message bounds and lists their layout values.
 */
@OnlyIn(Dist.CLIENT)
public final class PopupDebugOverlay {

    /** Toggle-able global flag. */
    public static boolean enabled = false;

    /**
     * Debug metadata for message frames recorded since the last render,
     * drawn on top of everything by {@link #render}.
     */
    private static final List<FrameRecord> pendingRecords = new ArrayList<>();

    private PopupDebugOverlay() {}

    // ── Public API ────────────────────────────────────────────────────────────

    public static void toggle() {
        enabled = !enabled;
        // Records are dropped on disable so stale frames do not reappear when the overlay is
        // turned back on.
        if (!enabled) pendingRecords.clear();
    }

    /**
     * Records bounds info for a visible frame so it can be drawn on top later.
     */
    public static void record(ImmersiveMessage msg, Vector3i size, Vector2i bgOffset, int screenW, int screenH) {
        // While disabled, nothing is allocated or stored.
        if (!enabled) return;
        pendingRecords.add(new FrameRecord(msg, size.x, size.y, bgOffset.x, bgOffset.y, screenW, screenH));
    }

    /**
     * Draws all recorded frames on top of everything, then clears them.
     */
    public static void render(GuiGraphics g, float partialTick) {
        // Records are also discarded here so the list cannot grow while the overlay is off.
        if (!enabled) { pendingRecords.clear(); return; }
        if (pendingRecords.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        // Render at far Z so it is on top of all GUI and text layers
        g.pose().pushPose();
        // A Z of 800 puts the outlines and panel in front of the other GUI layers.
        g.pose().translate(0, 0, 800);

        // Info lines stack across all records: 10 px per line plus a 2 px gap after each record.
        int rowY = 4; // panel start y

        for (FrameRecord rec : pendingRecords) {
            int sw = rec.screenW;
            int sh = rec.screenH;

            // Reconstruct anchor base position
            float ancX = anchorBaseX(rec.msg.anchor, sw);
            float ancY = anchorBaseY(rec.msg.anchor, sh);

            // Alignment offsets
            float alignOffX = alignOffsetX(rec.msg.align, rec.sizeX);
            float alignOffY = alignOffsetY(rec.msg.align, rec.sizeY);

            // With a centre anchor, sw = 320, xLevel 0 and a 100 px centred text, this gives 160 -
            // 50 = 110.
            float originX = ancX + rec.msg.xLevel + alignOffX;
            float originY = ancY + rec.msg.yLevel + alignOffY;

            // Bounding box as rendered (background rect)
            // bgOffX/Y are how far into the background the text sits
            int px1 = (int)(originX + rec.bgOffX - 4);
            // The box reaches 4 px beyond the text horizontally, 5 px above and 4 px below.
            int py1 = (int)(originY + rec.bgOffY - 5);
            int px2 = (int)(originX + rec.bgOffX + rec.sizeX + 4);
            int py2 = (int)(originY + rec.bgOffY + rec.sizeY + 4);

            // ── Bounding box (green) ──────────────────────────────────────────
            g.renderOutline(px1, py1, px2 - px1, py2 - py1, 0xFF00FF00);

            // ── Text origin cross (cyan) ──────────────────────────────────────
            g.fill((int)originX - 2, (int)originY - 2, (int)originX + 2, (int)originY + 2, 0xFF00FFFF);

            // ── Subtext bounding box (yellow) ─────────────────────────────────
            if (rec.msg.subtext != null) {
                ImmersiveMessage sub = rec.msg.subtext;
                // We don't have the transformed text here, so use wrapMaxWidth as a proxy
                float subAncX = anchorBaseX(sub.anchor, sw);
                float subAncY = anchorBaseY(sub.anchor, sh);
                // The subtext's own size is not recorded, so the parent's width stands in for it.
                float subAlignOffX = alignOffsetX(sub.align, rec.sizeX); // approximate
                float subAlignOffY = 0;
                float subOriginX = subAncX + sub.xLevel + subAlignOffX;
                float subOriginY = subAncY + sub.yLevel + subAlignOffY;

                // Rough box so we can see where subtext originates
                int subW = sub.wrapMaxWidth > 0 ? sub.wrapMaxWidth : rec.sizeX;
                int subH = 18; // approximate 2 short lines
                int sx1 = (int)(subOriginX - 4);
                int sy1 = (int)(subOriginY - 2);
                int sx2 = sx1 + subW + 8;
                int sy2 = sy1 + subH;
                g.renderOutline(sx1, sy1, sx2 - sx1, sy2 - sy1, 0xFFFFFF00);

                // Subtext origin cross
                g.fill((int)subOriginX - 2, (int)subOriginY - 2,
                       (int)subOriginX + 2, (int)subOriginY + 2, 0xFFFF8800);
            }

            // ── Info panel (top-left corner) ──────────────────────────────────
            int lx = 4;
            String typeLabel = rec.msg.subtext != null ? "[+sub]" : "[no sub]";

            String anchor = rec.msg.anchor != null ? rec.msg.anchor.name() : "?";
            String align  = rec.msg.align  != null ? rec.msg.align.name()  : "?";
            g.fill(lx - 1, rowY - 1, lx + 300, rowY + 9, 0xCC000000);
            g.drawString(font,
                String.format("%s anchor=%s align=%s  size=%dx%d  bgOff=%d,%d  x=%.1f y=%.1f",
                    typeLabel, anchor, align,
                    rec.sizeX, rec.sizeY,
                    rec.bgOffX, rec.bgOffY,
                    rec.msg.xLevel, rec.msg.yLevel),
                lx, rowY, 0xFF88FF88, false);
            rowY += 10;

            if (rec.msg.subtext != null) {
                ImmersiveMessage sub = rec.msg.subtext;
                g.fill(lx - 1, rowY - 1, lx + 300, rowY + 9, 0xCC000000);
                g.drawString(font,
                    String.format("  sub: wrap=%d  x=%.1f  y=%.1f  (yOff=%.1f)",
                        sub.wrapMaxWidth, sub.xLevel, sub.yLevel,
                        sub.yLevel - rec.msg.yLevel),
                    lx, rowY, 0xFFFFFF88, false);
                rowY += 10;
            }

            rowY += 2; // gap between records
        }

        g.pose().popPose();
        // Clearing here means each frame shows only what was recorded since the last render, so
        // record() must be called every frame.
        pendingRecords.clear();
    }

    // ── Anchor/align math (works with only screen dims) ───────────────────────

    private static float anchorBaseX(TextAnchor anchor, int sw) {
        // Anchor names are matched by substring, so "TOP_LEFT" gives x 0. Names with neither RIGHT
        // nor LEFT, and null, count as centre.
        if (anchor == null) return sw / 2f;
        String n = anchor.name();
        if (n.contains("RIGHT"))  return sw;
        if (n.contains("LEFT"))   return 0f;
        return sw / 2f;
    }

    private static float anchorBaseY(TextAnchor anchor, int sh) {
        if (anchor == null) return sh / 2f;
        String n = anchor.name();
        if (n.contains("BOTTOM")) return sh;
        if (n.contains("TOP"))    return 0f;
        return sh / 2f;
    }

    /**
     * The offset shifts the text so its right edge, left edge or centre lands on the origin.
     */
    private static float alignOffsetX(TextAnchor align, int textW) {
        if (align == null) return -textW / 2f;
        String n = align.name();
        if (n.contains("RIGHT"))  return -textW;
        if (n.contains("LEFT"))   return 0;
        return -textW / 2f;
    }

    /**
     * The align value is ignored here; vertical placement is always centred.
     */
    private static float alignOffsetY(TextAnchor align, int textH) {
        if (align == null) return -textH / 2f;
        // Y offset always centres
        return -textH / 2f;
    }

    // ── Data holder ───────────────────────────────────────────────────────────

    private record FrameRecord(
        ImmersiveMessage msg,
        int sizeX, int sizeY,
        int bgOffX, int bgOffY,
        int screenW, int screenH
    ) {}
}
