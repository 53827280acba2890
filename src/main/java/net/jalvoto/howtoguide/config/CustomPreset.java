package net.jalvoto.howtoguide.config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.jalvoto.howtoguide.popup.GuidePopupType;
import net.jalvoto.howtoguide.popup.PopupOptions;

import org.jetbrains.annotations.Nullable;

/**
 * A user-defined, reusable popup preset.
 */
public class CustomPreset {

    /** Random UUID assigned when the preset is created. */
    public String id;

    /** Human-readable name. */
    public String displayName;

    /** Base popup type id. */
    public String baseType;

    /**
     * Where the preset is rendered.
     * <ul>
     *   <li>"hud"  — HUD overlay (default)</li>
     *   <li>"screen" — screen mode</li>
     *   <li>"all"  — all modes</li>
     * </ul>
     */
    public String mode;

    public String title;
    public String subtitle;

    /** Duration in seconds. */
    public float duration;

    /** Hex color override ("#" and "0x" prefixes are accepted), or null to use type default. */
    @Nullable public String colorHex;

    /** Scale override, or null to use type default. */
    @Nullable public Float size;

    /** Separate hex color for the subtitle text, or null. */
    @Nullable public String subtitleColorHex;

    /** Separate size for the subtitle text, or null. */
    @Nullable public Float subtitleSize;

    /** Render the subtitle in bold. */
    public boolean subtitleBold;

    /** Render the subtitle in italic. */
    public boolean subtitleItalic;

    /** X position override, or null. */
    @Nullable public Float x;
    /** Y position override, or null. */
    @Nullable public Float y;

    // ── Per-section position overrides ──────────────

    /** Independent X for the subtitle text. */
    @Nullable public Float subtitleX;
    /** Independent Y for the subtitle text. */
    @Nullable public Float subtitleY;

    // ── Anchor point ────────────────────────────────────────────────────────────────────────

    /** Anchor override, or null for the default. */
    @Nullable public String anchor;

    /** Wrap override, or null for the default. */
    @Nullable public Integer wrap;

    // ── Per-section font overrides ─────────────────────────────────────────────────────────────────────

    /** Font ResourceLocation for the title, or null = default. */
    @Nullable public String font;

    /** Font ResourceLocation for the subtitle, or null = default. */
    @Nullable public String subtitleFont;

    // ── Universal position delta ────────────────────────────────────────────────────────────────────

    /** Universal X position delta. Null or zero = no universal delta applied. */
    @Nullable public Float universalX;
    /** See {@link #universalX}. */
    @Nullable public Float universalY;

    // ── Companion items ───────────────────────────────────────────────────────────────────────────────

    /** Additional items rendered alongside this preset. */
    public List<CompanionItemDef> companionItems = new ArrayList<>();

    /** Additional textures/sprites rendered alongside this preset. */
    public List<TextureDef> companionTextures = new ArrayList<>();

    // ── Animation effects ───────────────────────────────────────────────────────────────────────────

    public boolean rainbow;
    public boolean wave;
    public boolean shake;

    // ── Text style toggles ──────────────────────────────────────────────────────────────────────────

    /** Render the main title in bold. */
    public boolean bold;
    /** Render the main title in italic. */
    public boolean italic;

    /** Reveal the title character-by-character (typewriter effect). */
    public boolean typewriter;
    /** Skip the background box. */
    public boolean noBackground;

    // ── Built-in animation suppressions ─────────────────────────────────────────────────────────────

    /** Suppress the built-in wave animation for this preset. */
    public boolean suppressWave = false;

    /** Suppress the built-in rainbow color-cycling for this preset. */
    public boolean suppressRainbow = false;

    /** Suppress the built-in shake animation for this preset. */
    public boolean suppressShake = false;

    /** Suppress the built-in bold rendering for this preset. */
    public boolean suppressBold = false;

    /** Suppress the built-in italic rendering for this preset. */
    public boolean suppressItalic = false;

    // ── Obfuscation ───────────────────────────────────────────────────────────────

    /** Scramble the main title with obfuscated characters. */
    public boolean obfuscate;
    /** How obfuscated characters behave. */
    public String obfuscateMode = "RANDOM";
    /** Scramble the subtitle with obfuscated characters. */
    public boolean obfuscateSub;
    /** Subtitle obfuscation mode. */
    public String obfuscateSubMode = "RANDOM";

    // ── Per-preset position / rotation ────────────────────────────────────────────────────────────

    /** Pick a random position each time this preset is shown. */
    public boolean randomPosition = false;

    /** Static rotation angle in degrees for this preset. 0 = no rotation. */
    public float rotation = 0;

    /** If true, a random rotation angle is used. */
    public boolean randomRotation = false;

    /** Draw-order Z layer. */
    public int zLayer = 0;

    // ── Trigger-after / screen-change chaining ────────────────────────────────────────────────────

    /** Names of presets this one is chained after. */
    public List<String> triggerAfterNames = new ArrayList<>();

    /** Per predecessor in {@link #triggerAfterNames}, whether it is a screen-change trigger. */
    public List<Boolean> triggerOnScreenChange = new ArrayList<>();

    /** Seconds to wait after the predecessor fires before this preset begins showing. */
    public float triggerAfterDelay = 0f;

    /** Number of screen changes this preset survives. Default 0. */
    public int persistScreenChanges = 0;

    // ── Click areas ───────────────────────────────────────────────────────────────────────────────

    /** Clickable regions defined on this preset's overlay. See {@link ClickArea}. */
    public List<ClickArea> clickAreas = new ArrayList<>();

    // ── Trigger sound ─────────────────────────────────────────────────────────────

    /**
     * Optional sound ID for this preset.
     * Null = no sound. e.g. {@code "minecraft:ui.button.click"}
     */
    @Nullable public String triggerSoundId = null;

    /** Volume for the trigger sound. */
    public float triggerSoundVolume = 1f;

    /** Pitch for the trigger sound. */
    public float triggerSoundPitch = 1f;

    // ── Constructor ───────────────────────────────────────────────────────────────

    public CustomPreset() {
        // Every new instance gets a fresh random id, including the ones duplicate() creates.
        this.id          = UUID.randomUUID().toString();
        this.displayName = "New Preset";
        this.baseType    = GuidePopupType.HINT.getId();
        this.mode        = "hud";
        this.title       = "Title";
        this.subtitle    = "";
        this.duration    = 5f;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────────

    public GuidePopupType getType() {
        // A null baseType falls back to "hint".
        return GuidePopupType.fromId(baseType != null ? baseType : "hint");
    }

    public boolean isScreenMode() {
        // The mode is compared case-insensitively. Any value other than "screen" or "all", null
        // included, makes both checks false.
        return "screen".equalsIgnoreCase(mode);
    }

    public boolean isAllMode() {
        return "all".equalsIgnoreCase(mode);
    }

    /**
     * Builds a {@link PopupOptions} reflecting this preset's visual overrides.
     * Duration is not part of PopupOptions.
     */
    public PopupOptions toPopupOptions() {
        PopupOptions opts = PopupOptions.defaults();

        // Color
        if (colorHex != null && !colorHex.isBlank()) {
            try {
                // Every "#" and "0x" is removed, not only a leading one. Parsing as a long and
                // then casting keeps all 32 bits. "#FF00FF00" becomes 0xFF00FF00, a negative int,
                // where Integer.parseInt would throw.
                String raw = colorHex.replace("#", "").replace("0x", "");
                // Input with more than eight hex digits keeps only its low 32 bits. Input that is
                // not hex leaves the default colour in place.
                opts.colorOverride = (int) Long.parseLong(raw, 16);
            } catch (NumberFormatException ignored) {}
        }
        // Subtitle color
        if (subtitleColorHex != null && !subtitleColorHex.isBlank()) {
            try {
                String raw = subtitleColorHex.replace("#", "").replace("0x", "");
                // Parsed the same way as the title colour above.
                opts.subtitleColorOverride = (int) Long.parseLong(raw, 16);
            } catch (NumberFormatException ignored) {}
        }

        // Null values are copied as they are; null here means "no override".
        opts.sizeOverride         = this.size;
        opts.subtitleSizeOverride = this.subtitleSize;
        opts.xOverride            = this.x;
        opts.yOverride            = this.y;
        // Universal delta is only applied when non-zero
        if (this.universalX != null && this.universalX != 0f) opts.universalXDelta = this.universalX;
        if (this.universalY != null && this.universalY != 0f) opts.universalYDelta = this.universalY;
        opts.subtitleXOverride    = this.subtitleX;
        opts.subtitleYOverride    = this.subtitleY;
        opts.anchorOverride       = this.anchor;
        opts.wrapOverride         = this.wrap;

        // Animation effects
        opts.rainbow             = this.rainbow;
        opts.wave                = this.wave;
        opts.shake               = this.shake;
        opts.bold                = this.bold;
        opts.italic              = this.italic;
        opts.subtitleBold        = this.subtitleBold;
        opts.subtitleItalic      = this.subtitleItalic;
        opts.typewriter          = this.typewriter;
        opts.noBackground        = this.noBackground;
        opts.suppressBuiltinWave    = this.suppressWave;
        opts.suppressBuiltinRainbow = this.suppressRainbow;
        opts.suppressBuiltinShake   = this.suppressShake;
        opts.suppressBuiltinBold    = this.suppressBold;
        opts.suppressBuiltinItalic  = this.suppressItalic;

        // Per-section fonts
        opts.fontOverride        = this.font;
        opts.subtitleFontOverride = this.subtitleFont;

        // Obfuscation
        opts.obfuscate           = this.obfuscate;
        // A null mode is passed on as "RANDOM", never as null.
        opts.obfuscateMode       = this.obfuscateMode != null ? this.obfuscateMode : "RANDOM";
        opts.obfuscateSub        = this.obfuscateSub;
        opts.obfuscateSubMode    = this.obfuscateSubMode != null ? this.obfuscateSubMode : "RANDOM";

        // Random position
        opts.randomPosition      = this.randomPosition;
        // Per-preset rotation — 0 maps to null (no rotation)
        opts.rotationOverride = (rotation != 0f) ? rotation : null;
        opts.randomRotation      = this.randomRotation;

        return opts;
    }

    /** Produces a copy of this preset with a new ID and "(copy)" suffix on the display name. */
    public CustomPreset duplicate() {
        // The copy starts from constructor defaults. Any field not assigned below keeps its
        // default value rather than this preset's value.
        CustomPreset c = new CustomPreset();
        // This replaces the id the constructor already generated, so the copy never shares an id
        // with the original.
        c.id               = UUID.randomUUID().toString();
        c.displayName      = this.displayName + " (copy)";
        c.baseType         = this.baseType;
        c.mode             = this.mode;
        c.title            = this.title;
        c.subtitle         = this.subtitle;
        c.duration         = this.duration;
        c.colorHex         = this.colorHex;
        c.subtitleColorHex = this.subtitleColorHex;
        c.size             = this.size;
        c.subtitleSize     = this.subtitleSize;
        c.x                = this.x;
        c.y                = this.y;
        c.subtitleX        = this.subtitleX;
        c.subtitleY        = this.subtitleY;
        c.anchor           = this.anchor;
        c.wrap             = this.wrap;
        c.rainbow          = this.rainbow;
        c.wave             = this.wave;
        c.shake            = this.shake;
        c.bold             = this.bold;
        c.italic           = this.italic;
        c.subtitleBold     = this.subtitleBold;
        c.subtitleItalic   = this.subtitleItalic;
        c.typewriter       = this.typewriter;
        c.noBackground     = this.noBackground;
        c.suppressWave     = this.suppressWave;
        c.suppressRainbow  = this.suppressRainbow;
        c.suppressShake    = this.suppressShake;
        c.suppressBold     = this.suppressBold;
        c.suppressItalic   = this.suppressItalic;
        c.font             = this.font;
        c.subtitleFont     = this.subtitleFont;
        c.universalX       = this.universalX;
        c.universalY       = this.universalY;
        c.obfuscate        = this.obfuscate;
        c.obfuscateMode    = this.obfuscateMode;
        c.obfuscateSub     = this.obfuscateSub;
        c.obfuscateSubMode = this.obfuscateSubMode;
        c.randomPosition   = this.randomPosition;
        c.rotation         = this.rotation;
        c.randomRotation   = this.randomRotation;
        c.zLayer           = this.zLayer;
        // These lists are copied so that editing the copy's chain leaves the original's chain
        // intact.
        c.triggerAfterNames      = new ArrayList<>(this.triggerAfterNames);
        c.triggerOnScreenChange    = new ArrayList<>(this.triggerOnScreenChange);
        c.triggerAfterDelay      = this.triggerAfterDelay;
        c.persistScreenChanges   = this.persistScreenChanges;
        c.triggerSoundId         = this.triggerSoundId;
        c.triggerSoundVolume     = this.triggerSoundVolume;
        c.triggerSoundPitch      = this.triggerSoundPitch;
        // A round trip through Gson deep-copies the areas, along with their nested actions and
        // conditions. The transient triggerCount is not serialised, so every copied area starts at
        // 0. A null list leaves the copy with its own empty list.
        if (this.clickAreas != null) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            c.clickAreas = gson.fromJson(gson.toJsonTree(this.clickAreas), new com.google.gson.reflect.TypeToken<List<ClickArea>>() {}.getType());
        }
        // Each companion item is copied, but its copy() shares ClickAction instances with the
        // original.
        for (CompanionItemDef def : this.companionItems)
            c.companionItems.add(def.copy());
        for (TextureDef def : this.companionTextures)
            c.companionTextures.add(def.copy());
        return c;
    }
}
