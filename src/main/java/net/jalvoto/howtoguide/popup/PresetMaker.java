package net.jalvoto.howtoguide.popup;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Shared builder helpers and color constants for the popup presets in {@link GuidePresets}.
 */
public final class PresetMaker {

    private PresetMaker() {}

    // ── Brand font ────────────────────────────────────────────────────────
    /**
     * Namespaced font identifier applied to every preset as the base style.
     * Can be overridden per-preset via {@link PopupOptions#fontOverride}.
     */
    public static final String VAULT_FONT = "howtoguide:vault_ui";

    // ── Preset background colors (ARGB) ──────────────────────────────────
    public static final int BG_QUEST     = 0xF00A0020;
    public static final int BG_COMPLETE  = 0xF0100800;
    public static final int BG_LORE      = 0xC8040012;
    public static final int BG_WARNING   = 0xF01C0000;
    public static final int BG_HINT      = 0xCC001518;
    public static final int BG_NPC       = 0xEE080604;
    public static final int BG_ITEM      = 0xF0120A00;
    public static final int BG_OBJECTIVE = 0xCC001405;
    public static final int BG_SCROLL    = 0xF00E0800;
    public static final int BG_GUIDE     = 0xCC000C1A;

    // ── Preset border top/bottom colors (ARGB) ──────────────────────────
    public static final int BDR_QUEST_T     = 0xFF9B59B6;
    public static final int BDR_QUEST_B     = 0xFF5B2C6F;
    public static final int BDR_LORE_T      = 0xFF6C3483;
    public static final int BDR_LORE_B      = 0xFF3D1A56;
    public static final int BDR_WARNING_T   = 0xFFE74C3C;
    public static final int BDR_WARNING_B   = 0xFF7B241C;
    public static final int BDR_HINT_T      = 0xFF1ABC9C;
    public static final int BDR_HINT_B      = 0xFF0E6655;
    public static final int BDR_NPC_T       = 0xFF5D4037;
    public static final int BDR_NPC_B       = 0xFF2D1B0E;
    public static final int BDR_ITEM_T      = 0xFFFFD700;
    public static final int BDR_ITEM_B      = 0xFF7D6608;
    public static final int BDR_OBJECTIVE_T = 0xFF27AE60;
    public static final int BDR_OBJECTIVE_B = 0xFF14602F;
    public static final int BDR_SCROLL_T    = 0xFFD4A017;
    public static final int BDR_SCROLL_B    = 0xFF7D5E08;
    public static final int BDR_GUIDE_T     = 0xFF3B82F6;
    public static final int BDR_GUIDE_B     = 0xFF1D4ED8;

    // ── Named RGB text colors ──────────────────────────────────────────────
    public static final int CLR_GOLD   = 0xF0C030;
    public static final int CLR_GREEN  = 0x27AE60;
    public static final int CLR_PURPLE = 0xA569BD;
    public static final int CLR_RED    = 0xFF4444;
    public static final int CLR_CYAN   = 0x17A589;
    public static final int CLR_SILVER = 0xCBD5E1;
    public static final int CLR_AMBER  = 0xD4A017;
    public static final int CLR_WHITE  = 0xF1F5F9;
    public static final int CLR_PARCHMENT = 0xDFD1A0;
    public static final int CLR_SKY = 0x60A5FA;

    // ── Shared builder helpers ────────────────────────────────────────────

    /**
     * Creates a base {@link ImmersiveMessage} with the two foundational style fields:
     * {@link #VAULT_FONT} and {@code shadow=false}.
     */
    public static ImmersiveMessage baseMsg(float duration, String title) {
        // Every preset starts with VAULT_FONT. A fontOverride applied later by PopupOptions.apply
        // replaces it through the style.
        return ImmersiveMessage.builder(duration, title)
                .font(VAULT_FONT)
                .shadow(false);
    }

    /**
     * Applies the preset background and border colors to the message,
     * unless {@link PopupOptions#noBackground} is set.
     */
    public static void applyBg(ImmersiveMessage msg, PopupOptions opts,
                                int bgColor, int borderTop, int borderBot) {
        // With noBackground set, background() is never called and none of the three colors are
        // applied.
        if (!opts.noBackground) {
            msg.background()
               .backgroundColor(bgColor)
               .borderTopColor(borderTop)
               .borderBottomColor(borderBot);
        }
    }

    /**
     * Marks the message as a subtitle and applies the subtitle-specific
     * {@link PopupOptions} overrides: color, size, bold, italic and font.
     */
    public static void applySubOpts(ImmersiveMessage sub, PopupOptions opts) {
        // The subtitle is registered in SUBTITLE_SET before any styling, even when no override is
        // set.
        GuidePresets.SUBTITLE_SET.add(sub);
        if (opts.subtitleColorOverride != null) sub.color(opts.subtitleColorOverride);
        if (opts.subtitleSizeOverride != null) sub.size(opts.subtitleSizeOverride);
        if (opts.subtitleBold) sub.style(s -> s.withBold(true));
        if (opts.subtitleItalic) sub.style(s -> s.withItalic(true));
        // Apply subtitleFont override if set, otherwise inherit the main fontOverride
        String effectiveFont = opts.subtitleFontOverride != null
                ? opts.subtitleFontOverride
                : opts.fontOverride;
        // A non-null subtitleFontOverride wins even when blank. In that case no font is set here
        // and fontOverride is not used.
        if (effectiveFont != null && !effectiveFont.isBlank()) {
            sub.font(effectiveFont);
        }
    }

    /**
     * Estimates the vertical gap between a title and its subtitle.
     *
     * @param titleText    plain title string (formatting codes will be stripped)
     * @param wrapWidth    wrap width in pixels; non-positive means 1000
     * @param titleScale   title text size multiplier
     * @return vertical offset of the subtitle below the title
     */
    public static float subOffset(String titleText, int wrapWidth, float titleScale) {
        // Strips each section sign together with the code character that follows it.
        String clean = titleText.replaceAll("§.", "");
        // Splits on real newlines and on a literal backslash-n that is not itself preceded by a
        // backslash. The -1 limit keeps trailing empty parts, and each one counts as a line.
        String[] parts = clean.split("\n|(?<!\\\\)\\\\n", -1);
        int effectiveWrap = wrapWidth > 0 ? wrapWidth : 1000;
        int totalLines = 0;
        for (String part : parts) {
            // Estimate 5px per character
            int px = Math.max(1, part.trim().length() * 5);
            // Example: 250 characters is 1250 px, which over a 1000 px wrap is 2 lines.
            totalLines += Math.max(1, (int) Math.ceil((double) px / effectiveWrap));
        }
        if (totalLines < 1) totalLines = 1;
        
        // Each line takes 9 px times the scale plus 2 px; the result is half the block height plus
        // 8. One line at scale 1 gives 11/2 + 8 = 13.5. Two lines at scale 2 give 2*20/2 + 8 = 28.
        return (totalLines * (9f * titleScale + 2f)) / 2f + 8.0F;
    }
}
