/*
 * Builds styled ImmersiveMessage popups for each GuidePopupType, with one static factory per
 * style. PRESET_REGISTRY maps each type to its factory, and build() looks the factory up and calls
 * it. Each factory starts from fixed layout, motion and color values. It adds built-in effects
 * unless the matching PopupOptions suppress flag is set, and attaches a subtitle only when the
 * subtitle is not blank. It then returns whatever opts.apply makes of the message. Subtitles pass
 * through applySubOpts, which puts the caller's overrides on top of the preset values. Two shared
 * weak-keyed sets record which messages are subtitles and which must be drawn without a
 * background.
 */
package net.jalvoto.howtoguide.popup;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.jalvoto.howtoguide.api.IPopupPreset;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.api.ObfuscateMode;
import toni.immersivemessages.api.TextAnchor;

public final class GuidePresets {

    /**
     * Every title and subtitle starts in this font. applySubOpts can replace it for subtitles
     * only, through a non-blank subtitle or general font override.
     */
    public static final String VAULT_FONT = "howtoguide:vault_ui";

    /**
     * Filled by applySubOpts with every subtitle message built here. It is backed by a
     * WeakHashMap, so the set itself does not keep a message alive once nothing else refers to it.
     */
    public static final Set<ImmersiveMessage> SUBTITLE_SET =
            Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Only locationArrival adds to this set, and it does so on every call whatever
     * opts.noBackground says. Like SUBTITLE_SET, it is backed by a WeakHashMap and holds its
     * entries weakly.
     */
    public static final Set<ImmersiveMessage> NO_BG_SET =
            Collections.newSetFromMap(new WeakHashMap<>());

    // Registry used by build().
    public static final Map<GuidePopupType, IPopupPreset> PRESET_REGISTRY =
            new EnumMap<>(GuidePopupType.class);

    private GuidePresets() {}

    // ── Background ARGB constants ─────────────────────────────────────────────

    private static final int BG_QUEST     = 0xF00A0020;
    /**
     * questComplete is the only preset that sets a background but no border colors, which is why
     * there is no BDR_COMPLETE pair below.
     */
    private static final int BG_COMPLETE  = 0xF0100800;
    private static final int BG_LORE      = 0xC8040012;
    private static final int BG_WARNING   = 0xF01C0000;
    private static final int BG_HINT      = 0xCC001518;
    private static final int BG_NPC       = 0xEE080604;
    private static final int BG_ITEM      = 0xF0120A00;
    private static final int BG_OBJECTIVE = 0xCC001405;
    private static final int BG_SCROLL    = 0xF00E0800;

    // ── Border ARGB constants ─────────────────────────────────────────────────

    private static final int BDR_QUEST_T     = 0xFF9B59B6, BDR_QUEST_B     = 0xFF5B2C6F;
    private static final int BDR_LORE_T      = 0xFF6C3483, BDR_LORE_B      = 0xFF3D1A56;
    private static final int BDR_WARNING_T   = 0xFFE74C3C, BDR_WARNING_B   = 0xFF7B241C;
    private static final int BDR_HINT_T      = 0xFF1ABC9C, BDR_HINT_B      = 0xFF0E6655;
    private static final int BDR_NPC_T       = 0xFF5D4037, BDR_NPC_B       = 0xFF2D1B0E;
    private static final int BDR_ITEM_T      = 0xFFFFD700, BDR_ITEM_B      = 0xFF7D6608;
    private static final int BDR_OBJECTIVE_T = 0xFF27AE60, BDR_OBJECTIVE_B = 0xFF14602F;
    private static final int BDR_SCROLL_T    = 0xFFD4A017, BDR_SCROLL_B    = 0xFF7D5E08;

    // ── Text color constants (RGB) ────────────────────────────────────────────

    private static final int CLR_GOLD   = 0xF0C030;
    /**
     * Unlike the background and border constants, text colors have no alpha byte. CLR_GREEN is
     * shared by the questComplete title and the objectiveUpdate title.
     */
    private static final int CLR_GREEN  = 0x27AE60;
    private static final int CLR_PURPLE = 0xA569BD;
    private static final int CLR_RED    = 0xFF4444;
    private static final int CLR_CYAN   = 0x17A589;
    private static final int CLR_SILVER = 0xCBD5E1;
    private static final int CLR_AMBER  = 0xD4A017;
    private static final int CLR_WHITE  = 0xF1F5F9;
    /**
     * Used only for the typewritten npcDialogue subtitle.
     */
    private static final int CLR_PARCHMENT = 0xDFD1A0;

    // ── Preset registry ───────────────────────────────────────────────────────

    static {
        // Every factory here matches the IPopupPreset build(duration, title, subtitle, opts)
        // shape, so a method reference serves as the preset. The map is public and mutable, so
        // other code can replace an entry after this block runs.
        PRESET_REGISTRY.put(GuidePopupType.QUEST_START,        GuidePresets::questStart);
        PRESET_REGISTRY.put(GuidePopupType.QUEST_COMPLETE,     GuidePresets::questComplete);
        PRESET_REGISTRY.put(GuidePopupType.LORE_DISCOVERY,     GuidePresets::loreDiscovery);
        PRESET_REGISTRY.put(GuidePopupType.WARNING,            GuidePresets::warning);
        PRESET_REGISTRY.put(GuidePopupType.HINT,               GuidePresets::hint);
        PRESET_REGISTRY.put(GuidePopupType.LOCATION_ARRIVAL,   GuidePresets::locationArrival);
        PRESET_REGISTRY.put(GuidePopupType.ITEM_DISCOVERED,    GuidePresets::itemDiscovered);
        PRESET_REGISTRY.put(GuidePopupType.NPC_DIALOGUE,       GuidePresets::npcDialogue);
        PRESET_REGISTRY.put(GuidePopupType.OBJECTIVE_UPDATE,   GuidePresets::objectiveUpdate);
        PRESET_REGISTRY.put(GuidePopupType.ANCIENT_SCROLL,     GuidePresets::ancientScroll);
        // GUIDE is the only entry whose factory lives in another class, BuiltInPresets.
        PRESET_REGISTRY.put(GuidePopupType.GUIDE,              BuiltInPresets::guide);
    }

    // ── 1. QUEST_START ────────────────────────────────────────────────────────
    // Centered bold gold title with a gentle wave, sliding up into view.

    public static ImmersiveMessage questStart(float duration, String title, String subtitle, PopupOptions opts) {
        // Each position goes through opts.getBakedX/getBakedY with the preset's own default
        // offset, here 0 and -22, so the options object decides the final coordinates.
        ImmersiveMessage msg = ImmersiveMessage.builder(duration, title)
                .font(VAULT_FONT)
                .anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0)).y(opts.getBakedY(-22F))
                .wrap(230).size(1.1F)
                .shadow(false)
                .slideUp(0.4F).slideOutDown(0.4F)
                .fadeIn(0.5F).fadeOut(0.5F)
                .color(CLR_GOLD);

        // Each built-in effect is gated by its own suppress flag, so a caller can switch off the
        // wave and keep the bold, or the reverse.
        if (!opts.suppressBuiltinWave)   msg.wave(3F, 1.5F);
        if (!opts.suppressBuiltinBold)   msg.style(s -> s.withBold(true));
        if (!opts.noBackground)          msg.background()
                .backgroundColor(BG_QUEST)
                .borderTopColor(BDR_QUEST_T).borderBottomColor(BDR_QUEST_B);

        // Calling isBlank requires a non-null subtitle. An empty or whitespace-only subtitle skips
        // the subtext entirely, so the message carries the title alone.
        if (!subtitle.isBlank()) {
            // The subtitle reuses the title's anchor and wrap width of 230, so both lines share
            // one horizontal layout. Only the subtitle size default, 0.88, goes through
            // opts.getSubtitleSize.
            msg.subtext(0.4F, subtitle, 14F, sub -> {
                sub.font(VAULT_FONT).anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                        .x(opts.getBakedSubX(0)).wrap(230).size(opts.getSubtitleSize(0.88F)).shadow(false)
                        .slideRight(0.35F).slideOutDown(0.4F)
                        .fadeIn(0.5F).fadeOut(0.5F)
                        .color(CLR_WHITE);
                // Called last in the lambda, so the caller's color, size and font overrides
                // replace the preset values set just above.
                applySubOpts(sub, opts);
            });
        }
        // The caller receives the value returned by opts.apply, not necessarily msg itself, so any
        // final adjustment made there applies to every preset.
        return opts.apply(msg);
    }

    // ── 2. QUEST_COMPLETE ─────────────────────────────────────────────────────
    // Rainbow + big wave. Celebratory, impossible to miss.

    public static ImmersiveMessage questComplete(float duration, String title, String subtitle, PopupOptions opts) {
        ImmersiveMessage msg = ImmersiveMessage.builder(duration, title)
                .font(VAULT_FONT)
                .anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0)).y(opts.getBakedY(-20F))
                .wrap(230).size(1.15F)
                .shadow(false)
                .slideUp(0.5F).slideOutDown(0.35F)
                .fadeIn(0.5F).fadeOut(0.4F)
                .color(CLR_GREEN);

        // Rainbow is gated separately from wave. Setting suppressBuiltinRainbow alone keeps the
        // 5F/2.5F wave on the title.
        if (!opts.suppressBuiltinRainbow) msg.rainbow(1.5F);
        if (!opts.suppressBuiltinWave)    msg.wave(5F, 2.5F);
        if (!opts.suppressBuiltinBold)    msg.style(s -> s.withBold(true));
        // The background carries no border colors, unlike the other bordered presets.
        if (!opts.noBackground)           msg.background().backgroundColor(BG_COMPLETE);

        if (!subtitle.isBlank()) {
            // The subtitle's wave(5F, 1.5F) is not gated by suppressBuiltinWave. Suppressing the
            // wave stops it on the title only.
            msg.subtext(0F, subtitle, 14F, sub -> {
                sub.font(VAULT_FONT).anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                        .x(opts.getBakedSubX(0)).wrap(230).size(opts.getSubtitleSize(0.88F)).shadow(false)
                        .slideUp(0.5F).slideOutDown(0.35F)
                        .fadeIn(0.5F).fadeOut(0.4F)
                        .wave(5F, 1.5F)
                        .color(CLR_WHITE);
                applySubOpts(sub, opts);
            });
        }
        return opts.apply(msg);
    }

    // ── 3. LORE_DISCOVERY ─────────────────────────────────────────────────────
    // Obfuscated reveal from the left, soft purple italic with a slow wave.

    public static ImmersiveMessage loreDiscovery(float duration, String title, String subtitle, PopupOptions opts) {
        ImmersiveMessage msg = ImmersiveMessage.builder(duration, title)
                .font(VAULT_FONT)
                .anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0)).y(opts.getBakedY(-18F))
                .wrap(250).size(0.95F)
                .shadow(false)
                .fadeIn(0.9F).fadeOut(0.9F)
                .obfuscate(ObfuscateMode.LEFT, 0.65F)
                .color(CLR_PURPLE);

        if (!opts.suppressBuiltinWave)   msg.wave(2.5F, 1.0F);
        if (!opts.suppressBuiltinItalic) msg.style(s -> s.withItalic(true));
        // The background stays unless opts.noBackground is set, and the translucent BG_LORE is
        // framed by the purple border pair.
        if (!opts.noBackground)          msg.background()
                .backgroundColor(BG_LORE)
                .borderTopColor(BDR_LORE_T).borderBottomColor(BDR_LORE_B);

        // This preset already obfuscates the title itself.
        opts.nativelyObfuscated = true;

        if (!subtitle.isBlank()) {
            // The subtitle's italic is set unconditionally. suppressBuiltinItalic affects the
            // title only.
            msg.subtext(1.2F, subtitle, 14F, sub -> {
                sub.font(VAULT_FONT).anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                        .x(opts.getBakedSubX(0)).wrap(250).size(opts.getSubtitleSize(0.80F)).shadow(false)
                        .fadeIn(0.7F).fadeOut(0.7F)
                        .color(CLR_SILVER)
                        .style(s -> s.withItalic(true));
                applySubOpts(sub, opts);
            });
        }
        return opts.apply(msg);
    }

    // ── 4. WARNING ────────────────────────────────────────────────────────────
    // Fast fade-in, violent shake burst.

    public static ImmersiveMessage warning(float duration, String title, String subtitle, PopupOptions opts) {
        // The anchor is TOP_CENTER with a default y of 10, unlike the centered presets, which use
        // negative y defaults.
        ImmersiveMessage msg = ImmersiveMessage.builder(duration, title)
                .font(VAULT_FONT)
                .anchor(TextAnchor.TOP_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0)).y(opts.getBakedY(10F))
                .wrap(210).size(1.05F)
                .shadow(false)
                .slideDown(0.15F).slideOutUp(0.2F)
                .fadeIn(0.15F).fadeOut(0.25F)
                .color(CLR_RED);

        if (!opts.suppressBuiltinShake) msg.shake(90F, 0.7F);
        if (!opts.suppressBuiltinBold)  msg.style(s -> s.withBold(true));
        if (!opts.noBackground)         msg.background()
                .backgroundColor(BG_WARNING)
                .borderTopColor(BDR_WARNING_T).borderBottomColor(BDR_WARNING_B);

        if (!subtitle.isBlank()) {
            // The short in and out timings of 0.15 and 0.2 to 0.25 match the title's, so both
            // lines arrive and leave together.
            msg.subtext(0F, subtitle, 11F, sub -> {
                sub.font(VAULT_FONT).anchor(TextAnchor.TOP_CENTER).align(TextAnchor.CENTER_CENTER)
                        .x(opts.getBakedSubX(0)).wrap(210).size(opts.getSubtitleSize(0.85F)).shadow(false)
                        .slideDown(0.15F).slideOutUp(0.2F)
                        .fadeIn(0.15F).fadeOut(0.25F)
                        .color(CLR_WHITE);
                if (!opts.suppressBuiltinShake) sub.shake(90F, 0.7F);
                applySubOpts(sub, opts);
            });
        }
        return opts.apply(msg);
    }

    // ── 5. HINT ───────────────────────────────────────────────────────────────
    // Top-left cyan hint; the subtitle types itself out.

    public static ImmersiveMessage hint(float duration, String title, String subtitle, PopupOptions opts) {
        // TOP_LEFT anchor with CENTER_LEFT alignment and a positive default x of 10 places the
        // hint away from the left edge. getBakedX still has the final say.
        ImmersiveMessage msg = ImmersiveMessage.builder(duration, title)
                .font(VAULT_FONT)
                .anchor(TextAnchor.TOP_LEFT).align(TextAnchor.CENTER_LEFT)
                .x(opts.getBakedX(10F)).y(opts.getBakedY(12F))
                .wrap(185).size(0.88F)
                .shadow(false)
                .slideLeft(0.35F).slideOutLeft(0.35F)
                .fadeIn(0.35F).fadeOut(0.4F)
                .color(CLR_CYAN);

        // Hint has no built-in wave, so suppressBuiltinWave has no effect on this preset.
        if (!opts.suppressBuiltinBold) msg.style(s -> s.withBold(true));
        if (!opts.noBackground)        msg.background()
                .backgroundColor(BG_HINT)
                .borderTopColor(BDR_HINT_T).borderBottomColor(BDR_HINT_B);

        if (!subtitle.isBlank()) {
            // The subtitle is shown with typewriter(1.1F, false) instead of a slide, while the
            // title slides in from the left.
            msg.subtext(0.3F, subtitle, 11F, sub -> {
                sub.font(VAULT_FONT).anchor(TextAnchor.TOP_LEFT).align(TextAnchor.CENTER_LEFT)
                        .x(opts.getBakedSubX(10F)).wrap(185).size(opts.getSubtitleSize(0.80F)).shadow(false)
                        .typewriter(1.1F, false)
                        .fadeIn(0.35F).fadeOut(0.4F)
                        .color(CLR_WHITE);
                applySubOpts(sub, opts);
            });
        }
        return opts.apply(msg);
    }

    // ── 6. LOCATION_ARRIVAL ───────────────────────────────────────────────────
    // Very slow fadeIn, center screen. Epic environment title card.

    public static ImmersiveMessage locationArrival(float duration, String title, String subtitle, PopupOptions opts) {
        // The title is small at size 0.70 while the subtitle defaults to 1.35, so in this preset
        // the subtitle is the dominant line.
        ImmersiveMessage msg = ImmersiveMessage.builder(duration, title)
                .font(VAULT_FONT)
                .anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0)).y(opts.getBakedY(-22F))
                .wrap(280).size(0.70F)
                .shadow(false)
                .fadeIn(1.5F).fadeOut(1.0F)
                .color(CLR_SILVER);

        // There is no opts.noBackground check here. Background handling comes only from the
        // NO_BG_SET entry below.
        if (!opts.suppressBuiltinWave)   msg.wave(2.5F, 0.8F);
        if (!opts.suppressBuiltinItalic) msg.style(s -> s.withItalic(true));
        // This preset is always drawn without a background.
        NO_BG_SET.add(msg);

        if (!subtitle.isBlank()) {
            // The subtitle's wave and bold are not tied to any suppress flag, and its 1.8 fade-in
            // is longer than the title's 1.5.
            msg.subtext(0F, subtitle, 13F, sub -> {
                sub.font(VAULT_FONT).anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                        .x(opts.getBakedSubX(0)).wrap(280).size(opts.getSubtitleSize(1.35F)).shadow(false)
                        .fadeIn(1.8F).fadeOut(1.0F)
                        .wave(2.5F, 0.8F)
                        .color(CLR_GOLD)
                        .style(s -> s.withBold(true));
                applySubOpts(sub, opts);
            });
        }
        return opts.apply(msg);
    }

    // ── 7. ITEM_DISCOVERED ────────────────────────────────────────────────────
    // Quick slide-in from the right with a gold wave.

    public static ImmersiveMessage itemDiscovered(float duration, String title, String subtitle, PopupOptions opts) {
        // TOP_RIGHT with a default x of -12 mirrors the hint's left-side offset. The slide in and
        // out both go to the right.
        ImmersiveMessage msg = ImmersiveMessage.builder(duration, title)
                .font(VAULT_FONT)
                .anchor(TextAnchor.TOP_RIGHT).align(TextAnchor.CENTER_RIGHT)
                .x(opts.getBakedX(-12F)).y(opts.getBakedY(12F))
                .wrap(165).size(0.90F)
                .shadow(false)
                .slideRight(0.35F).slideOutRight(0.35F)
                .fadeIn(0.4F).fadeOut(0.4F)
                .color(CLR_GOLD);

        if (!opts.suppressBuiltinWave) msg.wave(3F, 1.2F);
        if (!opts.suppressBuiltinBold) msg.style(s -> s.withBold(true));
        if (!opts.noBackground)        msg.background()
                .backgroundColor(BG_ITEM)
                .borderTopColor(BDR_ITEM_T).borderBottomColor(BDR_ITEM_B);

        if (!subtitle.isBlank()) {
            // The subtitle copies the title's anchor, x default, wrap of 165 and slide timings, so
            // the two lines move as one block.
            msg.subtext(0.25F, subtitle, 11F, sub -> {
                sub.font(VAULT_FONT).anchor(TextAnchor.TOP_RIGHT).align(TextAnchor.CENTER_RIGHT)
                        .x(opts.getBakedSubX(-12F)).wrap(165).size(opts.getSubtitleSize(0.80F)).shadow(false)
                        .slideRight(0.35F).slideOutRight(0.35F)
                        .fadeIn(0.4F).fadeOut(0.4F)
                        .color(CLR_WHITE);
                applySubOpts(sub, opts);
            });
        }
        return opts.apply(msg);
    }

    // ── 8. NPC_DIALOGUE ───────────────────────────────────────────────────────
    // Typewritten, waving subtitle so the line feels spoken rather than
    // just displayed.

    public static ImmersiveMessage npcDialogue(float duration, String title, String subtitle, PopupOptions opts) {
        // BOTTOM_CENTER with a default y of -30 places the speaker line above the bottom edge.
        ImmersiveMessage msg = ImmersiveMessage.builder(duration, title)
                .font(VAULT_FONT)
                .anchor(TextAnchor.BOTTOM_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0)).y(opts.getBakedY(-30F))
                .wrap(250).size(0.78F)
                .shadow(false)
                .slideUp(0.25F).slideOutDown(0.25F)
                .fadeIn(0.25F).fadeOut(0.35F)
                .color(CLR_GOLD);

        if (!opts.suppressBuiltinBold) msg.style(s -> s.withBold(true));
        if (!opts.noBackground)        msg.background()
                .backgroundColor(BG_NPC)
                .borderTopColor(BDR_NPC_T).borderBottomColor(BDR_NPC_B);

        if (!subtitle.isBlank()) {
            // typewriter(0.9F, true) differs from the hint and objective subtitles, which pass
            // false. The wave and italic here stay on even when the suppress flags are set.
            msg.subtext(0.2F, subtitle, 12F, sub -> {
                sub.font(VAULT_FONT).anchor(TextAnchor.BOTTOM_CENTER).align(TextAnchor.CENTER_CENTER)
                        .x(opts.getBakedSubX(0)).wrap(250).size(opts.getSubtitleSize(0.90F)).shadow(false)
                        .typewriter(0.9F, true)
                        .fadeIn(0.25F).fadeOut(0.35F)
                        .wave(3F, 0.7F)
                        .color(CLR_PARCHMENT)
                        .style(s -> s.withItalic(true));
                applySubOpts(sub, opts);
            });
        }
        return opts.apply(msg);
    }

    // ── 9. OBJECTIVE_UPDATE ───────────────────────────────────────────────────
    // Compact ">>" line on the right with a typewritten subtitle.

    public static ImmersiveMessage objectiveUpdate(float duration, String title, String subtitle, PopupOptions opts) {
        // The ">> " prefix is part of the title text itself. It counts toward the 155 wrap width
        // and is shown even when a caller passes an empty title.
        ImmersiveMessage msg = ImmersiveMessage.builder(duration, ">> " + title)
                .font(VAULT_FONT)
                .anchor(TextAnchor.TOP_RIGHT).align(TextAnchor.CENTER_RIGHT)
                .x(opts.getBakedX(-10F)).y(opts.getBakedY(34F))
                .wrap(155).size(0.80F)
                .shadow(false)
                .slideRight(0.28F).slideOutRight(0.28F)
                .fadeIn(0.3F).fadeOut(0.3F)
                .color(CLR_GREEN);

        if (!opts.suppressBuiltinBold) msg.style(s -> s.withBold(true));
        if (!opts.noBackground)        msg.background()
                .backgroundColor(BG_OBJECTIVE)
                .borderTopColor(BDR_OBJECTIVE_T).borderBottomColor(BDR_OBJECTIVE_B);

        if (!subtitle.isBlank()) {
            // This is the smallest subtitle default here, 0.76 with a 10F value, so the objective
            // line stays compact under the title.
            msg.subtext(0.2F, subtitle, 10F, sub -> {
                sub.font(VAULT_FONT).anchor(TextAnchor.TOP_RIGHT).align(TextAnchor.CENTER_RIGHT)
                        .x(opts.getBakedSubX(-10F)).wrap(155).size(opts.getSubtitleSize(0.76F)).shadow(false)
                        .typewriter(1.0F, false)
                        .fadeIn(0.3F).fadeOut(0.3F)
                        .color(CLR_WHITE);
                applySubOpts(sub, opts);
            });
        }
        return opts.apply(msg);
    }

    // ── 10. ANCIENT_SCROLL ────────────────────────────────────────────────────
    // Random character scrambling, amber italic title and a very gentle wave
    // make it feel like a recovered manuscript, not a modern UI element.

    public static ImmersiveMessage ancientScroll(float duration, String title, String subtitle, PopupOptions opts) {
        ImmersiveMessage msg = ImmersiveMessage.builder(duration, title)
                .font(VAULT_FONT)
                .anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                .x(opts.getBakedX(0)).y(opts.getBakedY(-18F))
                .wrap(255).size(0.95F)
                .shadow(false)
                .fadeIn(1.2F).fadeOut(1.2F)
                .obfuscate(ObfuscateMode.RANDOM, 0.45F)
                .color(CLR_AMBER);

        if (!opts.suppressBuiltinWave)   msg.wave(2F, 0.9F);
        if (!opts.suppressBuiltinItalic) msg.style(s -> s.withItalic(true));
        if (!opts.noBackground)          msg.background()
                .backgroundColor(BG_SCROLL)
                .borderTopColor(BDR_SCROLL_T).borderBottomColor(BDR_SCROLL_B);

        // This preset already obfuscates the title itself.
        opts.nativelyObfuscated = true;

        if (!subtitle.isBlank()) {
            // The subtitle's wave(2F, 0.7F) and italic are fixed and do not respond to the
            // suppress flags.
            msg.subtext(1.0F, subtitle, 14F, sub -> {
                sub.font(VAULT_FONT).anchor(TextAnchor.CENTER_CENTER).align(TextAnchor.CENTER_CENTER)
                        .x(opts.getBakedSubX(0)).wrap(255).size(opts.getSubtitleSize(0.80F)).shadow(false)
                        .fadeIn(0.8F).fadeOut(0.9F)
                        .wave(2F, 0.7F)
                        .color(CLR_SILVER)
                        .style(s -> s.withItalic(true));
                applySubOpts(sub, opts);
            });
        }
        return opts.apply(msg);
    }

    // ── Shared subtitle setup ─────────────────────────────────────────────────

    private static void applySubOpts(ImmersiveMessage sub, PopupOptions opts) {
        // Registering here puts every subtitle of every preset in SUBTITLE_SET, because all ten
        // local factories route their subtitle through this method.
        SUBTITLE_SET.add(sub);
        // Null means no override. Non-null color and size replace the preset values set earlier in
        // the lambda.
        if (opts.subtitleColorOverride != null) sub.color(opts.subtitleColorOverride);
        if (opts.subtitleSizeOverride  != null) sub.size(opts.subtitleSizeOverride);
        // Bold and italic can only be added. A false flag does not remove the italic that some
        // presets set on the subtitle.
        if (opts.subtitleBold)   sub.style(s -> s.withBold(true));
        if (opts.subtitleItalic) sub.style(s -> s.withItalic(true));
        // A non-null subtitleFontOverride wins even when blank. For example, with
        // subtitleFontOverride "" and fontOverride set, effectiveFont is "", the blank check
        // fails, and the subtitle keeps VAULT_FONT.
        String effectiveFont = opts.subtitleFontOverride != null ? opts.subtitleFontOverride : opts.fontOverride;
        if (effectiveFont != null && !effectiveFont.isBlank()) sub.font(effectiveFont);
    }

    // ── Dispatch ──────────────────────────────────────────────────────────────

    public static ImmersiveMessage build(GuidePopupType type, float duration, String title, String subtitle, PopupOptions opts) {
        // Types without a registry entry fall back to the hint preset. For example,
        // build(OBJECTIVE_UPDATE, 4F, "Find the key", "", opts) runs objectiveUpdate, and the
        // title becomes ">> Find the key" with no subtext because the subtitle is blank.
        IPopupPreset preset = PRESET_REGISTRY.getOrDefault(type, GuidePresets::hint);
        return preset.build(duration, title, subtitle, opts);
    }
}
