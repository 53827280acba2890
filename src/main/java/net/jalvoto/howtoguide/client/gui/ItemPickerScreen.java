/*
 * Shows a grid of item icons for the player to pick from and reports the choice to the screen that
 * opened it. The grid lists either every registered item or stack copies from the player's
 * inventory, narrowed by a search box. init lays out the tabs, search field and grid and fills the
 * shared filtered list, which the tab buttons and the search responder refill. render draws the
 * window of that list that starts scrollTop rows down and records the stack under the mouse, which
 * mouseClicked then reports. Wheel, track clicks and thumb drags keep scrollTop between zero and
 * the number of rows that don't fit.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.Comparator;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Item picker screen using the item registry directly,
 * with an optional tab listing the player's inventory.
 */
@OnlyIn(Dist.CLIENT)
public final class ItemPickerScreen extends Screen {

    /**
     * Serves as both the spacing and the hit box of a grid cell; icons are drawn 2 pixels in, so a
     * 16-pixel icon sits centred in its 20-pixel cell.
     */
    private static final int CELL     = 20;  // pixels per cell
    private static final int PAD      = 4;
    /**
     * Width held back from the grid when counting columns, so icons stay clear of the scrollbar at
     * the right edge.
     */
    private static final int SCROLLBAR_W = 6;

    private final Screen parent;
    // Callback for item ID string
    private final Consumer<String> onSelected;
    // Callback for ItemStack
    private final java.util.function.Consumer<net.minecraft.world.item.ItemStack> onStackSelected;
    private EditBox    searchBox;

    // All items from registry (cached once)
    private static java.util.List<ResourceLocation> cachedItems = null;

    // Filtered list
    private final java.util.List<ItemStack> filtered = new java.util.ArrayList<>();
    /**
     * Stack copies taken from the player, refetched each time the Inventory tab is pressed and
     * then filtered into the filtered list.
     */
    private final java.util.List<ItemStack> inventoryItems = new java.util.ArrayList<>();

    // Panel/toggle state
    private int gridX, gridY, gridW, gridH;
    /**
     * Columns and visible rows of the grid, set in init and used by every scroll and hit
     * computation.
     */
    private int cols, rows;
    private boolean showInventory = false;

    /**
     * First visible row, counted in rows, not pixels.
     */
    private int       scrollTop = 0;
    private ItemStack hovered   = null;
    private boolean  sbDragging = false;   // is the scrollbar being dragged
    private int      sbDragOffsetY = 0;    // offset from grab point to thumb top

    public ItemPickerScreen(Screen parent, Consumer<String> onSelected) {
        super(Component.literal("Choose Item"));
        this.parent     = parent;
        this.onSelected = onSelected;
        this.onStackSelected = null;
    }

    /**
     * Opens the item picker and reports the chosen item stack.
     */
    public static ItemPickerScreen forStack(Screen parent, Consumer<ItemStack> callback) {
        // Passes null for the string callback, so a click reports a copy of the stack instead of
        // its registry key.
        return new ItemPickerScreen(parent, null, callback);
    }

    private ItemPickerScreen(Screen parent, Consumer<String> onSelected, Consumer<ItemStack> onStackSelected) {
        super(Component.literal("Choose Item"));
        this.parent     = parent;
        this.onSelected = onSelected;
        this.onStackSelected = onStackSelected;
    }

    private static void ensureCache() {
        if (cachedItems != null) return;
        cachedItems = new java.util.ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            var key = BuiltInRegistries.ITEM.getKey(item);
            if (key != null) cachedItems.add(key);
        }
        // Sorting by the whole key string groups keys by namespace before the path, for example
        // all minecraft: keys together in path order.
        cachedItems.sort(Comparator.comparing(ResourceLocation::toString));
    }

    @Override
    protected void init() {
        ensureCache();
        // Caps the panel at 400 by 300 and leaves at least a 10-pixel margin on each side;
        // renderBackground repeats this math to draw the same box.
        int W = Math.min(width - 20, 400);
        int H = Math.min(height - 20, 300);
        int px = (width - W) / 2;
        int py = (height - H) / 2;

        // Splits the inner width into two tabs with a 2-pixel gap, e.g. W = 400 gives (400 - 8 -
        // 2) / 2 = 195 pixels each.
        int tabW = (W - PAD * 2 - 2) / 2;
        addRenderableWidget(Button.builder(Component.literal("All Items"), b -> {
            showInventory = false;
            scrollTop = 0;
            // Keeps the current search text when switching tabs, so the new list is filtered by
            // the same query.
            rebuildFiltered(searchBox != null ? searchBox.getValue() : "");
        }).bounds(px + PAD, py + PAD + 12, tabW, 12).build());

        addRenderableWidget(Button.builder(Component.literal("Inventory"), b -> {
            showInventory = true;
            scrollTop = 0;
            buildInventoryItems();
            rebuildInventory(searchBox != null ? searchBox.getValue() : "");
        }).bounds(px + PAD + tabW + 2, py + PAD + 12, tabW, 12).build());

        searchBox = new EditBox(font, px + PAD, py + PAD + 28, W - PAD * 2, 12, Component.empty());
        searchBox.setMaxLength(128);
        // Each edit resets scrolling to the top, because the list length changes and the old row
        // may no longer exist.
        searchBox.setResponder(s -> {
            scrollTop = 0;
            if (showInventory) rebuildInventory(s);
            else rebuildFiltered(s);
        });
        addRenderableWidget(searchBox);

        // Leaves without calling either callback.
        addRenderableWidget(Button.builder(Component.literal("Cancel"), btn -> minecraft.setScreen(parent))
                .bounds(px + W - 54, py + H - 16, 52, 14).build());

        // Grid area
        gridX = px + PAD;
        gridY = py + PAD + 44;
        gridW = W - PAD * 2;
        // 44 pixels above the grid hold the title, tabs and search box, and 16 below hold Cancel;
        // with H = 300 the grid is 300 - 8 - 60 = 232 pixels tall.
        gridH = H - PAD * 2 - 60;

        // With gridW = 392 this gives (392 - 6) / 20 = 19 columns and 232 / 20 = 11 rows; the
        // floor of 1 keeps later divisions by cols safe on tiny windows.
        cols = Math.max(1, (gridW - SCROLLBAR_W) / CELL);
        rows = Math.max(1, gridH / CELL);

        // init runs again on resize; showInventory survives, so the same tab is refilled with an
        // empty query to match the newly built, empty search box.
        if (showInventory) rebuildInventory(""); else rebuildFiltered("");
    }

    /** Escape, like Cancel, goes back to the screen that opened the picker. */
    @Override
    public void onClose() { minecraft.setScreen(parent); }

    /**
     * Order is main inventory, then armor, then offhand; empty slots are skipped, duplicates are
     * kept, and no player leaves the list empty.
     */
    private void buildInventoryItems() {
        inventoryItems.clear();
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null) return;
        for (net.minecraft.world.item.ItemStack stack : mc.player.getInventory().items) {
            if (!stack.isEmpty()) inventoryItems.add(stack.copy());
        }
        for (net.minecraft.world.item.ItemStack stack : mc.player.getInventory().armor) {
            if (!stack.isEmpty()) inventoryItems.add(stack.copy());
        }
        net.minecraft.world.item.ItemStack offhand =
                mc.player.getInventory().offhand.get(0);
        if (!offhand.isEmpty()) inventoryItems.add(offhand.copy());
    }

    private void rebuildInventory(String query) {
        filtered.clear();
        // The query is lowercased and trimmed, so " Stone " searches for "stone".
        String q = query.toLowerCase().trim();
        for (net.minecraft.world.item.ItemStack stack : inventoryItems) {
            if (q.isEmpty()) { filtered.add(stack); continue; }
            var key = BuiltInRegistries.ITEM.getKey(stack.getItem());
            String keyStr = key != null ? key.toString() : "";
            String name = stack.getHoverName().getString().toLowerCase();
            // Inventory entries match on either the registry key or the displayed name.
            if (keyStr.contains(q) || name.contains(q)) filtered.add(stack);
        }
    }

    /**
     * Unlike the inventory tab, matches only the registry key string and builds a fresh
     * single-item stack for each match.
     */
    private void rebuildFiltered(String query) {
        filtered.clear();
        String q = query.toLowerCase().trim();
        for (ResourceLocation rl : cachedItems) {
            if (!q.isEmpty() && !rl.toString().contains(q)) continue;
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item == Items.AIR) continue;
            filtered.add(new ItemStack(item));
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        int W = Math.min(width - 20, 400);
        int H = Math.min(height - 20, 300);
        int px = (width - W) / 2;
        int py = (height - H) / 2;
        // Drawing the panel in the background pass puts it under the widgets added in init.
        g.fill(px, py, px + W, py + H, 0xEC050518);
        g.renderOutline(px, py, W, H, 0xFF4040A0);
        g.drawString(font, "Choose Item", px + PAD, py + PAD, 0xFFAABBFF, false);

        int tabW = (W - PAD * 2 - 2) / 2;
        int tabY = py + PAD + 12;
        // Tints the active tab under its button, using the same geometry as init.
        if (!showInventory) {
            g.fill(px + PAD, tabY, px + PAD + tabW, tabY + 12, 0x60FFFFFF);
        } else {
            g.fill(px + PAD + tabW + 2, tabY, px + PAD + tabW * 2 + 2, tabY + 12, 0x60FFFFFF);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Cleared every frame so a click only ever sees the stack under the mouse in the latest
        // frame.
        hovered = null;

        // Draw items in grid
        int startIdx = scrollTop * cols;
        // E.g. scrollTop 2 with 19 columns starts at index 38 and draws at most 19 × 11 = 209
        // stacks, fewer at the end of the list.
        int endIdx   = Math.min(filtered.size(), startIdx + cols * rows);
        for (int i = startIdx; i < endIdx; i++) {
            int slot = i - startIdx;
            int col  = slot % cols;
            int row  = slot / cols;
            int cx   = gridX + col * CELL;
            int cy   = gridY + row * CELL;
            ItemStack stack = filtered.get(i);
            boolean over = mx >= cx && mx < cx + CELL && my >= cy && my < cy + CELL;
            if (over) {
                hovered = stack;
                g.fill(cx, cy, cx + CELL, cy + CELL, 0x80FFFFFF);
            }
            g.renderItem(stack, cx + 2, cy + 2);
        }

        int totalRows = (int) Math.ceil((double) filtered.size() / cols);
        // E.g. 50 stacks in 19 columns need 3 rows; with 11 visible rows this is 0, so no thumb is
        // drawn.
        int maxScrollTop = Math.max(0, totalRows - rows);

        // Scrollbar track
        int sbX = gridX + gridW - 4;
        g.fill(sbX, gridY, sbX + 4, gridY + gridH, 0x30FFFFFF);

        // Scrollbar thumb
        if (maxScrollTop > 0) {
            // The thumb height follows the visible share of rows with an 8-pixel minimum; e.g. 232
            // × 11 / 60 = 42. The long cast keeps the product from overflowing, and at the last
            // row the thumb's bottom meets the grid's.
            int thumbH = Math.max(8, gridH * rows / Math.max(1, totalRows));
            int thumbY = gridY + (int) ((long)(gridH - thumbH) * scrollTop / maxScrollTop);
            g.fill(sbX, thumbY, sbX + 4, thumbY + thumbH, 0xCC7777BB);
        }

        if (hovered != null) g.renderTooltip(font, hovered, mx, my);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            int totalRows = (int) Math.ceil((double) filtered.size() / cols);
            int maxScrollTop = Math.max(0, totalRows - rows);
            int sbX = gridX + gridW - 4;

            // Check if click is on the scrollbar area
            if (mx >= sbX && mx < sbX + 4 && my >= gridY && my < gridY + gridH) {
                if (maxScrollTop > 0) {
                    int thumbH = Math.max(8, gridH * rows / Math.max(1, totalRows));
                    int thumbY = gridY + (int) ((long)(gridH - thumbH) * scrollTop / maxScrollTop);
                    if (my >= thumbY && my < thumbY + thumbH) {
                        // Clicked on the thumb — start drag
                        sbDragging = true;
                        sbDragOffsetY = (int) my - thumbY;
                    } else {
                        // Clicked on track — jump to position
                        int clickPos = (int) my - gridY;
                        // Maps the click offset onto rows; e.g. 95 pixels down with 190 pixels of
                        // free travel and 49 hidden rows gives 95 × 49 / 190 = 24.
                        scrollTop = (int) ((long) clickPos * maxScrollTop / Math.max(1, gridH - thumbH));
                        scrollTop = Math.max(0, Math.min(maxScrollTop, scrollTop));
                    }
                }
                return true;
            }

            // Normal item click
            if (hovered != null) {
                if (onStackSelected != null) {
                    // Hands over a copy so the receiver can change it without touching the grid's
                    // stack.
                    onStackSelected.accept(hovered.copy());
                } else if (onSelected != null) {
                    ResourceLocation key = BuiltInRegistries.ITEM.getKey(hovered.getItem());
                    if (key != null) onSelected.accept(key.toString());
                }
                // Returns to the opener only after the callback has run.
                minecraft.setScreen(parent);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (button == 0 && sbDragging) {
            int totalRows = (int) Math.ceil((double) filtered.size() / cols);
            int maxScrollTop = Math.max(0, totalRows - rows);
            if (maxScrollTop > 0) {
                int thumbH = Math.max(8, gridH * rows / Math.max(1, totalRows));
                // Subtracting the grab offset keeps the thumb fixed under the cursor instead of
                // jumping its top to the pointer.
                int thumbTopY = (int) my - sbDragOffsetY - gridY;
                scrollTop = (int) ((long) thumbTopY * maxScrollTop / Math.max(1, gridH - thumbH));
                scrollTop = Math.max(0, Math.min(maxScrollTop, scrollTop));
            }
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0 && sbDragging) {
            sbDragging = false;
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        int maxScrollTop = Math.max(0, (int) Math.ceil((double) filtered.size() / cols) - rows);
        // Moves one row per event whatever the wheel delta; a positive sy scrolls up. The event is
        // always consumed.
        scrollTop = Math.max(0, Math.min(maxScrollTop, scrollTop - (int) Math.signum(sy)));
        return true;
    }

    /**
     * Returning false keeps the game running behind the picker.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
