/*
 * Edits the placement settings of one companion item definition or, when no item is given, one
 * texture definition, writing each change into that object as soon as a field's text parses. init
 * lays out a label column and a widget column, and the row counts it uses must match the labels
 * that render draws. render first draws the parent screen, then a raised panel, the labels, the
 * widgets and, last, the anchor list if it is open. Done and Escape both run the optional callback
 * and then return to the parent, so there is no step that discards edits.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.config.CompanionItemDef;
import net.jalvoto.howtoguide.config.TextureDef;
import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
public final class CompanionPropertiesScreen extends Screen {

    // ── Constants ─────────────────────────────────────────────────────────────

    private static final int W      = 216;
    private static final int PAD    = 6;
    private static final int ROW_H  = 16;
    /**
     * Width of the label column; widgets start this far in from the panel's left edge.
     */
    private static final int LAB_W  = 70;
    private static final int FIELD_H = 12;

    /**
     * Index 0 ("CC") is also the fallback selection when the stored anchor matches no entry.
     */
    private static final String[] ANCHORS = {
            "CC", "TL", "TC", "TR", "CL", "CR", "BL", "BC", "BR"
    };

    // ── State ─────────────────────────────────────────────────────────────────

    private final Screen          parent;
    /**
     * Mode switch: init and render dereference texDef whenever this is null, so one of the two
     * must be non-null.
     */
    private final CompanionItemDef itemDef;   // non-null → item editor
    private final TextureDef       texDef;    // used when itemDef is null → texture editor
    private final Runnable         onDone;

    private DropdownWidget anchorDrop;

    /**
     * Panel origin and height, computed in init and reused by render so labels line up with
     * widgets.
     */
    private int px, py, contentH;

    // ── Construction ──────────────────────────────────────────────────────────

    public CompanionPropertiesScreen(Screen parent, CompanionItemDef item,
                                      TextureDef tex, Runnable onDone) {
        super(Component.literal(item != null ? "Item Properties" : "Texture Properties"));
        this.parent  = parent;
        this.itemDef = item;
        this.texDef  = tex;
        this.onDone  = onDone;
    }

    // ── Screen lifecycle ─────────────────────────────────────────────────────

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Left empty so the parent screen, which render draws itself, stays visible behind the panel.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    @Override
    protected void init() {
        boolean isItem = itemDef != null;

        // Count rows: Anchor + OffX + OffY + Scale + ShowTip + ZRot for items (6),
        // Anchor + OffX + OffY + W/H + Alpha + Color + ZRot for textures (7)
        int rows = isItem ? 6 : 7;
        // Items give 14 + 6*16 + 22 = 132 pixels; textures give 14 + 7*16 + 22 = 148.
        contentH = 14 + rows * ROW_H + 22; // 14 = title bar, 22 = Done button area

        // Centres the panel; on a screen narrower or shorter than the panel these go negative.
        px = (width  - W)        / 2;
        py = (height - contentH) / 2;

        // Upper-casing lets a stored "tl" select "TL"; a null anchor shows as "CC".
        String anchor = isItem ? (itemDef.anchor != null ? itemDef.anchor.toUpperCase() : "CC")
                : (texDef.anchor  != null ? texDef.anchor.toUpperCase()  : "CC");
        int ancIdx = indexOf(ANCHORS, anchor);

        int fx = px + LAB_W;
        // With the constants shown, 216 - 70 - 8 = 138 pixels for each field.
        int fw = W - LAB_W - 8;
        // Widgets start at py + 18 while render's labels start at py + 20; both then step by
        // ROW_H, so the two loops must add rows in the same order.
        int vy = py + 18; // Anchor is row 0

        // Row 0: Anchor dropdown
        anchorDrop = new DropdownWidget(fx, vy, fw, FIELD_H, ANCHORS, ancIdx,
                (i, n) -> { if (isItem) itemDef.anchor = n; else texDef.anchor = n; });
        // Kept in a field because render draws its open list separately and mouseClicked routes
        // clicks to it first; the callback stores the chosen name in whichever definition is being
        // edited.
        addRenderableWidget(anchorDrop);
        vy += ROW_H;

        if (isItem) {
            // Row 1: Offset X
            addFloatBox(fx, vy, fw, String.valueOf(itemDef.offsetX), true, v -> itemDef.offsetX = v); vy += ROW_H;
            // Row 2: Offset Y
            addFloatBox(fx, vy, fw, String.valueOf(itemDef.offsetY), true, v -> itemDef.offsetY = v); vy += ROW_H;
            // Row 3: Scale
            addFloatBox(fx, vy, fw, String.valueOf(itemDef.scale),   false,v -> itemDef.scale   = v); vy += ROW_H;
            // Row 4: Show Tooltip toggle
            Button tooltipToggle = Button.builder(
                    Component.literal(itemDef.showTooltip ? "§aOn" : "§7Off"),
                    b -> {
                        // Flips the flag and relabels this same button, so the text always shows
                        // the current state.
                        itemDef.showTooltip = !itemDef.showTooltip;
                        b.setMessage(Component.literal(itemDef.showTooltip ? "§aOn" : "§7Off"));
                    }).bounds(fx, vy, fw, FIELD_H).build();
            addRenderableWidget(tooltipToggle);
            vy += ROW_H;
        } else {
            // Row 1: Offset X
            addFloatBox(fx, vy, fw, String.valueOf(texDef.x), true, v -> texDef.x = v); vy += ROW_H;
            // Row 2: Offset Y
            addFloatBox(fx, vy, fw, String.valueOf(texDef.y), true, v -> texDef.y = v); vy += ROW_H;
            // Row 3: W + H (split)
            int fw2 = fw / 2 - 1;
            // Two boxes share the row: fw2 = 138 / 2 - 1 = 68, the second starts at fx + 70 and
            // ends at fx + 138.
            addFloatBox(fx,          vy, fw2, String.valueOf(texDef.width),  false, v -> texDef.width  = v);
            addFloatBox(fx + fw2 + 2, vy, fw2, String.valueOf(texDef.height), false, v -> texDef.height = v);
            vy += ROW_H;
            // Row 4: Alpha
            addFloatBox(fx, vy, fw, String.valueOf(texDef.alpha), false, v -> texDef.alpha = v); vy += ROW_H;
            // Row 5: Color hex
            EditBox colorBox = new EditBox(font, fx, vy, fw, FIELD_H, Component.empty());
            // A null color appears as an empty box, and clearing the box stores null again.
            colorBox.setValue(texDef.colorHex != null ? texDef.colorHex : "");
            colorBox.setMaxLength(10);
            colorBox.setHint(Component.literal("#rrggbb").withStyle(s -> s.withColor(0x446688)));
            colorBox.setResponder(v -> texDef.colorHex = v.isBlank() ? null : v);
            addRenderableWidget(colorBox);
            vy += ROW_H;
        }

        // Last row: Z + Rotation (shared) — one row
        int z    = isItem ? itemDef.z   : texDef.z;
        float rot = isItem ? itemDef.rotation : texDef.rotation;
        int fw2 = fw / 2 - 1;
        EditBox zBox = new EditBox(font, fx, vy, fw2, FIELD_H, Component.empty());
        zBox.setValue(String.valueOf(z));
        zBox.setMaxLength(8);
        // Allows partial input such as "" or "-"; those fail to parse in the responder, so z keeps
        // its last valid value.
        zBox.setFilter(s -> s.matches("-?\\d*"));
        zBox.setResponder(v -> { try { int iv = Integer.parseInt(v); if (isItem) itemDef.z = iv; else texDef.z = iv; } catch (NumberFormatException ignored) {} });
        addRenderableWidget(zBox);

        EditBox rotBox = new EditBox(font, fx + fw2 + 2, vy, fw2, FIELD_H, Component.empty());
        rotBox.setValue(String.valueOf(rot));
        rotBox.setMaxLength(10);
        rotBox.setFilter(s -> s.matches("-?\\d*\\.?\\d*"));
        rotBox.setResponder(v -> { try { float fv = Float.parseFloat(v); if (isItem) itemDef.rotation = fv; else texDef.rotation = fv; } catch (NumberFormatException ignored) {} });
        addRenderableWidget(rotBox);

        // Done button
        int btnY = py + contentH - 18;
        // Runs the callback before switching screens, then returns to the parent rather than
        // closing all screens.
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> { if (onDone != null) onDone.run(); minecraft.setScreen(parent); })
                .bounds(px + W / 2 - 30, btnY, 60, 14).build());
    }

    /**
     * The filter allows a minus sign only when allowNeg is set, so scale, width, height and alpha
     * stay non-negative. Partial text like "", "." or "-" fails Float.parseFloat and is ignored,
     * leaving the previous value in the definition.
     */
    private void addFloatBox(int x, int y, int w, String val, boolean allowNeg, Consumer<Float> setter) {
        EditBox b = new EditBox(font, x, y, w, FIELD_H, Component.empty());
        b.setValue(val);
        b.setMaxLength(16);
        b.setFilter(s -> s.matches(allowNeg ? "-?\\d*\\.?\\d*" : "\\d*\\.?\\d*"));
        b.setResponder(v -> { try { setter.accept(Float.parseFloat(v)); } catch (NumberFormatException ignored) {} });
        addRenderableWidget(b);
    }

    /**
     * Linear search; a null or unknown value returns 0, which selects "CC".
     */
    private static int indexOf(String[] arr, String val) {
        for (int i = 0; i < arr.length; i++) if (arr[i].equals(val)) return i;
        return 0;
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        if (parent != null) {
            // Mouse coordinates of -1 keep the parent from treating any of its widgets as hovered,
            // and any exception it throws is dropped so this panel still draws.
            try { parent.render(g, -1, -1, pt); } catch (Exception ignored) {}
        }

        g.pose().pushPose();
        // Lifts everything that follows above the parent's drawing; the matching pop is at the end
        // of render.
        g.pose().translate(0, 0, 800);

        g.fill(px, py, px + W, py + contentH, 0xEE050510);
        g.renderOutline(px, py, W, contentH, 0xFF4040A0);
        g.fill(px, py, px + W, py + 14, 0xFF0A0A22);
        g.drawString(font, title, px + PAD, py + 3, 0xFFAABBFF, false);

        boolean isItem = itemDef != null;
        int lx = px + PAD, vy = py + 20;

        row(g, "Anchor",   lx, vy); vy += ROW_H;
        if (isItem) {
            row(g, "Offset X", lx, vy); vy += ROW_H;
            row(g, "Offset Y", lx, vy); vy += ROW_H;
            row(g, "Scale",    lx, vy); vy += ROW_H;
            row(g, "Show Tip", lx, vy); vy += ROW_H;
        } else {
            row(g, "Offset X", lx, vy); vy += ROW_H;
            row(g, "Offset Y", lx, vy); vy += ROW_H;
            row(g, "W / H",    lx, vy); vy += ROW_H;
            row(g, "Alpha",    lx, vy); vy += ROW_H;
            row(g, "Color #",  lx, vy); vy += ROW_H;
        }
        // No step after the last label because nothing is drawn below it.
        row(g, "Z / Rot",  lx, vy);

        // Drawn after the panel fill so the widgets appear on top of the background.
        super.render(g, mx, my, pt);

        // Dropdown overlay
        if (anchorDrop != null && anchorDrop.isExpanded()) {
            // Drawn after every widget and raised further so the open list covers the fields
            // beneath the anchor row.
            g.pose().pushPose();
            g.pose().translate(0, 0, 200);
            anchorDrop.renderDropdown(g, font, mx, my, this.height);
            g.pose().popPose();
        }

        g.pose().popPose();
    }

    private void row(GuiGraphics g, String text, int x, int y) {
        // With FIELD_H = 12 this places text at y + 2, vertically centred against the 12-pixel
        // fields.
        g.drawString(font, text, x, y + (FIELD_H / 2) - 4, 0xFF9999BB, false);
    }

    // ── Input ────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // The open list gets the click first so a click on a list entry is not also taken by the
        // field underneath it.
        if (anchorDrop != null && anchorDrop.isExpanded()) {
            if (anchorDrop.handleDropdownClick(mx, my, btn, this.height)) return true;
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean keyPressed(int k, int sc, int m) {
        // Escape behaves like Done: the callback runs and the parent is restored instead of the
        // default close.
        if (k == GLFW.GLFW_KEY_ESCAPE) { if (onDone != null) onDone.run(); minecraft.setScreen(parent); return true; }
        return super.keyPressed(k, sc, m);
    }
}
