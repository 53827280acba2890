// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a one-line text field with cursor, selection, filter and clipboard keys.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int displayPos;
    private int cursorPos;
    private int highlightPos;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;
    private long focusedTime = Util.getMillis();

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFilter(Predicate<String> validator) { this.filter = validator; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setTextColor(int color) { this.textColor = color; }
    public String getValue() { return value; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) { value = value.substring(0, length); onValueChange(value); }
    }

    public String getHighlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    /** Types {@code text} over the selection, within the length limit, if the filter accepts the result. */
    public void insertText(String text) {
        int from = Math.min(cursorPos, highlightPos), to = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (to - from);
        if (room <= 0) return;
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) clean.append(c);
        String s = clean.length() > room ? clean.substring(0, room) : clean.toString();
        String next = new StringBuilder(value).replace(from, to, s).toString();
        if (!filter.test(next)) return;
        value = next;
        setCursorPosition(from + s.length());
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    private static boolean allowed(char c) { return c != '§' && c >= ' ' && c != 127; }

    private void onValueChange(String v) { if (responder != null) responder.accept(v); }

    private void deleteChars(int n) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) { insertText(""); return; }
        int target = Math.max(0, Math.min(value.length(), cursorPos + n));
        int from = Math.min(target, cursorPos), to = Math.max(target, cursorPos);
        if (from == to) return;
        String next = new StringBuilder(value).delete(from, to).toString();
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(from, false);
        onValueChange(value);
    }

    public void moveCursorTo(int pos, boolean extendSelection) {
        setCursorPosition(pos);
        if (!extendSelection) setHighlightPos(cursorPos);
    }

    public void moveCursorToEnd(boolean extendSelection) { moveCursorTo(value.length(), extendSelection); }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        scrollTo(cursorPos);
    }

    public void setHighlightPos(int pos) { highlightPos = Math.max(0, Math.min(value.length(), pos)); }

    private int innerWidth() { return width - 8; }

    private int textWidth(String s) { return font.width(FormattedCharSequence.forward(s, Style.EMPTY)); }

    /** The longest piece of {@code s} from its start that fits in {@code w} pixels. */
    private String fit(String s, int w) {
        int i = 0;
        while (i < s.length() && textWidth(s.substring(0, i + 1)) <= w) i++;
        return s.substring(0, i);
    }

    private void scrollTo(int pos) {
        if (displayPos > value.length()) displayPos = value.length();
        if (pos < displayPos) displayPos = pos;
        while (displayPos < pos && textWidth(value.substring(displayPos, pos)) > innerWidth()) displayPos++;
    }

    @Override public boolean charTyped(char c, int modifiers) {
        if (!visible || !isFocused()) return false;
        if (!allowed(c)) return false;
        insertText(Character.toString(c));
        return true;
    }

    @Override public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!isActive() || !isFocused()) return false;
        boolean ctrl = Screen.hasControlDown() && !Screen.hasShiftDown() && !Screen.hasAltDown();
        boolean shift = Screen.hasShiftDown();
        if (ctrl && key == 65) { moveCursorToEnd(false); setHighlightPos(0); return true; }
        if (ctrl && key == 67) { Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted()); return true; }
        if (ctrl && key == 86) { insertText(Minecraft.getInstance().keyboardHandler.getClipboard()); return true; }
        if (ctrl && key == 88) {
            Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted());
            insertText("");
            return true;
        }
        switch (key) {
            // Ctrl has no effect on Backspace or Delete here, and one character is removed; in
            // Minecraft's field, Ctrl with them deletes a whole word.
            case 259 -> { deleteChars(-1); return true; }
            case 261 -> { deleteChars(1); return true; }
            // Moves one character even with Ctrl held; Minecraft's field jumps a word at a time
            // then.
            case 262 -> { moveCursorTo(cursorPos + 1, shift); return true; }
            case 263 -> { moveCursorTo(cursorPos - 1, shift); return true; }
            case 268 -> { moveCursorTo(0, shift); return true; }
            case 269 -> { moveCursorToEnd(shift); return true; }
            default -> { return false; }
        }
    }

    @Override public void onClick(double mouseX, double mouseY) {
        int px = (int) Math.floor(mouseX) - getX() - 4;
        String shown = fit(value.substring(displayPos), innerWidth());
        moveCursorTo(displayPos + fit(shown, px).length(), Screen.hasShiftDown());
    }

    @Override public void setFocused(boolean focused) {
        if (focused && !isFocused()) focusedTime = Util.getMillis();
        super.setFocused(focused);
    }

    /** Text fields make no click sound. */
    @Override public void playDownSound(SoundManager sounds) {}

    @Override protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        // Plain filled rectangles draw the border and background here; Minecraft draws the field
        // with sprites.
        g.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int tx = x + 4, ty = y + (height - 8) / 2;
        String shown = fit(value.substring(Math.min(displayPos, value.length())), innerWidth());
        if (!shown.isEmpty())
            g.drawString(font, FormattedCharSequence.forward(shown, Style.EMPTY), tx, ty, textColor, true);
        if (hint != null && value.isEmpty() && !isFocused()) g.drawString(font, hint, tx, ty, 0xFF808080, true);
        int cur = cursorPos - displayPos;
        if (isFocused() && (Util.getMillis() - focusedTime) / 300L % 2L == 0L && cur >= 0 && cur <= shown.length()) {
            int cx = tx + textWidth(shown.substring(0, cur));
            // Always a vertical bar here; Minecraft draws an underscore instead when the cursor
            // sits at the end of text that still has room.
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
        if (highlightPos != cursorPos) {
            int a = Math.max(0, Math.min(shown.length(), highlightPos - displayPos));
            int b = Math.max(0, Math.min(shown.length(), cur));
            int x1 = tx + textWidth(shown.substring(0, Math.min(a, b))), x2 = tx + textWidth(shown.substring(0, Math.max(a, b)));
            g.fill(x1, ty - 1, x2, ty + 9, 0x800000FF);
        }
    }

    @Override protected String label() { return value; }

    /**
     * Empty here, so nothing is narrated; Minecraft's field reports its title to the narrator.
     */
    @Override protected void updateWidgetNarration(NarrationElementOutput output) {}
}
