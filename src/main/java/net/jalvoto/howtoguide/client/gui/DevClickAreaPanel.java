/*
 * Builds the developer editing panel for a single ClickArea, stacking labelled widget rows and
 * writing every edit straight back into the area's fields through callbacks. buildContent starts
 * at a vertical offset of 0, adds ROW (or a smaller fixed step) per row, and returns the final
 * offset as the content height. The chosen condition type and each action's type decide which
 * extra rows appear, so changing them triggers owner.refreshPanel to rebuild the whole layout from
 * the mutated area. Action rows can be added, reordered and removed in place. Sound IDs are cached
 * statically after the first lookup, while preset names are re-read from PresetConfigManager on
 * every build.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.config.ClickAction;
import net.jalvoto.howtoguide.config.ClickArea;
import net.jalvoto.howtoguide.config.ClickCondition;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.PresetConfigManager;

// ── DevClickAreaPanel ─────────────────────────────────────────────────────
@OnlyIn(Dist.CLIENT)
final class DevClickAreaPanel extends DevQuickPanel {

    /**
     * The area under edit; no copy is made, so each widget callback changes it immediately.
     */
    private final ClickArea area;

    DevClickAreaPanel(ClickArea area) { this.area = area; }

    @Override String panelTitle() {
        // A null or blank label falls back to "Click Area"; the result is then prefixed with a
        // formatting code and a glyph.
        String lbl = area.label != null && !area.label.isBlank() ? area.label : "Click Area";
        return "\u00a7d\u25a6 " + lbl;
    }

    /**
     * "ALWAYS" is the default and is represented by a null activeCondition rather than a stored
     * ClickCondition.
     */
    private static final String[] CONDITION_TYPES = {
        "ALWAYS","NEVER","HAS_ITEM","HAS_ADVANCEMENT",
        "IS_DAYTIME","IS_NIGHTTIME","PRESET_SHOWN","PRESET_NOT_SHOWN"
    };
    private static final String[] ACTION_TYPES = {
        "SKIP","DISMISS","DISMISS_ALL","DISMISS_PRESET","TRIGGER_PRESET",
        "TRIGGER_SEQUENCE","RUN_COMMAND","PLAY_SOUND","OPEN_URL",
        "SHOW_MESSAGE","CLOSE_SCREEN","GIVE_ITEM"
    };
    /**
     * Paired with ACTION_TYPES by index through mkDropdownT, so both arrays must keep the same
     * length and order.
     */
    private static final String[] ACTION_TOOLTIPS = {
        "Jump to the next popup in the active sequence",
        "Dismiss this specific popup",
        "Dismiss all active popups",
        "Dismiss all popups belonging to a specific preset",
        "Trigger another preset popup by name",
        "Trigger a list of presets in order",
        "Run a chat command as the local player",
        "Play a sound event at the player's location",
        "Open a URL in the system browser",
        "Show a message in the player's chat",
        "Close the currently open screen",
        "Give an item to the player"
    };
    /**
     * The leading "(relative)" entry stands for a null absoluteAnchor; the other entries are
     * stored as written.
     */
    private static final String[] ABS_ANCHORS = {
        "(relative)", "CENTER_CENTER","TOP_CENTER","TOP_LEFT","TOP_RIGHT",
        "BOTTOM_CENTER","BOTTOM_LEFT","BOTTOM_RIGHT","CENTER_LEFT","CENTER_RIGHT"
    };
    private static final String[] NBT_CHECK_MODES = { "NONE", "PARTIAL", "STRICT" };

    /** Snapshot of all sound registry IDs, built once on first access. */
    private static String[] cachedSoundIds = null;

    /**
     * Search text shared by every PLAY_SOUND action row in this panel; as an instance field it
     * survives refreshPanel rebuilds, so the sound dropdowns are rebuilt already filtered by it.
     */
    String soundSearch = "";

    /**
     * fx and fw are the field column's left edge and width, and hfw is the width used for two
     * side-by-side widgets, the second placed at fx + hfw + 2 to leave a 2-pixel gap.
     */
    @Override
    int buildContent(DevModeScreen owner, int fx, int fw, int hfw) {
        int vy = 0;

        // Row: Visible + Passthrough
        mkToggle(owner, fx,           vy, hfw,
            "Visible", area.visible, v -> area.visible = v);
        mkToggle(owner, fx + hfw + 2, vy, hfw,
            "Passthru", area.passthrough, v -> area.passthrough = v);
        lbl("Visible / Pass", vy); vy += ROW;

        // Label
        mkStr(owner, fx, vy, fw, area.label, 128, "label...",
            v -> area.label = v.isBlank() ? null : v);
        // The label and tooltip fields above store blank text as null, which makes panelTitle fall
        // back to its default title.
        lbl("Label", vy); vy += ROW;

        // Tooltip
        mkStr(owner, fx, vy, fw, area.tooltip, 256, "tooltip...",
            v -> area.tooltip = v.isBlank() ? null : v);
        lbl("Tooltip", vy); vy += ROW;

        // Colours: background + border
        mkColor(owner, fx,           vy, hfw, area.backgroundColor, c -> area.backgroundColor = c);
        mkColor(owner, fx + hfw + 2, vy, hfw, area.borderColor,     c -> area.borderColor = c);
        lbl("BG / Border", vy); vy += ROW;

        // Colours: hover + label colour
        mkColor(owner, fx,           vy, hfw, area.hoverColor, c -> area.hoverColor = c);
        mkColor(owner, fx + hfw + 2, vy, hfw, area.labelColor, c -> area.labelColor = c);
        lbl("Hover / LblClr", vy); vy += ROW;

        // x / y
        mkFloat(owner, fx,           vy, hfw, area.x, true, v -> area.x = v);
        mkFloat(owner, fx + hfw + 2, vy, hfw, area.y, true, v -> area.y = v);
        lbl("x / y", vy); vy += ROW;

        // w / h
        mkFloat(owner, fx,           vy, hfw, area.width,  false, v -> area.width  = v);
        mkFloat(owner, fx + hfw + 2, vy, hfw, area.height, false, v -> area.height = v);
        lbl("w / h", vy); vy += ROW;

        // Absolute anchor
        {
            // A null anchor selects index 0; picking "(relative)" writes null back, so the two
            // round-trip.
            int absIdx = idxStr(ABS_ANCHORS, area.absoluteAnchor != null ? area.absoluteAnchor : "(relative)");
            mkDropdown(owner, fx, vy, fw, ABS_ANCHORS, absIdx, (i, n) ->
                area.absoluteAnchor = "(relative)".equals(n) ? null : n);
            lbl("Anchor", vy); vy += ROW;
        }

        // Condition
        ClickCondition liveCond = area.activeCondition != null ? area.activeCondition : new ClickCondition();
        String condType = liveCond.type != null ? liveCond.type : "ALWAYS";
        mkDropdown(owner, fx, vy, fw, CONDITION_TYPES, idxStr(CONDITION_TYPES, condType),
            (i, n) -> {
                // Selecting ALWAYS drops the condition entirely; any other type creates a
                // condition if needed and keeps its existing fields, changing only the type. The
                // refresh then rebuilds the sub-field rows for the new type.
                if ("ALWAYS".equals(n)) {
                    area.activeCondition = null;
                } else {
                    if (area.activeCondition == null) area.activeCondition = new ClickCondition();
                    area.activeCondition.type = n;
                }
                net.minecraft.client.Minecraft.getInstance().execute(owner::refreshPanel);
            });
        lbl("Condition", vy); vy += ROW;

        // Contextual condition sub-fields
        switch (condType) {
            case "HAS_ITEM" -> {
                int pickW = 14, cntFW = 28;
                // The item field takes what is left after the picker and count widgets plus two
                // 2-pixel gaps; with fw 120 it is 120 - 14 - 28 - 4 = 74, the picker sits at fx +
                // 76 and the count at fx + 92, ending exactly at fx + 120.
                int itemFW = fw - pickW - cntFW - 4;
                mkStr(owner, fx, vy, itemFW, liveCond.itemId != null ? liveCond.itemId : "",
                    128, "minecraft:stone", v -> getOrMakeCond().itemId = v.isBlank() ? null : v);
                // Picking a stack stores its registry key as itemId and, when a player exists,
                // encodes the whole stack with the registry-aware NBT ops into itemNbt. An empty
                // encode result sets itemNbt to null, but an exception leaves the previous value
                // untouched.
                mkPickBtn(owner, fx + itemFW + 2, vy, pickW, stack -> {
                    net.minecraft.resources.ResourceLocation key =
                        net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
                    if (key != null) getOrMakeCond().itemId = key.toString();
                    if (net.minecraft.client.Minecraft.getInstance().player != null) {
                        try {
                            var ops = net.minecraft.resources.RegistryOps.create(
                                net.minecraft.nbt.NbtOps.INSTANCE,
                                net.minecraft.client.Minecraft.getInstance().player.registryAccess());
                            var tag = net.minecraft.world.item.ItemStack.OPTIONAL_CODEC
                                .encodeStart(ops, stack).result().orElse(null);
                            getOrMakeCond().itemNbt = tag != null ? tag.toString() : null;
                        } catch (Exception ignored) {}
                    }
                    net.minecraft.client.Minecraft.getInstance().execute(owner::refreshPanel);
                });
                mkInt(owner, fx + itemFW + pickW + 4, vy, cntFW,
                    liveCond.count, v -> getOrMakeCond().count = v);
                lbl("  Item / Cnt", vy); vy += ROW;
                // NBT Check dropdown
                String curNbt = liveCond.nbtCheck != null
                    ? liveCond.nbtCheck.toUpperCase() : "NONE";
                // The stored mode is upper-cased so a lowercase value still matches an entry; a
                // null mode shows as NONE.
                mkDropdown(owner, fx, vy, fw, NBT_CHECK_MODES,
                    idxStr(NBT_CHECK_MODES, curNbt),
                    (i, n) -> getOrMakeCond().nbtCheck = n);
                lbl("  NBT Check", vy); vy += ROW;
            }
            case "HAS_ADVANCEMENT" -> {
                mkStr(owner, fx, vy, fw, liveCond.advancementId != null ? liveCond.advancementId : "",
                    256, "minecraft:story/root", v -> getOrMakeCond().advancementId = v.isBlank() ? null : v);
                lbl("  Advancement", vy); vy += ROW;
            }
            case "PRESET_SHOWN", "PRESET_NOT_SHOWN" -> {
                List<String> pNames = buildPresetNames();
                // buildPresetNames puts "" at index 0, so a missing or unknown preset name
                // (indexOf returns -1) is clamped to the blank entry, and choosing the blank entry
                // stores null.
                int pIdx = Math.max(0, pNames.indexOf(
                    liveCond.presetName != null ? liveCond.presetName : ""));
                mkDropdown(owner, fx, vy, fw, pNames.toArray(new String[0]), pIdx,
                    (i, n) -> getOrMakeCond().presetName = n.isBlank() ? null : n);
                lbl("  Preset", vy); vy += ROW;
            }
            default -> {} // ALWAYS / NEVER / IS_DAYTIME / IS_NIGHTTIME — no sub-fields
        }

        // ── Actions ───────────────────────────────────────────────────────
        sep("── Actions ──", vy); vy += 12;

        // "+ Add Action" button
        Button addBtn = Button.builder(Component.literal("+ Add Action"), b -> {
            // New actions are appended at the end of the list, and the panel is refreshed directly
            // so their row appears.
            ClickAction act = new ClickAction(); act.type = "SKIP"; // new actions default to SKIP
            area.actions.add(act);
            owner.refreshPanel();
        }).bounds(fx, ry(vy), fw, 12).build();
        reg(vy, addBtn); owner.panelAddWidget(addBtn);
        vy += ROW;

        // Every action gets a row with a type dropdown plus up, down and remove buttons, followed
        // by rows for its type. cap captures the index for the button lambdas; it is only valid
        // until the list changes, which is why each reordering or removal calls refreshPanel to
        // rebuild with fresh indices.
        for (int ai = 0; ai < area.actions.size(); ai++) {
            final int cap = ai;
            ClickAction act = area.actions.get(ai);

            // Type dropdown
            int typeW = fw - 12 - 2 - 12 - 2 - 12 - 2; // leave room for the up / down / remove buttons
            mkDropdownT(owner, fx, vy, typeW, ACTION_TYPES, ACTION_TOOLTIPS, idxStr(ACTION_TYPES,
                act.type != null ? act.type : "SKIP"), (i, n) -> {
                act.type = n;
                net.minecraft.client.Minecraft.getInstance().execute(owner::refreshPanel);
            });

            // Move Up button
            Button upBtn = Button.builder(Component.literal("▲"), b -> {
                // Removing at cap and reinserting at cap - 1 swaps the action with its
                // predecessor; the guard repeats the check that also disables the button on the
                // first row.
                if (cap > 0) {
                    ClickAction tmp = area.actions.remove(cap);
                    area.actions.add(cap - 1, tmp);
                    owner.refreshPanel();
                }
            }).bounds(fx + typeW + 2, ry(vy), 12, 12).build();
            upBtn.active = ai > 0;
            reg(vy, upBtn); owner.panelAddWidget(upBtn);

            // Move Down button
            Button dnBtn = Button.builder(Component.literal("▼"), b -> {
                // The mirror of the move-up swap; the button is disabled and guarded on the last
                // row.
                if (cap < area.actions.size() - 1) {
                    ClickAction tmp = area.actions.remove(cap);
                    area.actions.add(cap + 1, tmp);
                    owner.refreshPanel();
                }
            }).bounds(fx + typeW + 16, ry(vy), 12, 12).build();
            dnBtn.active = ai < area.actions.size() - 1;
            reg(vy, dnBtn); owner.panelAddWidget(dnBtn);

            // Delete button
            Button rmBtn = Button.builder(Component.literal("✕"), b -> {
                // Indices captured by the remaining rows shift after a removal, so the refresh is
                // required before any further edits.
                area.actions.remove(cap); owner.refreshPanel();
            }).bounds(fx + typeW + 30, ry(vy), 12, 12).build();
            reg(vy, rmBtn); owner.panelAddWidget(rmBtn);

            lbl("§7 #" + (ai + 1), vy); vy += ROW;

            // Contextual sub-fields for this action
            String t = act.type != null ? act.type : "SKIP";
            switch (t) {
                // Unlike the name-based fields, this action stores the preset's id and shows
                // display names, with "(none)" at index 0. The current selection is found by
                // label, so if two presets share a display name the first one is shown selected.
                case "DISMISS_PRESET" -> {
                    List<CustomPreset> allPresets = PresetConfigManager.getAll();
                    String curLabel = allPresets.stream()
                            .filter(p -> act.targetPreset != null && act.targetPreset.equals(p.id))
                            .map(p -> p.displayName != null ? p.displayName : "(unnamed)")
                            .findFirst().orElse("(none)");
                    String[] opts = buildPresetLabelList(allPresets);
                    int selIdx = java.util.Arrays.asList(opts).indexOf(curLabel);
                    if (selIdx < 0) selIdx = 0;
                    mkDropdown(owner, fx, vy, fw, opts, selIdx, (i, n) -> {
                        // Option i maps to getAll() index i - 1; the preset list is re-read and
                        // bounds-checked here because it can differ from the one used to build the
                        // options.
                        if (i == 0) { act.targetPreset = null; return; }
                        List<CustomPreset> ps = PresetConfigManager.getAll();
                        int ri = i - 1;
                        if (ri < ps.size()) act.targetPreset = ps.get(ri).id;
                    });
                    lbl("  Preset", vy); vy += ROW;
                }
                case "TRIGGER_PRESET" -> {
                    // Splits the row into a preset dropdown of about two thirds and a mode field
                    // for the rest; with fw 120, pfw is 79 and the mode field starts at fx + 81
                    // with width 39.
                    int pfw = (fw * 2 / 3) - 1;
                    List<String> pNamesT = buildPresetNames();
                    String[] pOptsT = pNamesT.toArray(new String[0]);
                    int pSelT = Math.max(0, pNamesT.indexOf(
                        act.presetName != null ? act.presetName : ""));
                    mkDropdown(owner, fx, vy, pfw, pOptsT, pSelT,
                        (i, n) -> act.presetName = n.isBlank() ? null : n);
                    mkStr(owner, fx + pfw + 2, vy, fw - pfw - 2, act.modeOverride,
                        16, "hud/screen", v -> act.modeOverride = v.isBlank() ? null : v);
                    lbl("  Name / Mode", vy); vy += ROW;
                }
                case "TRIGGER_SEQUENCE" -> {
                    // The name list is created lazily. Each entry gets its own dropdown and remove
                    // button, and unlike the other fields, a blank choice is stored as "" rather
                    // than null, so list positions are preserved.
                    if (act.presetNames == null) act.presetNames = new ArrayList<>();
                    List<String> seqOpts = buildPresetNames();
                    String[] seqOptsArr = seqOpts.toArray(new String[0]);
                    for (int ni = 0; ni < act.presetNames.size(); ni++) {
                        final int nc = ni;
                        int nfw = fw - 16;
                        int seqSel = Math.max(0, seqOpts.indexOf(
                            act.presetNames.get(ni) != null ? act.presetNames.get(ni) : ""));
                        mkDropdown(owner, fx, vy, nfw, seqOptsArr, seqSel,
                            (i, n) -> {
                                // Guards against a stale dropdown writing past the end after
                                // entries were removed but before the rebuild.
                                if (nc < act.presetNames.size()) act.presetNames.set(nc, n.isBlank() ? "" : n);
                            });
                        Button nRm = Button.builder(Component.literal("✕"), b -> {
                            act.presetNames.remove(nc); owner.refreshPanel();
                        }).bounds(fx + nfw + 2, ry(vy), 14, 12).build();
                        reg(vy, nRm); owner.panelAddWidget(nRm);
                        lbl("  Preset " + (ni + 1), vy); vy += ROW;
                    }
                    Button addNm = Button.builder(Component.literal("+ preset"), b -> {
                        act.presetNames.add(""); owner.refreshPanel();
                    }).bounds(fx, ry(vy), fw, 10).build();
                    reg(vy, addNm); owner.panelAddWidget(addNm); vy += 12;
                }
                case "RUN_COMMAND" -> {
                    mkStr(owner, fx, vy, fw, act.command, 256, "/command...",
                        v -> act.command = v.isBlank() ? null : v);
                    lbl("  Command", vy); vy += ROW;
                }
                case "PLAY_SOUND" -> {
                    // The one-element array lets the search field's callback, created before the
                    // dropdown, reach it afterwards. Typing refilters the options in place,
                    // resetting the selection to index 0, without rebuilding the panel.
                    String curSearch = soundSearch;
                    DropdownWidget[] soundDrop = new DropdownWidget[1]; // this action's list
                    mkStr(owner, fx, vy, fw, curSearch, 64, "type to search sounds...",
                        v -> { soundSearch = v; if (soundDrop[0] != null)
                            soundDrop[0].setOptions(getFilteredSoundIds(v), 0); });
                    lbl("  Sound Search", vy); vy += ROW;
                    // The initial options use the search text as it was when this build started.
                    String[] soundIds = getFilteredSoundIds(curSearch);
                    int soundSel = idxStr(soundIds, act.soundId != null ? act.soundId : "");
                    soundDrop[0] = mkDropdown(owner, fx, vy, fw, soundIds, soundSel,
                        (i, n) -> act.soundId = n.isBlank() ? null : n);
                    lbl("  Sound ID", vy); vy += ROW;
                    mkFloat(owner, fx,           vy, hfw, act.soundVolume, false, v -> act.soundVolume = v);
                    mkFloat(owner, fx + hfw + 2, vy, hfw, act.soundPitch,  false, v -> act.soundPitch  = v);
                    lbl("  Vol / Pitch", vy); vy += ROW;
                }
                case "OPEN_URL" -> {
                    mkStr(owner, fx, vy, fw, act.url, 256, "https://...",
                        v -> act.url = v.isBlank() ? null : v);
                    lbl("  URL", vy); vy += ROW;
                }
                case "SHOW_MESSAGE" -> {
                    mkStr(owner, fx, vy, fw, act.chatMessage, 256, "message...",
                        v -> act.chatMessage = v.isBlank() ? null : v);
                    lbl("  Message", vy); vy += ROW;
                }
                case "GIVE_ITEM" -> {
                    // Here the count field takes a quarter of the width; with fw 120, cntFW is 30
                    // and the item field 120 - 14 - 30 - 4 = 72.
                    int pickW = 14, cntFW = fw / 4;
                    int itemFW = fw - pickW - cntFW - 4;
                    mkStr(owner, fx, vy, itemFW, act.giveItemId != null ? act.giveItemId : "",
                        256, "minecraft:stone", v -> act.giveItemId = v.isBlank() ? null : v);
                    mkPickBtn(owner, fx + itemFW + 2, vy, pickW, stack -> {
                        net.minecraft.resources.ResourceLocation key =
                            net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
                        if (key != null) act.giveItemId = key.toString();
                        if (net.minecraft.client.Minecraft.getInstance().player != null) {
                            try {
                                var ops = net.minecraft.resources.RegistryOps.create(
                                    net.minecraft.nbt.NbtOps.INSTANCE,
                                    net.minecraft.client.Minecraft.getInstance().player.registryAccess());
                                var tag = net.minecraft.world.item.ItemStack.OPTIONAL_CODEC
                                    .encodeStart(ops, stack).result().orElse(null);
                                act.giveItemNbt = tag != null ? tag.toString() : null;
                            } catch (Exception ignored) {}
                        }
                        net.minecraft.client.Minecraft.getInstance().execute(owner::refreshPanel);
                    });
                    // Quantities below 1 are raised to 1, so a zero or negative entry stores 1.
                    mkInt(owner, fx + itemFW + pickW + 4, vy, cntFW,
                        act.giveItemCount, v -> act.giveItemCount = Math.max(1, v));
                    lbl("  Item / Qty", vy); vy += ROW;
                }
                default -> {} // SKIP / DISMISS / DISMISS_ALL / CLOSE_SCREEN — no sub-fields
            }
        }

        // The final offset is the total content height for the caller's layout and scrolling.
        return vy;
    }

    /** Ensure a non-null activeCondition exists. */
    private ClickCondition getOrMakeCond() {
        // Only the sub-field callbacks use this method; if the condition was switched to ALWAYS
        // after those widgets were built, a late edit recreates it with type HAS_ITEM.
        if (area.activeCondition == null) {
            area.activeCondition = new ClickCondition();
            area.activeCondition.type = "HAS_ITEM";
        }
        return area.activeCondition;
    }

    /** Returns cached list of sound IDs filtered by search text. Index 0 = "". */
    private static String[] getFilteredSoundIds(String search) {
        // A blank or null search returns the shared cached array itself. Otherwise a new array is
        // built with "" first, followed by case-insensitive substring matches in their sorted
        // order, e.g. "door" keeps only the ids containing "door".
        String[] all = getAllSoundIds();
        if (search == null || search.isBlank()) return all;
        String q = search.toLowerCase();
        List<String> filtered = new ArrayList<>();
        filtered.add(""); // always include blank option
        for (String id : all) {
            if (!id.isBlank() && id.toLowerCase().contains(q)) filtered.add(id);
        }
        return filtered.toArray(new String[0]);
    }

    private static String[] getAllSoundIds() {
        // The registry is read only on the first call; nothing in this panel ever clears the
        // cache.
        if (cachedSoundIds != null) return cachedSoundIds;
        List<String> ids = new ArrayList<>();
        ids.add("");
        // Keys are formatted as namespace:path and sorted lexicographically after the leading
        // blank entry.
        net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.keySet().stream()
            .map(k -> k.getNamespace() + ":" + k.getPath())
            .sorted()
            .forEach(ids::add);
        cachedSoundIds = ids.toArray(new String[0]);
        return cachedSoundIds;
    }

    /**
     * Index 0 is "" to allow "no preset". Presets without a non-blank display name are skipped and
     * cannot be chosen here.
     */
    private static List<String> buildPresetNames() {
        List<String> result = new ArrayList<>();
        result.add("");
        PresetConfigManager.getAll().forEach(p -> {
            if (p.displayName != null && !p.displayName.isBlank()) result.add(p.displayName);
        });
        return result;
    }

    private static String[] buildPresetLabelList(List<CustomPreset> presets) {
        // The array is one longer than the preset list, and option i + 1 matches preset i, the
        // offset the DISMISS_PRESET callback undoes with i - 1; a null display name shows as
        // "(unnamed)".
        String[] opts = new String[presets.size() + 1];
        opts[0] = "(none)";
        for (int i = 0; i < presets.size(); i++)
            opts[i + 1] = presets.get(i).displayName != null ? presets.get(i).displayName : "(unnamed)";
        return opts;
    }
}
