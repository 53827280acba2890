/*
 * Edits one ClickArea in place: the editing widgets write straight into the area, its condition or
 * its action list, so there is no separate save step, and onDone runs when the user leaves with
 * Done or Escape, just before the parent screen comes back. init lays out rows on a virtual
 * vertical axis, recording each scrolling widget with its offset through reg and each left-hand
 * caption through lbl; applyScroll and render then map those offsets to screen positions using the
 * shared scrollPx. Edits that change which rows exist (condition type, action type, adding, moving
 * or removing actions, picking an item) call rebuildWidgets, which runs init again, so row sets
 * and captured indices are rebuilt from the current model. Expanded dropdowns get first claim on
 * clicks and wheel events and are drawn after the other widgets.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.config.ClickAction;
import net.jalvoto.howtoguide.config.ClickArea;
import net.jalvoto.howtoguide.config.ClickCondition;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.PresetConfigManager;

import org.lwjgl.glfw.GLFW;

/**
 * Vertically-scrolling editor for a single {@link ClickArea}.
 *
 * All sections (basic fields, condition, actions list) flow in one panel
 * that scrolls if it overflows, using a manual Y-offset per widget.
 * The panel is wide enough for two-column float rows and single-line parameter boxes.
 */
@OnlyIn(Dist.CLIENT)
public final class ClickAreaEditorScreen extends Screen {

    /**
     * Panel width in pixels; with LW and the 8 px of margins it leaves a 196 px field column (284
     * - 80 - 8).
     */
    private static final int PW = 284;
    /**
     * Width of the left caption column; fields start at px + LW + 4.
     */
    private static final int LW = 80;

    // ── Layout ────────────────────────────────────────────────────────────────

    private final Screen   parent;
    /**
     * Changed directly by the widgets; the screen keeps no copy, so edits land in this object even
     * if onDone is null.
     */
    private final ClickArea area;
    /**
     * May be null; runs on Done or Escape before switching back to the parent.
     */
    private final Runnable onDone;

    /**
     * Panel origin and height, recomputed in each init from the current window size.
     */
    private int px, py, panelH;
    /**
     * Current scroll offset in pixels; it survives rebuilds and is re-clamped at the end of init,
     * so a rebuild keeps the user's place where it still fits.
     */
    private int scrollPx = 0;
    /**
     * Largest allowed scrollPx; 0 when all content fits.
     */
    private int maxScrollPx = 0;

    /** A registered widget entry: virtual Y relative to py+14 (before scroll). */
    private record Entry(int vy, AbstractWidget w) {}
    /**
     * Scrolling widgets in build order; applyScroll moves them and the input handlers scan them
     * for an expanded dropdown. The Done button is not listed, so it never moves.
     */
    private final java.util.List<Entry>  entries  = new java.util.ArrayList<>();

    /**
     * A caption drawn at the left of a content row; sep rows are drawn centred between two rule
     * lines as a section heading.
     */
    private record LblRow(String text, int vy, boolean sep) {}
    /**
     * Cleared and refilled on each init along with entries; render draws them clipped to the
     * content band.
     */
    private final java.util.List<LblRow> lblRows  = new java.util.ArrayList<>();

        /**
         * Only stores references; layout waits for init, when width, height and font are set.
         */
        public ClickAreaEditorScreen(Screen parent, ClickArea area, Runnable onDone) {
        super(Component.literal("Click Area"));
        this.parent = parent;
        this.area   = area;
        this.onDone = onDone;
    }

    /**
     * Keeps the game running while the editor is open.
     */
    @Override public boolean isPauseScreen() { return false; }
    /**
     * Left empty so no default backdrop is drawn; render paints the parent screen behind the panel
     * instead.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    /**
     * Builds the whole panel from the model; rebuildWidgets calls this again after structural
     * edits.
     */
    @Override
        protected void init() {
        // Both lists must be emptied here because init runs on every rebuild and would otherwise
        // keep stale entries for widgets that no longer exist.
        entries.clear();
        lblRows.clear();

        // Leaves 10 px above and below on short windows, capped at 380; a 300 px tall window gives
        // panelH 280 and py 10.
        panelH = Math.min(height - 20, 380);
        px = (width - PW) / 2;
        py = (height - panelH) / 2;

        int fw = PW - LW - 8;   // 196
        int fx = px + LW + 4;
        // Two half-width fields plus a 2 px gap fill the column: 97 + 2 + 97 = 196.
        int hfw = (fw - 2) / 2; // 97 — two-col field width

        // Running virtual Y of the next row; a normal row adds 14 (a 12 px widget plus a 2 px
        // gap).
        int vy = 0;

        // ── Basic fields ──────────────────────────────────────────────

        // visible
        Button visBtn = Button.builder(
            Component.literal(area.visible ? "§aVisible" : "§7Hidden"),
            b -> { area.visible = !area.visible; b.setMessage(Component.literal(area.visible ? "§aVisible" : "§7Hidden")); }
        ).bounds(fx, ry(vy), fw, 12).build();
        // The toggle flips the flag and relabels itself without a rebuild, since no other row
        // depends on it.
        reg(vy, visBtn); lbl("Visible", vy, false); vy += 14;

        // passthrough
        Button passBtn = Button.builder(
            Component.literal(area.passthrough ? "§aPassthrough" : "§7Passthrough"),
            b -> { area.passthrough = !area.passthrough;
                   b.setMessage(Component.literal(area.passthrough ? "§aPassthrough" : "§7Passthrough")); }
        ).bounds(fx, ry(vy), fw, 12).build();
        reg(vy, passBtn); lbl("Passthrough", vy, false); vy += 14;

        // label
        mkBox(fx, vy, fw, area.label != null ? area.label : "", 128, "label text...",
              v -> area.label = v.isBlank() ? null : v);
        // Clearing the box stores null rather than an empty string; the tooltip below follows the
        // same blank-to-null rule.
        lbl("Label", vy, false); vy += 14;

        // tooltip
        mkBox(fx, vy, fw, area.tooltip != null ? area.tooltip : "", 256, "tooltip text...",
              v -> area.tooltip = v.isBlank() ? null : v);
        lbl("Tooltip", vy, false); vy += 14;

        // colors — hex text boxes, two per row
        mkColorBox(fx, vy, hfw, area.backgroundColor, c -> area.backgroundColor = c);
        // Each half-row box writes its own colour field; text that is not 6 or 8 hex digits sets
        // that field to null.
        mkColorBox(fx + hfw + 2, vy, hfw, area.borderColor, c -> area.borderColor = c);
        lbl("BG / Border", vy, false); vy += 14;

        mkColorBox(fx, vy, hfw, area.hoverColor, c -> area.hoverColor = c);
        mkColorBox(fx + hfw + 2, vy, hfw, area.labelColor, c -> area.labelColor = c);
        lbl("Hover / LblClr", vy, false); vy += 14;

        // position x / y
        mkFloatBox(fx, vy, hfw, area.x, true, v -> area.x = v);
        // Position fields accept a leading minus; the size fields below do not.
        mkFloatBox(fx + hfw + 2, vy, hfw, area.y, true, v -> area.y = v);
        lbl("x / y", vy, false); vy += 14;

        // size w / h
        mkFloatBox(fx, vy, hfw, area.width, false, v -> area.width = v);
        mkFloatBox(fx + hfw + 2, vy, hfw, area.height, false, v -> area.height = v);
        lbl("w / h", vy, false); vy += 14;

        // max triggers (0 = unlimited)
        { EditBox maxTrigBox = new EditBox(font, fx, ry(vy), hfw, 12, Component.empty());
          maxTrigBox.setValue(String.valueOf(area.maxTriggers));
          maxTrigBox.setMaxLength(6);
          // Digits only, up to six, so this value cannot be typed negative.
          maxTrigBox.setFilter(s -> s.matches("\\d*"));
          maxTrigBox.setResponder(v -> {
              // A blank box counts as 0 (unlimited), and Math.max keeps the stored value
              // non-negative.
              try { area.maxTriggers = Math.max(0, v.isBlank() ? 0 : Integer.parseInt(v)); }
              catch (NumberFormatException ignored) {}
          });
          reg(vy, maxTrigBox); }
        lbl("Max Triggers (0=∞)", vy, false); vy += 14;

        // absolute anchor
        { int absIdx = idxStr(ABS_ANCHORS, area.absoluteAnchor != null ? area.absoluteAnchor : "(relative)");
          DropdownWidget absDrop = new DropdownWidget(fx, ry(vy), fw, 12,
              ABS_ANCHORS, absIdx, (i, n) ->
                  area.absoluteAnchor = "(relative)".equals(n) ? null : n);
          reg(vy, absDrop); }
        lbl("Anchor", vy, false); vy += 14;

        // ── Condition ─────────────────────────────────────────────────

        ClickCondition liveCond = area.activeCondition != null ? area.activeCondition : new ClickCondition();
        // The rows built below follow this stored type, not the dropdown index; idxStr falls back
        // to index 0 when the type is not in the list.
        String condType = liveCond.type != null ? liveCond.type : "ALWAYS";

        int condIdx = idxStr(CONDITION_TYPES, condType);
        DropdownWidget condDrop = new DropdownWidget(fx, ry(vy), fw, 12,
            CONDITION_TYPES, condIdx,
            (i, n) -> {
                // ALWAYS is stored as no condition at all; any other choice creates the condition
                // if needed and only changes its type, keeping earlier parameter values.
                if ("ALWAYS".equals(n)) area.activeCondition = null;
                else {
                    if (area.activeCondition == null) area.activeCondition = new ClickCondition();
                    area.activeCondition.type = n;
                }
                // Rebuild so the parameter rows switch to the newly chosen type.
                rebuildWidgets();
            });
        reg(vy, condDrop); lbl("Condition", vy, false); vy += 14;

        // condition params
        switch (condType) {
            case "HAS_ITEM" -> {
                // [item box] [..] [count]
                final int pickW = 14, cntFW = 28;
                // The item box gets what is left after the picker and count: 196 - 14 - 28 - 4 =
                // 150 px.
                int itemFW = fw - pickW - cntFW - 4;
                mkBox(fx, vy, itemFW, liveCond.itemId != null ? liveCond.itemId : "", 128,
                      "minecraft:stone", v -> getOrMakeCond().itemId = v.isBlank() ? null : v);
                Button pickBtn = Button.builder(Component.literal("..."),
                    b -> minecraft.setScreen(ItemPickerScreen.forStack(this, stack -> {
                        var key = BuiltInRegistries.ITEM.getKey(stack.getItem());
                        if (key != null) getOrMakeCond().itemId = key.toString();
                        if (minecraft.player != null) {
                            try {
                                // Registry-aware ops are needed because item stack encoding refers
                                // to registry entries; they come from the player, so without a
                                // player only the id is set.
                                RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE,
                                        minecraft.player.registryAccess());
                                Tag tag = ItemStack.OPTIONAL_CODEC
                                        .encodeStart(ops, stack).result().orElse(null);
                                // An empty encoding result clears itemNbt; an exception instead
                                // leaves the previous value.
                                getOrMakeCond().itemNbt = tag != null ? tag.toString() : null;
                            } catch (Exception ignored) {}
                        }
                        rebuildWidgets();
                    }))
                ).bounds(fx + itemFW + 2, ry(vy), pickW, 12).build();
                reg(vy, pickBtn);
                EditBox cntBox = new EditBox(font, fx + itemFW + pickW + 4, ry(vy), cntFW, 12, Component.empty());
                cntBox.setValue(String.valueOf(liveCond.count));
                cntBox.setMaxLength(4); cntBox.setFilter(s -> s.matches("\\d*"));
                cntBox.setResponder(s -> {
                    // A blank box fails to parse and keeps the previous count, unlike the
                    // max-triggers box, which treats blank as 0.
                    try { getOrMakeCond().count = Integer.parseInt(s); } catch (NumberFormatException ignored) {}
                });
                reg(vy, cntBox);
                lbl("Item / Count", vy, false); vy += 14;

                // Stored modes are upper-cased before lookup so lower-case values still select the
                // right entry; a null mode shows as NONE.
                String curNbt = liveCond.nbtCheck != null ? liveCond.nbtCheck.toUpperCase() : "NONE";
                int nbtIdx = idxStr(NBT_CHECK_MODES, curNbt);
                DropdownWidget nbtDrop = new DropdownWidget(fx, ry(vy), fw, 12,
                    NBT_CHECK_MODES, nbtIdx,
                    (i, n) -> getOrMakeCond().nbtCheck = n);
                reg(vy, nbtDrop); lbl("NBT Check", vy, false); vy += 14;
            }
            case "HAS_ADVANCEMENT" -> {
                mkBox(fx, vy, fw, liveCond.advancementId != null ? liveCond.advancementId : "", 256,
                      "minecraft:story/root", v -> getOrMakeCond().advancementId = v.isBlank() ? null : v);
                lbl("Advancement", vy, false); vy += 14;
            }
            case "PRESET_SHOWN", "PRESET_NOT_SHOWN" -> {
                java.util.List<String> pNames = buildPresetNames();
                // An unknown or missing name gives indexOf -1, which Math.max turns into index 0,
                // the empty entry.
                int pIdx = Math.max(0, pNames.indexOf(liveCond.presetName != null ? liveCond.presetName : ""));
                DropdownWidget pDrop = new DropdownWidget(fx, ry(vy), fw, 12,
                    pNames.toArray(new String[0]), pIdx,
                    (i, n) -> getOrMakeCond().presetName = n.isBlank() ? null : n);
                reg(vy, pDrop); lbl("Preset", vy, false); vy += 14;
            }
        }

        // ── Actions ───────────────────────────────────────────────────

        vy += 2;
        lbl("── Actions ──", vy, true); vy += 12;

        // "+ Add Action" button above the action rows
        Button addActBtn = Button.builder(Component.literal("+ Add Action"), b -> {
            // New actions start as SKIP and are appended, so they appear last.
            ClickAction act = new ClickAction(); act.type = "SKIP";
            area.actions.add(act); rebuildWidgets();
        }).bounds(fx, ry(vy), fw, 12).build();
        reg(vy, addActBtn); vy += 14;

        // Each call returns the virtual Y after that action's rows, which becomes the start of the
        // next.
        for (int ai = 0; ai < area.actions.size(); ai++) {
            vy = buildActionRow(fx, fw, hfw, vy, ai);
        }

        // ── Done button (fixed at panel bottom) ───────────────────────

        addRenderableWidget(Button.builder(Component.literal("Done"), b -> {
            if (onDone != null) onDone.run();
            minecraft.setScreen(parent);
        }).bounds(px + PW / 2 - 30, py + panelH - 16, 60, 12).build());

        // Compute max scroll given total content and visible area.
        int contentAreaH = panelH - 14 - 18;
        // The 4 adds bottom padding; with panelH 280 and content ending at vy 300, maxScrollPx is
        // 300 - 248 + 4 = 56.
        maxScrollPx = Math.max(0, vy - contentAreaH + 4);
        // Re-clamps the kept scroll, because content may have shrunk after a rebuild, for example
        // after an action is removed.
        scrollPx    = Math.max(0, Math.min(maxScrollPx, scrollPx));
        // Widgets were created at scrolled positions already, but this also sets visibility for
        // rows outside the viewport.
        applyScroll();
    }

    // ── Action row builder ────────────────────────────────────────────────────

    private int buildActionRow(int fx, int fw, int hfw, int vy, int ai) {
        // Builds the header row and the type-specific parameter rows for action ai, and returns
        // the next free virtual Y. Callbacks capture ai as cap, which is only right while the list
        // order stays the same, so each edit that reorders or removes actions rebuilds at once.
        ClickAction act = area.actions.get(ai);
        final int cap = ai;

        // [type dropdown flex] [▲] [▼] [✕]
        final int btnW = 12, gap = 2, moveBtnW = 14;
        // The type dropdown takes 196 - 42 = 154 px; the three 12 px buttons start at offsets 156,
        // 170 and 184, so the last ends exactly at the column edge, 196.
        int typeW = fw - moveBtnW * 3;
        DropdownWidget typeDrop = new DropdownWidget(fx, ry(vy), typeW, 12,
            ACTION_TYPES, ACTION_TOOLTIPS,
            idxStr(ACTION_TYPES, act.type != null ? act.type : "SKIP"),
            (i, n) -> {
                // Changing the type keeps the previous type's fields on the action; only the rows
                // shown change.
                act.type = n;
                rebuildWidgets();
            });
        reg(vy, typeDrop);

        // ▲ move up
        Button upBtn = Button.builder(Component.literal("▲"),
            b -> { if (cap > 0) { ClickAction tmp = area.actions.remove(cap);
                                  // Moves by remove then insert one slot earlier; the guard
                                  // repeats the inactive-button rule below.
                                  area.actions.add(cap - 1, tmp); rebuildWidgets(); } })
            .bounds(fx + typeW + gap, ry(vy), btnW, 12).build();
        // The first row cannot move up and the last row cannot move down.
        upBtn.active = ai > 0;
        reg(vy, upBtn);

        // ▼ move down
        Button dnBtn = Button.builder(Component.literal("▼"),
            b -> { if (cap < area.actions.size() - 1) { ClickAction tmp = area.actions.remove(cap);
                                                        area.actions.add(cap + 1, tmp); rebuildWidgets(); } })
            .bounds(fx + typeW + gap + moveBtnW, ry(vy), btnW, 12).build();
        dnBtn.active = ai < area.actions.size() - 1;
        reg(vy, dnBtn);

        // ✕ remove
        Button rmBtn = Button.builder(Component.literal("✕"),
            b -> { area.actions.remove(cap); rebuildWidgets(); })
            .bounds(fx + typeW + gap + moveBtnW * 2, ry(vy), btnW, 12).build();
        reg(vy, rmBtn);
        // Captions number actions from 1.
        lbl("§7 #" + (ai + 1), vy, false); vy += 14;

        // parameter rows
        String t = act.type != null ? act.type : "SKIP";
        switch (t) {
            case "DISMISS_PRESET" -> {
                List<CustomPreset> allPresets = PresetConfigManager.getAll();
                // The current target is matched by preset id but shown by display name; a missing
                // or unknown id shows as (none).
                String curLabel = allPresets.stream()
                    .filter(p -> act.targetPreset != null && act.targetPreset.equals(p.id))
                    .map(p -> p.displayName != null ? p.displayName : "(unnamed)")
                    .findFirst().orElse("(none)");
                String[] opts = buildPresetLabelList(allPresets);
                // Finds the current label among the options; not found gives -1, which is mapped
                // to 0.
                int selIdx = java.util.Arrays.asList(opts).indexOf(curLabel);
                if (selIdx < 0) selIdx = 0;
                DropdownWidget pd = new DropdownWidget(fx, ry(vy), fw, 12, opts, selIdx,
                    (i, n) -> {
                        // Option 0 is (none); any other option i maps to allPresets at i - 1, the
                        // list read when this row was built.
                        if (i == 0) { act.targetPreset = null; return; }
                        int ri = i - 1;
                        if (ri < allPresets.size()) act.targetPreset = allPresets.get(ri).id;
                    });
                reg(vy, pd); lbl("  Preset", vy, false); vy += 14;
            }
            case "TRIGGER_PRESET" -> {
                // 196 * 2 / 3 - 1 = 129 px for the name, leaving 196 - 129 - 2 = 65 px for the
                // mode dropdown.
                final int pfw = fw * 2 / 3 - 1;  // ~2/3 for name, rest for mode
                List<String> pNamesT = buildPresetNames();
                String[] pOptsT = pNamesT.toArray(new String[0]);
                int pSelT = Math.max(0, pNamesT.indexOf(act.presetName != null ? act.presetName : ""));
                DropdownWidget pDrop = new DropdownWidget(fx, ry(vy), pfw, 12, pOptsT, pSelT,
                    (i, n) -> act.presetName = n.isBlank() ? null : n);
                reg(vy, pDrop);
                // The empty entry means no mode override and is stored as null; the others are
                // stored as written.
                String[] modeOpts = {"", "hud", "screen", "all"};
                int modeSel = Math.max(0, java.util.Arrays.asList(modeOpts).indexOf(
                    act.modeOverride != null ? act.modeOverride : ""));
                DropdownWidget modeDrop = new DropdownWidget(fx + pfw + 2, ry(vy), fw - pfw - 2, 12,
                    modeOpts, modeSel,
                    (i, n) -> act.modeOverride = n.isBlank() ? null : n);
                reg(vy, modeDrop); lbl("  Name / Mode", vy, false); vy += 14;
            }
            case "TRIGGER_SEQUENCE" -> {
                // Created on demand so the list can be edited; each entry becomes one dropdown row
                // with its own remove button.
                if (act.presetNames == null) act.presetNames = new java.util.ArrayList<>();
                List<String> seqOpts = buildPresetNames();
                String[] seqOptsArr = seqOpts.toArray(new String[0]);
                for (int ni = 0; ni < act.presetNames.size(); ni++) {
                    final int nc = ni;
                    // Leaves room for the 14 px remove button and a 2 px gap: 196 - 16 = 180.
                    final int nfw = fw - 14 - 2;
                    int seqSel = Math.max(0, seqOpts.indexOf(
                        act.presetNames.get(ni) != null ? act.presetNames.get(ni) : ""));
                    DropdownWidget nDrop = new DropdownWidget(fx, ry(vy), nfw, 12,
                        seqOptsArr, seqSel,
                        (i, n) -> { if (nc < act.presetNames.size()) act.presetNames.set(nc, n.isBlank() ? "" : n); });
                    reg(vy, nDrop);
                    Button nRm = Button.builder(Component.literal("✕"),
                        b -> { act.presetNames.remove(nc); rebuildWidgets(); })
                        .bounds(fx + nfw + 2, ry(vy), 14, 12).build();
                    reg(vy, nRm); lbl("  Preset " + (ni + 1), vy, false); vy += 14;
                }
                // Appends an empty slot and rebuilds to show a new row; this button is 10 px tall,
                // so the row advances 13 instead of 14.
                Button addNm = Button.builder(Component.literal("+ preset"),
                    b -> { act.presetNames.add(""); rebuildWidgets(); })
                    .bounds(fx, ry(vy), fw, 10).build();
                reg(vy, addNm); vy += 13;
            }
            case "RUN_COMMAND" -> {
                // Action text boxes allow up to 256 characters; blank text is stored as null.
                mkActionBox(fx, vy, fw, act.command, "/command...", v -> act.command = v.isBlank() ? null : v);
                lbl("  Command", vy, false); vy += 14;
            }
            case "PLAY_SOUND" -> {
                // [sound dropdown flex] [► play button]
                String[] soundIds = getSoundIds();
                // A missing or unknown id selects index 0, the empty entry of getSoundIds.
                int soundSel = idxStr(soundIds, act.soundId != null ? act.soundId : "");
                final int playBW = 16;
                DropdownWidget soundDrop = new DropdownWidget(fx, ry(vy), fw - playBW - 2, 12, soundIds, soundSel,
                    (i, n) -> act.soundId = n.isBlank() ? null : n);
                reg(vy, soundDrop);
                Button soundPlayBtn = Button.builder(Component.literal("►"), b -> {
                    // Reads the dropdown's current selection rather than act.soundId, and uses the
                    // action's stored pitch and volume for the preview.
                    String sid = soundDrop.getSelected();
                    if (sid != null && !sid.isBlank()) {
                        try {
                            // A malformed id makes parse throw and an id not in the sound registry
                            // is skipped by getOptional; either way the button does nothing.
                            net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.parse(sid);
                            BuiltInRegistries.SOUND_EVENT.getOptional(rl).ifPresent(se ->
                                Minecraft.getInstance().getSoundManager().play(
                                    net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                                        se, act.soundPitch, act.soundVolume)));
                        } catch (Exception ignored) {}
                    }
                }).bounds(fx + fw - playBW, ry(vy), playBW, 12).build();
                reg(vy, soundPlayBtn);
                lbl("  Sound ID", vy, false); vy += 14;
                // volume + pitch on same row
                mkFloatBox(fx, vy, hfw, act.soundVolume, false, v -> act.soundVolume = v);
                mkFloatBox(fx + hfw + 2, vy, hfw, act.soundPitch, false, v -> act.soundPitch = v);
                lbl("  Vol / Pitch", vy, false); vy += 14;
            }
            case "OPEN_URL" -> {
                mkActionBox(fx, vy, fw, act.url, "https://...", v -> act.url = v.isBlank() ? null : v);
                lbl("  URL", vy, false); vy += 14;
            }
            case "SHOW_MESSAGE" -> {
                mkActionBox(fx, vy, fw, act.chatMessage, "message...", v -> act.chatMessage = v.isBlank() ? null : v);
                lbl("  Message", vy, false); vy += 14;
            }
            case "GIVE_ITEM" -> {
                // [item box flex] [..] [qty 25%]
                final int pickW = 14, cntFW = fw / 4;
                int itemFW = fw - pickW - cntFW - 4;
                mkActionBox(fx, vy, itemFW, act.giveItemId != null ? act.giveItemId : "", "minecraft:stone",
                        v -> act.giveItemId = v.isBlank() ? null : v);
                Button pickBtn = Button.builder(Component.literal("..."),
                    b -> minecraft.setScreen(ItemPickerScreen.forStack(this, stack -> {
                        var key = BuiltInRegistries.ITEM.getKey(stack.getItem());
                        if (key != null) act.giveItemId = key.toString();
                        if (minecraft.player != null) {
                            try {
                                RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE,
                                        minecraft.player.registryAccess());
                                Tag tag = ItemStack.OPTIONAL_CODEC
                                        .encodeStart(ops, stack).result().orElse(null);
                                act.giveItemNbt = tag != null ? tag.toString() : null;
                            } catch (Exception ignored) {}
                        }
                        rebuildWidgets();
                    }))
                ).bounds(fx + itemFW + 2, ry(vy), pickW, 12).build();
                reg(vy, pickBtn);
                EditBox cntBox = new EditBox(font, fx + itemFW + pickW + 4, ry(vy), cntFW, 12, Component.empty());
                cntBox.setValue(String.valueOf(act.giveItemCount));
                cntBox.setMaxLength(4); cntBox.setFilter(s -> s.matches("\\d*"));
                cntBox.setResponder(v -> {
                    // Blank means 1 and Math.max raises 0 to 1, so this box never stores a
                    // quantity below 1.
                    try { act.giveItemCount = Math.max(1, v.isBlank() ? 1 : Integer.parseInt(v)); }
                    catch (NumberFormatException ignored) {}
                });
                reg(vy, cntBox);
                lbl("  Item / Qty", vy, false); vy += 14;
            }
        }
        // Types without a case here, such as DISMISS or CLOSE_SCREEN, add only the header row.
        return vy;
    }

    // ── Scroll helpers ────────────────────────────────────────────────────────

    /** Screen Y for virtual content row {@code vy} at the current scroll position. */
    private int ry(int vy) { return py + 14 + vy - scrollPx; }

    /**
     * Every scrolling widget must go through here; widgets added straight with addRenderableWidget
     * are neither moved nor hidden by applyScroll.
     */
    private void reg(int vy, AbstractWidget w) { entries.add(new Entry(vy, w)); addRenderableWidget(w); }
    /**
     * Captions are only recorded here; render draws them.
     */
    private void lbl(String text, int vy, boolean sep) { lblRows.add(new LblRow(text, vy, sep)); }

    /**
     * Creates a 12 px text box at the scrolled position of row vy, registers it and returns it; a
     * blank hint is not set.
     */
    private EditBox mkBox(int x, int vy, int w, String val, int maxLen, String hint, Consumer<String> resp) {
        EditBox b = new EditBox(font, x, ry(vy), w, 12, Component.empty());
        b.setValue(val != null ? val : ""); b.setMaxLength(maxLen);
        if (!hint.isBlank()) b.setHint(Component.literal(hint).withStyle(s -> s.withColor(0x446688)));
        b.setResponder(resp); reg(vy, b); return b;
    }

    /**
     * Shorthand for free-text action parameters, with a 256 character limit.
     */
    private void mkActionBox(int x, int vy, int w, String val, String hint, Consumer<String> resp) {
        mkBox(x, vy, w, val != null ? val : "", 256, hint, resp);
    }

    /**
     * The filter allows partial input such as "", "-" or "." so typing is not blocked; those fail
     * parseFloat and leave the field unchanged until the text is a valid number.
     */
    private void mkFloatBox(int x, int vy, int w, float val, boolean neg, Consumer<Float> resp) {
        EditBox b = new EditBox(font, x, ry(vy), w, 12, Component.empty());
        // fmtF shows whole values without a fraction, e.g. 16.0 as "16".
        b.setValue(fmtF(val)); b.setMaxLength(16);
        b.setFilter(s -> s.matches(neg ? "-?\\d*\\.?\\d*" : "\\d*\\.?\\d*"));
        b.setResponder(v -> { try { resp.accept(Float.parseFloat(v)); } catch (NumberFormatException ignored) {} });
        reg(vy, b);
    }

    /**
     * Hex colour text field (#AARRGGBB or #RRGGBB) whose text is tinted with the
     * parsed colour. Other than six or eight hex digits clears the value.
     */
    private void mkColorBox(int x, int vy, int totalW, Integer val, Consumer<Integer> resp) {
        // An existing colour is always shown as eight digits including alpha, e.g. 0xFF202040 as
        // #FF202040.
        EditBox b = new EditBox(font, x, ry(vy), totalW, 12, Component.empty());
        String initVal = val != null ? String.format("#%08X", val) : "";
        b.setValue(initVal); b.setMaxLength(9);
        // Only hex digits and an optional leading #; nine characters hold # plus eight digits.
        b.setFilter(s -> s.matches("#?[0-9A-Fa-f]*"));
        b.setHint(Component.literal("#AARRGGBB").withStyle(s -> s.withColor(0x446688)));
        applyColorPreview(b, initVal);
        b.setResponder(v -> {
            applyColorPreview(b, v);
            // Six digits get an opaque alpha put in front, so "#FF8800" becomes 0xFFFF8800; eight
            // digits are read as AARRGGBB.
            String raw = v.startsWith("#") ? v.substring(1) : v;
            if (raw.length() == 6 || raw.length() == 8) {
                // Parsed as a long because eight-digit values above 7FFFFFFF overflow
                // Integer.parseInt; the cast keeps the same 32 bits as a negative int.
                try { resp.accept((int) Long.parseLong(raw.length() == 6 ? "FF" + raw : raw, 16)); }
                catch (NumberFormatException ignored) {}
            } else {
                // Any other length, including an empty box, sets the field to null, also while the
                // user is still typing.
                resp.accept(null);
            }
        });
        reg(vy, b);
    }

    /** Tints the EditBox text to match the parsed hex color. */
    private static void applyColorPreview(EditBox box, String hex) {
        // Uses the same 6-or-8 digit rule as the responder.
        String s = hex.startsWith("#") ? hex.substring(1) : hex;
        if (s.length() == 6 || s.length() == 8) {
            try {
                int argb = (int) Long.parseLong(s.length() == 6 ? "FF" + s : s, 16);
                // Alpha is forced to opaque so even a fully transparent colour stays readable in
                // the box.
                box.setTextColor((argb & 0xFFFFFF) | 0xFF000000);
                return;
            } catch (NumberFormatException ignored) {}
        }
        // -1 is 0xFFFFFFFF, plain white, used for incomplete or empty input.
        box.setTextColor(-1);
    }

    /** Lazy-cached sorted sound event id strings prepended with an empty entry for "none". */
    static String[] cachedSoundIds = null;
    /**
     * Built on first use from the sound registry, then shared by every editor; sorting is by plain
     * string order of namespace:path.
     */
    static String[] getSoundIds() {
        if (cachedSoundIds != null) return cachedSoundIds;
        java.util.List<String> ids = new java.util.ArrayList<>();
        // Index 0 is the empty none entry, which the dropdown callbacks turn into a null id.
        ids.add(""); // empty = none
        BuiltInRegistries.SOUND_EVENT.keySet().stream()
            .map(k -> k.getNamespace() + ":" + k.getPath())
            .sorted()
            .forEach(ids::add);
        cachedSoundIds = ids.toArray(new String[0]);
        return cachedSoundIds;
    }

    /**
     * Returns the live condition, creating one typed HAS_ITEM if the area has none, so parameter
     * edits always have an object to write to.
     */
    private ClickCondition getOrMakeCond() {
        if (area.activeCondition == null) {
            area.activeCondition = new ClickCondition();
            area.activeCondition.type = "HAS_ITEM";
        }
        return area.activeCondition;
    }

    /**
     * Moves all registered content widgets to their scrolled screen positions and
     * shows/hides them based on whether they are inside the visible viewport.
     */
    private void applyScroll() {
        // Visible band between the title bar and the footer, the same bounds render uses for
        // captions.
        int top = py + 14;
        int bot = py + panelH - 18;
        for (Entry e : entries) {
            int y = py + 14 + e.vy() - scrollPx;
            e.w().setY(y);
            // A widget counts as visible if any part of it overlaps the band; invisible widgets
            // are neither drawn nor clickable.
            e.w().visible = (y + e.w().getHeight() > top && y < bot);
        }
    }

    /**
     * Index 0 is an empty entry meaning no preset; presets with a null or blank display name are
     * left out, since they cannot be chosen by name.
     */
    private java.util.List<String> buildPresetNames() {
        java.util.List<String> r = new java.util.ArrayList<>(); r.add("");
        PresetConfigManager.getAll().forEach(p -> {
            if (p.displayName != null && !p.displayName.isBlank()) r.add(p.displayName);
        });
        return r;
    }

    /**
     * Matches the preset list shifted by one: option i + 1 is preset i, with (none) at 0 and
     * (unnamed) for presets that have no display name.
     */
    private static String[] buildPresetLabelList(java.util.List<CustomPreset> presets) {
        String[] opts = new String[presets.size() + 1];
        opts[0] = "(none)";
        for (int i = 0; i < presets.size(); i++) {
            opts[i + 1] = presets.get(i).displayName != null ? presets.get(i).displayName : "(unnamed)";
        }
        return opts;
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The parent is drawn under the panel with the mouse at -1,-1 so it shows no hover state;
        // any exception it throws is ignored so the editor still draws.
        if (parent != null) try { parent.render(g, -1, -1, pt); } catch (Exception ignored) {}

        // All overlay rendering (panel + dropdowns) is lifted to z=800.
        g.pose().pushPose();
        // Raises the panel above whatever the parent drew.
        g.pose().translate(0f, 0f, 800f);

        // Panel
        g.fill(px, py, px + PW, py + panelH, 0xEE050510);
        g.renderOutline(px, py, PW, panelH, 0xFF4040A0);
        // Title bar, 14 px high, which is why content rows start at py + 14.
        g.fill(px, py, px + PW, py + 14, 0xFF0A0A22);
        g.drawString(font, "Click Area", px + 6, py + 3, 0xFFAABBFF, false);

        // Row labels (clipped to the content area)
        int lx = px + 6;
        int top = py + 14;
        int bot = py + panelH - 18;
        // Clips captions to the scrolling band so rows partly past either edge are cut off.
        g.enableScissor(px, top, px + PW, bot);
        for (LblRow row : lblRows) {
            int drawY = py + 14 + row.vy() - scrollPx;
            // Skips rows wholly outside the band before drawing.
            if (drawY + 12 < top || drawY > bot) continue;
            if (row.sep()) {
                int cy = drawY + 4; int tw = font.width(row.text());
                // Centres the heading over the field column, at about px + 184 minus half the text
                // width.
                int cx = lx + (PW - LW - 8) / 2 - tw / 2 + LW;
                // Rule lines stop 3 px short of the text on each side.
                g.fill(lx, cy, cx - 3, cy + 1, 0xFF202040);
                g.drawString(font, row.text(), cx, drawY, 0xFF7799CC, false);
                g.fill(cx + tw + 3, cy, px + PW - 6, cy + 1, 0xFF202040);
            } else {
                g.drawString(font, row.text(), lx, drawY + 2, 0xFF9999BB, false);
            }
        }
        g.disableScissor();

        // Widgets
        super.render(g, mx, my, pt);

        // Dropdowns always on top
        g.pose().pushPose();
        // Dropdown lists are drawn after all widgets and raised further so an open list covers the
        // rows below it.
        g.pose().translate(0f, 0f, 200f);
        for (Entry e : entries) {
            if (e.w() instanceof DropdownWidget dw && dw.isExpanded() && dw.visible) {
                // Only the first expanded dropdown is drawn; the loop stops there.
                dw.renderDropdown(g, font, mx, my, this.height); break;
            }
        }
        g.pose().popPose();

        // Scroll indicators
        if (maxScrollPx > 0) {
            // Arrows show only the directions in which there is more to scroll.
            int sx = px + PW - 8;
            if (scrollPx > 0)           g.drawString(font, "▲", sx, top + 1, 0xFF7777BB, false);
            if (scrollPx < maxScrollPx) g.drawString(font, "▼", sx, bot - 8, 0xFF7777BB, false);
        }

        g.pose().popPose();
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Let an open dropdown handle scroll first
        for (Entry e : entries) {
            // An expanded dropdown takes the wheel even when the pointer is outside it, and its
            // result is returned as is.
            if (e.w() instanceof DropdownWidget dw && dw.isExpanded())
                return dw.handleDropdownScroll(mx, my, sy, this.height);
        }
        // Scrolls only while the pointer is over the content band.
        if (mx >= px && mx < px + PW && my >= py + 14 && my < py + panelH - 18) {
            // Moves a fixed 13 px per event whatever the wheel delta; wheel up (positive sy)
            // lowers scrollPx, e.g. from 40 one step down gives 53, clamped to maxScrollPx.
            scrollPx = Math.max(0, Math.min(maxScrollPx, scrollPx - (int) (Math.signum(sy) * 13)));
            applyScroll();
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    /**
     * An expanded dropdown sees the click first; if it does not consume it, the click goes to the
     * widgets as usual.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        for (Entry e : entries) {
            if (e.w() instanceof DropdownWidget dw && dw.isExpanded()) {
                if (dw.handleDropdownClick(mx, my, btn, this.height)) return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean keyPressed(int k, int sc, int m) {
        // Escape acts like Done: the callback runs and the parent screen returns, in place of the
        // default close.
        if (k == GLFW.GLFW_KEY_ESCAPE) { if (onDone != null) onDone.run(); minecraft.setScreen(parent); return true; }
        return super.keyPressed(k, sc, m);
    }

    // ── Static helpers ────────────────────────────────────────────────────────

    private static final String[] CONDITION_TYPES = {
        "ALWAYS", "NEVER", "HAS_ITEM", "HAS_ADVANCEMENT",
        "IS_DAYTIME", "IS_NIGHTTIME", "PRESET_SHOWN", "PRESET_NOT_SHOWN"
    };

    /**
     * Order matters: ACTION_TOOLTIPS is matched to these by index.
     */
    private static final String[] ACTION_TYPES = {
        "SKIP", "DISMISS", "DISMISS_ALL", "DISMISS_PRESET",
        "TRIGGER_PRESET", "TRIGGER_SEQUENCE",
        "RUN_COMMAND", "PLAY_SOUND", "OPEN_URL", "SHOW_MESSAGE", "CLOSE_SCREEN", "GIVE_ITEM"
    };

    /**
     * Same length and order as ACTION_TYPES, twelve entries each.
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
        "Give an item to the player",
    };

    /**
     * (relative) stands for a null anchor; the other names are stored as written.
     */
    private static final String[] ABS_ANCHORS = {
        "(relative)",
        "CENTER_CENTER",
        "TOP_CENTER", "TOP_LEFT", "TOP_RIGHT",
        "BOTTOM_CENTER", "BOTTOM_LEFT", "BOTTOM_RIGHT",
        "CENTER_LEFT", "CENTER_RIGHT"
    };

    /**
     * NONE is also what a null nbtCheck shows as.
     */
    private static final String[] NBT_CHECK_MODES = { "NONE", "PARTIAL", "STRICT" };

    /**
     * Exact, case-sensitive match; an unknown key returns 0, so the dropdown falls back to its
     * first option.
     */
    private static int idxStr(String[] arr, String key) {
        for (int i = 0; i < arr.length; i++) if (arr[i].equals(key)) return i;
        return 0;
    }

    /**
     * Whole numbers print without a fraction (3.0 as "3"); other values use Float.toString, e.g.
     * 0.5 as "0.5".
     */
    private static String fmtF(float v) { return v == (int) v ? String.valueOf((int) v) : String.valueOf(v); }
}
