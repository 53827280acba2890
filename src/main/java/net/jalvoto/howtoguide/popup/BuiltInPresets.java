/*
 * Builds each built-in popup style as an ImmersiveMessage from a duration, a title, an optional
 * subtitle and the caller's PopupOptions. Every preset follows the same order: start from
 * PresetMaker.baseMsg, set anchor and position through opts.getX and opts.getY, then wrap, size,
 * motion and colour, usually add a background, attach the subtitle as subtext only when it is not
 * blank, and finally pass the message through opts.apply. The local wrap and size values style the
 * title and also feed PresetMaker.subOffset, so changing either moves the subtitle as well.
 * Subtitle styling is built inside each subtext lambda, and PresetMaker.applySubOpts is the last
 * call there.
 */
package net.jalvoto.howtoguide.popup;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.api.ObfuscateMode;
import toni.immersivemessages.api.TextAnchor;

/**
 * All built-in popup style presets.
 */
public final class BuiltInPresets {

    /**
     * Private so the class is never instantiated; it only holds static preset builders.
     */
    private BuiltInPresets() {
    }

    // =========================================================================
    //  1. QUEST_START
    // =========================================================================
    public static ImmersiveMessage questStart(float dur, String title, String sub, PopupOptions opts) {
        // Builds the centred, bold gold quest-start banner; wrap and size here also drive the
        // subtitle offset computed below.
        int wrap = 230;
        float size = 1.10f;
        float subSize = 0.88f;

        // The -22 passed to opts.getY equals QUEST_START's defaultY in GuidePopupType, so keep the
        // two values equal when editing either one.
        ImmersiveMessage main = PresetMaker.baseMsg(dur, title)
                .anchor(TextAnchor.CENTER_CENTER)
                .align(TextAnchor.CENTER_CENTER)
                .y(opts.getY(-22))
                .wrap(wrap).size(size)
                .slideUp(0.40f)
                .slideOutDown(0.40f)
                .fadeIn(0.50f)
                .fadeOut(0.50f)
                .wave(3.0f, 1.5f)
                .color(PresetMaker.CLR_GOLD)
                .style(s -> s.withBold(true));
        // applyBg gets the options along with this preset's background colour and its top and
        // bottom border colours; questComplete is the one preset that sets its background by hand
        // instead.
        PresetMaker.applyBg(main, opts, PresetMaker.BG_QUEST, PresetMaker.BDR_QUEST_T, PresetMaker.BDR_QUEST_B);

        // isBlank is true for both an empty string and whitespace-only text, so such a subtitle
        // adds no subtext at all; a null sub throws NullPointerException here.
        if (!sub.isBlank()) {
            // With sizeOverride set to 1.5 the offset is measured at 1.5; with no override it uses
            // this preset's 1.10.
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            // The measured offset is passed through opts.getBakedSubOffset before it reaches
            // subtext.
            main.subtext(0.40f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font(PresetMaker.VAULT_FONT)
                        .anchor(TextAnchor.CENTER_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .slideRight(0.35f)
                        .slideOutDown(0.40f)
                        .fadeIn(0.50f)
                        .fadeOut(0.50f)
                        .color(PresetMaker.CLR_WHITE);
                // Runs after every preset-specific subtitle setting, so it is applied to the fully
                // configured subtext.
                PresetMaker.applySubOpts(s, opts);
            });
        }
        // The finished message, subtitle included, goes through opts.apply, and that result is
        // what callers receive.
        return opts.apply(main);
    }

    // =========================================================================
    //  2. QUEST_COMPLETE
    // =========================================================================
    public static ImmersiveMessage questComplete(float dur, String title, String sub, PopupOptions opts) {
        // Builds the green, rainbow-coloured completion banner at size 1.15, slightly larger than
        // questStart's 1.10.
        int wrap = 230;
        float size = 1.15f;
        float subSize = 0.88f;

        ImmersiveMessage main = PresetMaker.baseMsg(dur, title)
                .anchor(TextAnchor.CENTER_CENTER)
                .align(TextAnchor.CENTER_CENTER)
                .y(opts.getY(-20))
                .wrap(wrap).size(size)
                .rainbow(1.5f)
                .slideUp(0.50f)
                .slideOutDown(0.35f)
                .fadeIn(0.50f)
                .fadeOut(0.40f)
                .wave(5.0f, 2.5f)
                .color(PresetMaker.CLR_GREEN)
                .style(s -> s.withBold(true));
        // Unlike the presets that call applyBg, this one checks noBackground itself and sets only
        // a background colour, with no border colours.
        if (!opts.noBackground) {
            main.background().backgroundColor(PresetMaker.BG_COMPLETE);
        }

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            // The first subtext argument is 0.00 here, where questStart uses 0.40, and the
            // subtitle reuses the title's slideUp, slideOutDown and fade timings.
            main.subtext(0.00f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font(PresetMaker.VAULT_FONT)
                        .anchor(TextAnchor.CENTER_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .slideUp(0.50f)
                        .slideOutDown(0.35f)
                        .fadeIn(0.50f)
                        .fadeOut(0.40f)
                        .wave(5.0f, 1.5f)
                        .color(PresetMaker.CLR_WHITE);
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // =========================================================================
    //  3. LORE_DISCOVERY
    // =========================================================================
    public static ImmersiveMessage loreDiscovery(float dur, String title, String sub, PopupOptions opts) {
        // Builds the purple italic lore banner, which fades in and out over 0.9 and does not
        // slide.
        int wrap = 250;
        float size = 0.95f;
        float subSize = 0.80f;

        ImmersiveMessage main = PresetMaker.baseMsg(dur, title)
                .anchor(TextAnchor.CENTER_CENTER)
                .align(TextAnchor.CENTER_CENTER)
                .y(opts.getY(-18))
                .wrap(wrap).size(size)
                .fadeIn(0.9f)
                .fadeOut(0.9f)
                .wave(2.5f, 1.0f)
                .color(PresetMaker.CLR_PURPLE)
                .style(s -> s.withItalic(true));
        if (!opts.obfuscate) main.obfuscate(ObfuscateMode.LEFT, 0.65f);
        PresetMaker.applyBg(main, opts, PresetMaker.BG_LORE, PresetMaker.BDR_LORE_T, PresetMaker.BDR_LORE_B);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            // The first subtext argument, 1.20, is the largest of any preset, and the subtitle
            // only fades, as the title does.
            main.subtext(1.20f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font(PresetMaker.VAULT_FONT)
                        .anchor(TextAnchor.CENTER_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .fadeIn(0.70f).fadeOut(0.70f)
                        .color(PresetMaker.CLR_SILVER).style(st -> st.withItalic(true));
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // =========================================================================
    //  4. WARNING
    // =========================================================================
    public static ImmersiveMessage warning(float dur, String title, String sub, PopupOptions opts) {
        // Builds the bold red warning, placed relative to the top centre with y 10, and enters and
        // leaves faster than any other preset at 0.15 and 0.20.
        int wrap = 210;
        float size = 1.05f;
        float subSize = 0.85f;

        ImmersiveMessage main = PresetMaker.baseMsg(dur, title)
                .anchor(TextAnchor.TOP_CENTER)
                .align(TextAnchor.CENTER_CENTER)
                .y(opts.getY(10))
                .wrap(wrap).size(size)
                .slideDown(0.15f)
                .slideOutUp(0.20f)
                .fadeIn(0.15f)
                .fadeOut(0.25f)
                .shake(90, 0.70f)
                .color(PresetMaker.CLR_RED)
                .style(s -> s.withBold(true));
        PresetMaker.applyBg(main, opts, PresetMaker.BG_WARNING, PresetMaker.BDR_WARNING_T, PresetMaker.BDR_WARNING_B);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            // The subtitle uses the same TOP_CENTER anchor, the same slide and fade timings and
            // the same shake(90, 0.70) as the title, so both lines enter, shake and leave on
            // identical timing.
            main.subtext(0.00f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font(PresetMaker.VAULT_FONT)
                        .anchor(TextAnchor.TOP_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .slideDown(0.15f).slideOutUp(0.20f)
                        .fadeIn(0.15f).fadeOut(0.25f)
                        .shake(90, 0.70f)
                        .color(PresetMaker.CLR_WHITE);
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // =========================================================================
    //  5. HINT
    // =========================================================================
    public static ImmersiveMessage hint(float dur, String title, String sub, PopupOptions opts) {
        // Builds the bold cyan hint in the top-left corner. It is one of three presets, with
        // itemDiscovered and objectiveUpdate, that set an x position through opts.getX.
        int wrap = 185;
        float size = 0.88f;
        float subSize = 0.80f;

        ImmersiveMessage main = PresetMaker.baseMsg(dur, title)
                .anchor(TextAnchor.TOP_LEFT)
                .align(TextAnchor.CENTER_LEFT)
                .x(opts.getX(10))
                .y(opts.getY(12))
                .wrap(wrap).size(size)
                .slideLeft(0.35f)
                .slideOutLeft(0.35f)
                .fadeIn(0.35f)
                .fadeOut(0.40f)
                .color(PresetMaker.CLR_CYAN)
                .style(s -> s.withBold(true));
        PresetMaker.applyBg(main, opts, PresetMaker.BG_HINT, PresetMaker.BDR_HINT_T, PresetMaker.BDR_HINT_B);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            // The subtitle passes the title's x value of 10 through opts.getBakedSubX, matching
            // HINT's defaultSubX. It types out with typewriter(1.10, false) instead of sliding.
            main.subtext(0.30f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font(PresetMaker.VAULT_FONT)
                        .anchor(TextAnchor.TOP_LEFT)
                        .align(TextAnchor.CENTER_LEFT)
                        .x(opts.getBakedSubX(10)).wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false).typewriter(1.10f, false)
                        .fadeIn(0.35f).fadeOut(0.40f)
                        .color(PresetMaker.CLR_WHITE);
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // =========================================================================
    //  6. LOCATION_ARRIVAL
    // =========================================================================
    public static ImmersiveMessage locationArrival(float dur, String title, String sub, PopupOptions opts) {
        // Builds the arrival card from a small 0.70 silver italic title and a much larger 1.35
        // bold gold subtitle, so the subtitle is the larger of the two lines.
        int wrap = 280;
        float size = 0.70f;
        float subSize = 1.35f;

        ImmersiveMessage main = PresetMaker.baseMsg(dur, title)
                .anchor(TextAnchor.CENTER_CENTER)
                .align(TextAnchor.CENTER_CENTER)
                .y(opts.getY(-22))
                .wrap(wrap).size(size)
                .fadeIn(1.50f)
                .fadeOut(1.00f)
                .wave(2.5f, 0.8f)
                .color(PresetMaker.CLR_SILVER)
                .style(s -> s.withItalic(true));

        // This preset makes no applyBg or background() call before its subtitle.
        if (!sub.isBlank()) {
            // The offset is measured with the title's 0.70 size, or the override, and never with
            // subSize, because it is derived from the title text.
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            main.subtext(0.00f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font(PresetMaker.VAULT_FONT)
                        .anchor(TextAnchor.CENTER_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .fadeIn(1.80f).fadeOut(1.00f)
                        .wave(2.5f, 0.8f)
                        .color(PresetMaker.CLR_GOLD)
                        .style(st -> st.withBold(true));
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // =========================================================================
    //  7. ITEM_DISCOVERED
    // =========================================================================
    public static ImmersiveMessage itemDiscovered(float dur, String title, String sub, PopupOptions opts) {
        // Builds the bold gold item notice in the top-right corner. Its wrap of 165 is the
        // narrowest of all presets except objectiveUpdate's 155.
        int wrap = 165;
        float size = 0.90f;
        float subSize = 0.80f;

        // The negative x of -12 goes with the TOP_RIGHT anchor; ITEM_DISCOVERED in GuidePopupType
        // uses -12 for both defaultX and defaultSubX.
        ImmersiveMessage main = PresetMaker.baseMsg(dur, title)
                .anchor(TextAnchor.TOP_RIGHT)
                .align(TextAnchor.CENTER_RIGHT)
                .x(opts.getX(-12))
                .y(opts.getY(12))
                .wrap(wrap).size(size)
                .slideRight(0.35f)
                .slideOutRight(0.35f)
                .fadeIn(0.40f)
                .fadeOut(0.40f)
                .wave(3.0f, 1.2f)
                .color(PresetMaker.CLR_GOLD)
                .style(s -> s.withBold(true));
        PresetMaker.applyBg(main, opts, PresetMaker.BG_ITEM, PresetMaker.BDR_ITEM_T, PresetMaker.BDR_ITEM_B);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            // The subtitle's x goes through getBakedSubX with the same -12 as the title, and both
            // lines slide right in and out over 0.35.
            main.subtext(0.25f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font(PresetMaker.VAULT_FONT)
                        .anchor(TextAnchor.TOP_RIGHT)
                        .align(TextAnchor.CENTER_RIGHT)
                        .x(opts.getBakedSubX(-12)).wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .slideRight(0.35f).slideOutRight(0.35f)
                        .fadeIn(0.40f).fadeOut(0.40f)
                        .color(PresetMaker.CLR_WHITE);
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // =========================================================================
    //  8. NPC_DIALOGUE
    // =========================================================================
    public static ImmersiveMessage npcDialogue(float dur, String title, String sub, PopupOptions opts) {
        // Builds the dialogue box anchored BOTTOM_CENTER. The bold gold title, at 0.78, is smaller
        // than the italic parchment subtitle at 0.90.
        int wrap = 250;
        float size = 0.78f;
        float subSize = 0.90f;

        ImmersiveMessage main = PresetMaker.baseMsg(dur, title)
                .anchor(TextAnchor.BOTTOM_CENTER)
                .align(TextAnchor.CENTER_CENTER)
                .y(opts.getY(-30))
                .wrap(wrap).size(size)
                .slideUp(0.25f)
                .slideOutDown(0.25f)
                .fadeIn(0.25f)
                .fadeOut(0.35f)
                .color(PresetMaker.CLR_GOLD)
                .style(s -> s.withBold(true));
        PresetMaker.applyBg(main, opts, PresetMaker.BG_NPC, PresetMaker.BDR_NPC_T, PresetMaker.BDR_NPC_B);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            // The title slides up while the subtitle types out through typewriter(0.90, true);
            // only the subtitle has a wave here.
            main.subtext(0.20f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font(PresetMaker.VAULT_FONT)
                        .anchor(TextAnchor.BOTTOM_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .typewriter(0.90f, true)
                        .fadeIn(0.25f).fadeOut(0.35f)
                        .wave(3.0f, 0.7f)
                        .color(PresetMaker.CLR_PARCHMENT)
                        .style(st -> st.withItalic(true));
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // =========================================================================
    //  9. OBJECTIVE_UPDATE
    // =========================================================================
    public static ImmersiveMessage objectiveUpdate(float dur, String title, String sub, PopupOptions opts) {
        // The prefix is added before any measuring, so a title of "Find the key" becomes ">> Find
        // the key", and both the drawn title and subOffset below see the same 15 characters.
        String styledTitle = ">> " + title;
        int wrap = 155;
        float size = 0.80f;
        float subSize = 0.76f;

        // Its y of 34 differs from the 12 used by itemDiscovered, which is also TOP_RIGHT, so the
        // two sit at different heights when both use their defaults.
        ImmersiveMessage main = PresetMaker.baseMsg(dur, styledTitle)
                .anchor(TextAnchor.TOP_RIGHT)
                .align(TextAnchor.CENTER_RIGHT)
                .x(opts.getX(-10))
                .y(opts.getY(34))
                .wrap(wrap).size(size)
                .slideRight(0.28f)
                .slideOutRight(0.28f)
                .fadeIn(0.30f)
                .fadeOut(0.30f)
                .color(PresetMaker.CLR_GREEN)
                .style(s -> s.withBold(true));
        PresetMaker.applyBg(main, opts, PresetMaker.BG_OBJECTIVE, PresetMaker.BDR_OBJECTIVE_T, PresetMaker.BDR_OBJECTIVE_B);

        if (!sub.isBlank()) {
            // This must measure styledTitle and not title; the plain title is three characters
            // shorter than the text actually drawn.
            float subOffset = PresetMaker.subOffset(styledTitle, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            main.subtext(0.20f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font(PresetMaker.VAULT_FONT)
                        .anchor(TextAnchor.TOP_RIGHT)
                        .align(TextAnchor.CENTER_RIGHT)
                        .x(opts.getBakedSubX(-10)).wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .typewriter(1.00f, true)
                        .fadeIn(0.30f).fadeOut(0.30f)
                        .color(PresetMaker.CLR_WHITE);
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // ANCIENT_SCROLL
    // =========================================================================
    public static ImmersiveMessage ancientScroll(float dur, String title, String sub, PopupOptions opts) {
        // Builds the amber italic scroll text, which fades in and out over 1.20 and does not
        // slide.
        int wrap = 255;
        float size = 0.95f;
        float subSize = 0.80f;

        ImmersiveMessage main = PresetMaker.baseMsg(dur, title)
                .anchor(TextAnchor.CENTER_CENTER)
                .align(TextAnchor.CENTER_CENTER)
                .y(opts.getY(-18))
                .wrap(wrap).size(size)
                .fadeIn(1.20f)
                .fadeOut(1.20f)
                .wave(2.0f, 0.9f)
                .color(PresetMaker.CLR_AMBER)
                .style(s -> s.withItalic(true));
        if (!opts.obfuscate) main.obfuscate(ObfuscateMode.RANDOM, 0.45f);
        PresetMaker.applyBg(main, opts, PresetMaker.BG_SCROLL, PresetMaker.BDR_SCROLL_T, PresetMaker.BDR_SCROLL_B);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            // The first subtext argument, 1.00, is second only to loreDiscovery's 1.20. The silver
            // italic subtitle uses wave(2.0, 0.7), while the title uses wave(2.0, 0.9).
            main.subtext(1.00f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font(PresetMaker.VAULT_FONT)
                        .anchor(TextAnchor.CENTER_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .fadeIn(0.80f).fadeOut(0.90f)
                        .wave(2.0f, 0.7f)
                        .color(PresetMaker.CLR_SILVER)
                        .style(st -> st.withItalic(true));
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // =========================================================================
    // GUIDE
    // =========================================================================
    public static ImmersiveMessage guide(float dur, String title, String sub, PopupOptions opts) {
        // Builds the bold sky-blue centred guide banner; its y of -18 is shared with loreDiscovery
        // and ancientScroll.
        int wrap = 240;
        float size = 0.95f;
        float subSize = 0.85f;

        ImmersiveMessage main = PresetMaker.baseMsg(dur, title)
                .anchor(TextAnchor.CENTER_CENTER)
                .align(TextAnchor.CENTER_CENTER)
                .y(opts.getY(-18))
                .wrap(wrap).size(size)
                .slideUp(0.30f)
                .slideOutDown(0.30f)
                .fadeIn(0.35f)
                .fadeOut(0.40f)
                .color(PresetMaker.CLR_SKY)
                .style(s -> s.withBold(true));
        PresetMaker.applyBg(main, opts, PresetMaker.BG_GUIDE, PresetMaker.BDR_GUIDE_T, PresetMaker.BDR_GUIDE_B);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            // As in hint, the first subtext argument is 0.30, and the subtitle types out, here
            // with typewriter(1.00, true).
            main.subtext(0.30f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font(PresetMaker.VAULT_FONT)
                        .anchor(TextAnchor.CENTER_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .typewriter(1.00f, true)
                        .fadeIn(0.35f).fadeOut(0.40f)
                        .color(PresetMaker.CLR_WHITE);
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }
}
