/*
 * Shows the ids of every registered sound event in a modal panel, filtered by a substring search,
 * with a draggable scrollbar and wheel scrolling. Clicking a row selects it and plays it once as a
 * preview. Select passes the chosen id to the callback and returns to the parent, while Cancel and
 * Escape return without calling it. The ids are built once into a static cache shared by all
 * instances, and each search rebuilds the filtered list from it. The panel's size and position are
 * computed the same way in init, renderBackground and render, so those copies must stay in step.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/** Modal sound picker: lists all BuiltInRegistries sounds, search, scrollable, click to select + preview. */
@OnlyIn(Dist.CLIENT)
public final class SoundPickerScreen extends Screen {

    private static final int ROW_H = 13;
    private static final int PAD   = 4;
    private static final int SB_W  = 6;

    /**
     * Sorted "namespace:path" strings, filled on the first init and never reset, so sounds
     * registered afterwards do not appear.
     */
    private static List<String> cachedSounds = null;

    private final Screen parent;
    private final Consumer<String> onSelected;

    private EditBox searchBox;
    /**
     * Cached ids that match the search, in cache order; scrollTop indexes into this list.
     */
    private final List<String> filtered = new ArrayList<>();
    private int scrollTop = 0;
    private int listX, listY, listW, listH;
    private int visibleRows;
    private String selected = null;

    /**
     * True while the scrollbar thumb is held; sbDragOffsetY records where on the thumb it was
     * grabbed.
     */
    private boolean sbDragging = false;
    private int sbDragOffsetY  = 0;

    public SoundPickerScreen(Screen parent, Consumer<String> onSelected) {
        super(Component.literal("Choose Sound"));
        this.parent     = parent;
        this.onSelected = onSelected;
    }

    private static void ensureCache() {
        if (cachedSounds != null) return;
        cachedSounds = new ArrayList<>();
        BuiltInRegistries.SOUND_EVENT.keySet().stream()
            .map(k -> k.getNamespace() + ":" + k.getPath())
            .sorted()
            .forEach(cachedSounds::add);
    }

    @Override
    protected void init() {
        ensureCache();
        // The panel is at most 360 x 300, keeps a 10 px margin in smaller windows, and is centred.
        int W  = Math.min(width - 20, 360);
        int H  = Math.min(height - 20, 300);
        int px = (width - W) / 2;
        int py = (height - H) / 2;

        searchBox = new EditBox(font, px + PAD, py + PAD + 12, W - PAD * 2, 12, Component.empty());
        searchBox.setMaxLength(128);
        // Each edit resets scroll and selection, because the old positions point into the previous
        // filtered list.
        searchBox.setResponder(s -> { scrollTop = 0; selected = null; rebuildFiltered(s); });
        addRenderableWidget(searchBox);

        addRenderableWidget(Button.builder(Component.literal("Select"), btn -> {
            // Select does nothing until a row has been clicked.
            if (selected != null) {
                onSelected.accept(selected);
                minecraft.setScreen(parent);
            }
        }).bounds(px + W - 56, py + H - 16, 54, 14).build());

        addRenderableWidget(Button.builder(Component.literal("Cancel"), btn -> minecraft.setScreen(parent))
            .bounds(px + W - 112, py + H - 16, 54, 14).build());

        listX      = px + PAD;
        listY      = py + PAD + 28;
        listW      = W - PAD * 2;
        // The list starts below the title and search box and leaves room for the buttons; e.g. H =
        // 300 gives 300 - 8 - 44 = 248 px, which is 19 rows.
        listH      = H - PAD * 2 - 44;
        visibleRows = Math.max(1, listH / ROW_H);

        rebuildFiltered(searchBox != null ? searchBox.getValue() : "");
    }

    private void rebuildFiltered(String query) {
        filtered.clear();
        // Only the query is lowercased. An empty query matches every id, since every string
        // contains "".
        String q = query.toLowerCase().trim();
        for (String s : cachedSounds)
            if (s.contains(q)) filtered.add(s);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        int W  = Math.min(width - 20, 360);
        int H  = Math.min(height - 20, 300);
        int px = (width - W) / 2;
        int py = (height - H) / 2;
        g.fill(px, py, px + W, py + H, 0xEC050518);
        g.renderOutline(px, py, W, H, 0xFF4040A0);
        g.drawString(font, "Choose Sound", px + PAD, py + PAD, 0xFFAABBFF, false);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);

        // Rows stop 2 px short of the scrollbar, so their hit areas don't overlap.
        int rowAreaW  = listW - SB_W - 2;
        int maxScroll = Math.max(0, filtered.size() - visibleRows);

        // Rows
        g.enableScissor(listX, listY, listX + listW, listY + listH);
        for (int i = 0; i < visibleRows; i++) {
            int idx = scrollTop + i;
            if (idx >= filtered.size()) break;
            String soundId = filtered.get(idx);
            int ry = listY + i * ROW_H;
            boolean isSelected = soundId.equals(selected);
            boolean hovered    = mx >= listX && mx < listX + rowAreaW && my >= ry && my < ry + ROW_H;

            if (isSelected)
                g.fill(listX, ry, listX + rowAreaW, ry + ROW_H, 0x804060A0);
            else if (hovered)
                g.fill(listX, ry, listX + rowAreaW, ry + ROW_H, 0x40FFFFFF);

            // Ids longer than 46 characters show "..." plus their last 43, which is still 46
            // characters.
            String display = soundId.length() > 46 ? "..." + soundId.substring(soundId.length() - 43) : soundId;
            g.drawString(font, display, listX + 2, ry + 2, isSelected ? 0xFFFFFFAA : 0xFFCCCCEE, false);
        }
        g.disableScissor();

        // Scrollbar
        int sbX = listX + listW - SB_W;
        g.fill(sbX, listY, sbX + SB_W, listY + listH, 0x30FFFFFF);
        if (maxScroll > 0) {
            // The thumb's height is the visible share of the track with an 8 px floor, and its top
            // moves over listH - thumbH. For example, 248 px, 19 rows and 1000 ids give 4 px,
            // raised to 8; scrollTop 490 of 981 then puts it 240 * 490 / 981 = 119 px down. The
            // long cast keeps the product from overflowing.
            int thumbH = Math.max(8, listH * visibleRows / Math.max(1, filtered.size()));
            int thumbY = listY + (int)((long)(listH - thumbH) * scrollTop / maxScroll);
            g.fill(sbX, thumbY, sbX + SB_W, thumbY + thumbH, 0xCC7777BB);
        }

        // Preview line
        if (selected != null) {
            int W  = Math.min(width - 20, 360);
            int H  = Math.min(height - 20, 300);
            int px = (width - W) / 2;
            int py = (height - H) / 2;
            // Shows the full selected id along the bottom, prefixed with a formatting code.
            g.drawString(font, "§e" + selected, px + PAD, py + H - 13, 0xFFFFFFAA, false);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            int rowAreaW  = listW - SB_W - 2;
            int maxScroll = Math.max(0, filtered.size() - visibleRows);
            int sbX       = listX + listW - SB_W;

            // The scrollbar is checked before the rows. A click on the thumb starts a drag; a
            // click elsewhere on the track jumps in proportion to the full track height, e.g. 124
            // of 248 px with maxScroll 981 gives 490.
            if (mx >= sbX && mx < sbX + SB_W && my >= listY && my < listY + listH) {
                if (maxScroll > 0) {
                    int thumbH = Math.max(8, listH * visibleRows / Math.max(1, filtered.size()));
                    int thumbY = listY + (int)((long)(listH - thumbH) * scrollTop / maxScroll);
                    if (my >= thumbY && my < thumbY + thumbH) {
                        sbDragging   = true;
                        sbDragOffsetY = (int) my - thumbY;
                    } else {
                        int clickPos = (int) my - listY;
                        scrollTop = (int)((long) clickPos * maxScroll / Math.max(1, listH));
                        scrollTop = Math.max(0, Math.min(maxScroll, scrollTop));
                    }
                }
                return true;
            }

            if (mx >= listX && mx < listX + rowAreaW && my >= listY && my < listY + listH) {
                // Row index from y. A click on an empty row below the last id is used up without
                // changing the selection.
                int rowIdx = (int)(my - listY) / ROW_H;
                int idx = scrollTop + rowIdx;
                if (idx >= 0 && idx < filtered.size()) {
                    String soundId = filtered.get(idx);
                    selected = soundId;
                    playPreview(soundId);
                }
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (button == 0 && sbDragging) {
            int maxScroll = Math.max(0, filtered.size() - visibleRows);
            if (maxScroll > 0) {
                int thumbH    = Math.max(8, listH * visibleRows / Math.max(1, filtered.size()));
                // Inverse of the thumb placement in render: the thumb top minus the grab offset is
                // scaled over the thumb's travel, listH - thumbH, and then clamped.
                int thumbTopY = (int) my - sbDragOffsetY - listY;
                scrollTop = (int)((long) thumbTopY * maxScroll / Math.max(1, listH - thumbH));
                scrollTop = Math.max(0, Math.min(maxScroll, scrollTop));
            }
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Ends a drag when any button is released.
        sbDragging = false;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (mx >= listX && mx < listX + listW && my >= listY && my < listY + listH) {
            int maxScroll = Math.max(0, filtered.size() - visibleRows);
            // One row per wheel event, up for positive sy.
            scrollTop = Math.max(0, Math.min(maxScroll, scrollTop - (int) Math.signum(sy)));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public boolean keyPressed(int k, int sc, int m) {
        // Escape leaves without calling the callback.
        if (k == GLFW.GLFW_KEY_ESCAPE) { minecraft.setScreen(parent); return true; }
        return super.keyPressed(k, sc, m);
    }

    private void playPreview(String soundId) {
        // Returns without sound if the id can't be parsed or the registry lookup gives null;
        // otherwise plays once at pitch 1.0 as a non-positional UI sound.
        ResourceLocation rl    = ResourceLocation.tryParse(soundId);
        if (rl == null) return;
        SoundEvent       event = BuiltInRegistries.SOUND_EVENT.get(rl);
        if (event == null) return;
        Minecraft.getInstance().getSoundManager().play(
            SimpleSoundInstance.forUI(event, 1.0f));
    }
}
