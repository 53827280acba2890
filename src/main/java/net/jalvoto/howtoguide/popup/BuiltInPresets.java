package net.jalvoto.howtoguide.popup;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.api.ObfuscateMode;
import toni.immersivemessages.api.TextAnchor;

/**
 * All built-in popup style presets.
 */
public final class BuiltInPresets {

    private BuiltInPresets() {
    }

    // =========================================================================
    //  1. QUEST_START
    // =========================================================================
    public static ImmersiveMessage questStart(float dur, String title, String sub, PopupOptions opts) {
        int wrap = 230;
        float size = 1.10f;
        float subSize = 0.88f;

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
                .color(0xF0C030)
                .style(s -> s.withBold(true));
        PresetMaker.applyBg(main, opts, 0xF00A0020, 0xFF9B59B6, 0xFF5B2C6F);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            main.subtext(0.40f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font("howtoguide:vault_ui")
                        .anchor(TextAnchor.CENTER_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .slideRight(0.35f)
                        .slideOutDown(0.40f)
                        .fadeIn(0.50f)
                        .fadeOut(0.50f)
                        .color(0xF1F5F9);
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // =========================================================================
    //  2. QUEST_COMPLETE
    // =========================================================================
    public static ImmersiveMessage questComplete(float dur, String title, String sub, PopupOptions opts) {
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
                .color(0x27AE60)
                .style(s -> s.withBold(true));
        if (!opts.noBackground) {
            main.background().backgroundColor(0xF0100800);
        }

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            main.subtext(0.00f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font("howtoguide:vault_ui")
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
                        .color(0xF1F5F9);
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // =========================================================================
    //  3. LORE_DISCOVERY
    // =========================================================================
    public static ImmersiveMessage loreDiscovery(float dur, String title, String sub, PopupOptions opts) {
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
                .color(0xA569BD)
                .style(s -> s.withItalic(true));
        if (!opts.obfuscate) main.obfuscate(ObfuscateMode.LEFT, 0.65f);
        PresetMaker.applyBg(main, opts, 0xC8040012, 0xFF6C3483, 0xFF3D1A56);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            main.subtext(1.20f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font("howtoguide:vault_ui")
                        .anchor(TextAnchor.CENTER_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .fadeIn(0.70f).fadeOut(0.70f)
                        .color(0xCBD5E1).style(st -> st.withItalic(true));
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // =========================================================================
    //  4. WARNING
    // =========================================================================
    public static ImmersiveMessage warning(float dur, String title, String sub, PopupOptions opts) {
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
                .color(0xFF4444)
                .style(s -> s.withBold(true));
        PresetMaker.applyBg(main, opts, 0xF01C0000, 0xFFE74C3C, 0xFF7B241C);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            main.subtext(0.00f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font("howtoguide:vault_ui")
                        .anchor(TextAnchor.TOP_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .slideDown(0.15f).slideOutUp(0.20f)
                        .fadeIn(0.15f).fadeOut(0.25f)
                        .shake(90, 0.70f)
                        .color(0xF1F5F9);
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // =========================================================================
    //  5. HINT
    // =========================================================================
    public static ImmersiveMessage hint(float dur, String title, String sub, PopupOptions opts) {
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
                .color(0x17A589)
                .style(s -> s.withBold(true));
        PresetMaker.applyBg(main, opts, 0xCC001518, 0xFF1ABC9C, 0xFF0E6655);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            main.subtext(0.30f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font("howtoguide:vault_ui")
                        .anchor(TextAnchor.TOP_LEFT)
                        .align(TextAnchor.CENTER_LEFT)
                        .x(opts.getBakedSubX(10)).wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false).typewriter(1.10f, false)
                        .fadeIn(0.35f).fadeOut(0.40f)
                        .color(0xF1F5F9);
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // =========================================================================
    //  6. LOCATION_ARRIVAL
    // =========================================================================
    public static ImmersiveMessage locationArrival(float dur, String title, String sub, PopupOptions opts) {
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
                .color(0xCBD5E1)
                .style(s -> s.withItalic(true));

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            main.subtext(0.00f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font("howtoguide:vault_ui")
                        .anchor(TextAnchor.CENTER_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .fadeIn(1.80f).fadeOut(1.00f)
                        .wave(2.5f, 0.8f)
                        .color(0xF0C030)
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
        int wrap = 165;
        float size = 0.90f;
        float subSize = 0.80f;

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
                .color(0xF0C030)
                .style(s -> s.withBold(true));
        PresetMaker.applyBg(main, opts, 0xF0120A00, 0xFFFFD700, 0xFF7D6608);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            main.subtext(0.25f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font("howtoguide:vault_ui")
                        .anchor(TextAnchor.TOP_RIGHT)
                        .align(TextAnchor.CENTER_RIGHT)
                        .x(opts.getBakedSubX(-12)).wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .slideRight(0.35f).slideOutRight(0.35f)
                        .fadeIn(0.40f).fadeOut(0.40f)
                        .color(0xF1F5F9);
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // =========================================================================
    //  8. NPC_DIALOGUE
    // =========================================================================
    public static ImmersiveMessage npcDialogue(float dur, String title, String sub, PopupOptions opts) {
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
                .color(0xF0C030)
                .style(s -> s.withBold(true));
        PresetMaker.applyBg(main, opts, 0xEE080604, 0xFF5D4037, 0xFF2D1B0E);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            main.subtext(0.20f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font("howtoguide:vault_ui")
                        .anchor(TextAnchor.BOTTOM_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .typewriter(0.90f, true)
                        .fadeIn(0.25f).fadeOut(0.35f)
                        .wave(3.0f, 0.7f)
                        .color(0xDFD1A0)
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
        String styledTitle = ">> " + title;
        int wrap = 155;
        float size = 0.80f;
        float subSize = 0.76f;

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
                .color(0x27AE60)
                .style(s -> s.withBold(true));
        PresetMaker.applyBg(main, opts, 0xCC001405, 0xFF27AE60, 0xFF14602F);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(styledTitle, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            main.subtext(0.20f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font("howtoguide:vault_ui")
                        .anchor(TextAnchor.TOP_RIGHT)
                        .align(TextAnchor.CENTER_RIGHT)
                        .x(opts.getBakedSubX(-10)).wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .typewriter(1.00f, true)
                        .fadeIn(0.30f).fadeOut(0.30f)
                        .color(0xF1F5F9);
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }

    // ANCIENT_SCROLL
    // =========================================================================
    public static ImmersiveMessage ancientScroll(float dur, String title, String sub, PopupOptions opts) {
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
                .color(0xD4A017)
                .style(s -> s.withItalic(true));
        if (!opts.obfuscate) main.obfuscate(ObfuscateMode.RANDOM, 0.45f);
        PresetMaker.applyBg(main, opts, 0xF00E0800, 0xFFD4A017, 0xFF7D5E08);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            main.subtext(1.00f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font("howtoguide:vault_ui")
                        .anchor(TextAnchor.CENTER_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .fadeIn(0.80f).fadeOut(0.90f)
                        .wave(2.0f, 0.7f)
                        .color(0xCBD5E1)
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
                .color(0x60A5FA)
                .style(s -> s.withBold(true));
        PresetMaker.applyBg(main, opts, 0xCC000C1A, 0xFF3B82F6, 0xFF1D4ED8);

        if (!sub.isBlank()) {
            float subOffset = PresetMaker.subOffset(title, wrap,
                    opts.sizeOverride != null ? opts.sizeOverride : size);
            main.subtext(0.30f, sub, opts.getBakedSubOffset(subOffset), s -> {
                s.font("howtoguide:vault_ui")
                        .anchor(TextAnchor.CENTER_CENTER)
                        .align(TextAnchor.CENTER_CENTER)
                        .wrap(wrap)
                        .size(opts.getSubtitleSize(subSize))
                        .shadow(false)
                        .typewriter(1.00f, true)
                        .fadeIn(0.35f).fadeOut(0.40f)
                        .color(0xF1F5F9);
                PresetMaker.applySubOpts(s, opts);
            });
        }
        return opts.apply(main);
    }
}
