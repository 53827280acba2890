package net.jalvoto.howtoguide.config;

import java.util.ArrayList;
import java.util.List;

import net.jalvoto.howtoguide.api.ICompanionDef;

/**
 * A vanilla item rendered as a companion decoration alongside a popup preset.
 * <pre>{@code
 * new CompanionItemDef("minecraft:diamond_sword", "LC", 1, 0, 3f)
 * new CompanionItemDef("minecraft:crafting_table", "CC", 0, -10, 2f)
 * }</pre>
 */
public class CompanionItemDef implements ICompanionDef {

    /** Vanilla item ID, e.g. "minecraft:diamond_sword". */
    public String itemId = "minecraft:stone";

    /**
     * Anchor point relative to the popup, e.g. "TL", "CC", "BR".
     * Default: "CC" (centered over the popup).
     */
    public String anchor = "CC";

    /** Extra offset from the anchor point. */
    public float offsetX = 0;
    public float offsetY = 0;

    /** Size of the rendered item. */
    public float scale = 2.0f;

    /** Draw-order layer, defaults to 0. */
    public int z = 0;

    /** Spin angle in degrees, 0 = upright. */
    public float rotation = 0;

    /** When true, the vanilla item tooltip is shown when hovering over this item. */
    public boolean showTooltip = false;

    public List<ClickAction> clickActions = new ArrayList<>();

    public CompanionItemDef() {}

    /**
     * Only this constructor normalises the anchor, upper-casing it and turning null into "CC".
     * Values assigned straight to the field are not normalised.
     */
    public CompanionItemDef(String itemId, String anchor, float ox, float oy, float scale) {
        this.itemId  = itemId;
        this.anchor  = anchor != null ? anchor.toUpperCase() : "CC";
        this.offsetX = ox;
        this.offsetY = oy;
        this.scale   = scale;
    }

    public CompanionItemDef copy() {
        // Going through the constructor re-applies the anchor normalisation to the copy.
        CompanionItemDef c = new CompanionItemDef(itemId, anchor, offsetX, offsetY, scale);
        c.z         = z;
        c.rotation  = rotation;
        c.showTooltip  = showTooltip;
        // The list is new, but its ClickAction elements are shared with the original, so editing
        // one action changes both.
        c.clickActions = new ArrayList<>(clickActions);
        return c;
    }

    // -------------------------------------------------------------------------
    // ICompanionDef implementation
    // -------------------------------------------------------------------------

    @Override public String getAnchor()   { return anchor; }
    @Override public int    getZ()        { return z; }
    @Override public float  getRotation() { return rotation; }
    /**
     * This returns the live list, not a copy; callers that modify it change this definition.
     */
    @Override public List<ClickAction> getClickActions() { return clickActions; }
}
