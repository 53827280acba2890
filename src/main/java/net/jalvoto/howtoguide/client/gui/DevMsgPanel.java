/*
 * Builds the editor panel for one CustomPreset message entry, stacking labelled rows of text,
 * number, dropdown and toggle widgets and writing every edit straight into the preset's fields
 * through callbacks. buildContent advances a running y offset by 10 after each section separator
 * and by ROW after each row, then returns it. The effect toggles combine the popup type's built-in
 * styles with per-preset suppress and force flags, so one switch can either turn off a built-in
 * effect or add one the type lacks. Changing the type clears all of those flags and calls
 * refreshPanel on the owner, because the toggle states depend on the type.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.popup.GuidePopupType;

/**
 * Configuration panel for a {@link CustomPreset} message entry.
 */
@OnlyIn(Dist.CLIENT)
final class DevMsgPanel extends DevQuickPanel {

    /**
     * Options for the display mode; a null mode is shown as "hud".
     */
    private static final String[] MODES   = {"hud", "screen", "all"};
    /**
     * Index 0 is a placeholder that stands for a null anchor, not a real anchor name.
     */
    private static final String[] ANCHORS = {"(default)", "CENTER_CENTER",
            "TOP_CENTER", "TOP_LEFT", "TOP_RIGHT",
            "BOTTOM_CENTER", "BOTTOM_LEFT", "BOTTOM_RIGHT",
            "CENTER_LEFT", "CENTER_RIGHT"};
    /**
     * Computed once at class load from every GuidePopupType id, in enum order.
     */
    private static final String[] TYPES =
            Arrays.stream(GuidePopupType.values())
                    .map(GuidePopupType::getId).toArray(String[]::new);

    /**
     * Edited in place: every widget callback below writes directly into this object.
     */
    private final CustomPreset p;

    DevMsgPanel(CustomPreset p) { this.p = p; }

    @Override
    String panelTitle() {
        // Falls back to "?" when the preset has no display name; the escapes are Minecraft
        // section-sign formatting codes plus a symbol.
        return "\u00a75\u269b \u00a7f" + (p.displayName != null ? p.displayName : "?");
    }

    @Override
    int buildContent(DevModeScreen owner, int fx, int fw, int hfw) {
        // Offset relative to the top of the panel content, not a screen coordinate.
        int vy = 0;

        // ── Content ──
        sep("── Content ──", vy); vy += 10;
        // Blank input is stored as null, so clearing the field unsets the title rather than saving
        // an empty string.
        mkStr(owner, fx, vy, fw, p.title, 256, "title...",
                v -> p.title = v.isBlank() ? null : v);
        lbl("Title", vy); vy += ROW;

        mkStr(owner, fx, vy, fw, p.subtitle, 256, "subtitle...",
                v -> p.subtitle = v.isBlank() ? null : v);
        lbl("Subtitle", vy); vy += ROW;

        mkFloat(owner, fx, vy, hfw, p.duration, false, v -> p.duration = v);
        // Right-hand widgets start at fx + hfw + 2, which leaves a 2 px gap between the two
        // half-width fields of a row.
        mkDropdown(owner, fx + hfw + 2, vy, hfw, MODES,
                idxStr(MODES, p.mode != null ? p.mode : "hud"),
                (i, n) -> p.mode = n);
        lbl("Dur / Mode", vy); vy += ROW;

        // The built-in styles differ per type, so suppress and force flags set for the old type
        // would mean something different under the new one; all are reset before the rebuild.
        mkDropdown(owner, fx, vy, fw, TYPES,
                idxStr(TYPES, p.baseType != null ? p.baseType : "hint"),
                (i, n) -> {
                    p.baseType       = n;
                    p.suppressWave   = false;
                    p.suppressRainbow= false;
                    p.suppressShake  = false;
                    p.suppressBold   = false;
                    p.suppressItalic = false;
                    p.wave           = false;
                    p.rainbow        = false;
                    p.shake          = false;
                    p.bold           = false;
                    p.italic         = false;
                    owner.refreshPanel();
                });
        lbl("Type", vy); vy += ROW;

        // ── Position ──
        sep("── Position ──", vy); vy += 10;

        // Screen position (nullable)
        mkNullableFloat(owner, fx, vy, hfw, p.x, true, v -> p.x = v);
        mkNullableFloat(owner, fx + hfw + 2, vy, hfw, p.y, true,
                v -> p.y = v);
        lbl("x / y", vy); vy += ROW;

        mkNullableFloat(owner, fx, vy, hfw, p.subtitleX, true,
                v -> p.subtitleX = v);
        mkNullableFloat(owner, fx + hfw + 2, vy, hfw, p.subtitleY, true,
                v -> p.subtitleY = v);
        lbl("subX / subY", vy); vy += ROW;

        // Universal position (nullable)
        mkNullableFloat(owner, fx, vy, hfw, p.universalX, true, v -> {
            p.universalX = v;
            owner.syncUniverseFromPreset();
        });
        mkNullableFloat(owner, fx + hfw + 2, vy, hfw, p.universalY, true, v -> {
            p.universalY = v;
            owner.syncUniverseFromPreset();
        });
        lbl("univX / univY", vy); vy += ROW;

        // Picking "(default)" stores null, so the preset keeps no explicit anchor.
        mkDropdown(owner, fx, vy, fw, ANCHORS,
                idxStr(ANCHORS, p.anchor != null ? p.anchor : "(default)"),
                (i, n) -> p.anchor = "(default)".equals(n) ? null : n);
        lbl("Anchor", vy); vy += ROW;

        // A null wrap is shown as 0, and entering 0 stores null again; entering 120 stores 120.
        mkInt(owner, fx, vy, hfw,
                p.wrap != null ? p.wrap : 0,
                v -> p.wrap = v == 0 ? null : v);
        lbl("Wrap px", vy); vy += ROW;

        // ── Appearance ──
        sep("── Appearance ──", vy); vy += 10;
        mkStr(owner, fx, vy, fw, p.colorHex, 16, "#AARRGGBB",
                v -> p.colorHex = v.isBlank() ? null : v);
        lbl("Color", vy); vy += ROW;
        mkStr(owner, fx, vy, fw, p.subtitleColorHex, 16, "#AARRGGBB",
                v -> p.subtitleColorHex = v.isBlank() ? null : v);
        lbl("Sub Color", vy); vy += ROW;

        mkNullableFloat(owner, fx, vy, hfw, p.size, false, v -> p.size = v);
        mkNullableFloat(owner, fx + hfw + 2, vy, hfw, p.subtitleSize,
                false, v -> p.subtitleSize = v);
        lbl("Size / SubSz", vy); vy += ROW;

        // Both arrays gain "(default)" at index 0, so index i refers to the same font in ids and
        // labels; this only holds while getFontIds and getFontLabels return arrays in matching
        // order.
        String[] fIds    = withDefault(PresetEditorScreen.getFontIds());
        String[] fLabels = withDefault(PresetEditorScreen.getFontLabels());
        mkDropdown(owner, fx, vy, hfw, fLabels, idxFromId(fIds, p.font),
                (i, n) -> p.font = i == 0 ? null : fIds[i]);
        mkDropdown(owner, fx + hfw + 2, vy, hfw, fLabels,
                idxFromId(fIds, p.subtitleFont),
                (i, n) -> p.subtitleFont = i == 0 ? null : fIds[i]);
        lbl("Font / SubFont", vy); vy += ROW;

        // ── Style Flags ──
        sep("── Style Flags ──", vy); vy += 10;

        // A null base type is treated as "hint", the same fallback the Type dropdown uses.
        PresetEditorScreen.TypeStyles bs = PresetEditorScreen.getBuiltInStyles(
                GuidePopupType.fromId(p.baseType != null ? p.baseType : "hint"));

        // Effective state example: if the type is bold by default and suppressBold is false, this
        // is true; with suppressBold true it becomes false unless p.bold forces it back on.
        boolean effBold    = (bs.bold()    && !p.suppressBold)    || p.bold;
        boolean effItalic  = (bs.italic()  && !p.suppressItalic)  || p.italic;
        boolean effWave    = (bs.wave()    && !p.suppressWave)    || p.wave;
        boolean effRainbow = (bs.rainbow() && !p.suppressRainbow) || p.rainbow;
        boolean effShake   = (bs.shake()   && !p.suppressShake)   || p.shake;

        // When the type is bold by default the toggle drives the suppress flag and clears the
        // force flag; otherwise it drives the force flag and clears suppress, so at most one of
        // the pair is ever set.
        mkToggle(owner, fx, vy, hfw, "Bold", effBold, v -> {
            if (bs.bold()) { p.suppressBold = !v; p.bold = false; }
            else           { p.bold = v; p.suppressBold = false; }
        });
        mkToggle(owner, fx + hfw + 2, vy, hfw, "Italic", effItalic, v -> {
            if (bs.italic()) { p.suppressItalic = !v; p.italic = false; }
            else             { p.italic = v; p.suppressItalic = false; }
        });
        lbl("Bold / Italic", vy); vy += ROW;

        mkToggle(owner, fx, vy, hfw, "Sub Bold", p.subtitleBold,
                v -> p.subtitleBold = v);
        mkToggle(owner, fx + hfw + 2, vy, hfw, "Sub Italic",
                p.subtitleItalic, v -> p.subtitleItalic = v);
        lbl("Sub B / I", vy); vy += ROW;

        mkToggle(owner, fx, vy, hfw, "Rainbow", effRainbow, v -> {
            if (bs.rainbow()) { p.suppressRainbow = !v; p.rainbow = false; }
            else              { p.rainbow = v;           p.suppressRainbow = false; }
        });
        mkToggle(owner, fx + hfw + 2, vy, hfw, "Wave", effWave, v -> {
            if (bs.wave()) { p.suppressWave = !v; p.wave = false; }
            else           { p.wave = v;           p.suppressWave = false; }
        });
        lbl("Rainbow / Wave", vy); vy += ROW;

        mkToggle(owner, fx, vy, hfw, "Shake", effShake, v -> {
            if (bs.shake()) { p.suppressShake = !v; p.shake = false; }
            else            { p.shake = v;           p.suppressShake = false; }
        });
        mkToggle(owner, fx + hfw + 2, vy, hfw, "Typewriter",
                p.typewriter, v -> p.typewriter = v);
        lbl("Shake / TW", vy); vy += ROW;

        mkToggle(owner, fx, vy, hfw, "No BG", p.noBackground,
                v -> p.noBackground = v);
        mkToggle(owner, fx + hfw + 2, vy, hfw, "Obfuscate", p.obfuscate,
                v -> p.obfuscate = v);
        lbl("NoBG / Obfusc", vy); vy += ROW;

        String[] obfModes = {"RANDOM", "LEFT", "RIGHT", "ALL"};
        mkDropdown(owner, fx, vy, hfw, obfModes,
                idxStr(obfModes, p.obfuscateMode != null ? p.obfuscateMode : "RANDOM"),
                (i, n) -> p.obfuscateMode = n);
        mkToggle(owner, fx + hfw + 2, vy, hfw, "ObfuscSub",
                p.obfuscateSub, v -> p.obfuscateSub = v);
        lbl("ObfMode / Sub", vy); vy += ROW;

        mkDropdown(owner, fx, vy, hfw, obfModes,
                idxStr(obfModes, p.obfuscateSubMode != null ? p.obfuscateSubMode : "RANDOM"),
                (i, n) -> p.obfuscateSubMode = n);
        lbl("ObfSubMode", vy); vy += ROW;

        // ── Behavior ──
        sep("── Behavior ──", vy); vy += 10;
        mkToggle(owner, fx, vy, hfw, "Rand Pos", p.randomPosition,
                v -> p.randomPosition = v);
        mkToggle(owner, fx + hfw + 2, vy, hfw, "Rand Rot", p.randomRotation,
                v -> p.randomRotation = v);
        lbl("RndPos / RndRot", vy); vy += ROW;

        mkFloat(owner, fx, vy, hfw, p.rotation, true, v -> p.rotation = v);
        mkInt(owner, fx + hfw + 2, vy, hfw,
                p.persistScreenChanges, v -> p.persistScreenChanges = v);
        lbl("Rot / Persist", vy); vy += ROW;

        // ── Sound ──
        sep("── Sound ──", vy); vy += 10;
        // A null trigger sound is looked up as the empty string; choosing a blank entry stores
        // null again.
        String[] sndIds = ClickAreaEditorScreen.getSoundIds();
        int sndSel = idxStr(sndIds, p.triggerSoundId != null ? p.triggerSoundId : "");
        // The play button is 16 px wide, so the dropdown shrinks by 18 px to leave room for it
        // plus the 2 px gap.
        int playBW = 16;
        var sndDrop = mkDropdown(owner, fx, vy, fw - playBW - 2,
                sndIds, sndSel, (i, n) -> p.triggerSoundId = n.isBlank() ? null : n);
        // Previews the sound currently selected in the dropdown, using the preset's current pitch
        // and volume; ids that fail to parse or are absent from the sound registry simply play
        // nothing, since every exception is swallowed.
        Button sndPlay = Button.builder(Component.literal("\u25ba"), b -> {
            String sid = sndDrop.getSelected();
            if (sid != null && !sid.isBlank()) {
                try {
                    ResourceLocation rl = ResourceLocation.parse(sid);
                    BuiltInRegistries.SOUND_EVENT.getOptional(rl)
                            .ifPresent(se -> Minecraft.getInstance()
                                    .getSoundManager()
                                    .play(SimpleSoundInstance.forUI(
                                            se,
                                            p.triggerSoundPitch,
                                            p.triggerSoundVolume)));
                } catch (Exception ignored) { }
            }
        }).bounds(fx + fw - playBW, ry(vy), playBW, 12).build();
        // Built by hand rather than through a mk helper, so the button is registered for row vy
        // and added to the owner explicitly.
        reg(vy, sndPlay);
        owner.panelAddWidget(sndPlay);
        lbl("Sound ID", vy); vy += ROW;

        mkFloat(owner, fx, vy, hfw, p.triggerSoundVolume, false,
                v -> p.triggerSoundVolume = v);
        mkFloat(owner, fx + hfw + 2, vy, hfw, p.triggerSoundPitch, false,
                v -> p.triggerSoundPitch = v);
        lbl("Vol / Pitch", vy); vy += ROW;

        // Total height of the content, which the caller uses for layout.
        return vy;
    }

    /**
     * Prepends the "(default)" placeholder; for example {"a", "b"} becomes {"(default)", "a",
     * "b"}.
     */
    private static String[] withDefault(String[] arr) {
        String[] out = new String[arr.length + 1];
        out[0] = "(default)";
        System.arraycopy(arr, 0, out, 1, arr.length);
        return out;
    }

    /**
     * Returns 0, the placeholder index, both for a null id and for an id not in the list; the
     * search starts at 1 so the placeholder itself is never matched.
     */
    private static int idxFromId(String[] idsWithDefault, String id) {
        if (id == null) return 0;
        for (int i = 1; i < idsWithDefault.length; i++)
            if (idsWithDefault[i].equals(id)) return i;
        return 0;
    }
}
