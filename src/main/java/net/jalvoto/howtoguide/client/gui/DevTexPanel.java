/*
 * Builds the quick-edit form for one TextureDef, where each field's responder writes straight into
 * the held definition. Rows are stacked ROW apart, with each label at the same offset as its
 * widgets.
 */
package net.jalvoto.howtoguide.client.gui;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.config.TextureDef;

/** Quick-edit panel for a single {@link TextureDef}. */
@OnlyIn(Dist.CLIENT)
final class DevTexPanel extends DevQuickPanel {

    private final TextureDef def;

    DevTexPanel(TextureDef def) { this.def = def; }

    @Override
    String panelTitle() {
        // Shows "?" when the id is null or blank.
        String id = (def.textureId != null && !def.textureId.isBlank()) ? def.textureId : "?";
        return "§b▩ Texture: §f" + id;
    }

    @Override
    int buildContent(DevModeScreen o, int fx, int fw, int hfw) {
        int vy = 0;

        mkStr(o, fx, vy, fw, def.textureId, 256, "namespace:path/file",
              v -> def.textureId = v);
        lbl("Texture ID", vy); vy += ROW;

        // The anchor is upper-cased before lookup and defaults to "CC" when null; an unknown
        // anchor falls back to the first option.
        mkDropdown(o, fx, vy, fw, TextureDef.ANCHORS,
              idxStr(TextureDef.ANCHORS, def.anchor != null ? def.anchor.toUpperCase() : "CC"),
              (i, n) -> def.anchor = n);
        lbl("Anchor", vy); vy += ROW;

        mkFloat(o, fx, vy, hfw, def.x, true, v -> def.x = v);
        mkFloat(o, fx + hfw + 2, vy, hfw, def.y, true, v -> def.y = v);
        lbl("x / y", vy); vy += ROW;

        mkFloat(o, fx, vy, hfw, def.width, false, v -> def.width = v);
        mkFloat(o, fx + hfw + 2, vy, hfw, def.height, false, v -> def.height = v);
        lbl("W / H", vy); vy += ROW;

        // Alpha is clamped to 0..1 when stored, although the box still shows the typed value.
        mkFloat(o, fx, vy, hfw, def.alpha, false,
              v -> def.alpha = Math.max(0f, Math.min(1f, v)));
        mkInt(o, fx + hfw + 2, vy, hfw, def.z, v -> def.z = v);
        lbl("Alpha / Z", vy); vy += ROW;

        mkFloat(o, fx, vy, hfw, def.rotation, true, v -> def.rotation = v);
        lbl("Rotation", vy); vy += ROW;

        mkStr(o, fx, vy, fw, def.colorHex, 16, "#AARRGGBB",
              v -> def.colorHex = v.isBlank() ? null : v);
        lbl("Color Hex", vy); vy += ROW;

        // Seven rows give 7 × 14 = 98 px of content height.
        return vy;
    }
}
