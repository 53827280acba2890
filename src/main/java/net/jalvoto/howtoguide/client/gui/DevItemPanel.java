/*
 * Builds the developer panel for a single CompanionItemDef: rows for the item ID with a picker,
 * anchor, X/Y offset, scale and z, rotation and a tooltip toggle, each callback writing straight
 * into def. buildContent returns the accumulated row height.
 */
package net.jalvoto.howtoguide.client.gui;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.config.CompanionItemDef;

// ── DevItemPanel ──────────────────────────────────────────────────────────
@OnlyIn(Dist.CLIENT)
final class DevItemPanel extends DevQuickPanel {

    /**
     * The definition under edit, changed in place by every callback.
     */
    private final CompanionItemDef def;

    DevItemPanel(CompanionItemDef def) { this.def = def; }

    @Override String panelTitle() {
        return "§e▦ Item: §f" + (def.itemId != null ? def.itemId : "?");
    }

    /**
     * The stored anchor is upper-cased before lookup, and a null anchor shows as "CC".
     */
    private static final String[] ANCHORS =
        { "CC", "TL", "TC", "TR", "CL", "CR", "BL", "BC", "BR" };

    @Override
    int buildContent(DevModeScreen owner, int fx, int fw, int hfw) {
        int vy = 0;

        // Item ID + picker
        int pickW = 14;
        // The field leaves room for the picker at the right edge. A blank entry resets the ID to
        // minecraft:stone instead of null, so itemId stays non-null after any edit.
        mkStr(owner, fx, vy, fw - pickW - 2, def.itemId, 256, "minecraft:stone",
            v -> def.itemId = v.isBlank() ? "minecraft:stone" : v);
        // The picker stores only the item's registry key; it keeps no stack data.
        mkPickBtn(owner, fx + fw - pickW, vy, pickW, stack -> {
            net.minecraft.resources.ResourceLocation key =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (key != null) def.itemId = key.toString();
            net.minecraft.client.Minecraft.getInstance().execute(owner::refreshPanel);
        });
        lbl("Item ID", vy); vy += ROW;

        // Anchor
        mkDropdown(owner, fx, vy, fw, ANCHORS,
            idxStr(ANCHORS, def.anchor != null ? def.anchor.toUpperCase() : "CC"),
            (i, n) -> def.anchor = n);
        lbl("Anchor", vy); vy += ROW;

        // offsetX / offsetY
        mkFloat(owner, fx,            vy, hfw, def.offsetX, true,  v -> def.offsetX = v);
        mkFloat(owner, fx + hfw + 2,  vy, hfw, def.offsetY, true,  v -> def.offsetY = v);
        lbl("Offset X / Y", vy); vy += ROW;

        // scale / z
        mkFloat(owner, fx,            vy, hfw, def.scale, false, v -> def.scale = v);
        mkInt(owner,   fx + hfw + 2,  vy, hfw, def.z,     v -> def.z = v);
        lbl("Scale / Z", vy); vy += ROW;

        // rotation
        mkFloat(owner, fx, vy, hfw, def.rotation, true, v -> def.rotation = v);
        lbl("Rotation", vy); vy += ROW;

        // showTooltip
        mkToggle(owner, fx, vy, fw, "Show Tooltip", def.showTooltip, v -> def.showTooltip = v);
        lbl("Show Tooltip", vy); vy += ROW;

        // Returns the total height of the rows laid out above.
        return vy;
    }

}
