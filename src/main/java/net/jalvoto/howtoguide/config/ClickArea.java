package net.jalvoto.howtoguide.config;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * An invisible (or toggle-visible) clickable region on a preset's overlay.
 * Unlike {@link CompanionItemDef}, ClickAreas are not item/texture renderers —
 * they are pure interaction zones with configurable size, position, and behaviour.
 */
public class ClickArea {

    // ── Position & size ─────────────────────────────────────────────────────

    /** X offset of the area. */
    public float x = 0;
    /** Y offset of the area. */
    public float y = 0;
    /** Width of the area. */
    public float width = 60;
    /** Height of the area. */
    public float height = 16;

    // ── Visibility & appearance ──────────────────────────────────────────────

    /** When true, a box is drawn at this area's rect. Included in the config file. */
    public boolean visible = false;
    /** ARGB box fill color, or null for the default. */
    @Nullable public Integer backgroundColor;
    /** ARGB box border color, or null for the default. */
    @Nullable public Integer borderColor;
    /** ARGB fill color shown while the mouse hovers, or null for the default. */
    @Nullable public Integer hoverColor;
    /** Optional text drawn in the box. */
    @Nullable public String label;
    /** ARGB label colour, or null for the default. */
    @Nullable public Integer labelColor;
    /** Optional tooltip text. Null → no tooltip. */
    @Nullable public String tooltip;

    // ── Click behaviour ──────────────────────────────────────────────────────

    /**
     * When true, clicking this area does not consume the event, so the underlying screen
     * still receives the click. Default: false.
     */
    public boolean passthrough = false;

    // ── Registry & lifecycle ─────────────────────────────────────────────────

    /** Optional name of this area. Null = anonymous. */
    @Nullable public String name;

    /** Actions to run when this area is clicked. Same {@link ClickAction} system as {@link CompanionItemDef}. */
    public List<ClickAction> actions = new ArrayList<>();

    // ── Dynamic enable / disable ─────────────────────────────────────────────

    /**
     * Anchor name for an absolute position — same names as {@link CompanionItemDef#anchor}
     * (e.g. "LC", "TL", "CC"). Null = use raw x/y offsets directly.
     */
    @Nullable public String absoluteAnchor;

    /**
     * Condition determining whether this area is live.
     * Null = always active (default).
     */
    @Nullable public ClickCondition activeCondition;

    // ── Trigger limit ────────────────────────────────────────────────────────

    /** Maximum number of times this area can be triggered. 0 = unlimited. */
    public int maxTriggers = 0;

    // ── Runtime state (NOT persisted to config) ──────────────────────────────

    /**
     * Running count of how many times this area has been triggered.
     * Declared {@code transient} so it is skipped during serialisation.
     */
    public transient int triggerCount = 0;
}
