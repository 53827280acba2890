/*
 * Holds editable text as a list of lines plus a cursor (line, column) and an optional selection
 * anchor, and draws it as a scrolling text area whose height eases toward a taller size while
 * focused. Edits go through insertAtCursor, doBackspace, doDelete and deleteSelection. The last of
 * these turns positions into offsets in the newline-joined text with globalOf, rebuilds the list
 * through setText and maps the start offset back with setCursorGlobal. Each edit and cursor move
 * ends with clampScroll, so the cursor line stays in the visible window. Cursor blink and the
 * height animation advance only when the owner calls tick().
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * Multi-line text area widget.
 *
 * Features:
 *  - Each \n-delimited segment is shown as one line; long lines are clipped
 *    with scissor — scroll handles overflow vertically
 *  - Click to position cursor
 *  - Arrow keys, Home/End line navigation
 *  - Shift+Arrow keys / Shift+Home/End to extend selection
 *  - Ctrl+A select all, Ctrl+C copy, Ctrl+X cut, Ctrl+V paste
 *  - Backspace/Delete remove selection if active
 *  - Blue selection highlight
 *  - Grows by 42 px when focused
 *  - Scrolling with mouse wheel
 */
@OnlyIn(Dist.CLIENT)
public final class MultiLineBox extends AbstractWidget {

    /**
     * Row height in pixels, used both for drawing and for mapping a click's y to a line.
     */
    private static final int LINE_H       = 11;
    private static final int PAD_X        = 4;
    private static final int PAD_Y        = 3;
    /**
     * Added to the base height while focused; tick() eases toward the sum.
     */
    private static final int FOCUS_EXTRA  = 42;

    private final Font font;
    /**
     * Animated height. Drawing, click hit testing and visibleLines use this value instead of the
     * base height.
     */
    private float currentH;

    /**
     * Never empty: the constructor and setText keep at least one entry, even for empty text, and
     * the edits only remove a line when another remains.
     */
    private List<String> lines      = new ArrayList<>();
    private int cursorLine          = 0;
    private int cursorCol           = 0;
    /**
     * Selection anchor; the selection runs between this position and the cursor, in either order.
     */
    private int selLine             = -1;   // -1 = no selection anchor
    private int selCol              = -1;
    /**
     * Index of the first line drawn.
     */
    private int scrollTop           = 0;
    /**
     * Counter that drives the cursor blink.
     */
    private int tick                = 0;

    public MultiLineBox(Font font, int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
        this.font    = font;
        currentH     = height;
        lines.add("");
    }

    /**
     * Rows that fit in the current height minus top and bottom padding, at least one; e.g. a
     * height of 50 gives (50 - 6) / 11 = 4.
     */
    private int visibleLines() {
        return Math.max(1, ((int) currentH - PAD_Y * 2) / LINE_H);
    }

    /**
     * How far the animated height is above the base height, from 0 up to FOCUS_EXTRA.
     */
    public int getExtraHeight() { return Math.max(0, (int) currentH - height); }
    public String getText() { return String.join("\n", lines); }

    /**
     * Splits with limit -1 so trailing empty lines survive, e.g. "a\n" becomes ["a", ""]. The
     * cursor is clamped into the new content, but the selection anchor is left as it is.
     */
    public void setText(String text) {
        if (text == null) text = "";
        String[] parts = text.split("\n", -1);
        lines = new ArrayList<>();
        Collections.addAll(lines, parts);
        if (lines.isEmpty()) lines.add("");
        // The line is clamped first, because the column bound depends on which line was chosen.
        cursorLine = Math.min(cursorLine, lines.size() - 1);
        cursorCol  = Math.min(cursorCol,  lines.get(cursorLine).length());
        clampScroll();
    }

    /**
     * Any selection is replaced first. The current line is split at the cursor, rejoined around
     * the text and split again on newlines, and the pieces take the place of the original line.
     */
    public void insertAtCursor(String text) {
        if (!active) return;
        deleteSelection();
        String cur    = lines.get(cursorLine);
        String before = cur.substring(0, cursorCol);
        String after  = cur.substring(cursorCol);

        String combined = before + text + after;
        String[] parts  = combined.split("\n", -1);

        lines.remove(cursorLine);
        // Inserting from the last piece backwards at the same index leaves the pieces in their
        // original order.
        for (int i = parts.length - 1; i >= 0; i--) {
            lines.add(cursorLine, parts[i]);
        }

        if (parts.length == 1) {
            cursorCol = before.length() + text.length();
        } else {
            // The last piece ends with the old tail, so the cursor goes just before it; e.g.
            // inserting "x\ny" at "ab|cd" gives ["abx", "ycd"] and column 3 - 2 = 1 on the next
            // line.
            cursorLine += parts.length - 1;
            cursorCol  = parts[parts.length - 1].length() - after.length();
        }
        clampScroll();
    }

    // RENDER

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), w = getWidth(), h = (int) currentH;

        g.fill(x, y, x + w, y + h, isFocused() ? 0xB0101020 : 0x90080810);
        g.renderOutline(x, y, w, h, isFocused() ? 0xFF9090CC : 0xFF444466);

        // Clips text and highlights to the inside of the outline; long lines are cut off rather
        // than wrapped.
        g.enableScissor(x + 1, y + 1, x + w - 1, y + h - 1);

        // Normalised selection bounds (by global char index)
        int cx1    = globalOf(cursorLine, cursorCol);
        // With no anchor both ends are equal, and no highlight is drawn.
        int cx2    = (selLine >= 0) ? globalOf(selLine, selCol) : cx1;
        int selA   = Math.min(cx1, cx2);
        int selB   = Math.max(cx1, cx2);

        for (int i = 0; i < visibleLines(); i++) {
            int li = i + scrollTop;
            if (li >= lines.size()) break;
            String line = lines.get(li);
            int ly = y + PAD_Y + i * LINE_H;
            int lx = x + PAD_X;

            // Selection highlight for this line
            if (selA != selB) {
                int lgS = globalOf(li, 0);
                int lgE = lgS + line.length();
                // The "+ 1" counts the line's trailing newline as part of the line, so a selection
                // that covers only a line break, such as an empty line inside it, still marks that
                // line.
                if (selA < lgE + 1 && selB > lgS) {
                    int ls = Math.max(0, selA - lgS);
                    int le = Math.min(line.length(), selB - lgS);
                    // Widths are measured with formatting codes removed, because the codes take no
                    // space when drawn.
                    int sx = lx + font.width(stripCodes(line.substring(0, ls)));
                    int ex = lx + font.width(stripCodes(line.substring(0, le)));
                    // At least 2 px wide, so a selected empty line or line break stays visible.
                    g.fill(sx, ly - 1, Math.max(ex, sx + 2), ly + LINE_H - 1, 0x806868DD);
                }
            }

            g.drawString(font, line, lx, ly, 0xFFCCCCDD, false);

            // Blinks with a period of 20 ticks: shown for 10, then hidden for 10.
            if (isFocused() && li == cursorLine && (tick / 10) % 2 == 0) {
                String pre = line.substring(0, Math.min(cursorCol, line.length()));
                int cursorX = lx + font.width(stripCodes(pre));
                g.fill(cursorX, ly - 1, cursorX + 1, ly + LINE_H - 1, 0xFFCCCCFF);
            }
        }

        g.disableScissor();
    }

    // TICK

    public void tick() {
        // Each call moves the height a quarter of the remaining distance, e.g. from 30 toward 72
        // it goes to 40.5, then 48.375 and so on. Within half a pixel it snaps to the target so it
        // settles exactly.
        tick++;
        float targetH = isFocused() ? height + FOCUS_EXTRA : height;
        currentH += (targetH - currentH) * 0.25f;
        if (Math.abs(currentH - targetH) < 0.5f) currentH = targetH;
    }

    // TYPING

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Characters below 32 are control characters and are ignored here; Enter and Backspace
        // arrive through keyPressed instead.
        if (!active || !isFocused()) return false;
        if (c >= 32) { insertAtCursor(String.valueOf(c)); return true; }
        return false;
    }

    // KEY PRESS

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Ctrl shortcuts are handled first. Any other Ctrl combination falls through to the plain
        // key handling, so Ctrl+Left moves like Left.
        if (!active || !isFocused()) return false;

        boolean ctrl  = (mods & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (mods & GLFW.GLFW_MOD_SHIFT) != 0;

        if (ctrl) {
            switch (key) {
                case GLFW.GLFW_KEY_A -> {
                    // The anchor is forced to the very start whatever beginSel kept, and the
                    // cursor goes to the end of the last line.
                    beginSel(); selLine = 0; selCol = 0;
                    cursorLine = lines.size() - 1;
                    cursorCol  = lines.get(cursorLine).length();
                    clampScroll();
                    return true;
                }
                case GLFW.GLFW_KEY_C -> { clipboard(getSelection()); return true; }
                // Copying comes before deleting, because deleteSelection clears the anchor that
                // getSelection needs.
                case GLFW.GLFW_KEY_X -> { clipboard(getSelection()); deleteSelection(); return true; }
                case GLFW.GLFW_KEY_V -> { paste(); return true; }
            }
        }

        switch (key) {
            // Goes through insertAtCursor, so Enter replaces a selection and splits the line at
            // the cursor.
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { insertAtCursor("\n"); return true; }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (hasSelection()) deleteSelection();
                else doBackspace();
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (hasSelection()) deleteSelection();
                else doDelete();
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                // With Shift, beginSel anchors at the current position only if no anchor exists,
                // so repeated Shift moves extend one selection; without Shift the selection is
                // dropped.
                if (shift) beginSel(); else clearSel();
                moveRight(); clampScroll(); return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                if (shift) beginSel(); else clearSel();
                moveLeft(); clampScroll(); return true;
            }
            case GLFW.GLFW_KEY_DOWN -> {
                if (shift) beginSel(); else clearSel();
                moveDown(); clampScroll(); return true;
            }
            case GLFW.GLFW_KEY_UP -> {
                if (shift) beginSel(); else clearSel();
                moveUp();  clampScroll(); return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                if (shift) beginSel(); else clearSel();
                // Home and End stay on the current line.
                cursorCol = 0; clampScroll(); return true;
            }
            case GLFW.GLFW_KEY_END -> {
                if (shift) beginSel(); else clearSel();
                cursorCol = lines.get(cursorLine).length(); clampScroll(); return true;
            }
        }
        // Returns false for unhandled keys, so the screen can process them.
        return false;
    }

    // MOUSE

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!active) return false;
        // Uses the animated height, so the area below the base height counts while the box is
        // expanded. A click anywhere outside removes focus.
        boolean inside = mx >= getX() && mx < getX() + getWidth()
                      && my >= getY() && my < getY() + (int) currentH;
        setFocused(inside);
        if (inside && button == 0) {
            // Row from y: e.g. 30 px below the top gives (30 - 3) / 11 = 2, so line scrollTop + 2,
            // clamped to existing lines.
            int clickLine = Math.max(0, Math.min(lines.size() - 1,
                    (int)((my - getY() - PAD_Y) / LINE_H) + scrollTop));
            String line = lines.get(clickLine);
            int clickCol = approxCol(line, (int)(mx - getX() - PAD_X));
            // A Shift-click keeps an existing anchor, or anchors at the old cursor, and then moves
            // the cursor, which extends the selection.
            if (Screen.hasShiftDown()) {
                if (!hasSelection()) beginSel();
            } else {
                clearSel();
            }
            cursorLine = clickLine;
            cursorCol  = clickCol;
            clampScroll();
        }
        // Returns true for any button inside the box.
        return inside;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // This hit test uses the base height, not the animated one. Each wheel event scrolls one
        // line, up for positive sy, clamped to between 0 and lines.size() - visibleLines(), and
        // the cursor does not move.
        if (!active) return false;
        if (mx < getX() || mx >= getX() + getWidth()) return false;
        if (my < getY() || my >= getY() + getHeight()) return false;
        scrollTop = Math.max(0, Math.min(Math.max(0, lines.size() - visibleLines()),
                scrollTop - (int) Math.signum(sy)));
        return true;
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput out) {}

    // CURSOR MOVEMENT

    private void moveLeft() {
        // At column 0 it wraps to the end of the previous line; at the very start of the text
        // nothing changes.
        if (cursorCol > 0) {
            cursorCol--;
        } else if (cursorLine > 0) {
            cursorLine--;
            cursorCol  = lines.get(cursorLine).length();
        }
    }

    private void moveRight() {
        String line = lines.get(cursorLine);
        // At the end of a line it wraps to the start of the next one.
        if (cursorCol < line.length()) {
            cursorCol++;
        } else if (cursorLine < lines.size() - 1) {
            cursorLine++;
            cursorCol = 0;
        }
    }

    private void moveUp() {
        if (cursorLine > 0) {
            // Keeps the pixel x of the cursor instead of its column, so moving between lines of
            // different character widths lands near the same spot.
            int px = font.width(stripCodes(lines.get(cursorLine).substring(0, cursorCol)));
            cursorLine--;
            cursorCol = approxCol(lines.get(cursorLine), px);
        }
    }

    private void moveDown() {
        if (cursorLine < lines.size() - 1) {
            int px = font.width(stripCodes(lines.get(cursorLine).substring(0, cursorCol)));
            cursorLine++;
            cursorCol = approxCol(lines.get(cursorLine), px);
        }
    }

    private void doBackspace() {
        // Inside a line it removes the character before the cursor. At column 0 the line is
        // appended to the previous one, and the cursor lands at the join.
        if (cursorCol > 0) {
            String l = lines.get(cursorLine);
            lines.set(cursorLine, l.substring(0, cursorCol - 1) + l.substring(cursorCol));
            cursorCol--;
        } else if (cursorLine > 0) {
            String cur = lines.remove(cursorLine);
            cursorLine--;
            cursorCol = lines.get(cursorLine).length();
            lines.set(cursorLine, lines.get(cursorLine) + cur);
        }
        clampScroll();
    }

    private void doDelete() {
        String l = lines.get(cursorLine);
        // Inside a line it removes the character after the cursor. At the end of a line the next
        // line is pulled up onto it, and the cursor stays put.
        if (cursorCol < l.length()) {
            lines.set(cursorLine, l.substring(0, cursorCol) + l.substring(cursorCol + 1));
        } else if (cursorLine < lines.size() - 1) {
            String next = lines.remove(cursorLine + 1);
            lines.set(cursorLine, l + next);
        }
        clampScroll();
    }

    // SELECTION

    private boolean hasSelection() { return selLine >= 0; }

    /**
     * Sets the anchor only when none exists, so an ongoing selection keeps its starting point.
     */
    private void beginSel() { if (selLine < 0) { selLine = cursorLine; selCol = cursorCol; } }

    private void clearSel() { selLine = -1; selCol = -1; }

    private String getSelection() {
        if (!hasSelection()) return "";
        // Offsets count each line break as one character, matching the "\n" separators in getText.
        int g1 = globalOf(cursorLine, cursorCol);
        int g2 = globalOf(selLine, selCol);
        int s  = Math.min(g1, g2);
        int e  = Math.max(g1, g2);
        String full = getText();
        return full.substring(s, Math.min(e, full.length()));
    }

    private void deleteSelection() {
        if (!hasSelection()) return;
        int g1 = globalOf(cursorLine, cursorCol);
        int g2 = globalOf(selLine, selCol);
        int s  = Math.min(g1, g2);
        int e  = Math.max(g1, g2);
        String full = getText();
        // Rebuilds the whole text without the range and reloads it. setText has to run before
        // setCursorGlobal, because the latter walks the new line list.
        String nxt  = full.substring(0, s) + (e < full.length() ? full.substring(e) : "");
        setText(nxt);
        // The cursor ends at the start of the removed range, whichever end it was on.
        setCursorGlobal(s);
        clearSel();
    }

    // CLIPBOARD

    private void clipboard(String text) {
        // Empty text is not sent, so copying with no selection leaves the system clipboard
        // unchanged.
        if (!text.isEmpty())
            Minecraft.getInstance().keyboardHandler.setClipboard(text);
    }

    private void paste() {
        // "\r\n" and lone "\r" become "\n", so insertAtCursor splits them into lines and no "\r"
        // is left in the text.
        String clip = Minecraft.getInstance().keyboardHandler.getClipboard()
                .replace("\r\n", "\n").replace("\r", "\n");
        insertAtCursor(clip);
    }

    // HELPERS

    private int globalOf(int line, int col) {
        // Adds the length of each earlier line plus one for its newline; e.g. with ["ab", "cde"],
        // (1, 2) gives 3 + 2 = 5. Lines past the end are not counted.
        int pos = 0;
        for (int i = 0; i < line && i < lines.size(); i++)
            pos += lines.get(i).length() + 1;
        return pos + col;
    }

    private void setCursorGlobal(int pos) {
        // Inverse of globalOf. An offset equal to a line's length stays at that line's end, e.g.
        // with ["ab", "cde"], 2 gives (0, 2) and 3 gives (1, 0). Offsets past the text land at the
        // end of the last line.
        int rem = pos;
        for (int i = 0; i < lines.size(); i++) {
            int len = lines.get(i).length();
            if (rem <= len || i == lines.size() - 1) {
                cursorLine = i;
                cursorCol  = Math.min(rem, len);
                return;
            }
            rem -= len + 1;
        }
    }

    private int approxCol(String line, int targetPx) {
        // Walks visible characters and returns the raw index of the first one whose visible prefix
        // is at least targetPx wide, or the line length if none is.
        String stripped = stripCodes(line);
        for (int i = 0, raw = 0; i <= stripped.length(); i++, raw++) {
            while (raw + 1 < line.length() && line.charAt(raw) == '§') raw += 2; // the raw column past each code
            // Widths come from the stripped prefix, but the index returned is in the raw line, so
            // the cursor lands after a formatting code instead of between its two characters.
            if (font.width(stripped.substring(0, i)) >= targetPx) return raw;
        }
        return line.length();
    }

    /**
     * Removes each '§' together with the character after it; a '§' at the very end stays. Null
     * gives "".
     */
    private static String stripCodes(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§' && i + 1 < s.length()) { i++; continue; }
            sb.append(c);
        }
        return sb.toString();
    }

    private void clampScroll() {
        int vis = visibleLines();
        if (cursorLine < scrollTop) scrollTop = cursorLine;
        if (cursorLine >= scrollTop + vis) scrollTop = cursorLine - vis + 1;
        scrollTop = Math.max(0, scrollTop);
    }
}
