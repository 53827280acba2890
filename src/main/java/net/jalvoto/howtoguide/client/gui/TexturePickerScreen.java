/*
 * Shows a searchable, scrollable grid of texture thumbnails and hands the chosen texture ID string
 * to a callback. The ID list comes from every loaded `.png` under `textures/` outside `/font/`
 * paths, and is held in a static cache shared by all instances. `init` builds that list, lays out
 * a centred panel and grid, and fills `filtered`. Each `render` draws the visible rows starting at
 * `scrollTop` and stores the cell under the cursor in `hovered`. The mouse handlers then act on
 * that `hovered` cell and reuse the scrollbar arithmetic from `render`.
 */
package net.jalvoto.howtoguide.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Simple visual picker: shows texture thumbnails with a search filter.
 *
 * Usage:
 *   Minecraft.getInstance().setScreen(
 *       new TexturePickerScreen(parentScreen, chosenPath -> { ... }));
 *
 * The {@code onSelected} consumer receives the chosen texture path as a string
 * (e.g. {@code "gtceu:block/casings/structure_casings"}).
 *
 * The texture list is cached until {@link #invalidateCache()} is called.
 */
@OnlyIn(Dist.CLIENT)
public final class TexturePickerScreen extends Screen {

    /**
     * A cell is 20 pixels square, so a 16x16 thumbnail drawn 2 pixels in from the cell corner
     * leaves a 2-pixel margin on every side.
     */
    private static final int CELL    = 20;
    private static final int PAD     = 4;

    // Cache all sprite ResourceLocations once; cleared by invalidateCache().
    private static List<ResourceLocation> cachedSprites = null;

    /**
     * Only the next `ensureCache` call, made from `init`, rescans the resources. A screen that is
     * already open keeps its current `filtered` list.
     */
    public static void invalidateCache() {
        cachedSprites = null;
    }

    private final Screen parent;
    private final Consumer<String> onSelected;

    private EditBox searchBox;
    /**
     * Holds the matching entries of `cachedSprites` in their sorted order. It is refilled whenever
     * the search text changes and on every `init`.
     */
    private final List<ResourceLocation> filtered = new ArrayList<>();
    /**
     * Measured in rows, so the first visible index is `scrollTop * cols`.
     */
    private int scrollTop = 0;   // row offset
    private int cols;
    private int rows;
    private int gridX, gridY, gridW, gridH;

    /**
     * Set during `render` and read by `mouseClicked`, so a click acts on the cell that was under
     * the cursor in the last drawn frame.
     */
    private ResourceLocation hovered  = null;
    private int              hoveredCellY = 0;

    // ── Scrollbar drag state ───────────────────────────────────────────────────
    private static final int SCROLLBAR_W = 6;
    /**
     * True from a press on the thumb until button 0 is released. `sbDragOffsetY` keeps the grab
     * point, so the thumb does not snap its top edge to the cursor.
     */
    private boolean sbDragging    = false;
    private int     sbDragOffsetY = 0; // grab offset within thumb

    public TexturePickerScreen(Screen parent, Consumer<String> onSelected) {
        super(Component.literal("Choose Texture"));
        this.parent     = parent;
        this.onSelected = onSelected;
    }

    // ── Sprite enumeration ────────────────────────────────────────────────────

    private static void ensureCache() {
        // The list is static, so after the first build every later screen reuses it without
        // rescanning.
        if (cachedSprites != null) return;
        cachedSprites = new ArrayList<>();

        Minecraft mc = Minecraft.getInstance();

        // Scan every loaded resource path under "textures/" that ends in ".png".
        mc.getResourceManager()
            .listResources("textures",
                path -> path.getPath().endsWith(".png")
                     && !path.getPath().contains("/font/"))  // skip glyph textures
            .keySet()
            .forEach(rl -> {
                // ResourceLocation.getPath() includes "textures/" prefix and ".png" suffix.
                // Sprite paths don't have them, so strip both to get the sprite ID path.
                String spritePath = rl.getPath()
                    .replaceFirst("^textures/", "")
                    .replaceFirst("\\.png$", "");
                // For example, `minecraft:textures/block/stone.png` becomes
                // `minecraft:block/stone`, the form that the block atlas lookup in `render`
                // expects.
                cachedSprites.add(ResourceLocation.fromNamespaceAndPath(rl.getNamespace(), spritePath));
            });

        // Sorting by the full `namespace:path` string groups entries by namespace and keeps the
        // grid order stable between scans.
        cachedSprites.sort(Comparator.comparing(ResourceLocation::toString));
    }

    @Override
    protected void init() {
        ensureCache();

        // The panel is at most 400x300 and keeps a 10-pixel margin on small screens. For example,
        // a 320x240 screen gives `W=300`, `H=220`, `px=10`, `py=10`.
        int W  = Math.min(width - 20, 400);
        int H  = Math.min(height - 20, 300);
        int px = (width  - W) / 2;
        int py = (height - H) / 2;

        // Search box
        searchBox = new EditBox(font, px + PAD, py + PAD + 12, W - PAD * 2, 12, Component.empty());
        searchBox.setMaxLength(128);
        // Scroll resets to the top because the old row offset could point past the end of a
        // shorter result list.
        searchBox.setResponder(s -> { scrollTop = 0; rebuildFiltered(s); });
        addRenderableWidget(searchBox);

        // Cancel button
        addRenderableWidget(Button.builder(Component.literal("Cancel"), btn -> minecraft.setScreen(parent))
            .bounds(px + W - 54, py + H - 16, 52, 14).build());

        // Grid geometry — reserve SCROLLBAR_W on the right for the scrollbar
        gridX = px + PAD;
        // The grid starts below the title (drawn at `py+PAD`) and the 12-pixel-high search box (at
        // `py+PAD+12`).
        gridY = py + PAD + 28;
        gridW = W - PAD * 2;
        // Subtracting 44 leaves room above the bottom edge for the Cancel button.
        gridH = H - PAD * 2 - 44;
        // With `W=400`: `gridW=392`, so `cols=(392-6)/20=19`. With `H=300`: `gridH=248`, so
        // `rows=12`. The `max(1, ...)` keeps `cols` non-zero, since the scroll math divides by it.
        cols  = Math.max(1, (gridW - SCROLLBAR_W) / CELL);
        rows  = Math.max(1, gridH / CELL);

        // Starts with every cached sprite listed.
        rebuildFiltered("");
    }

    private void rebuildFiltered(String query) {
        filtered.clear();
        // `ResourceLocation` strings are lowercase, so lowercasing the query makes the match
        // case-insensitive. Because `toString` includes the namespace, a query such as `gtceu:`
        // also matches.
        String q = query.toLowerCase().trim();
        for (ResourceLocation rl : cachedSprites) {
            if (q.isEmpty() || rl.toString().contains(q)) {
                filtered.add(rl);
            }
        }
    }

    /** Escape, like Cancel, goes back to the screen that opened the picker. */
    @Override
    public void onClose() { minecraft.setScreen(parent); }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        // Repeats the panel geometry from `init`; both places must change together or the frame
        // and the widgets will drift apart.
        int W  = Math.min(width - 20, 400);
        int H  = Math.min(height - 20, 300);
        int px = (width  - W) / 2;
        int py = (height - H) / 2;
        g.fill(px, py, px + W, py + H, 0xEC050518);
        g.renderOutline(px, py, W, H, 0xFF4040A0);
        g.drawString(font, "Choose Texture", px + PAD, py + PAD, 0xFFAABBFF, false);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // `super.render` draws `renderBackground` and then the widgets, so the grid, tooltip and
        // scrollbar drawn below end up on top of them.
        super.render(g, mx, my, pt); // renders bg + widgets (search box)

        // Cleared every frame so that moving the cursor off the grid also disables clicking.
        hovered = null;

        Minecraft mc = Minecraft.getInstance();
        TextureAtlas atlas =
            mc.getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS);
        final ResourceLocation missingno = ResourceLocation.withDefaultNamespace("missingno");

        int startIdx = scrollTop * cols;
        // For example, `scrollTop=2`, `cols=19` and `rows=12` draw indices 38 to 265, capped at
        // the list size.
        int endIdx   = Math.min(filtered.size(), startIdx + cols * rows);

        for (int i = startIdx; i < endIdx; i++) {
            int slot = i - startIdx;
            int col  = slot % cols;
            int row  = slot / cols;
            int cx   = gridX + col * CELL;
            int cy   = gridY + row * CELL;

            ResourceLocation rl = filtered.get(i);
            TextureAtlasSprite sprite = atlas.getSprite(rl);

            boolean over = mx >= cx && mx < cx + CELL && my >= cy && my < cy + CELL;
            if (over) {
                hovered = rl;
                hoveredCellY = cy;
                g.fill(cx, cy, cx + CELL, cy + CELL, 0x80FFFFFF);
            }

            // Render sprite at 16×16 (centred)
            // Reset shader colour before every blit.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

            // The atlas returns its missing sprite for IDs it does not hold, so comparing the name
            // with `missingno` decides between the atlas draw and drawing the standalone file.
            if (!sprite.contents().name().equals(missingno)) {
                // Block-atlas sprite
                g.pose().pushPose();
                // Translating by 2 and blitting at 0,0 centres the 16x16 sprite in the 20-pixel
                // cell.
                g.pose().translate(cx + 2, cy + 2, 0);
                g.blit(0, 0, 0, 16, 16, sprite);
                g.pose().popPose();
            } else {
                // Non-atlas texture: blit the standalone file with full-texture UV (0,0,16,16,16,16).
                ResourceLocation fullPath =
                    ResourceLocation.fromNamespaceAndPath(
                        rl.getNamespace(), "textures/" + rl.getPath() + ".png");
                try {
                    g.blit(fullPath, cx + 2, cy + 2, 0, 0, 16, 16, 16, 16);
                } catch (Exception ignored) {
                    // If the texture can't be drawn, draw a placeholder square
                    g.fill(cx + 3, cy + 3, cx + CELL - 3, cy + CELL - 3, 0x60AA66FF);
                }
            }
        }

        // ── Scrollbar ──────────────────────────────────────────────────────────
        int totalRows    = (int) Math.ceil((double) filtered.size() / cols);
        // For example, 500 sprites in 19 columns make 27 rows; with 12 rows visible,
        // `maxScrollTop` is 15.
        int maxScrollTop = Math.max(0, totalRows - rows);
        // The 4-pixel track sits inside the `SCROLLBAR_W` strip that `init` kept free of cells.
        int sbX = gridX + gridW - 4;
        // Track
        g.fill(sbX, gridY, sbX + 4, gridY + gridH, 0x30FFFFFF);
        if (maxScrollTop > 0) {
            // The thumb is sized to the visible share of all rows, with a minimum of 8 pixels. For
            // example, 248*12/27 gives 110.
            int thumbH = Math.max(8, gridH * rows / Math.max(1, totalRows));
            // The multiply is done in `long` before dividing. The thumb top runs from `gridY` at
            // scroll 0 to `gridY+gridH-thumbH` at `maxScrollTop`.
            int thumbY = gridY + (int)((long)(gridH - thumbH) * scrollTop / maxScrollTop);
            g.fill(sbX, thumbY, sbX + 4, thumbY + thumbH, 0xCC7777BB);
        }

        // Tooltip
        if (hovered != null) {
            String tip = hovered.toString();
            int tw = font.width(tip);
            int tooltipH = 12;
            // Shifts the tooltip left when it would run past the right screen edge.
            int tx = Math.min(mx + 8, width - tw - 4);
            int ty = hoveredCellY - tooltipH - 2;
            if (ty < 2) ty = hoveredCellY + CELL + 2; // flip below if too high
            g.fill(tx - 2, ty - 2, tx + tw + 2, ty + tooltipH - 2, 0xEE050518);
            g.renderOutline(tx - 2, ty - 2, tw + 4, tooltipH, 0xFF6060CC);
            g.drawString(font, tip, tx, ty, 0xFFDDDDFF, false);
        }
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            int totalRows    = (int) Math.ceil((double) filtered.size() / cols);
            int maxScrollTop = Math.max(0, totalRows - rows);
            int sbX = gridX + gridW - 4;

            // Scrollbar click
            if (mx >= sbX && mx < sbX + 4 && my >= gridY && my < gridY + gridH) {
                if (maxScrollTop > 0) {
                    int thumbH = Math.max(8, gridH * rows / Math.max(1, totalRows));
                    int thumbY = gridY + (int)((long)(gridH - thumbH) * scrollTop / maxScrollTop);
                    if (my >= thumbY && my < thumbY + thumbH) {
                        sbDragging    = true;
                        sbDragOffsetY = (int) my - thumbY;
                    } else {
                        // Click above/below thumb: jump to that position
                        int clickPos = (int) my - gridY;
                        // Maps the click linearly onto the scroll range. For example, with
                        // `gridH-thumbH=138` and a click 69 pixels down the track, `15*69/138`
                        // gives 7; the next line clamps the result.
                        scrollTop = (int)((long) clickPos * maxScrollTop / Math.max(1, gridH - thumbH));
                        scrollTop = Math.max(0, Math.min(maxScrollTop, scrollTop));
                    }
                }
                return true;
            }

            // Sprite cell click
            if (hovered != null) {
                // The callback runs before the screen switches back to `parent`.
                onSelected.accept(hovered.toString());
                minecraft.setScreen(parent);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (button == 0 && sbDragging) {
            int totalRows    = (int) Math.ceil((double) filtered.size() / cols);
            int maxScrollTop = Math.max(0, totalRows - rows);
            if (maxScrollTop > 0) {
                int thumbH     = Math.max(8, gridH * rows / Math.max(1, totalRows));
                // Thumb top relative to the track, found by removing the stored grab offset from
                // the cursor position.
                int thumbTopY  = (int) my - sbDragOffsetY - gridY;
                scrollTop = (int)((long) thumbTopY * maxScrollTop / Math.max(1, gridH - thumbH));
                scrollTop = Math.max(0, Math.min(maxScrollTop, scrollTop));
            }
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0 && sbDragging) { sbDragging = false; return true; }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        int maxScrollTop = Math.max(0, (int) Math.ceil((double) filtered.size() / cols) - rows);
        // Moves one row per wheel event whatever its size. A positive `sy` lowers `scrollTop`,
        // scrolling toward the top.
        scrollTop = Math.max(0, Math.min(maxScrollTop, scrollTop - (int) Math.signum(sy)));
        return true;
    }

    /**
     * Keeps the game running while the picker is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
