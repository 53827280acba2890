/*
 * A client-side dropdown that keeps a selected index into a string array, shows that option as a
 * centred label on its collapsed button, and has its open list drawn and hit-tested separately by
 * the owning screen. A click on the button toggles the list. isMouseOverDropdown, renderDropdown,
 * handleDropdownClick and handleDropdownScroll each recompute the same list geometry: row count,
 * search bar height, and a flip above the button near the screen bottom. A layout change must
 * therefore be made in all four. With more than ten options, typed characters and backspace edit
 * searchText, and rebuildFiltered maps the display rows to option indices. Choosing a row updates
 * selectedIdx, calls onSelect with the index and text, and collapses the list.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * Styled dropdown. Renders inline when collapsed; renders its expanded list
 * AFTER all other widgets via {@link #renderDropdown} so it always appears on top.
 * The owning screen must call {@link #renderDropdown} and {@link #handleDropdownClick}
 * in the appropriate event handlers.
 * When options.length > SEARCH_THRESHOLD a search bar appears and filtering is live.
 */
@OnlyIn(Dist.CLIENT)
public final class DropdownWidget extends AbstractWidget {

    /**
     * OPT_H is one row's pixel height. MAX_ROWS caps the rows shown at once. SEARCH_H is the
     * search bar height; when searching is on, the list grows by SEARCH_H + 2 = 15 pixels.
     */
    private static final int OPT_H           = 11;
    private static final int MAX_ROWS        = 10;
    /**
     * Searching turns on only above this count, so a list of exactly 10 options has no search bar.
     */
    private static final int SEARCH_THRESHOLD = 10;
    private static final int SEARCH_H        = 13;

    private String[]  options;
    private final String[] tooltips;
    private int selectedIdx;
    private final BiConsumer<Integer, String> onSelect;

    private boolean expanded    = false;
    /**
     * Index of the first shown row. It counts positions in filteredIndices when searchable and
     * positions in options otherwise.
     */
    private int     dropScrollTop = 0;

    // search state — populated when expanded and options.length > SEARCH_THRESHOLD
    private String    searchText   = "";
    private int[]     filteredIndices = new int[0]; // maps display row → actual options index

    private boolean isSearchable() {
        return options.length > SEARCH_THRESHOLD;
    }

    /** Rebuild filteredIndices from scratch based on current searchText. */
    private void rebuildFiltered() {
        // The scroll resets because the old offset may exceed the new filtered count.
        dropScrollTop = 0;
        String q = searchText.toLowerCase();
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            // Case-insensitive substring match, and an empty query keeps every option. For
            // example, "st" over {"Stone","Dirt","Cobblestone"} keeps indices 0 and 2.
            if (q.isEmpty() || options[i].toLowerCase().contains(q)) list.add(i);
        }
        filteredIndices = list.stream().mapToInt(Integer::intValue).toArray();
    }

    public DropdownWidget(int x, int y, int w, int h,
                          String[] options, int initialIdx,
                          BiConsumer<Integer, String> onSelect) {
        // Passes null tooltips, so no option ever shows a tooltip.
        this(x, y, w, h, options, null, initialIdx, onSelect);
    }

    public DropdownWidget(int x, int y, int w, int h,
                          String[] options, String[] tooltips, int initialIdx,
                          BiConsumer<Integer, String> onSelect) {
        super(x, y, w, h, Component.empty());
        this.options   = options;
        this.tooltips  = tooltips;
        // Clamps the index into range: 15 with 5 options becomes 4, and -3 becomes 0. Options must
        // be non-empty, since refreshLabel reads options[selectedIdx].
        this.selectedIdx = Math.max(0, Math.min(initialIdx, options.length - 1));
        this.onSelect  = onSelect;
        refreshLabel();
    }

    public String getSelected()    { return options[selectedIdx]; }
    public int    getSelectedIdx() { return selectedIdx; }

    /**
     * Clamps and relabels without calling onSelect, so callers setting a value programmatically
     * get no callback.
     */
    public void setSelected(int idx) {
        selectedIdx = Math.max(0, Math.min(idx, options.length - 1));
        refreshLabel();
    }

    /**
     * Uses the first exact, case-sensitive match. An unknown value leaves the selection unchanged.
     */
    public void setSelected(String value) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(value)) { setSelected(i); return; }
        }
    }

    /** Replace the option list and reset to the given selected index. Keeps the selection in view if expanded. */
    public void setOptions(String[] newOptions, int newSelectedIdx) {
        this.options       = newOptions;
        this.dropScrollTop = 0;
        this.selectedIdx   = Math.max(0, Math.min(newSelectedIdx, newOptions.length - 1));
        refreshLabel();
        if (expanded && isSearchable()) rebuildFiltered(); // the filter's rows index the new options
        if (expanded && newOptions.length > 0) {
            int vis = Math.min(MAX_ROWS, newOptions.length);
            // Scrolls so the selection is the last visible row. For example, 25 options with index
            // 14 selected gives vis 10 and dropScrollTop 5, so rows 5 to 14 show.
            if (selectedIdx >= vis) dropScrollTop = selectedIdx - vis + 1;
        }
    }
    public boolean isExpanded() { return expanded; }
    /**
     * Clears the query so the next open starts unfiltered; onClick rebuilds the filter when the
     * list opens.
     */
    public void collapse() { expanded = false; searchText = ""; }

    /** True when mouse is over the expanded drop list (needs pre-render state). */
    public boolean isMouseOverDropdown(double mx, double my, int screenH) {
        if (!expanded) return false;
        int  srcCount = isSearchable() ? filteredIndices.length : options.length;
        int  visRows  = Math.min(MAX_ROWS, srcCount);
        int  extraH   = isSearchable() ? SEARCH_H + 2 : 0;
        // List height is rows plus 4 pixels of padding plus the search bar. For example, a
        // searchable list with 30 matches is 10*11 + 4 + 15 = 129 pixels.
        int  dropH    = visRows * OPT_H + 4 + extraH;
        int  dx = getX(), dw = getWidth();
        int  dy = getY() + getHeight() + 1;
        // Opens above the button instead when the list would end within 4 pixels of the screen
        // bottom.
        if (dy + dropH > screenH - 4) dy = getY() - dropH - 1;
        return mx >= dx && mx < dx + dw && my >= dy && my < dy + dropH;
    }

    // ── Rendering ─────────────────────────────────────────────────────────

    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float partialTick) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        boolean hovered = mx >= x && mx < x + w && my >= y && my < y + h;

        int bgColor = hovered ? 0xFF505080 : 0xFF303055;
        g.fill(x, y, x + w, y + h, bgColor);
        g.renderOutline(x, y, w, h, expanded ? 0xFF88CCFF : 0xFF5050AA);

        // The label comes from refreshLabel. It is centred horizontally and placed for
        // 8-pixel-tall text vertically.
        String label = getMessage().getString();
        int     tw   = Minecraft.getInstance().font.width(label);
        g.drawString(Minecraft.getInstance().font, label,
                x + (w - tw) / 2, y + (h - 8) / 2, 0xFFE0E0FF, false);
    }

    /**
     * Call this after the other widgets render so the list paints over them. Pass the same screenH
     * as to handleDropdownClick so the hit areas match the drawn areas.
     */
    public void renderDropdown(GuiGraphics g, Font font, int mx, int my, int screenH) {
        if (!expanded) return;

        boolean searchable = isSearchable();
        int[]   fIdxs      = searchable ? filteredIndices : null;
        int     srcCount   = searchable ? filteredIndices.length : options.length;
        int     visRows    = Math.min(MAX_ROWS, srcCount);
        int     extraH     = searchable ? SEARCH_H + 2 : 0;
        int     dropH      = visRows * OPT_H + 4 + extraH;
        int     dx = getX(), dw = getWidth();
        int     dy = getY() + getHeight() + 1;
        if (dy + dropH > screenH - 4) dy = getY() - dropH - 1;

        g.fill(dx, dy, dx + dw, dy + dropH, 0xF2060618);
        g.renderOutline(dx, dy, dw, dropH, 0xFF6868CC);

        // ── Search bar ────────────────────────────────────────────────────
        if (searchable) {
            int sx = dx + 1, sy = dy + 2, sw = dw - 2, sh = SEARCH_H;
            g.fill(sx, sy, sx + sw, sy + sh, 0xFF1A1A30);
            g.renderOutline(sx, sy, sw, sh, 0xFF5560AA);
            // Minecraft § formatting codes draw the placeholder in dark gray and a gray bar as a
            // caret after the text.
            String display = (searchText.isEmpty() ? "§8search..." : searchText) + "§7|";
            g.drawString(font, display, sx + 3, sy + 2, 0xFFDDDDFF, false);
        }

        // ── Option rows ───────────────────────────────────────────────────
        int listDy = dy + 2 + extraH;
        for (int i = 0; i < visRows; i++) {
            // Stops early when fewer rows than visRows remain past the scroll offset.
            if (i + dropScrollTop >= srcCount) break;
            // Display row plus scroll offset indexes the filter, which yields the real options
            // index. Highlighting and tooltips therefore follow the option, not its screen row.
            int srcIdx = searchable ? fIdxs[i + dropScrollTop] : (i + dropScrollTop);
            String option = options[srcIdx];
            int    oy       = listDy + i * OPT_H;
            boolean hovered  = mx >= dx && mx < dx + dw && my >= oy && my < oy + OPT_H;
            boolean selected = srcIdx == selectedIdx;

            if (selected) g.fill(dx + 1, oy, dx + dw - 1, oy + OPT_H, 0x80A0A0FF);
            // The hover tint is drawn after the selection fill, so a hovered selected row shows
            // both blended.
            if (hovered)  g.fill(dx + 1, oy, dx + dw - 1, oy + OPT_H, 0x30FFFFFF);

            g.drawString(font, option, dx + 4, oy + 1,
                    selected ? 0xFFFFFFFF : 0xFFCCCCDD, false);

            // Tooltip for option at actual index (not display row)
            if (hovered && tooltips != null
                    && srcIdx < tooltips.length
                    && tooltips[srcIdx] != null
                    && !tooltips[srcIdx].isBlank()) {
                String tip = tooltips[srcIdx];
                int    tipW = font.width(tip) + 10;
                int    tipH = 14;
                int    tx = dx + dw + 4;
                int    ty = oy;
                // The tooltip sits right of the list and flips to the left when it would pass the
                // GUI-scaled window width.
                if (tx + tipW > Minecraft.getInstance().getWindow().getGuiScaledWidth()) tx = dx - tipW - 4;
                g.fill(tx, ty, tx + tipW, ty + tipH, 0xEE060616);
                g.renderOutline(tx - 1, ty - 1, tipW + 2, tipH + 2, 0xFF5555AA);
                g.drawString(font, tip, tx + 5, ty + 3, 0xFFCCCCFF, false);
            }
        }

        // Scroll arrows appear only when rows are hidden above (offset > 0) or below (offset +
        // visRows < srcCount).
        if (dropScrollTop > 0)
            g.drawString(font, "▲", dx + dw - 10, listDy + 2, 0xFF7777BB, false);
        // dropH - extraH equals visRows*OPT_H + 4, so this y lands inside the last visible row.
        if (dropScrollTop + visRows < srcCount)
            g.drawString(font, "▼", dx + dw - 10, listDy + dropH - extraH - OPT_H, 0xFF7777BB, false);
    }

    // ── Input ─────────────────────────────────────────────────────────────

    @Override
    public void onClick(double mx, double my) {
        // Closing clears the query; opening resets the scroll and then brings the selection into
        // view.
        expanded = !expanded;
        if (!expanded) { searchText = ""; return; }
        if (expanded) {
            dropScrollTop = 0;
            if (isSearchable()) {
                rebuildFiltered();
                // scroll so selected item is visible
                int selFIdx = -1;
                // selFIdx stays -1 when the current filter hides the selection, and no scrolling
                // happens then.
                for (int i = 0; i < filteredIndices.length; i++) {
                    if (filteredIndices[i] == selectedIdx) { selFIdx = i; break; }
                }
                int vis = Math.min(MAX_ROWS, filteredIndices.length);
                if (selFIdx >= vis) dropScrollTop = selFIdx - vis + 1;
            } else {
                int visRows = Math.min(MAX_ROWS, options.length);
                if (selectedIdx >= visRows) dropScrollTop = selectedIdx - visRows + 1;
            }
        }
    }

    /**
     * Empty so dragging over the button does nothing.
     */
    @Override
    protected void onDrag(double mx, double my, double dx, double dy) {}

    /** Call from the owning screen's mouseClicked. Returns true if consumed. */
    public boolean handleDropdownClick(double mx, double my, int button, int screenH) {
        // Does nothing while collapsed, so the screen's own click handling proceeds.
        if (!expanded) return false;
        boolean searchable = isSearchable();
        int     srcCount   = searchable ? filteredIndices.length : options.length;
        int     visRows    = Math.min(MAX_ROWS, srcCount);
        int     extraH     = searchable ? SEARCH_H + 2 : 0;
        int     dropH      = visRows * OPT_H + 4 + extraH;
        int     dx = getX(), dw = getWidth();
        int     dy = getY() + getHeight() + 1;
        if (dy + dropH > screenH - 4) dy = getY() - dropH - 1;

        boolean insideDrop = mx >= dx && mx < dx + dw && my >= dy && my < dy + dropH;

        if (insideDrop) {
            int listDy = dy + 2 + extraH;
            // Row from the y offset plus scroll. For example, listDy 100, my 125.5 and
            // dropScrollTop 3 give (int)(25.5/11) = 2, plus 3, so row 5. Truncation maps points
            // just above listDy to row 0 as well, which is why my >= listDy is checked next.
            int rowIdx = (int) ((my - listDy) / OPT_H) + dropScrollTop;
            // Only the left button selects. Other buttons, and clicks on the search bar inside the
            // list, return false without closing.
            if (button == 0 && my >= listDy && rowIdx >= 0 && rowIdx < srcCount) {
                int actualIdx = searchable ? filteredIndices[rowIdx] : rowIdx;
                selectedIdx = actualIdx;
                // selectedIdx is already updated here, so getSelected() inside the callback
                // returns the new choice.
                onSelect.accept(actualIdx, options[actualIdx]);
                refreshLabel();
                expanded = false;
                return true;
            }
            return false;
        }

        boolean onButton = mx >= getX() && mx < getX() + getWidth()
                && my >= getY() && my < getY() + getHeight();
        // On the button it returns false so the widget's own onClick toggles the list closed. A
        // click anywhere else collapses the list but returns false, letting that click still reach
        // other widgets.
        if (onButton) return false;

        expanded = false;
        return false;
    }

    /** Scroll the open list. Returns true if consumed. */
    public boolean handleDropdownScroll(double mx, double my, double sy, int screenH) {
        if (!expanded) return false;
        boolean searchable = isSearchable();
        int     srcCount   = searchable ? filteredIndices.length : options.length;
        int     visRows    = Math.min(MAX_ROWS, srcCount);
        int     extraH     = searchable ? SEARCH_H + 2 : 0;
        int     dropH      = visRows * OPT_H + 4 + extraH;
        int     dx = getX(), dw = getWidth();
        int     dy = getY() + getHeight() + 1;
        if (dy + dropH > screenH - 4) dy = getY() - dropH - 1;
        if (mx >= dx && mx < dx + dw && my >= dy && my < dy + dropH) {
            // One row per wheel notch; positive sy scrolls toward the top. Clamped to 0 through
            // srcCount - visRows, so 25 rows give 0 to 15, and lists of ten or fewer stay at 0.
            dropScrollTop = Math.max(0,
                    Math.min(srcCount - visRows, dropScrollTop - (int) Math.signum(sy)));
            return true;
        }
        return false;
    }

    /** Route keyboard char input to the search box. Returns true if consumed. */
    @Override
    public boolean charTyped(char c, int mods) {
        // Only characters at code 32 or above feed the search; control characters fall through to
        // the default handling.
        if (expanded && isSearchable() && c >= 32) {
            searchText += c;
            rebuildFiltered();
            return true;
        }
        return super.charTyped(c, mods);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int mods) {
        if (expanded && isSearchable()) {
            // Backspace is consumed even on an empty query so it never reaches the default
            // handling.
            if (key == GLFW.GLFW_KEY_BACKSPACE) {
                if (!searchText.isEmpty()) {
                    searchText = searchText.substring(0, searchText.length() - 1);
                    rebuildFiltered();
                }
                return true;
            }
            // Escape closes the list and is consumed, but only while searching is on; otherwise it
            // falls through.
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                expanded = false;
                return true;
            }
        }
        return super.keyPressed(key, scanCode, mods);
    }

    /**
     * Empty, so this widget supplies no narration.
     */
    @Override protected void updateWidgetNarration(NarrationElementOutput out) {}

    private void refreshLabel() {
        // Wraps the selected text in arrow glyphs, e.g. "◄ Stone ►". It needs a valid selectedIdx,
        // so options must be non-empty.
        setMessage(Component.literal("◄ " + options[selectedIdx] + " ►"));
    }
}
