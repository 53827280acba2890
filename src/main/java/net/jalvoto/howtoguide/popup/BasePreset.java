/*
 * Builds ImmersiveMessage popups for the preset system. build passes straight through to
 * BuiltInPresets.ancientScroll. buildCustom makes a centered title message in the given text
 * color, hands the background and border colors to PresetMaker.applyBg, adds an optional subtitle,
 * and returns whatever opts.apply gives back.
 */
package net.jalvoto.howtoguide.popup;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.api.TextAnchor;

/**
 * Base popup builder — supports predefined themes and custom colors.
 */
public final class BasePreset {

    /**
     * No instances are made; both builders are static.
     */
    private BasePreset() {}

    public static ImmersiveMessage build(float duration, String title, String subtitle,
                                         PopupOptions opts) {
        return BuiltInPresets.ancientScroll(duration, title, subtitle, opts);
    }

    public static ImmersiveMessage buildCustom(float duration, String title, String subtitle,
                                               int bgColor, int borderTop, int borderBot,
                                               int textColor, PopupOptions opts) {
        // Unset overrides fall back to size 1.0 and wrap width 230. For example, a wrapOverride of
        // 180 makes both title and subtitle wrap at 180.
        final float size = opts.sizeOverride != null ? opts.sizeOverride : 1.0f;
        final int   wrap = opts.wrapOverride != null ? opts.wrapOverride : 230;

        ImmersiveMessage msg = PresetMaker.baseMsg(duration, title)
            .anchor(TextAnchor.CENTER_CENTER)
            .align(TextAnchor.CENTER_CENTER)
            .y(opts.getY(0f))
            .wrap(wrap)
            .size(size)
            .fadeIn(0.5f).fadeOut(0.5f)
            .color(textColor);

        PresetMaker.applyBg(msg, opts, bgColor, borderTop, borderBot);

        // An empty or whitespace-only subtitle adds no subtext. A null subtitle would throw here.
        if (!subtitle.isBlank()) {
            final float subSize = opts.getSubtitleSize(0.85f);
            // The subtitle offset is derived from the title text, the wrap width and the title
            // size.
            final float yOff = PresetMaker.subOffset(title, wrap, size);
            msg.subtext(0f, subtitle, yOff, s -> {
                s.font(PresetMaker.VAULT_FONT)
                    .anchor(TextAnchor.CENTER_CENTER)
                    .align(TextAnchor.CENTER_CENTER)
                    .wrap(wrap).size(subSize)
                    .shadow(false)
                    .fadeIn(0.5f).fadeOut(0.5f)
                    .color(PresetMaker.CLR_WHITE);
                // Option-driven subtitle settings run after the defaults above, so they take
                // precedence.
                PresetMaker.applySubOpts(s, opts);
            });
        }

        // opts.apply runs last, and its result is what callers receive.
        return opts.apply(msg);
    }

}
