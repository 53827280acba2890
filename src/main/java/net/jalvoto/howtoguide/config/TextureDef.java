/*
 * Holds one texture element's id, anchor code, position, z order, size, opacity, rotation,
 * optional colour string and click actions, exposing anchor, z, rotation and actions through
 * ICompanionDef.
 */
package net.jalvoto.howtoguide.config;

import java.util.ArrayList;
import java.util.List;

import net.jalvoto.howtoguide.api.ICompanionDef;

public class TextureDef implements ICompanionDef {
    /**
     * Allowed anchor codes; anchor defaults to the first, CC.
     */
    public static final String[] ANCHORS = {"CC","TL","TC","TR","CL","CR","BL","BC","BR"};

    public String       textureId  = "";          // e.g. "minecraft:textures/item/diamond.png"
    public String       anchor     = "CC";
    public float        x          = 0f, y = 0f;
    public int          z          = 0;
    public float        width      = 16f, height = 16f,
                        alpha      = 1f, rotation = 0f;
    public String       colorHex   = null;

    public List<ClickAction> clickActions = new ArrayList<>();

    /**
     * Copies every field; the click-action list is a new list, but its ClickAction elements are
     * shared with the original.
     */
    public TextureDef copy() {
        TextureDef c = new TextureDef();
        c.textureId = textureId; c.anchor = anchor; c.x = x; c.y = y; c.z = z;
        c.width = width; c.height = height; c.alpha = alpha; c.rotation = rotation;
        c.colorHex = colorHex; c.clickActions = new ArrayList<>(clickActions);
        return c;
    }

    @Override public String       getAnchor()       { return anchor; }
    @Override public int          getZ()             { return z; }
    @Override public float        getRotation()      { return rotation; }
    @Override public List<ClickAction> getClickActions() { return clickActions; }
}
