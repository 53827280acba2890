/*
 * Lists the popup styles, each with a lowercase string id, a default anchor name and default title
 * and subtitle offsets; fromId turns a stored id back into a constant.
 */
package net.jalvoto.howtoguide.popup;

/**
 * Every available popup style. Add new ones here as you add new presets.
 */
public enum GuidePopupType {

    // ── Built-in presets ─────────────────────────────────────────────────
    QUEST_START("quest_start", "CENTER_CENTER", 0f, -22f, 0f, 14f),
    QUEST_COMPLETE("quest_complete", "CENTER_CENTER", 0f, -20f, 0f, 14f),
    LORE_DISCOVERY("lore_discovery", "CENTER_CENTER", 0f, -18f, 0f, 14f),
    WARNING("warning", "TOP_CENTER", 0f, 10f, 0f, 11f),
    HINT("hint", "TOP_LEFT", 10f, 12f, 10f, 11f),
    LOCATION_ARRIVAL("location_arrival", "CENTER_CENTER", 0f, -22f, 0f, 13f),
    ITEM_DISCOVERED("item_discovered", "TOP_RIGHT", -12f, 12f, -12f, 11f),
    NPC_DIALOGUE("npc_dialogue", "BOTTOM_CENTER", 0f, -30f, 0f, 12f),
    OBJECTIVE_UPDATE("objective_update", "TOP_RIGHT", -10f, 34f, -10f, 10f),
    ANCIENT_SCROLL("ancient_scroll", "CENTER_CENTER", 0f, -18f, 0f, 14f),
    GUIDE("guide", "CENTER_CENTER", 0f, -18f, 0f, 13f);

    /**
     * Matched by fromId without regard to case.
     */
    private final String id;
    /**
     * Stored as a string that names the TextAnchor the matching preset uses for its title.
     */
    public final String defaultAnchor;
    /**
     * Default placement values for this style.
     */
    public final float defaultX, defaultY, defaultSubX, defaultSubY;

    /**
     * Each style's x, y and subtitle x repeat the values BuiltInPresets passes to getX, getY and
     * getBakedSubX for that style, so edit both places together.
     */
    GuidePopupType(String id, String defaultAnchor,
                   float defaultX, float defaultY,
                   float defaultSubX, float defaultSubY) {
        this.id = id;
        this.defaultAnchor = defaultAnchor;
        this.defaultX = defaultX;
        this.defaultY = defaultY;
        this.defaultSubX = defaultSubX;
        this.defaultSubY = defaultSubY;
    }

    public String getId() {
        return id;
    }

    /**
     * An input of "Warning" resolves to WARNING; an unknown or null id falls back to HINT instead
     * of failing, because equalsIgnoreCase(null) returns false.
     */
    public static GuidePopupType fromId(String id) {
        for (GuidePopupType t : values())
            if (t.id.equalsIgnoreCase(id)) return t;
        return HINT;
    }
}
