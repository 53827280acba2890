// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a screen: widgets, focus, and the input routed to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener {
    /** Host: the GLFW modifier bits (shift 1, control 2, alt 4) of the keys held now. */
    public static volatile int modifiers;

    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;
    private boolean initialized;

    protected Screen(Component title) { this.title = title; }

    /**
     * These read the modifiers field the host sets, whereas Minecraft asks the window whether the
     * shift, control or alt keys are held (control through the command keys on macOS).
     */
    public static boolean hasShiftDown() { return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0; }
    public static boolean hasControlDown() { return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0; }
    public static boolean hasAltDown() { return (modifiers & GLFW.GLFW_MOD_ALT) != 0; }

    /** Sets the size and builds the widgets (a re-init rebuilds them), then the host's afterScreenInit hook. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) init(); else rebuildWidgets();
        initialized = true;
        if (Minecraft.afterScreenInit != null) Minecraft.afterScreenInit.accept(this);
    }

    /** The window's new GUI size: the widgets are built again for it. */
    public void resize(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        clearWidgets();
        clearFocus();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
    }

    /** The widgets drawn by {@link #render}, in drawing order (for the host's listing). */
    public List<AbstractWidget> renderables() { return Collections.unmodifiableList(renderables); }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget w : new ArrayList<>(renderables)) w.render(graphics, mouseX, mouseY, partialTick);
    }

    /** Darkens the world behind the screen. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Always a fixed dark gradient in this stub, whereas Minecraft blurs what lies behind the
        // screen and draws its menu background, or the panorama when no world is loaded.
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    public void tick() {}
    public void added() {}
    public void removed() {}
    public boolean isPauseScreen() { return true; }
    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() { minecraft.setScreen(null); }

    // ── focus ──

    public GuiEventListener getFocused() { return focused; }

    public void setFocused(GuiEventListener listener) {
        if (focused == listener) { if (listener != null) listener.setFocused(true); return; }
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    public void clearFocus() { setFocused((GuiEventListener) null); }

    @Override public void setFocused(boolean focused) {}
    @Override public boolean isFocused() { return true; }

    public Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener l : children) if (l.isMouseOver(mouseX, mouseY)) return Optional.of(l);
        return Optional.empty();
    }

    // ── input ──

    /** The first child (in the order added) that takes the click gets the focus. */
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener l : new ArrayList<>(children)) {
            if (l.mouseClicked(mouseX, mouseY, button)) {
                setFocused(l);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.mouseReleased(mouseX, mouseY, button);
        }
        return getChildAt(mouseX, mouseY).filter(l -> l.mouseReleased(mouseX, mouseY, button)).isPresent();
    }

    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return getChildAt(mouseX, mouseY).filter(l -> l.mouseScrolled(mouseX, mouseY, scrollX, scrollY)).isPresent();
    }

    /** Escape closes the screen (if it allows); other keys go to the focused child; Tab moves the focus. */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) { onClose(); return true; }
        if (focused != null && focused.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Only Tab moves the focus in this stub, stepping through the active widgets in the order
        // they were added, with Shift going back and wrapping at the ends; Minecraft also moves
        // the focus with the arrow keys and follows each widget's tab order.
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            List<AbstractWidget> able = new ArrayList<>();
            for (GuiEventListener l : children) if (l instanceof AbstractWidget w && w.isActive()) able.add(w);
            if (able.isEmpty()) return false;
            int i = able.indexOf(focused);
            boolean back = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
            setFocused(able.get(Math.floorMod(i < 0 ? (back ? -1 : 0) : i + (back ? -1 : 1), able.size())));
            return true;
        }
        return false;
    }

    @Override public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    @Override public boolean isMouseOver(double mouseX, double mouseY) { return true; }

    @Override public String toString() { return getClass().getSimpleName() + "[\"" + title.getString() + "\"]"; }
}
