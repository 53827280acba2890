/*
 * Lays out a scrollable, clipped form panel whose widgets and labels are placed at virtual y
 * offsets from the content top and mapped to screen positions here. build() must run first: it
 * stores the panel geometry, clears old registrations, lets the subclass add widgets through
 * buildContent, then shrinks the panel to the returned content height, clamps the scroll and
 * positions the widgets. scroll() changes scrollY and re-runs applyScroll, which moves each widget
 * and hides those outside the content band, while render() draws the labels under a scissor over
 * that same band. Each mk helper wires its widget's responder to the given callback plus
 * owner.onPanelEdit(), registers it and hands it to the owner.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Base class for the quick-edit panels shown above the canvas; provides
 * shared helpers for building fields of each data type.
 */
@OnlyIn(Dist.CLIENT)
abstract class DevQuickPanel {

    static final int LW  = 80;   // label column width
    static final int ROW = 14;   // vertical spacing between rows
    static final int PW  = 272;  // panel width

    // Scroll state
    int scrollY     = 0;
    /**
     * Upper bound for scrollY; it is 0 when the content fits, which also hides the scroll arrows.
     */
    int maxScrollY  = 0;

    // Set during build()
    int panelPX, panelPY, panelPW, panelPH, screenH;
    /**
     * contentTop sits below the 14 px title bar and contentBot 16 px above the panel bottom;
     * contentBot is set again once the panel height has been shrunk to fit.
     */
    int contentTop, contentBot;  // scissor bounds (screen space)

    // Registered widgets/labels (virtual positions)
    record Entry(int vy, AbstractWidget w) {}
    /**
     * vy is an offset from contentTop before scrolling, so applyScroll can reposition every widget
     * from it.
     */
    final List<Entry> entries = new ArrayList<>();
    /**
     * sep selects a centred heading with rules on both sides instead of a left-column label.
     */
    record Lbl(String text, int vy, boolean sep) {}
    final List<Lbl> labels = new ArrayList<>();

    // Subclass interface

    abstract String panelTitle();

    /**
     * Subclasses add their widgets here and return the total virtual height used; fx is the field
     * column x, fw the full field width and hfw the width of each of two side-by-side fields with
     * a 2 px gap, e.g. pw=272 gives fx=px+80, fw=184, hfw=91.
     */
    abstract int buildContent(DevModeScreen owner, int fx, int fw, int hfw);

    // Build

    final void build(DevModeScreen owner, int px, int py, int pw, int ph, int sh) {
        panelPX = px; panelPY = py; panelPW = pw; screenH = sh;
        // contentTop must be set before buildContent, because ry() uses it to give new widgets
        // their first screen y.
        contentTop = py + 14;
        contentBot = py + ph - 16;

        // Without clearing, a second build() would keep repositioning and drawing widgets and
        // labels from the previous one.
        entries.clear();
        labels.clear();

        int fx  = px + LW;
        int fw  = pw - LW - 8;
        int hfw = (fw - 2) / 2;

        int totalVY = buildContent(owner, fx, fw, hfw);

        // Title bar 14 + content + bottom margin 16 + 4 spare; e.g. totalVY=98 needs 132, so with
        // ph=100 the panel stays 100 tall and scrolls.
        int neededPH = 14 + totalVY + 16 + 4;
        panelPH = Math.min(neededPH, ph);
        contentBot = py + panelPH - 16;

        int viewportH = contentBot - contentTop;
        // Continuing the example, contentBot=py+84, viewportH=70, maxScrollY=98-70+4=32; when the
        // panel fits, viewportH equals totalVY+4 and the result is 0.
        maxScrollY = Math.max(0, totalVY - viewportH + 4);
        // scrollY is not reset by build(), so a rebuild keeps the old position, clamped to the new
        // range.
        scrollY    = Math.max(0, Math.min(maxScrollY, scrollY));
        applyScroll();
    }

    void applyScroll() {
        for (Entry e : entries) {
            int y = contentTop + e.vy() - scrollY;
            e.w().setY(y);
            // A widget stays visible while any part of it overlaps the content band.
            e.w().visible = y + e.w().getHeight() > contentTop && y < contentBot;
        }
    }

    void scroll(int delta) {
        // A positive delta scrolls up; each unit moves 13 px, e.g. delta=-2 adds 26 to scrollY,
        // capped at maxScrollY.
        scrollY = Math.max(0, Math.min(maxScrollY, scrollY - delta * (ROW - 1)));
        applyScroll();
    }

    // Helpers

    int ry(int vy) { return contentTop + vy - scrollY; }

    /**
     * Stores the virtual y, not the screen y, so later scrolling can recompute the position.
     */
    void reg(int vy, AbstractWidget w) { entries.add(new Entry(vy, w)); }

    void lbl(String text, int vy)  { labels.add(new Lbl(text, vy, false)); }
    void sep(String text, int vy)  { labels.add(new Lbl(text, vy, true));  }

    // Render

    void render(GuiGraphics g, Font font, int mx, int my) {
        int px = panelPX, py = panelPY, pw = panelPW, ph = panelPH;

        // background
        g.fill(px, py, px + pw, py + ph, 0xEE04050E);
        g.renderOutline(px, py, pw, ph, 0xFF4848A8);
        g.fill(px, py, px + pw, py + 14, 0xFF09091E);

        // title
        g.drawString(font, panelTitle(), px + 6, py + 3, 0xFFAABBFF, false);

        // close button
        g.drawString(font, "§7[x]", px + pw - 18, py + 3, 0xFF8888AA, false);

        // scrollable labels (inside content clip)
        int top = contentTop;
        int bot = contentBot;
        // Clips labels to the content band so rows half scrolled out are cut off at its edges.
        g.enableScissor(px, top, px + pw, bot);

        for (Lbl lbl : labels) {
            int drawY = top + lbl.vy() - scrollY;
            // Skips labels lying wholly outside the band, taking a label as about 10 px tall.
            if (drawY + 10 < top || drawY > bot) continue;

            if (lbl.sep()) {
                int tw = font.width(lbl.text());
                // Centres the heading text across the panel; cy=drawY+5 puts the 1 px rules
                // mid-height, with a 3 px gap on each side of the text.
                int cx = px + (pw - tw) / 2;
                int cy = drawY + 5;
                g.fill(px + 4,      cy, cx - 3,           cy + 1, 0xFF202040);
                g.drawString(font, lbl.text(), cx, drawY, 0xFF7799CC, false);
                g.fill(cx + tw + 3, cy, px + pw - 4, cy + 1, 0xFF202040);
            } else {
                g.drawString(font, lbl.text(), px + 4, drawY + 2, 0xFF9999BB, false);
            }
        }

        g.disableScissor();

        // scroll arrows
        if (maxScrollY > 0) {
            // Each arrow only appears when more content lies in that direction.
            int sx = px + pw - 9;
            if (scrollY > 0)
                g.drawString(font, "▲", sx, top + 1, 0xFF7777BB, false);
            if (scrollY < maxScrollY)
                g.drawString(font, "▼", sx, bot - 8, 0xFF7777BB, false);
        }
    }

    // Dropdown render/handling

    void renderDropdowns(GuiGraphics g, Font font, int mx, int my) {
        // Stops at the first expanded, visible dropdown, so at most one list is drawn.
        for (Entry e : entries) {
            if (e.w() instanceof DropdownWidget dw && dw.isExpanded() && dw.visible) {
                dw.renderDropdown(g, font, mx, my, screenH);
                break;
            }
        }
    }

    boolean handleDropdownClick(double mx, double my, int btn) {
        for (Entry e : entries) {
            // Unlike rendering, this does not check visibility; the first expanded dropdown that
            // accepts the click consumes it.
            if (e.w() instanceof DropdownWidget dw && dw.isExpanded() && dw.handleDropdownClick(mx, my, btn, screenH)) {
                return true;
            }
        }
        return false;
    }

    boolean handleDropdownScroll(double mx, double my, double sy) {
        for (Entry e : entries) {
            // The first expanded dropdown's answer is returned even when false, so later dropdowns
            // are never asked.
            if (e.w() instanceof DropdownWidget dw && dw.isExpanded()) {
                return dw.handleDropdownScroll(mx, my, sy, screenH);
            }
        }
        return false;
    }

    boolean isOverCloseButton(double mx, double my) {
        // Hit area is the right 20 px of the title bar, a little wider than the drawn "[x]".
        return mx >= panelPX + panelPW - 20 && mx < panelPX + panelPW && my >= panelPY && my < panelPY + 14;
    }

    boolean isOverPanel(double mx, double my) {
        return mx >= panelPX && mx < panelPX + panelPW && my >= panelPY && my < panelPY + panelPH;
    }

    // Widget constructors

    EditBox mkStr(DevModeScreen owner, int x, int vy, int w, String val, int maxLen, String hint, Consumer<String> resp) {
        // hint must not be null, since isBlank() is called on it; a null val shows as an empty
        // box.
        EditBox b = new EditBox(owner.getFont(), x, ry(vy), w, 12, Component.empty());
        b.setValue(val != null ? val : "");
        b.setMaxLength(maxLen);
        if (!hint.isBlank()) b.setHint(Component.literal(hint).withStyle(s -> s.withColor(0x446688)));
        b.setResponder(v -> { resp.accept(v); owner.onPanelEdit(); });
        reg(vy, b); owner.panelAddWidget(b); return b;
    }

    EditBox mkFloat(DevModeScreen owner, int x, int vy, int w, float val, boolean neg, Consumer<Float> resp) {
        EditBox b = new EditBox(owner.getFont(), x, ry(vy), w, 12, Component.empty());
        b.setValue(fmtF(val)); b.setMaxLength(12);
        // The filter lets partial input such as "", "-" or "." through; those fail
        // Float.parseFloat and are silently ignored, so the last good value is kept.
        b.setFilter(s -> s.matches(neg ? "-?\\d*\\.?\\d*" : "\\d*\\.?\\d*"));
        b.setResponder(v -> { try { resp.accept(Float.parseFloat(v)); owner.onPanelEdit(); } catch (NumberFormatException ignored) {} });
        reg(vy, b); owner.panelAddWidget(b); return b;
    }

    EditBox mkNullableFloat(DevModeScreen owner, int x, int vy, int w, Float val, boolean neg, Consumer<Float> resp) {
        EditBox b = new EditBox(owner.getFont(), x, ry(vy), w, 12, Component.empty());
        // A null value shows empty under a "0" hint, and clearing the box sends null back at 211.
        b.setValue(val != null ? fmtF(val) : "");
        b.setMaxLength(12);
        b.setFilter(s -> s.matches(neg ? "-?\\d*\\.?\\d*" : "\\d*\\.?\\d*"));
        b.setHint(Component.literal("0").withStyle(s -> s.withColor(0x446688)));
        b.setResponder(v -> {
            if (v.isBlank()) { resp.accept(null); owner.onPanelEdit(); return; }
            try { resp.accept(Float.parseFloat(v)); owner.onPanelEdit(); } catch (NumberFormatException ignored) {}
        });
        reg(vy, b); owner.panelAddWidget(b); return b;
    }

    EditBox mkInt(DevModeScreen owner, int x, int vy, int w, int val, Consumer<Integer> resp) {
        EditBox b = new EditBox(owner.getFont(), x, ry(vy), w, 12, Component.empty());
        b.setValue(String.valueOf(val)); b.setMaxLength(8);
        b.setFilter(s -> s.matches("-?\\d*"));
        // Eight characters keep any accepted input within int range; a blank box sends 0, while a
        // lone "-" fails to parse and is ignored.
        b.setResponder(v -> { try { resp.accept(v.isBlank() ? 0 : Integer.parseInt(v)); owner.onPanelEdit(); } catch (NumberFormatException ignored) {} });
        reg(vy, b); owner.panelAddWidget(b); return b;
    }

    EditBox mkColor(DevModeScreen owner, int x, int vy, int w, Integer val, Consumer<Integer> resp) {
        EditBox b = new EditBox(owner.getFont(), x, ry(vy), w, 12, Component.empty());
        // Formats the colour as 9 characters, e.g. 0xFF336699 becomes "#FF336699", matching the
        // max length.
        String initVal = val != null ? String.format("#%08X", val) : "";
        b.setValue(initVal);
        b.setMaxLength(9);
        b.setFilter(s -> s.matches("#?[0-9A-Fa-f]*"));
        b.setHint(Component.literal("#AARRGGBB").withStyle(s -> s.withColor(0x446688)));
        applyColorPreview(b, initVal);
        b.setResponder(v -> {
            applyColorPreview(b, v);
            String raw = v.startsWith("#") ? v.substring(1) : v;
            // Any length other than 6 or 8 hex digits, including partial typing, sends null.
            if (raw.length() != 6 && raw.length() != 8) { resp.accept(null); owner.onPanelEdit(); return; }
            // Six digits get an opaque FF alpha, e.g. "336699" becomes 0xFF336699; parseLong plus
            // an int cast handles values above 0x7FFFFFFF that parseInt would reject.
            try { resp.accept((int) Long.parseLong(raw.length() == 6 ? "FF" + raw : raw, 16)); owner.onPanelEdit(); }
            catch (NumberFormatException ignored) {}
        });
        reg(vy, b); owner.panelAddWidget(b); return b;
    }

    Button mkPickBtn(DevModeScreen owner, int x, int vy, int w, Consumer<ItemStack> onPick) {
        // Opens the item picker with the current screen passed in; a pick runs onPick and then
        // onPanelEdit.
        Button b = Button.builder(Component.literal("..."), btn ->
            Minecraft.getInstance().setScreen(
                ItemPickerScreen.forStack(Minecraft.getInstance().screen, stack -> { onPick.accept(stack); owner.onPanelEdit(); })
            )).bounds(x, ry(vy), w, 12).build();
        reg(vy, b); owner.panelAddWidget(b); return b;
    }

    Button mkToggle(DevModeScreen owner, int x, int vy, int w, String label, boolean val, Consumer<Boolean> resp) {
        Button b = Button.builder(Component.literal(val ? "§a" + label : "§7" + label), btn -> {
            // The toggle keeps its state only in the message's colour prefix: a "§7" label is off,
            // so a click turns it on and switches the label to "§a".
            boolean nv = btn.getMessage().getString().startsWith("§7");
            btn.setMessage(Component.literal(nv ? "§a" + label : "§7" + label));
            resp.accept(nv);
            owner.onPanelEdit();
        }).bounds(x, ry(vy), w, 12).build();
        reg(vy, b); owner.panelAddWidget(b); return b;
    }

    DropdownWidget mkDropdown(DevModeScreen owner, int x, int vy, int w, String[] opts, int selIdx, BiConsumer<Integer, String> onSel) {
        // Wraps onSel so every selection also calls onPanelEdit.
        DropdownWidget d = new DropdownWidget(x, ry(vy), w, 12, opts, selIdx, (i, n) -> { onSel.accept(i, n); owner.onPanelEdit(); });
        reg(vy, d); owner.panelAddWidget(d); return d;
    }

    DropdownWidget mkDropdownT(DevModeScreen owner, int x, int vy, int w, String[] opts, String[] tips, int selIdx, BiConsumer<Integer, String> onSel) {
        // Same as mkDropdown but also passes per-option tips to the widget.
        DropdownWidget d = new DropdownWidget(x, ry(vy), w, 12, opts, tips, selIdx, (i, n) -> { onSel.accept(i, n); owner.onPanelEdit(); });
        reg(vy, d); owner.panelAddWidget(d); return d;
    }

    // Shared static utilities

    static void applyColorPreview(EditBox box, String hex) {
        // Only 6- or 8-digit hex values colour the text; the entered alpha is dropped so the text
        // is opaque, e.g. "#00FF0000" gives 0xFFFF0000, and anything else falls back to white.
        String s = hex.startsWith("#") ? hex.substring(1) : hex;
        if (s.length() == 6 || s.length() == 8) {
            try {
                int argb = (int) Long.parseLong(s.length() == 6 ? "FF" + s : s, 16);
                box.setTextColor(0xFF000000 | (argb & 0x00FFFFFF));
                return;
            } catch (NumberFormatException ignored) {}
        }
        box.setTextColor(0xFFFFFFFF);
    }

    static String fmtF(float v) {
        // Whole values print without ".0", e.g. 2.0 becomes "2" while 2.5 stays "2.5".
        return v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
    }

    static int idxStr(String[] arr, String key) {
        // A null key or no match selects index 0, the first option.
        if (key == null) return 0;
        for (int i = 0; i < arr.length; i++) if (arr[i].equals(key)) return i;
        return 0;
    }
}
