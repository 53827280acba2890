package net.jalvoto.howtoguide.popup;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.api.ObfuscateMode;
import toni.immersivemessages.api.TextAnchor;

/**
 * Options bag parsed from the shared preset NBT fields.
 *
 * Applied to an {@link ImmersiveMessage} via {@link #apply(ImmersiveMessage)}.
 */
public class PopupOptions {

    // ── core overrides ─────────────────────────────────────────────────────
    @Nullable public Integer colorOverride    = null; // 0xRRGGBB
    @Nullable public Float  sizeOverride      = null;
    @Nullable public Float  subtitleSizeOverride = null;
    @Nullable public Integer subtitleColorOverride = null; // 0xRRGGBB
    public boolean subtitleBold = false;
    public boolean subtitleItalic = false;
    @Nullable public Float  xOverride         = null;
    @Nullable public Float  yOverride         = null;
    @Nullable public Float  subtitleXOverride = null;
    @Nullable public Float  subtitleYOverride = null;
    @Nullable public Float  universalXDelta   = null; // added to every baked X
    @Nullable public Float  universalYDelta   = null; // added to every baked Y
    @Nullable public String anchorOverride    = null; // TextAnchor name
    @Nullable public Integer wrapOverride     = null;
    @Nullable public String fontOverride      = null; // "namespace:path" e.g. "howtoguide:vault_ui"
    @Nullable public String subtitleFontOverride = null; // "namespace:path", null = same as main font

    // ── text animation flags ───────────────────────────────────────────────
    public boolean rainbow    = false;
    public boolean wave       = false;
    public boolean shake      = false;
    public boolean bold       = false;
    public boolean italic     = false;
    public boolean typewriter = false;
    public boolean noBackground = false;
    public boolean obfuscate  = false;
    public String  obfuscateMode = "RANDOM";
    public boolean obfuscateSub = false;
    public String  obfuscateSubMode = "RANDOM";
    public boolean nativelyObfuscated = false;
    public boolean nativelyObfuscatedSub = false;

    public boolean suppressBuiltinWave    = false;
    public boolean suppressBuiltinRainbow = false;
    public boolean suppressBuiltinShake   = false;
    public boolean suppressBuiltinBold    = false;
    public boolean suppressBuiltinItalic  = false;

    public boolean randomPosition = false;

    @Nullable public Float rotationOverride = null;

    public boolean randomRotation = false;

    // ── factory ────────────────────────────────────────────────────────────
    public static PopupOptions defaults() { return new PopupOptions(); }

    /**
     * Unlike getBakedX, no universal delta is added here.
     */
    public float getX(float def)  { return xOverride != null ? xOverride : def; }
    public float getY(float def)  { return yOverride != null ? yOverride : def; }
    public float getSubX(float titleX) { return subtitleXOverride != null ? subtitleXOverride : titleX; }
    /**
     * Without an override the subtitle sits a fixed offset below the title, e.g. titleY 40 and
     * defaultOffset 12 give 52.
     */
    public float getSubY(float titleY, float defaultOffset) { return subtitleYOverride != null ? subtitleYOverride : titleY + defaultOffset; }
    public float getSubtitleSize(float def) { return subtitleSizeOverride != null ? subtitleSizeOverride : def; }

    /**
     * An explicit subtitle X gets the delta added here. Otherwise this delegates to getBakedX, so
     * the subtitle follows the title's override, e.g. xOverride 10 and delta 5 with no sx give 15.
     */
    public float getBakedSubX(float titleDef) {
        float uxd = universalXDelta != null ? universalXDelta : 0f;
        if (subtitleXOverride != null) return subtitleXOverride + uxd;
        return getBakedX(titleDef);
    }

    /**
     * Override or default, then the delta, e.g. def 30, no override and delta -4 give 26.
     */
    public float getBakedY(float def) {
        float base = yOverride != null ? yOverride : def;
        return base + (universalYDelta != null ? universalYDelta : 0f); 
    }

    public float getBakedX(float def) {
        float base = xOverride != null ? xOverride : def;
        return base + (universalXDelta != null ? universalXDelta : 0f);
    }

    public float getBakedSubOffset(float def) {
        return def;
    }

    // ── NBT deserialization ────────────────────────────────────────────────
    public static PopupOptions fromNbt(CompoundTag nbt) {
        PopupOptions opts = new PopupOptions();

        // Tag type 8 is a string tag. "#" and "0x" are stripped before parsing as hex through
        // Long, so eight-digit values such as "FF8800AA" still parse before the narrowing cast.
        // Text that is not valid hex leaves colorOverride null.
        if (nbt.contains("color", 8)) {
            try {
                String raw = nbt.getString("color").replace("#", "").replace("0x", "");
                opts.colorOverride = (int) Long.parseLong(raw, 16);
            } catch (NumberFormatException ignored) {}
        } else if (nbt.contains("color", 3 /* TAG_INT */)) {
            // Tag type 3 is an int tag, taken as the packed colour directly.
            opts.colorOverride = nbt.getInt("color");
        }
        if (nbt.contains("size"))    opts.sizeOverride         = nbt.getFloat("size");
        if (nbt.contains("subtitleSize")) opts.subtitleSizeOverride = nbt.getFloat("subtitleSize");
        if (nbt.contains("x"))       opts.xOverride            = nbt.getFloat("x");
        if (nbt.contains("y"))       opts.yOverride            = nbt.getFloat("y");
        if (nbt.contains("sx"))      opts.subtitleXOverride    = nbt.getFloat("sx");
        if (nbt.contains("sy"))      opts.subtitleYOverride    = nbt.getFloat("sy");
        // Zero or negative wrap values are dropped, leaving wrapOverride null so apply makes no
        // wrap call.
        if (nbt.contains("wrap")) {
            int w = nbt.getInt("wrap");
            if (w > 0) opts.wrapOverride = w;
        }
        if (nbt.contains("font",         8)) opts.fontOverride         = nbt.getString("font");
        if (nbt.contains("subtitleFont", 8)) opts.subtitleFontOverride = nbt.getString("subtitleFont");
        // Upper-cased with the root locale so lowercase names like "center_center" can match
        // TextAnchor.valueOf in apply regardless of the default locale.
        if (nbt.contains("anchor", 8)) opts.anchorOverride = nbt.getString("anchor").toUpperCase(Locale.ROOT);
        // Parsed the same way as "color": hex strings or raw int tags, with bad text ignored.
        if (nbt.contains("subtitleColor", 8)) {
            try {
                String raw = nbt.getString("subtitleColor").replace("#", "").replace("0x", "");
                opts.subtitleColorOverride = (int) Long.parseLong(raw, 16);
            } catch (NumberFormatException ignored) {}
        } else if (nbt.contains("subtitleColor", 3)) {
            opts.subtitleColorOverride = nbt.getInt("subtitleColor");
        }

        // getBool returns false for missing keys, so every flag is assigned whether or not the tag
        // has it.
        opts.rainbow    = getBool(nbt, "rainbow");
        opts.wave       = getBool(nbt, "wave");
        opts.shake      = getBool(nbt, "shake");
        opts.bold       = getBool(nbt, "bold");
        opts.italic     = getBool(nbt, "italic");
        opts.subtitleBold = getBool(nbt, "subtitleBold");
        opts.subtitleItalic = getBool(nbt, "subtitleItalic");
        opts.typewriter = getBool(nbt, "typewriter");
        opts.noBackground = getBool(nbt, "noBackground");

        return opts;
    }

    // ── apply to ImmersiveMessage ──────────────────────────────────────────
    /**
     * Applies all non-null overrides and animation flags to the message.
     */
    public ImmersiveMessage apply(ImmersiveMessage msg) {
        // Color, size, wrap and anchor
        if (colorOverride != null) msg.color(colorOverride);
        if (sizeOverride != null) msg.size(sizeOverride);
        // The same wrap width goes to the subtitle so both lines break at one width.
        if (wrapOverride != null) {
            msg.wrap(wrapOverride);
            if (msg.subtext != null) msg.subtext.wrap(wrapOverride);
        }
        // valueOf throws IllegalArgumentException for unknown names, which is swallowed and leaves
        // the existing anchor in place.
        if (anchorOverride != null) {
            try {
                TextAnchor anchor = TextAnchor.valueOf(anchorOverride);
                msg.anchor(anchor);
                if (msg.subtext != null) msg.subtext.anchor(anchor);
            } catch (IllegalArgumentException ignored) {}
        }

// Subtitle coordinates change only when an explicit override exists, and they get the same
// universal delta as getBakedSubX, e.g. sy 20 with delta 5 gives 25.
if (msg.subtext != null && subtitleYOverride != null) {
    // Subtitle position, shifted by the universal delta
    float uyd = universalYDelta != null ? universalYDelta : 0f;
    msg.subtext.y(subtitleYOverride + uyd); 
}
if (msg.subtext != null && subtitleXOverride != null) {
    float uxd = universalXDelta != null ? universalXDelta : 0f;
    msg.subtext.x(subtitleXOverride + uxd);
}

        // Text visual effects
        if (rainbow)    msg.rainbow();
        if (wave)       msg.wave();
        if (shake)      msg.shake();
        if (bold)       msg.style(s -> s.withBold(true));
        if (italic)     msg.style(s -> s.withItalic(true));
        // With a subtext whose alignment is CENTER_CENTER or null, the typewriter goes on the
        // subtext with true. Any other alignment puts it on the main message with false. Without a
        // subtext it goes on the main message with true.
        if (typewriter) {
            if (msg.subtext != null) {
                TextAnchor subAlign = msg.subtext.align;
                if (subAlign == TextAnchor.CENTER_CENTER || subAlign == null) {
                    msg.subtext.typewriter(1.0f, true);
                } else {
                    msg.typewriter(1.0f, false); 
                }
            } else {
                msg.typewriter(1.0f, true);
            }
        }

        // Wave and shake reach the subtitle too. Rainbow, bold and italic reach only the main text
        // here, since the subtitle uses its own bold and italic fields.
        if (msg.subtext != null) {
            if (subtitleColorOverride != null) msg.subtext.color(subtitleColorOverride);
            if (subtitleSizeOverride != null) msg.subtext.size(subtitleSizeOverride);
            if (subtitleBold) msg.subtext.style(s -> s.withBold(true));
            if (subtitleItalic) msg.subtext.style(s -> s.withItalic(true));
            if (wave) msg.subtext.wave();
            if (shake) msg.subtext.shake();
        }

        // Per-preset font override — applied to main message text (and subtitle too,
        // unless a separate subtitle font is explicitly requested).
        if (fontOverride != null && !fontOverride.isBlank()) {
            // A string that fails to parse is ignored. The subtitle inherits the main font only
            // when subtitleFontOverride is null, so a blank subtitle font means it gets neither
            // font.
            try {
                ResourceLocation fontLoc = ResourceLocation.parse(fontOverride);
                msg.style(s -> s.withFont(fontLoc));
                if (subtitleFontOverride == null && msg.subtext != null) {
                    msg.subtext.style(s -> s.withFont(fontLoc));
                }
            } catch (Exception ignored) {}
        }
        // Runs after the main font block, so a subtitle font set here is the one left on the
        // subtext.
        if (subtitleFontOverride != null && !subtitleFontOverride.isBlank() && msg.subtext != null) {
            try {
                ResourceLocation subFontLoc = ResourceLocation.parse(subtitleFontOverride);
                msg.subtext.style(s -> s.withFont(subFontLoc));
            } catch (Exception ignored) {}
        }

        // Pending effects
        if (noBackground) GuidePresets.NO_BG_SET.add(msg);

        if (obfuscate && !nativelyObfuscated) {
            ObfuscateMode oMode;
            try { oMode = ObfuscateMode.valueOf(obfuscateMode); } catch (Exception ignored) { oMode = ObfuscateMode.RANDOM; }
            msg.obfuscate(oMode, 0.5f);
        }
        // Same as the main-text case but driven by the Sub fields, and skipped when there is no
        // subtext.
        if (obfuscateSub && !nativelyObfuscatedSub && msg.subtext != null) {
            ObfuscateMode oMode;
            try { oMode = ObfuscateMode.valueOf(obfuscateSubMode); } catch (Exception ignored) { oMode = ObfuscateMode.RANDOM; }
            msg.subtext.obfuscate(oMode, 0.5f);
        }

        return msg;
    }

    /**
     * Accepts byte (1), short (2) and int (3) tags, where any nonzero value counts as true. Any
     * other tag type, such as the string "true", yields false.
     */
    private static boolean getBool(CompoundTag nbt, String key) {
        if (!nbt.contains(key)) return false;
        int type = nbt.getTagType(key);
        return switch (type) {
            case 1  -> nbt.getBoolean(key);
            case 2  -> nbt.getShort(key) != 0;
            case 3  -> nbt.getInt(key) != 0;
            default -> false;
        };
    }
}
