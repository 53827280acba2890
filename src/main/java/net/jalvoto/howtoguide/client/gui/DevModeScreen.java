/*
 * Runs an in-game editing overlay for one custom popup preset: it draws the screen it was opened
 * from underneath, adds a header strip of controls, and keeps a live preview popup that restarts
 * whenever its animation finishes. Mouse handlers hit-test the popup, companion textures,
 * companion items and click areas with the same anchor-plus-offset arithmetic the renderer uses.
 * During a drag they change the preset's coordinates, and on release they write the preset back
 * through PresetConfigManager and fire the preview again. Right-click opens a DevQuickPanel
 * subclass whose widgets are built in init and which calls back through onPanelEdit and
 * refreshPanel. The popup position is kept in currentUnivX/Y and mirrored into
 * preset.universalX/Y, where zero is stored as null.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.client.ClickAreaManager;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.PopupSequencer;
import net.jalvoto.howtoguide.client.command.ClientGuideCommands;
import net.jalvoto.howtoguide.config.ClickArea;
import net.jalvoto.howtoguide.config.CompanionItemDef;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.DevGuiConfig;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.jalvoto.howtoguide.config.TextureDef;
import net.jalvoto.howtoguide.popup.GuidePresets;
import net.jalvoto.howtoguide.popup.PopupOptions;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Dev Mode screen — draws the parent screen underneath and a header strip
 * (top or bottom) with controls over it, while previewing the preset's popup.
 *
 * ── Drag system (DevModeScreen mouse calls) ──────────────────────────────────────────────────────
 *   LMB on companion tex    → drag texture
 *   LMB on companion item   → drag item
 *   LMB on click area       → drag area
 *   LMB on popup  → drag message (shift = H-lock, ctrl = V-lock)
 *   RMB on area   → open dev click-area panel
 *   RMB on comp   → open dev companion panel
 *   RMB on popup  → open dev message panel (title/subtitle)
 *
 * ── Key bindings (DevModeScreen.keyPressed) ──────────────────────────────────────────────────────
 *   ◄ / ► buttons → cycle to previous/next preset in catalogue
 *   Esc           → close active panel (or exit dev mode if no panel)
 */
@OnlyIn(Dist.CLIENT)
public class DevModeScreen extends Screen {

    // ── State ──────────────────────────────────────────────────────────────────────────────
    private final CustomPreset preset;
    /**
     * Screen shown again by the Editor button and by Esc when no panel is open; it is also laid
     * out and drawn underneath every frame. It may be null, in which case init and render skip it.
     */
    private final Screen       returnScreen;
    /**
     * init only adds the ◄ ► buttons when this is >= 0. cyclePreset uses it as the base index, and
     * the new screen it opens receives the index it moved to, so repeated cycling continues from
     * there.
     */
    private final int          presetListIndex;  // >= 0 enables ◄ ► cycling in full catalogue

    /**
     * Universal position being edited. Zero means no offset, and savePosition turns zero into null
     * on the preset.
     */
    private float currentUnivX;
    private float currentUnivY;

    /**
     * The preview popup currently shown. firePreview removes the previous one before building a
     * new one, so this screen keeps at most one preview alive. Hit tests and overlays return early
     * or skip their work when it is null.
     */
    private ImmersiveMessage previewMsg;

    // Popup drag (LMB on popup)
    private boolean dragging            = false;
    /**
     * Mouse position at the LMB press on the popup. mouseDragged measures total travel from here
     * instead of summing per-event deltas, so the popup follows the cursor exactly.
     */
    private double  dragStartMouseX, dragStartMouseY;
    /**
     * Position delta already stored on the message at press time, so a drag continues from where
     * the popup is drawn (for example after randomPosition) instead of snapping back.
     */
    private float   dragStartPosDeltaX, dragStartPosDeltaY;

    // Companion / click-area drag
    private int    draggingCType  = -1;   // 0=item, 1=texture, 2=click area, -1=none
    /**
     * Index into the list that draggingCType selects. A companion or area drag is active only
     * while both fields are >= 0.
     */
    private int    draggingCIdx   = -1;
    /**
     * Mouse position at the press that started a companion or area drag.
     */
    private double dragCStartMX, dragCStartMY;
    /**
     * The element's coordinates at press time. The new value is the original plus total mouse
     * travel. Example: texture x=10 pressed at mx=200 and dragged to mx=230 gives x=40.
     */
    private float  dragCOrigX, dragCOrigY;

    // Drag mode: which layers the LMB drag can target
    //   0 = All (popup + companions + click areas)
    //   1 = Popup only
    //   2 = Companions only
    //   3 = Click areas only
    private int dragMode = 0;
    /** Whether the keybinds tooltip overlay is visible. */
    private boolean showKeybindsTooltip = false;
    /** Absolute screen-X where the Z EditBox starts; updated each init(). */
    private int zBoxStartX = 0;
    /** Z-layer EditBox widget. */
    private EditBox zLayerBox;

    /** Button → tooltip for fancy rendering. */
    private final Map<AbstractWidget, String> devBtnTooltips = new IdentityHashMap<>();
    /** Drag-mode toggle button — a field so its own click handler can update its tooltip. */
    private Button dragModeBtn;

    // ── Dev quick-ops panel ────────────────────────────────────────────────────
    /** Non-null when a right-anchored dev panel is open. */
    DevQuickPanel activePanel = null;

    // ── Package-private accessors for DevQuickPanel ────────────────────────────
    Font getFont() { return font; }
    /**
     * Lets a panel's build step register widgets on this screen, so they are discarded and rebuilt
     * with the header controls on every rebuildWidgets.
     */
    public <T extends AbstractWidget> T panelAddWidget(T w)  { return addRenderableWidget(w); }
    /**
     * The order matters: sync first, so a universalX/Y change made by a panel field reaches
     * currentUnivX/Y; then persist; then fire again so the preview shows the edit.
     */
    public void onPanelEdit() { syncUniverseFromPreset(); savePreset(); firePreview(); }
    /**
     * A null preset coordinate reads as 0, the same rule the constructor uses.
     */
    public void syncUniverseFromPreset() {
        currentUnivX = preset.universalX != null ? preset.universalX : 0f;
        currentUnivY = preset.universalY != null ? preset.universalY : 0f;
    }
    /**
     * Panels sit against the right edge: left = width - PW - 2, leaving a 2 px gap.
     */
    int panelLeft() { return width - DevQuickPanel.PW - 2; }
    void openPanel(DevQuickPanel panel) {
        // Reset all active drags so the cursor can move freely inside the panel.
        dragging      = false;
        draggingCType = -1;
        draggingCIdx  = -1;
        // Assigned before the rebuild because init only builds panel widgets when activePanel is
        // non-null.
        activePanel   = panel;
        // rebuildWidgets clears the current widgets and runs init again, which builds the new
        // panel's widgets and ends by firing a fresh preview.
        rebuildWidgets();
    }

    /**
     * Clearing the field first makes the following init skip the panel build, so its widgets
     * disappear.
     */
    void closePanel() { activePanel = null; rebuildWidgets(); }

    /**
     * Sync the universal position from the preset, save it and rebuild
     * all panel widgets so they show the current values.
     */
    void refreshPanel() {
        syncUniverseFromPreset(); // picks up any universalX/Y changes made by other fields in the panel
        // Persists the preset, including any change the panel just made.
        savePreset();
        // Re-running init makes every panel field reread the preset, and because init ends with
        // firePreview the preview is refreshed as well.
        rebuildWidgets();
    }

    // ── Constructor ──────────────────────────────────────────────────────────────────────
    /** @param listIndex -1 = no ◄ ► cycling; >= 0 = index in the catalogue. */
    public DevModeScreen(CustomPreset preset, Screen returnScreen, int listIndex) {
        // The literal title is what Screen stores as this screen's title.
        super(Component.literal("Dev Mode"));
        this.preset          = preset;
        this.returnScreen    = returnScreen;
        this.presetListIndex = listIndex;
        // Same null-to-zero rule as syncUniverseFromPreset, so the header shows the stored
        // position from the first frame.
        currentUnivX = preset.universalX != null ? preset.universalX : 0f;
        currentUnivY = preset.universalY != null ? preset.universalY : 0f;
    }

    /** Convenience constructor for callers that don't support cycling. */
    public DevModeScreen(CustomPreset preset, Screen returnScreen) {
        // -1 keeps presetListIndex negative, so init adds no ◄ ► buttons.
        this(preset, returnScreen, -1);
    }

    /**
     * Returning false means a single-player game is not paused while this overlay is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    // ── Init ─────────────────────────────────────────────────────────────────────────────

    @Override
    protected void init() {
        // Reloaded on every init, so a header-position change saved by the toggle below takes
        // effect on the rebuild it triggers.
        DevGuiConfig.load();

        // Init the parent at the current size.
        if (returnScreen != null) {
            // The parent is laid out at this screen's size because render draws it every frame.
            // Exceptions are ignored so a parent that fails outside its normal lifecycle does not
            // stop dev mode from opening.
            try { returnScreen.init(minecraft, width, height); } catch (Exception ignored) {}
        }

        // headerPos ends up as exactly "TOP" or "BOTTOM". A null or unknown value fails both
        // equals checks, is replaced by "TOP" and saved, so later code only has to tell the two
        // apart.
        String headerPos = DevGuiConfig.get().headerPosition;
        if (!"TOP".equals(headerPos) && !"BOTTOM".equals(headerPos)) {
            headerPos = "TOP";
            DevGuiConfig.get().headerPosition = "TOP";
            DevGuiConfig.save();
        }

        // init runs again on every rebuild, and the map is keyed by widget identity, so stale
        // entries for discarded buttons are dropped before the new buttons are added.
        devBtnTooltips.clear();

        // Button height is 14. The row's y is 2 at the top, or height - 16 at the bottom. Each
        // control advances bx by its width plus a 2 px gap: 2 → 60 → 108 → 144 → 164 → 198 → 218 →
        // 234, which is where the Z box starts.
        final int bh       = 14;
        final boolean isBottom = "BOTTOM".equals(headerPos);
        final int by       = isBottom ? height - bh - 2 : 2;
        int bx = 2;

        // ── Left: controls ──────────────────────────────────────────────────────
        // ← Editor
        {
            // Returns to the editor without clearing anything here; when the screen is replaced,
            // removed() runs clearPreview.
            Button b = addRenderableWidget(Button.builder(
                            Component.literal("← Editor"),
                            w -> minecraft.setScreen(returnScreen))
                    .bounds(bx, by, 56, bh).build());
            devBtnTooltips.put(b, "Return to preset editor");
            bx += 58;
        }
        // FIRE
        {
            // Rebuilds the preview from the preset's current values.
            Button b = addRenderableWidget(Button.builder(
                            Component.literal("► FIRE"), w -> firePreview())
                    .bounds(bx, by, 46, bh).build());
            devBtnTooltips.put(b, "Fire / preview this popup");
            bx += 48;
        }
        // Clear
        {
            // Removes the preview and its companions. The auto-restart in render only triggers
            // while previewMsg is non-null, so the preview stays gone until something fires it
            // again.
            Button b = addRenderableWidget(Button.builder(
                            Component.literal("Clear"), w -> clearPreview())
                    .bounds(bx, by, 34, bh).build());
            devBtnTooltips.put(b, "Clear the popup preview");
            bx += 36;
        }
        // ⌂ Reset
        {
            // Zeroes the universal position, which savePosition stores as null, then fires the
            // preview again at the anchor's base position.
            Button b = addRenderableWidget(Button.builder(
                            Component.literal("⌂"), w -> resetPosition())
                    .bounds(bx, by, 18, bh).build());
            devBtnTooltips.put(b, "Reset popup position to center");
            bx += 20;
        }
        // Drag-mode toggle — cycles: All → Pop → Comp → Area → All
        {
            // Labels and tooltips are indexed by dragMode (0..3). The start label is read from the
            // field, so the chosen mode survives every rebuild.
            final String[] DRAG_LABELS  = {"§7All", "§ePop", "§aComp", "§dArea"};
            final String[] DRAG_TOOLTIPS = {
                "Drag mode: All (popup, companions, and areas)",
                "Drag mode: Popup only",
                "Drag mode: Companions only",
                "Drag mode: Click areas only"
            };
            String initDragLabel = DRAG_LABELS[dragMode];
            dragModeBtn = addRenderableWidget(Button.builder(
                            Component.literal(initDragLabel),
                            w -> {
                                // Cycles 0 → 1 → 2 → 3 → 0. The modulo keeps the index inside the
                                // arrays.
                                dragMode = (dragMode + 1) % 4;
                                w.setMessage(Component.literal(DRAG_LABELS[dragMode]));
                                // Same button object as the key, so put replaces the existing
                                // tooltip instead of adding a second one.
                                devBtnTooltips.put(dragModeBtn, DRAG_TOOLTIPS[dragMode]);
                            })
                    .bounds(bx, by, 32, bh).build());
            // Registers the tooltip for the current mode so hovering works before the first click.
            devBtnTooltips.put(dragModeBtn, DRAG_TOOLTIPS[dragMode]);
            bx += 34;
        }
        // Keybinds overlay toggle
        {
            // The label depends on the field, so the overlay's on/off state survives rebuilds.
            Button b = addRenderableWidget(Button.builder(
                            Component.literal(showKeybindsTooltip ? "§a⌨" : "§7⌨"),
                            w -> {
                                showKeybindsTooltip = !showKeybindsTooltip;
                                w.setMessage(Component.literal(showKeybindsTooltip ? "§a⌨" : "§7⌨"));
                            })
                    .bounds(bx, by, 18, bh).build());
            devBtnTooltips.put(b, "Toggle keybinds hint overlay");
            bx += 20;
        }
        // Header-position toggle button (next to z-label)
        {
            // Positions available for dev-mode header
            final String[] headerPositions = { "TOP", "BOTTOM" };
            // headerPos was normalised above, so this index is 0 or 1. Each click triggers a
            // rebuild that creates a new button with a freshly captured index.
            int currentIdx = Arrays.asList(headerPositions).indexOf(headerPos);
            // First letter of the position, "T" or "B", used as the button label.
            String btnLabel = headerPos.substring(0, 1);
            Button posBtn = addRenderableWidget(Button.builder(
                Component.literal(btnLabel),
                b -> {
                    // With two positions: TOP (0) → (0+1)%2 = 1 → BOTTOM, and BOTTOM (1) → 0 →
                    // TOP.
                    int nextIdx = (currentIdx + 1) % headerPositions.length;
                    DevGuiConfig.get().headerPosition = headerPositions[nextIdx];
                    DevGuiConfig.save();
                    // Rebuilding re-runs init, which reloads the config and lays every control out
                    // at the new y.
                    rebuildWidgets();
                })
                .bounds(bx, by, 14, bh).build());
            devBtnTooltips.put(posBtn, "Cycle header position (Top / Bottom)");
            bx += 16;
        }
        // ── Z-layer EditBox directly after the header-position button ────────────
        zBoxStartX = bx;
        // Width 26 and height bh match the other header controls.
        zLayerBox    = new EditBox(font, bx, by, 26, bh, Component.literal("Z"));
        // Shows the preset's current z-layer as plain decimal text.
        zLayerBox.setValue(String.valueOf(preset.zLayer));
        // Six characters are enough for values such as "-99999".
        zLayerBox.setMaxLength(6);
        // Allows only an optional leading minus followed by digits. An empty box or a lone "-"
        // passes, so the user can type a negative number one character at a time.
        zLayerBox.setFilter(s -> s.matches("-?\\d*"));
        zLayerBox.setResponder(v -> {
            try {
                // A blank box or a bare "-" counts as 0. The preset is saved and the preview fired
                // again only when the number actually changes, so typing "-" in front of "0" does
                // nothing.
                int z = (v.isBlank() || v.equals("-")) ? 0 : Integer.parseInt(v);
                if (preset.zLayer != z) {
                    preset.zLayer = z;
                    savePreset();
                    firePreview();
                }
            } catch (NumberFormatException ignored) {}
        });
        // Added after the header buttons; render places the "z:" label from zBoxStartX.
        addRenderableWidget(zLayerBox);

        // ── Right: preset cycler (◄ ►) — full catalogue only ─────────────
        if (presetListIndex >= 0) {
            // ◄ at width - 32 and ► at width - 16, each 14 px wide with a 2 px gap, so the pair
            // ends 2 px from the right edge.
            addRenderableWidget(Button.builder(Component.literal("◄"), w -> cyclePreset(-1))
                    .bounds(width - 32, by, 14, bh).build());
            addRenderableWidget(Button.builder(Component.literal("►"), w -> cyclePreset(+1))
                    .bounds(width - 16, by, 14, bh).build());

        }

        // ── Active dev panel — its widgets are built here; render() draws the
        // panel at Z=600 and its dropdowns at Z=700 after super.render() ──
        if (activePanel != null) {
            // The panel starts at y = 28 and is height - 32 tall. The full screen height is passed
            // as the final argument.
            activePanel.build(this, panelLeft(), 28, DevQuickPanel.PW, height - 32, height);
        }

        // Fire immediately so the popup is visible when the screen opens
        firePreview();
    }

    /**
     * Runs when this screen is replaced or closed, so leaving dev mode removes the preview popup
     * and its companions.
     */
    @Override
    public void removed() { clearPreview(); }

    // ── Preview ──────────────────────────────────────────────────────────────────────────

    private void firePreview() {
        // Clear previous
        if (previewMsg != null) {
            // Drops the old preview before a new one is built, so refiring never leaves two popups
            // visible.
            GuideScreenMessages.removeActive(previewMsg);
            previewMsg = null;
        }
        // Companions are cleared here because the spawn calls below add them again for the new
        // message.
        GuideScreenMessages.clearCompanions();

        // Build + show
        PopupOptions opts = preset.toPopupOptions();

        // Negative duration = effectively endless
        float dur = preset.duration < 0 ? Float.MAX_VALUE / 2
                : preset.duration == 0 ? 5f : preset.duration;

        // The duration was mapped just above: negative → Float.MAX_VALUE / 2, 0 → 5, anything else
        // unchanged (for example 3 stays 3). A null title or subtitle is passed as an empty
        // string.
        previewMsg = GuidePresets.build(
                preset.getType(), dur,
                preset.title    != null ? preset.title    : "",
                preset.subtitle != null ? preset.subtitle : "",
                opts);

        // Three display paths. All-mode presets go through displayUniversal. Mode "hud" (in any
        // letter case) uses displayDirectHud. Everything else uses displayDirect, with a persist
        // count applied only when it is above zero.
        if (preset.isAllMode()) {
            GuideScreenMessages.displayUniversal(previewMsg);
        } else {
            if ("hud".equalsIgnoreCase(preset.mode)) {
                GuideScreenMessages.displayDirectHud(previewMsg);
            } else {
                GuideScreenMessages.displayDirect(previewMsg);
                if (preset.persistScreenChanges > 0)
                    GuideScreenMessages.setPersistScreenChangeCount(previewMsg, preset.persistScreenChanges);
            }
        }

        // Apply rotation — randomRotation takes priority over a static rotation value.
        float previewRot = 0f;
        // A random rotation is uniform in [-180, 180). Otherwise a non-zero static rotation is
        // used. A result of exactly 0 skips setMsgRotation.
        if (preset.randomRotation) previewRot = new Random().nextFloat() * 360f - 180f;
        else if (preset.rotation != 0f) previewRot = preset.rotation;
        if (previewRot != 0f) GuideScreenMessages.setMsgRotation(previewMsg, previewRot);

        // randomPosition — scatter the preview popup to a random location on screen.
        if (preset.randomPosition) {
            // randomPosition picks a target centre inside the GUI-scaled window and stores the
            // delta that moves the popup there from its anchor.
            Minecraft rmc = Minecraft.getInstance();
            int rsw = rmc.getWindow().getGuiScaledWidth();
            int rsh = rmc.getWindow().getGuiScaledHeight();
            // The anchor name is matched by substring (LEFT/RIGHT, TOP/BOTTOM); anything else,
            // including a null anchor, falls back to the centre. The same rule is used by every
            // position helper below.
            String rAnchor = previewMsg.anchor != null ? previewMsg.anchor.name() : "CENTER_CENTER";
            float rAnchorX = rAnchor.contains("LEFT") ? 0f : rAnchor.contains("RIGHT") ? rsw : rsw / 2f;
            float rAnchorY = rAnchor.contains("TOP")  ? 0f : rAnchor.contains("BOTTOM") ? rsh : rsh / 2f;
            // Keeps the target at least 40 px from each edge.
            final float margin = 40f;
            Random randRng = new Random();
            // Example: width 480 gives tX in [40, 440). With a CENTER anchor at 240 and xLevel 0,
            // tX = 100 stores a delta x of 100 - 240 = -140.
            float tX = margin + randRng.nextFloat() * (rsw - 2f * margin);
            float tY = margin + randRng.nextFloat() * (rsh - 2f * margin);
            // The delta is measured from anchor base plus xLevel/yLevel, so the popup's own offset
            // is taken into account.
            GuideScreenMessages.storePositionDelta(previewMsg,
                    tX - (rAnchorX + previewMsg.xLevel),
                    tY - (rAnchorY + previewMsg.yLevel));
        }

        // Attach companion decorations + register click areas + register triggers
        ClientGuideCommands.spawnCompanionItem(preset, previewMsg);
        // Spawned after the message is displayed, with the message passed in alongside the preset.
        ClientGuideCommands.spawnCompanionTextures(preset, previewMsg);
        // Apply zLayer
        if (preset.zLayer != 0) {
            // Applied only for a non-zero layer, so the default of 0 leaves the message unchanged.
            GuideScreenMessages.setMsgZLayer(previewMsg, preset.zLayer);
        }
        if (preset.clickAreas != null && !preset.clickAreas.isEmpty()) {
            // Click areas are registered only when the list is non-null and non-empty.
            ClickAreaManager.register(previewMsg, preset.clickAreas);
        }
        // Registered after display and decoration, on the same message object.
        PopupSequencer.register(previewMsg, preset);

        // Play preset sound on preview
        if (preset.triggerSoundId != null && !preset.triggerSoundId.isBlank()) {
            try {
                // A malformed id makes parse throw, which the catch ignores. An unknown id gives
                // an empty Optional and plays nothing. forUI takes pitch before volume.
                ResourceLocation rl = ResourceLocation.parse(preset.triggerSoundId);
                BuiltInRegistries.SOUND_EVENT.getOptional(rl).ifPresent(se ->
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(se, preset.triggerSoundPitch, preset.triggerSoundVolume)));
            } catch (Exception ignored) {} // invalid resource location string — skip silently
        }
    }

    /**
     * Same clean-up as the start of firePreview, without building a new popup.
     */
    private void clearPreview() {
        // Only the preview made by this screen is removed.
        if (previewMsg != null) {
            GuideScreenMessages.removeActive(previewMsg);
            previewMsg = null;
        }
        // Companions are cleared even when no preview exists.
        GuideScreenMessages.clearCompanions();
    }

    /**
     * Resets both axes, saves them as null, then shows the popup at its anchor base.
     */
    private void resetPosition() {
        currentUnivX = 0f; currentUnivY = 0f;
        savePosition();
        firePreview();
    }

    /** Switch to the next (+1) or previous (-1) preset in the catalogue, wrapping around. */
    private void cyclePreset(int delta) {
        // Falls back to loading from disk when the cached list is empty, and does nothing if it is
        // still empty.
        List<CustomPreset> all = PresetConfigManager.getAll();
        if (all.isEmpty()) all = PresetConfigManager.load();
        if (all.isEmpty()) return;
        // Double modulo wraps in both directions: index 0, delta -1, size 5 → ((-1 % 5) + 5) % 5 =
        // 4; index 4, delta +1 → 0. It also keeps the result in range if the list has shrunk below
        // the stored index.
        int next = ((presetListIndex + delta) % all.size() + all.size()) % all.size();
        // The popup is removed before the switch so the new screen starts from a clean slate.
        clearPreview(); // removes the popup and its companions
        // The new screen keeps the same returnScreen, so ← Editor still goes back to the original
        // editor.
        minecraft.setScreen(new DevModeScreen(all.get(next), returnScreen, next));
    }

    /**
     * A zero position is stored as null, the same value that syncUniverseFromPreset and the
     * constructor read back as 0.
     */
    private void savePosition() {
        preset.universalX = currentUnivX == 0 ? null : currentUnivX;
        preset.universalY = currentUnivY == 0 ? null : currentUnivY;
        savePreset();
    }

    /**
     * Persist the current preset back into the list by finding its ID
     * and overwriting the matching entry.
     */
    private void savePreset() {
        // Falls back to loading from disk when the cached list is null or empty.
        List<CustomPreset> all = PresetConfigManager.getAll();
        if (all == null || all.isEmpty()) {
            all = PresetConfigManager.load();
        }
        // Find the matching entry by ID and write the live preset reference back
        for (int i = 0; i < all.size(); i++) {
            // Matches by id only. A preset with a null id matches nothing, so the list is saved
            // unchanged. The break means only the first entry with the same id is replaced.
            if (preset.id != null && preset.id.equals(all.get(i).id)) {
                // Stores this screen's live preset object in the list, so later edits to it mutate
                // the list entry directly.
                all.set(i, preset);
                break;
            }
        }
        // Saves even when no entry matched.
        PresetConfigManager.save(all);
    }

    // ── Rendering ─────────────────────────────────────────────────────────────────────────

    // Transparent background — the parent editor is drawn at the start of render().
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Draw the parent editor first (z=0 baseline)
        if (returnScreen != null) {
            // The parent is drawn first, at z 0. Mouse -1, -1 keeps its widgets from reacting to
            // the real cursor, and exceptions are ignored so a failing parent does not block the
            // overlay.
            try { returnScreen.render(g, -1, -1, pt); } catch (Exception ignored) {}
        }

        // Read every frame so the strip follows the config without waiting for a rebuild.
        String headerPos = DevGuiConfig.get().headerPosition;

        // ── Header strips, panel and widgets at elevated Z (600) ─────────────────
        g.pose().pushPose();
        // Everything up to popPose is drawn 600 units up, above the parent's layers.
        g.pose().translate(0f, 0f, 600f);

        // ── Active dev panel — background + labels at Z=600 ──
        if (activePanel != null) {
            // The panel background is drawn before super.render so the panel's widgets appear on
            // top of it.
            activePanel.render(g, font, mx, my);
        }

        // This flag drives the strip geometry, the z-label y and the header text y.
        final boolean isHdrBottom = "BOTTOM".equals(headerPos);

        // Both layouts form a 28 px strip. Bottom: from height - 28 to height, with lines at the
        // top edge, at height - 17 and at the bottom row. Top: from 0 to 28, with a line at y = 15
        // under the button row and one at y = 27.
        if (isHdrBottom) {
            int hby = height - 28;
            g.fill(0,    hby,       width, height,     0xCC15002A);
            g.fill(0,    hby,       width, hby + 1,    0xFF110022);
            g.fill(0,    height-17, width, height-16,  0xFF110022);
            g.fill(0,    height-1,  width, height,     0xFF4400AA);
        } else {
            g.fill(0, 0,  width, 28, 0xCC15002A);
            g.fill(0, 15, width, 16, 0xFF110022);
            g.fill(0, 27, width, 28, 0xFF4400AA);
        }

        // ── z-label sits immediately left of the EditBox ─────────────────────────
        final int zLabelX = zBoxStartX - 12; // label width (~10px) + 2px gap
        // Vertical positions chosen to match the button row: 5 px down at the top, height - 13 at
        // the bottom.
        final int zLabelY = isHdrBottom ? height - 13 : 5;
        g.drawString(font, "§7z:", zLabelX, zLabelY, 0xFF8888AA, false);

        // ── Header: preset name + mode tag (truncated to avoid overlap) ──
        String name = preset.displayName != null ? preset.displayName : "?";

        // Three cases. A companion or area drag shows that element's own coordinates. A popup drag
        // shows the stored universal position plus the live delta. Otherwise the stored universal
        // position is shown.
        String posStr;
        // Each branch bounds-checks the index, because panels can change the lists. If none match,
        // the label "comp" with 0, 0 is shown.
        if (draggingCType >= 0 && draggingCIdx >= 0) {
            float cx, cy;
            String dragLabel;
            if (draggingCType == 1 && draggingCIdx < preset.companionTextures.size()) {
                TextureDef d = preset.companionTextures.get(draggingCIdx);
                cx = d.x; cy = d.y; dragLabel = "§etex";
            } else if (draggingCType == 0 && draggingCIdx < preset.companionItems.size()) {
                CompanionItemDef d = preset.companionItems.get(draggingCIdx);
                cx = d.offsetX; cy = d.offsetY; dragLabel = "§eitem";
            } else if (draggingCType == 2 && preset.clickAreas != null && draggingCIdx < preset.clickAreas.size()) {
                ClickArea d = preset.clickAreas.get(draggingCIdx);
                cx = d.x; cy = d.y;
                // An area without a name is labelled by its 1-based position, for example "#3".
                String aLabel = d.name != null && !d.name.isBlank() ? d.name : "#" + (draggingCIdx + 1);
                dragLabel = "§d" + aLabel;
            } else { cx = 0f; cy = 0f; dragLabel = "§ecomp"; }
            posStr = dragLabel + "§r §7" + fmt(cx) + ", " + fmt(cy);
        } else if (dragging && previewMsg != null) {
            // The universal position plus the live delta equals what mouseReleased will save: old
            // universal + start delta + mouse travel.
            float[] delta = GuideScreenMessages.getMsgPositionDelta(previewMsg);
            float lx = (preset.universalX != null ? preset.universalX : 0f) + (delta != null ? delta[0] : 0f);
            float ly = (preset.universalY != null ? preset.universalY : 0f) + (delta != null ? delta[1] : 0f);
            posStr = "§apop: §f" + fmt(lx) + ", " + fmt(ly);
        } else {
            // Idle state shows currentUnivX/Y to one decimal place.
            posStr = "§77 " + fmt(currentUnivX) + ", " + fmt(currentUnivY);
        }

        // Build the full header string, then truncate name if it would overlap pos.
        String namePrefix = "§5★ §f";
        // A null mode is shown as "hud".
        String modeTag    = "§7[§d" + (preset.mode != null ? preset.mode : "hud") + "§7] §r";
        // The width reserved for the position text. Example: width 480 and a 60 px posStr give
        // posStrW 68 and maxNameW 480 - 68 - 16 = 396.
        int posStrW = font.width(posStr) + 8; // 4px right margin + small gap
        int maxNameW = width - posStrW - 16;  // 8px left margin + gap
        String fullStr = namePrefix + name + " " + modeTag;
        String displayedName;
        // Only the name is shortened. budget is the width left after the prefix, the mode tag and
        // the ellipsis. If budget is positive the name is cut to fit and the mode tag kept;
        // otherwise prefix plus name are clipped to maxNameW and the mode tag is dropped.
        if (font.width(fullStr) > maxNameW) {
            // Truncate the name portion, keep prefix+mode
            int budget = maxNameW - font.width(modeTag) - font.width(namePrefix) - font.width("…");
            displayedName = budget > 0
                    ? (namePrefix + font.plainSubstrByWidth(name, budget) + "… " + modeTag)
                    : font.plainSubstrByWidth(namePrefix + name, maxNameW);
        } else {
            displayedName = fullStr;
        }
        // Text row below the divider: y 18 at the top, height - 26 at the bottom.
        int hdrTextY = isHdrBottom ? height - 26 : 18;
        g.drawString(font, displayedName, 4, hdrTextY, 0xFFDDAEFF, false);
        // Right-aligned so it ends 4 px from the screen edge.
        g.drawString(font, posStr, width - font.width(posStr) - 4, hdrTextY, 0xFF888888, false);

        // Widgets, panel widgets included, are drawn inside the z 600 block so they sit above the
        // strip and the parent.
        super.render(g, mx, my, pt);

        // Closes the z 600 block opened for the header.
        g.pose().popPose(); // end top-overlay Z=600 block

        // ── Dropdown overlay — rendered at Z=700 AFTER super.render() so dropdowns
        //    float above all other dev-mode widgets ───────────
        if (activePanel != null) {
            // Dropdowns are drawn after super.render at z 700, so they overlap every other dev
            // widget.
            g.pose().pushPose();
            g.pose().translate(0f, 0f, 700f);
            activePanel.renderDropdowns(g, font, mx, my);
            g.pose().popPose();
        }

        // Auto-restart when the visible animation cycle completes.
        if (previewMsg != null && GuideScreenMessages.isMessageDone(previewMsg)) {
            // Fires again as soon as the message reports done, which loops the preview. With a
            // negative duration the loop effectively never triggers.
            firePreview();
        }
    }

    /** Draws drag indicators, click-area overlays and hover outlines at Z=500, then the
     *  keybinds overlay and button tooltips above them. */
    public void renderTopLayer(GuiGraphics g, int mx, int my) {
        // Drag indicators, area overlays and hover outlines are drawn at z 500, between the parent
        // and the z 600 header.
        g.pose().pushPose();
        g.pose().translate(0f, 0f, 500f);  // above parent editor components
        // White crosshair at the popup centre: anchor base + animation offset + live delta, with
        // arms 10 px each way.
        if (dragging && previewMsg != null) {
            Minecraft mc = Minecraft.getInstance();
            String anc = previewMsg.anchor != null ? previewMsg.anchor.name() : "CENTER_CENTER";
            float bx = anc.contains("LEFT") ? 0f : anc.contains("RIGHT") ? mc.getWindow().getGuiScaledWidth() : mc.getWindow().getGuiScaledWidth() / 2f;
            float by = anc.contains("TOP") ? 0f : anc.contains("BOTTOM") ? mc.getWindow().getGuiScaledHeight() : mc.getWindow().getGuiScaledHeight() / 2f;
            float[] pd = GuideScreenMessages.getMsgPositionDelta(previewMsg);
            int cx = (int)(bx + msgAnimX() + (pd != null ? pd[0] : 0f));
            int cy = (int)(by + msgAnimY() + (pd != null ? pd[1] : 0f));
            g.fill(cx-1, cy-10, cx+1, cy+10, 0xCCFFFFFF);
            g.fill(cx-10, cy-1, cx+10, cy+1, 0xCCFFFFFF);
        }

        // Crosshair at the dragged element's centre. msgBaseX/Y already include the popup delta,
        // and the animation offset and anchor bias are added on top.
        if (draggingCType >= 0 && draggingCIdx >= 0) {
            if (draggingCType == 1 && draggingCIdx < preset.companionTextures.size()) {
                TextureDef def = preset.companionTextures.get(draggingCIdx);
                float cx = msgBaseX() + msgAnimX() + cBiasX(def.anchor) + def.x;
                float cy = msgBaseY() + msgAnimY() + cBiasY(def.anchor) + def.y;
                g.fill((int)cx-1, (int)cy-12, (int)cx+1, (int)cy+12, 0xCCFFAA44);
                g.fill((int)cx-12, (int)cy-1, (int)cx+12, (int)cy+1, 0xCCFFAA44);
            } else if (draggingCType == 0 && draggingCIdx < preset.companionItems.size()) {
                CompanionItemDef def = preset.companionItems.get(draggingCIdx);
                float cx = msgBaseX() + msgAnimX() + cBiasX(def.anchor) + def.offsetX;
                float cy = msgBaseY() + msgAnimY() + cBiasY(def.anchor) + def.offsetY;
                g.fill((int)cx-1, (int)cy-12, (int)cx+1, (int)cy+12, 0xCCFFAA44);
                g.fill((int)cx-12, (int)cy-1, (int)cx+12, (int)cy+1, 0xCCFFAA44);
            } else if (draggingCType == 2 && preset.clickAreas != null && draggingCIdx < preset.clickAreas.size()) {
                ClickArea areaD = preset.clickAreas.get(draggingCIdx);
                Minecraft mcD = Minecraft.getInstance();
                int sw = mcD.getWindow().getGuiScaledWidth();
                int sh = mcD.getWindow().getGuiScaledHeight();
                float cx, cy;
                // Areas with an absolute anchor are placed from a screen edge or centre, in any
                // letter case. Other areas follow the popup centre.
                if (areaD.absoluteAnchor != null) {
                    String aa = areaD.absoluteAnchor.toUpperCase();
                    cx = (aa.contains("LEFT") ? 0f : aa.contains("RIGHT") ? sw : sw / 2f) + areaD.x;
                    cy = (aa.contains("TOP")  ? 0f : aa.contains("BOTTOM") ? sh : sh / 2f) + areaD.y;
                } else {
                    cx = msgBaseX() + msgAnimX() + areaD.x;
                    cy = msgBaseY() + msgAnimY() + areaD.y;
                }
                // The outline sits 1 px outside the area rectangle, whose corner is centre minus
                // half size, truncated to int.
                int dax1 = (int)(cx - areaD.width / 2f), day1 = (int)(cy - areaD.height / 2f);
                g.renderOutline(dax1 - 1, day1 - 1, (int)areaD.width + 2, (int)areaD.height + 2, 0xFFFF44FF);
                g.fill((int)cx - 1, (int)cy - 8, (int)cx + 1, (int)cy + 8, 0xCCFF44FF);
                g.fill((int)cx - 8, (int)cy - 1, (int)cx + 8, (int)cy + 1, 0xCCFF44FF);
            }
        }
        // click area overlays (translucent rect + label) when popup is active
        if (previewMsg != null && preset.clickAreas != null && !preset.clickAreas.isEmpty()) {
            Minecraft mc = Minecraft.getInstance();
            int sw = mc.getWindow().getGuiScaledWidth(), sh = mc.getWindow().getGuiScaledHeight();
            for (int ai = 0; ai < preset.clickAreas.size(); ai++) {
                ClickArea area = preset.clickAreas.get(ai);
                float aCX, aCY;
                if (area.absoluteAnchor != null) {
                    String aa = area.absoluteAnchor.toUpperCase();
                    aCX = (aa.contains("LEFT") ? 0f : aa.contains("RIGHT") ? sw : sw/2f) + area.x;
                    aCY = (aa.contains("TOP")  ? 0f : aa.contains("BOTTOM") ? sh : sh/2f) + area.y;
                } else {
                    aCX = msgBaseX() + msgAnimX() + area.x;
                    aCY = msgBaseY() + msgAnimY() + area.y;
                }
                // Corners are truncated separately. Example: centre 240, width 41 → ax1 =
                // (int)219.5 = 219 and ax2 = (int)260.5 = 260.
                int ax1 = (int)(aCX - area.width/2f), ay1 = (int)(aCY - area.height/2f);
                int ax2 = (int)(aCX + area.width/2f), ay2 = (int)(aCY + area.height/2f);
                g.fill(ax1, ay1, ax2, ay2, area.visible ? 0x5500CCFF : 0x33FF6600);
                g.renderOutline(ax1, ay1, ax2-ax1, ay2-ay1, area.visible ? 0xCC00AAFF : 0xCCFF8800);
                // Uses label, not name, and falls back to the 1-based "#n".
                String aLabel = area.label != null ? area.label : "#" + (ai+1);
                g.drawString(font, "§7" + aLabel, ax1 + 2, ay1 + 2, 0xFFFFFFFF, false);
            }
        }
        // ── Hover outlines ──
        if (previewMsg != null && !dragging && draggingCType < 0 && activePanel == null) {
            Minecraft mcH = Minecraft.getInstance();
            int swH = mcH.getWindow().getGuiScaledWidth();
            int shH = mcH.getWindow().getGuiScaledHeight();
            // Popup outline — estimate bounds from anchor + position delta
            if (isOverPopup(mx, my)) {
                String anc = previewMsg.anchor != null ? previewMsg.anchor.name() : "CENTER_CENTER";
                float baseX = anc.contains("LEFT") ? 0f : anc.contains("RIGHT") ? swH : swH / 2f;
                float baseY = anc.contains("TOP")  ? 0f : anc.contains("BOTTOM") ? shH : shH / 2f;
                float[] posDelta = GuideScreenMessages.getMsgPositionDelta(previewMsg);
                float pdx = posDelta != null ? posDelta[0] : 0f, pdy = posDelta != null ? posDelta[1] : 0f;
                // Popup center including anim render offsets
                float sx = baseX + msgAnimX() + pdx, sy = baseY + msgAnimY() + pdy;
                // Approximate popup bounds: use fixed estimates since ImmersiveMessage doesn't expose width here
                g.renderOutline((int)(sx - 56), (int)(sy - 30), 112, 60, 0xCC44AAFF);
            }
            // Click area hover — find topmost area under cursor
            if (preset.clickAreas != null) {
                // Iterates from the last area, the same order right-click and LMB use for areas,
                // so the outlined area is the one a click would pick.
                for (int i = preset.clickAreas.size() - 1; i >= 0; i--) {
                    if (isOverClickArea(mx, my, i)) {
                        ClickArea aH = preset.clickAreas.get(i);
                        float hCX, hCY;
                        if (aH.absoluteAnchor != null) {
                            String aa = aH.absoluteAnchor.toUpperCase();
                            hCX = (aa.contains("LEFT") ? 0f : aa.contains("RIGHT") ? swH : swH / 2f) + aH.x;
                            hCY = (aa.contains("TOP")  ? 0f : aa.contains("BOTTOM") ? shH : shH / 2f) + aH.y;
                        } else {
                            hCX = msgBaseX() + msgAnimX() + aH.x;
                            hCY = msgBaseY() + msgAnimY() + aH.y;
                        }
                        int hax1 = (int)(hCX - aH.width / 2f), hay1 = (int)(hCY - aH.height / 2f);
                        // Drawn 2 px outside the area, one pixel further out than the drag
                        // outline.
                        g.renderOutline(hax1 - 2, hay1 - 2, (int)aH.width + 4, (int)aH.height + 4, 0xCCFF44FF);
                        break; // only outline topmost
                    }
                }
            }
            // Companion texture hover outline (top-most)
            for (int i = preset.companionTextures.size() - 1; i >= 0; i--) {
                if (isOverCompanionTexture(mx, my, i)) {
                    TextureDef dH = preset.companionTextures.get(i);
                    float hCX = msgBaseX() + msgAnimX() + cBiasX(dH.anchor) + dH.x;
                    float hCY = msgBaseY() + msgAnimY() + cBiasY(dH.anchor) + dH.y;
                    g.renderOutline((int)(hCX - dH.width/2f) - 2, (int)(hCY - dH.height/2f) - 2, (int)dH.width + 4, (int)dH.height + 4, 0xCCFFAA44);
                    break;
                }
            }
            // Companion item hover outline
            for (int i = preset.companionItems.size() - 1; i >= 0; i--) {
                if (isOverCompanionItem(mx, my, i)) {
                    CompanionItemDef dH = preset.companionItems.get(i);
                    float hCX = msgBaseX() + msgAnimX() + cBiasX(dH.anchor) + dH.offsetX;
                    float hCY = msgBaseY() + msgAnimY() + cBiasY(dH.anchor) + dH.offsetY;
                    // The outline's half-size is 8 × scale (scale 2 → 16). The hit test adds
                    // another 6 px beyond that.
                    float half = 8f * dH.scale;
                    g.renderOutline((int)(hCX - half) - 2, (int)(hCY - half) - 2, (int)(half * 2) + 4, (int)(half * 2) + 4, 0xCCFFAA44);
                    break;
                }
            }
        }
        // Closes the z 500 block.
        g.pose().popPose();

        // ── Keybinds overlay — top-left, sits just below the header bar ──────────
        if (showKeybindsTooltip) {
            // Keybind help box at (4, 30), 270 px wide, drawn at z 600 so it covers the drag
            // overlays.
            g.pose().pushPose();
            g.pose().translate(0f, 0f, 600f);
            final int kx = 4, ky = 30, kw = 270;
            final String[] kLines = {
                "§e⌨ Dev Mode Keys",
                "§7LMB + Drag     §fMove popup / companion / area",
                "§7Shift + Drag   §fHorizontal-lock",
                "§7Ctrl + Drag    §fVertical-lock",
                "§7RMB on element §fOpen properties",
                "§7Esc            §fClose panel or exit dev mode",
                "§7◄ ►             §fCycle through presets",
            };
            // Height is 6 px padding + 10 px per line + 6 px: for 7 lines, 6 + 70 + 6 = 82.
            final int kh = 6 + kLines.length * 10 + 6;
            g.fill(kx, ky, kx + kw, ky + kh, 0xEE040412);
            g.renderOutline(kx, ky, kw, kh, 0xFF4444AA);
            int lly = ky + 6;
            for (String line : kLines) {
                g.drawString(font, line, kx + 6, lly, 0xFFFFFFFF, false);
                lly += 10;
            }
            g.pose().popPose();
        }
        // At most one tooltip per frame: the first visible hovered widget found wins.
        if (!devBtnTooltips.isEmpty()) {
            g.pose().pushPose();
            // z 650 places tooltips above the header widgets but below the z 700 dropdowns.
            g.pose().translate(0f, 0f, 650f);
            for (var e : devBtnTooltips.entrySet()) {
                AbstractWidget w = e.getKey();
                if (w.visible && w.isMouseOver(mx, my)) {
                    // The button label with every "§" plus one following character removed becomes
                    // the tooltip heading, and the stored text becomes its body.
                    FancyTooltipRenderer.render(g, font,
                        new FancyTooltipRenderer.Data(
                            FancyTooltipRenderer.Style.GENERAL,
                            w.getMessage().getString().replaceAll("§.", ""),
                            e.getValue()),
                        mx, my, width, height);
                    break;
                }
            }
            g.pose().popPose();
        }
    }

    // ── Input ─────────────────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // ── Dev panel: handle dropdown popup clicks FIRST, then close button. ──
        if (activePanel != null && button == 0) {
            // Open dropdowns in the panel
            if (activePanel.handleDropdownClick(mx, my, button)) return true;
            // Close button
            if (activePanel.isOverCloseButton(mx, my)) { closePanel(); return true; }
        }
        // ── RMB: open the matching dev panel for a click area, companion or the popup ──
        if (button == 1 && previewMsg != null && (activePanel == null || !activePanel.isOverPanel(mx, my))) {
            // click area — RMB opens area editor
            if ((dragMode == 0 || dragMode == 3) && preset.clickAreas != null) {
                // Right-click order: click areas, companion textures, companion items, then the
                // popup, each gated by dragMode. The first hit opens its panel. This block runs
                // only with a preview present and the cursor outside any open panel.
                for (int i = preset.clickAreas.size() - 1; i >= 0; i--) {
                    if (isOverClickArea(mx, my, i)) { openClickAreaEditor(i); return true; }
                }
            }
            // Mode 2 covers both textures and items.
            if (dragMode == 0 || dragMode == 2) {
                for (int i = preset.companionTextures.size() - 1; i >= 0; i--) {
                    if (isOverCompanionTexture(mx, my, i)) {
                        // Each right-click creates a new panel. openPanel cancels any drag and
                        // rebuilds the widgets.
                        openPanel(new DevTexPanel(preset.companionTextures.get(i)));
                        return true;
                    }
                }
                for (int i = preset.companionItems.size() - 1; i >= 0; i--) {
                    if (isOverCompanionItem(mx, my, i)) {
                        openPanel(new DevItemPanel(preset.companionItems.get(i)));
                        return true;
                    }
                }
            }
            // The popup is checked last, so elements lying over it take precedence.
            if ((dragMode == 0 || dragMode == 1) && isOverPopup(mx, my)) {
                openPanel(new DevMsgPanel(preset));
                return true;
            }
        }

        // Button widgets first
        if (super.mouseClicked(mx, my, button)) return true;
        // After widgets have had the click, a press on the panel background is consumed so it
        // cannot start a drag behind the panel.
        if (activePanel != null && activePanel.isOverPanel(mx, my)) return true; // the panel's background

        // LMB: companion / click area / popup hit → drag; anything else → pass through
        if (button == 0 && previewMsg != null) {
            // Companion texture drag
            for (int i = 0; i < preset.companionTextures.size(); i++) {
                // LMB picks in this order: textures, items, click areas, then the popup. The mode
                // check runs after the hit test.
                if (isOverCompanionTexture(mx, my, i) && (dragMode == 0 || dragMode == 2)) {
                    draggingCType  = 1; draggingCIdx = i;
                    dragCStartMX   = mx; dragCStartMY = my;
                    TextureDef def = preset.companionTextures.get(i);
                    // Original coordinates are kept so mouseDragged can set absolute values from
                    // total travel.
                    dragCOrigX = def.x; dragCOrigY = def.y;
                    return true;
                }
            }
            // Companion item drag
            for (int i = 0; i < preset.companionItems.size(); i++) {
                if (isOverCompanionItem(mx, my, i) && (dragMode == 0 || dragMode == 2)) {
                    // Items use offsetX/offsetY as their coordinates.
                    draggingCType  = 0; draggingCIdx = i;
                    dragCStartMX   = mx; dragCStartMY = my;
                    CompanionItemDef def = preset.companionItems.get(i);
                    dragCOrigX = def.offsetX; dragCOrigY = def.offsetY;
                    return true;
                }
            }
            // click area drag
            if (preset.clickAreas != null) {
                // Areas are scanned from the last to the first, matching the hover and right-click
                // order.
                for (int i = preset.clickAreas.size() - 1; i >= 0; i--) {
                    if (isOverClickArea(mx, my, i) && (dragMode == 0 || dragMode == 3)) {
                        draggingCType = 2; draggingCIdx = i;
                        dragCStartMX = mx; dragCStartMY = my;
                        ClickArea areaC = preset.clickAreas.get(i);
                        // An area's x/y are its centre offset, from the anchor or from the popup
                        // centre.
                        dragCOrigX = areaC.x; dragCOrigY = areaC.y;
                        return true;
                    }
                }
            }
            // Popup drag
            if ((dragMode == 0 || dragMode == 1) && isOverPopup(mx, my)) {
                dragging = true;
                dragStartMouseX = mx; dragStartMouseY = my;
                // Takes the delta already on the message, so the drag starts from where the popup
                // is drawn.
                float[] existing = GuideScreenMessages.getMsgPositionDelta(previewMsg);
                dragStartPosDeltaX = existing != null ? existing[0] : 0f;
                dragStartPosDeltaY = existing != null ? existing[1] : 0f;
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double ddx, double ddy) {
        // Companion / click area drag
        if (draggingCType >= 0 && draggingCIdx >= 0) {
            // Total travel since the press. Example: pressed at (100, 50), now at (130, 45) → dx
            // 30, dy -5; with Shift held dy becomes 0.
            float dx = (float)(mx - dragCStartMX);
            float dy = (float)(my - dragCStartMY);
            // Holding both Shift and Ctrl zeroes both axes, so nothing moves.
            if (Screen.hasShiftDown())   dy = 0; // shift = H-lock
            if (Screen.hasControlDown()) dx = 0; // ctrl  = V-lock
            // Coordinates on the preset are changed live. Saving waits until the button is
            // released.
            if (draggingCType == 1 && draggingCIdx < preset.companionTextures.size()) {
                TextureDef def = preset.companionTextures.get(draggingCIdx);
                def.x = dragCOrigX + dx; def.y = dragCOrigY + dy;
            } else if (draggingCType == 0 && draggingCIdx < preset.companionItems.size()) {
                CompanionItemDef def = preset.companionItems.get(draggingCIdx);
                def.offsetX = dragCOrigX + dx; def.offsetY = dragCOrigY + dy;
            } else if (draggingCType == 2 && preset.clickAreas != null && draggingCIdx < preset.clickAreas.size()) {
                ClickArea areaM = preset.clickAreas.get(draggingCIdx);
                areaM.x = dragCOrigX + dx; areaM.y = dragCOrigY + dy;
            }
            // Returns true even if the index no longer fits its list, so the event is still
            // consumed.
            return true;
        }
        // Popup drag
        if (dragging && previewMsg != null) {
            float dx = (float)(mx - dragStartMouseX);
            float dy = (float)(my - dragStartMouseY);
            if (Screen.hasShiftDown())   dy = 0;
            if (Screen.hasControlDown()) dx = 0;
            // Only the message's delta changes during the drag; the preset is updated on release.
            GuideScreenMessages.storePositionDelta(previewMsg,
                    dragStartPosDeltaX + dx, dragStartPosDeltaY + dy);
            return true;
        }
        // With no active drag, vanilla handling applies, for example to widgets.
        return super.mouseDragged(mx, my, button, ddx, ddy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Save companion / click area position after drag
        if (draggingCType >= 0) {
            // The drag is cleared before saving. Firing again rebuilds the companions and areas at
            // their new coordinates.
            draggingCType = -1; draggingCIdx = -1;
            savePreset();
            firePreview();
            return true;
        }
        // Save popup position after drag
        if (dragging && previewMsg != null) {
            dragging = false;
            // Folds the drag into the stored position. Example: universal 10, start delta 5,
            // travel 20 → 35.
            float dx = (float)(mx - dragStartMouseX), dy = (float)(my - dragStartMouseY);
            currentUnivX = (preset.universalX != null ? preset.universalX : 0f) + dragStartPosDeltaX + dx;
            currentUnivY = (preset.universalY != null ? preset.universalY : 0f) + dragStartPosDeltaY + dy;
            // The live delta is cleared on this message because its offset is now part of the
            // saved universal position.
            GuideScreenMessages.clearPositionDelta(previewMsg);
            savePosition();
            // A fresh preview is built from the saved position.
            firePreview();
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean keyPressed(int key, int scancode, int mods) {
        // Escape: close dev panel first, then exit dev mode
        if (key == InputConstants.KEY_ESCAPE) {
            // The first Esc closes an open panel; a second Esc leaves dev mode.
            if (activePanel != null) {
                closePanel();
                return true;
            }
            // Leaving dev mode triggers removed(), which clears the preview.
            minecraft.setScreen(returnScreen);
            return true;
        }
        // Other keys go to the normal handling, which includes the focused Z box.
        return super.keyPressed(key, scancode, mods);
    }

    /** Route scroll to the active dev panel's internal scroll first, then fall through. */
    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (activePanel != null) {
            // An open dropdown gets the wheel first. Over the panel, the wheel scrolls one step in
            // the sign of sy (2.5 → 1, -0.5 → -1, 0 → 0).
            if (activePanel.handleDropdownScroll(mx, my, sy)) return true;
            if (activePanel.isOverPanel(mx, my)) { activePanel.scroll((int) Math.signum(sy)); return true; }
        }
        // Outside the panel, scrolling falls through to vanilla handling.
        return super.mouseScrolled(mx, my, sx, sy);
    }

    // ── Popup position helpers ────────────────────────────────────────────────

    private float msgBaseX() {
        // Anchor base plus the stored delta. The animation offset is left out; callers add
        // msgAnimX themselves.
        if (previewMsg == null) return 0f;
        Minecraft mc = Minecraft.getInstance();
        String anc = previewMsg.anchor != null ? previewMsg.anchor.name() : "CENTER_CENTER";
        // Example: a RIGHT anchor in a 480 px wide window gives 480, and CENTER gives 240.
        float bx = anc.contains("LEFT") ? 0f : anc.contains("RIGHT") ? mc.getWindow().getGuiScaledWidth() : mc.getWindow().getGuiScaledWidth() / 2f;
        float[] pd = GuideScreenMessages.getMsgPositionDelta(previewMsg);
        return bx + (pd != null ? pd[0] : 0f);
    }

    /**
     * Vertical counterpart of msgBaseX, using the same substring rule with TOP and BOTTOM.
     */
    private float msgBaseY() {
        if (previewMsg == null) return 0f;
        Minecraft mc = Minecraft.getInstance();
        String anc = previewMsg.anchor != null ? previewMsg.anchor.name() : "CENTER_CENTER";
        float by = anc.contains("TOP") ? 0f : anc.contains("BOTTOM") ? mc.getWindow().getGuiScaledHeight() : mc.getWindow().getGuiScaledHeight() / 2f;
        float[] pd = GuideScreenMessages.getMsgPositionDelta(previewMsg);
        return by + (pd != null ? pd[1] : 0f);
    }

    // ── Click area helpers ─────────────────────────────────────────────────────────

    private void openClickAreaEditor(int idx) {
        // An out-of-range index is ignored, so a stale index opens nothing.
        if (preset.clickAreas == null || idx >= preset.clickAreas.size()) return;
        openPanel(new DevClickAreaPanel(preset.clickAreas.get(idx)));
    }

    /**
     * Uses the same centre rule as the overlays: an absolute anchor relative to the screen,
     * otherwise the popup centre plus the animation offset. Edges are inclusive.
     */
    private boolean isOverClickArea(double mx, double my, int idx) {
        if (previewMsg == null || preset.clickAreas == null || idx >= preset.clickAreas.size()) return false;
        ClickArea area = preset.clickAreas.get(idx);
        Minecraft mc = Minecraft.getInstance();
        int sw = mc.getWindow().getGuiScaledWidth(), sh = mc.getWindow().getGuiScaledHeight();
        float cx, cy;
        if (area.absoluteAnchor != null) {
            String aa = area.absoluteAnchor.toUpperCase();
            cx = (aa.contains("LEFT") ? 0f : aa.contains("RIGHT") ? sw : sw / 2f) + area.x;
            cy = (aa.contains("TOP") ? 0f : aa.contains("BOTTOM") ? sh : sh / 2f) + area.y;
        } else {
            cx = msgBaseX() + msgAnimX() + area.x;
            cy = msgBaseY() + msgAnimY() + area.y;
        }
        return mx >= cx - area.width/2f && mx <= cx + area.width/2f
            && my >= cy - area.height/2f && my <= cy + area.height/2f;
    }

    /** Anchor-based X bias for spawned companions. */
    private static float cBiasX(String anchor) {
        // Case-insensitive. TL/CL/BL shift left by 52 and TR/CR/BR shift right by 52; any other
        // code, or null, gives 0. Example: "bl" → X -52, and cBiasY gives +24.
        if (anchor == null) return 0f;
        String a = anchor.toUpperCase();
        if (a.equals("TL") || a.equals("CL") || a.equals("BL")) return -52f;
        if (a.equals("TR") || a.equals("CR") || a.equals("BR")) return 52f;
        return 0f;
    }

    /** Anchor-based Y bias for spawned companions. */
    private static float cBiasY(String anchor) {
        // TL/TC/TR shift up by 24 and BL/BC/BR shift down by 24; other codes and null give 0.
        if (anchor == null) return 0f;
        String a = anchor.toUpperCase();
        if (a.equals("TL") || a.equals("TC") || a.equals("TR")) return -24f;
        if (a.equals("BL") || a.equals("BC") || a.equals("BR")) return 24f;
        return 0f;
    }

    /**
     * The hit box is the texture's size plus a 6 px margin on every side. Example: 32 × 16 → 44 ×
     * 28 around its centre.
     */
    private boolean isOverCompanionTexture(double mx, double my, int idx) {
        if (idx >= preset.companionTextures.size()) return false;
        TextureDef def = preset.companionTextures.get(idx);
        float cx = msgBaseX() + msgAnimX() + cBiasX(def.anchor) + def.x;
        float cy = msgBaseY() + msgAnimY() + cBiasY(def.anchor) + def.y;
        float hw = def.width / 2f + 6, hh = def.height / 2f + 6;
        return mx >= cx - hw && mx <= cx + hw && my >= cy - hh && my <= cy + hh;
    }

    /**
     * Items are treated as 16 × scale squares plus a 6 px margin. Example: scale 2 → half 22, a 44
     * px box.
     */
    private boolean isOverCompanionItem(double mx, double my, int idx) {
        if (idx >= preset.companionItems.size()) return false;
        CompanionItemDef def = preset.companionItems.get(idx);
        float cx = msgBaseX() + msgAnimX() + cBiasX(def.anchor) + def.offsetX;
        float cy = msgBaseY() + msgAnimY() + cBiasY(def.anchor) + def.offsetY;
        float half = (16f * def.scale) / 2f + 6;
        return mx >= cx - half && mx <= cx + half && my >= cy - half && my <= cy + half;
    }

    /** Broad hit-test over the whole popup bounding box (108×56 px around its center). */
    private boolean isOverPopup(double mx, double my) {
        // The fixed ±54 × ±28 box is centred on anchor base + animation offset + delta, the same
        // centre the hover outline uses.
        if (previewMsg == null) return false;
        Minecraft mc = Minecraft.getInstance();
        String anc = previewMsg.anchor != null ? previewMsg.anchor.name() : "CENTER_CENTER";
        float baseX = anc.contains("LEFT") ? 0f : anc.contains("RIGHT") ? mc.getWindow().getGuiScaledWidth() : mc.getWindow().getGuiScaledWidth() / 2f;
        float baseY = anc.contains("TOP")  ? 0f : anc.contains("BOTTOM") ? mc.getWindow().getGuiScaledHeight() : mc.getWindow().getGuiScaledHeight() / 2f;
        float[] posDelta = GuideScreenMessages.getMsgPositionDelta(previewMsg);
        float pdx = posDelta != null ? posDelta[0] : 0f;
        float pdy = posDelta != null ? posDelta[1] : 0f;
        float sx = baseX + msgAnimX() + pdx;
        float sy = baseY + msgAnimY() + pdy;
        // Generous hitbox covering the full popup content width and height
        return mx >= sx - 54 && mx <= sx + 54 && my >= sy - 28 && my <= sy + 28;
    }

    /** Extract the live X render offset from the ImmersiveMessage keyframe (0 if unavailable). */
    private float msgAnimX() {
        // Any exception, for example from a null animation, falls back to 0, so hit tests still
        // work.
        if (previewMsg == null) return 0f;
        try { return previewMsg.animation.getKeyframe().posX; } catch (Exception e) { return 0f; }
    }
    /** Extract the live Y render offset from the ImmersiveMessage keyframe (0 if unavailable). */
    private float msgAnimY() {
        // Same fallback as msgAnimX, for the vertical offset.
        if (previewMsg == null) return 0f;
        try { return previewMsg.animation.getKeyframe().posY; } catch (Exception e) { return 0f; }
    }

    /**
     * Formats with one decimal place, for example 12.345 → "12.3". String.format without a locale
     * uses the default locale's decimal separator.
     */
    private static String fmt(float v) { return String.format("%.1f", v); }
}
