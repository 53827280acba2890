/*
 * Provides a client-side form editor for the list of custom popup presets. The left column lists
 * the presets and picks one, the right column edits it, and a bottom strip previews, fires,
 * copies, resets and saves it. Edits flow through plain w* work fields: widgets write into them
 * through responders and callbacks, commitWorkFields() copies them (plus the two multi-line boxes)
 * into the selected CustomPreset, and loadWorkFields() reads them back. Trigger, item, texture and
 * click-area lists are edited directly on the preset object, and each structural change commits
 * first and then calls rebuildWidgets(), which clears the screen and re-runs init(). Form widgets
 * carry a virtual Y that formRealY() and applyFormScroll() turn into a screen Y, using the scroll
 * offset and the extra height of grown multi-line boxes.
 */
package net.jalvoto.howtoguide.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.config.CompanionItemDef;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.jalvoto.howtoguide.config.TextureDef;
import net.jalvoto.howtoguide.popup.GuidePopupType;
import org.lwjgl.glfw.GLFW;

/**
 * Scrollable form editor for CustomPresets.
 * <p>
 * Layout (422 × panelH):
 * Left panel (102 px): preset list with ▲/▼ scroll indicators, New + Delete buttons.
 * Divider: 1 px line between the list and the form.
 * Right panel: form widgets at 14 px per row, virtual Y, scrollable via mouse wheel.
 * Preview / Fire / Copy Cmd / Reset / Save / Dev sit in a strip at the panel bottom.
 */
@OnlyIn(Dist.CLIENT)
public final class PresetEditorScreen extends Screen {

    // ── Layout constants ──────────────────────────────────────────────────────
    private static final int PANEL_W      = 422;
    /**
     * Width of the left column; the preset list draws and hit-tests inside it, and DIV_X and
     * FORM_X are derived from it, so changing it moves the divider and the whole form sideways.
     */
    private static final int LEFT_W       = 102;
    private static final int DIV_X        = LEFT_W + 6;   // 108 – divider line
    private static final int FORM_X       = DIV_X + 6;    // 114 – form left edge
    private static final int HEADER_H     = 14;
    private static final int BTN_STRIP_H  = 18;
    private static final int LW           = 54;   // label width in form
    /**
     * The form row spans FORM_X 114 plus 304 = 418, which leaves 4 px inside the 422-px panel.
     * Most row layouts split this width, for example four toggles of (304 - 6) / 4 = 74 px, or an
     * ID box of 304 - 4 * 16 = 240 px followed by four small buttons.
     */
    private static final int EW           = 304;  // field width
    private static final int HW           = 118;  // width of half-row fields
    private static final int MBOX_H       = 28;   // height of multi-line text boxes (≈2 lines)
    /**
     * Row height of the preset list. The form's wheel step is derived from it as ITEM_H - 1 = 13
     * px per notch.
     */
    private static final int ITEM_H       = 14;
    /**
     * The New and Delete buttons end at guiTop + 24, so the list starts 2 px below them;
     * mouseClicked and drawScrollIndicators use the same offset.
     */
    private static final int LIST_TOP_Y   = 26;   // matches drawPresetList offset guiTop+26
    /**
     * The visible list height is panelH - 26 - 22. At the largest panelH of 340 that is 292 px,
     * which holds 292 / 14 = 20 full rows.
     */
    private static final int LIST_BOTTOM_MARGIN = 22; // space below the preset list

    // ── Static option arrays ──────────────────────────────────────────────────
    private static final GuidePopupType[] TYPES =
            java.util.Arrays.stream(GuidePopupType.values())
                    .filter(t -> t != GuidePopupType.HINT && t != GuidePopupType.GUIDE)
                    .toArray(GuidePopupType[]::new);
    /**
     * The order here is the order shown in the anchor dropdown. wAnchorIdx indexes this array, and
     * type default anchors are matched against these strings with idxStr, which falls back to
     * index 0 (CENTER_CENTER) when nothing matches.
     */
    private static final String[] ANCHORS = {"CENTER_CENTER", "TOP_CENTER", "TOP_LEFT", "TOP_RIGHT", "BOTTOM_CENTER",
            "BOTTOM_LEFT", "BOTTOM_RIGHT", "CENTER_LEFT", "CENTER_RIGHT"};
    /** Font labels parallel to {@link #getFontIds()}. Scanned from MC resource manager at first call. */
    private static String[] cachedFontLabels = null;
    /**
     * Parallel to cachedFontLabels: the same index names one font in both arrays. Both are filled
     * together in ensureFontsDiscovered and are never reset by this class.
     */
    private static String[] cachedFontIds    = null;

    /**
     * Fills both font caches on first use. Once cachedFontLabels is non-null every later call
     * returns at once, so the font list reflects the resources present at the first call.
     */
    private static void ensureFontsDiscovered() {
        if (cachedFontLabels != null) return;
        // Insertion order decides the dropdown order, and the map drops duplicate keys: a scanned
        // id that equals a built-in one keeps the built-in label.
        java.util.LinkedHashMap<String, String> fonts = new java.util.LinkedHashMap<>();
        // Always include built-in fonts first
        fonts.put("minecraft:default",         "Default");
        fonts.put("howtoguide:vault_ui",       "Vault");
        fonts.put("immersivemessages:roboto",  "Roboto");
        fonts.put("immersivemessages:norse",   "Norse");
        fonts.put("immersivemessages:kalam",   "Kalam");
        fonts.put("immersivemessages:anton",   "Anton");
        // Any failure while scanning is swallowed. The six built-in entries are already in the
        // map, so the dropdowns always have at least those.
        try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // listResources yields every .json file under each namespace's font folder, keyed by
            // its resource location.
            mc.getResourceManager()
                    .listResources("font",
                            path -> path.getPath().endsWith(".json"))
                    .forEach((rl, res) -> {
                        // Example: mymod:font/fancy/big.json becomes the id mymod:fancy/big.
                        // replace removes every occurrence of the text, not only a leading one.
                        String fontId = rl.getNamespace() + ":"
                                + rl.getPath().replace("font/", "").replace(".json", "");
                        if (!fonts.containsKey(fontId)) {
                            // Label: last path segment capitalised
                            String raw = fontId.contains(":") ? fontId.split(":", 2)[1] : fontId;
                            // Keeps the last path segment: fancy/big gives big, which becomes the
                            // label Big; a path with no slash is used whole.
                            String part = raw.contains("/") ? raw.substring(raw.lastIndexOf('/') + 1) : raw;
                            // A path that ends in a slash leaves an empty segment, and then the
                            // full id is used as the label.
                            String label = part.isEmpty() ? fontId
                                    : Character.toUpperCase(part.charAt(0)) + part.substring(1);
                            fonts.put(fontId, label);
                        }
                    });
        } catch (Exception ignored) {
        }
        // Keys and values come from the same map, so the two arrays line up index by index.
        cachedFontIds    = fonts.keySet().toArray(new String[0]);
        cachedFontLabels = fonts.values().toArray(new String[0]);
    }

    /**
     * wFontIdx and wSubFontIdx index these arrays; writeWork turns an index into an id and
     * loadWorkFields turns an id back into an index.
     */
    static String[] getFontLabels() { ensureFontsDiscovered(); return cachedFontLabels; }
    static String[] getFontIds()    { ensureFontsDiscovered(); return cachedFontIds; }

    /**
     * Per-type style defaults. A flag that the built-in type sets starts ON in the editor;
     * turning it OFF stores a suppress flag on the preset.
     */
    record TypeStyles(boolean wave, boolean rainbow, boolean shake, boolean bold, boolean italic) {}

    /**
     * Returns the styles a type turns on by itself. writeWork and loadWorkFields use it to convert
     * between the checkbox state and the preset's flag/suppress pair, and applyTypeDefaults copies
     * it into the toggles when the type changes. Any type not listed here gets all five flags off.
     */
    static TypeStyles getBuiltInStyles(GuidePopupType type) {
        return switch (type) {
            case QUEST_START       -> new TypeStyles(true,  false, false, true,  false); // wave, bold
            case QUEST_COMPLETE    -> new TypeStyles(true,  true,  false, true,  false); // wave, rainbow, bold
            case LORE_DISCOVERY    -> new TypeStyles(true,  false, false, false, true);  // wave, italic
            case WARNING           -> new TypeStyles(false, false, true,  true,  false); // shake, bold
            case HINT              -> new TypeStyles(false, false, false, true,  false); // bold
            case LOCATION_ARRIVAL  -> new TypeStyles(true,  false, false, false, true);  // wave, italic
            case ITEM_DISCOVERED   -> new TypeStyles(true,  false, false, true,  false); // wave, bold
            case NPC_DIALOGUE      -> new TypeStyles(false, false, false, true,  false); // bold
            case OBJECTIVE_UPDATE  -> new TypeStyles(false, false, false, true,  false); // bold
            case ANCIENT_SCROLL    -> new TypeStyles(true,  false, false, false, true);  // wave, italic
            default                -> new TypeStyles(false, false, false, false, false);
        };
    }
    /**
     * Index 0 is the mode used when a preset stores none, and idxStr also falls back to it for an
     * unknown string.
     */
    private static final String[] OBFUSCATE_MODES   = {"RANDOM", "LEFT", "RIGHT", "CENTER"};
    private static final String[] ITEM_ANCHORS      = {"CC","TL","TC","TR","CL","CR","BL","BC","BR"};

    // ── Virtual Y positions (scroll offset applied at render time) ────────────
    private static final int VY_NAME   =   0; // preset name
    /**
     * Virtual Y values are pixel offsets from the top of the form area before scrolling. Most rows
     * are 14 apart: a 12-px widget plus a 2-px gap.
     */
    private static final int VY_TYPE   =  14; // type dropdown + mode dropdown
    private static final int VY_DUR    =  28; // duration + z-layer + persist-SC input
    // separator at 42
    private static final int VY_SEP_TXT = 42;
    private static final int VY_TITLE_L=  49; // "Title" label offset
    /**
     * The title box spans 57 to 85 (MBOX_H is 28), so the subtitle block starts at 87.
     */
    private static final int VY_TITLE  =  57; // title text box
    private static final int VY_SUB_L  =  87; // "Subtitle" label offset
    private static final int VY_SUB    =  95; // subtitle text box
    /**
     * 125 = 95 + 28 + 2, right under the subtitle box. This row and every later one also move down
     * by the extra height of any grown multi-line box (see extraYBeforeVY).
     */
    private static final int VY_SUB_FONT = 125; // title + subtitle font dropdowns
    private static final int VY_COLOR  = 139; // colors
    private static final int VY_SCALE  = 153; // scales
    private static final int VY_TOG1   = 167; // bold/italic/wave/rainbow
    private static final int VY_TOG2   = 181; // subBold/subItalic/shake/typewriter/noBg
    private static final int VY_TOG3   = 195; // obfuscate/mode
    private static final int VY_TOG4   = 209; // obfuscateSub/subMode
    // separator at 237 (sequencing)
    private static final int VY_SEP_SEQ        = 237;
    /**
     * 21 px below the sequencing separator at 237; the texture and click-area sections use the
     * same spacing, +7 for their add row and +21 for their first row.
     */
    private static final int VY_SEQ_DELAY      = 258; // trigger delay (gap before this preset)
    private static final int VY_SEQ_ADD_TRG    = 272; // "+ Add Trigger" button
    /**
     * Trigger row i sits at 286 + i * 14. Rows are built only for the selected preset's
     * triggerAfterNames.
     */
    private static final int VY_SEQ_TRIGGERS   = 286; // first trigger row starts here
    private static final int TRG_ROW_H         = 14;  // each dropdown row height
    // After N triggers, separator shifts by N rows:
    private static final int VY_SEP_POS        = VY_SEQ_TRIGGERS + 0 * TRG_ROW_H; // base (0 triggers shown)
    /**
     * Shifted by trgOff when used: for example, two triggers put the anchor row at 293 + 28 = 321.
     */
    private static final int VY_ANCHOR         = 293; // anchor dropdown
    private static final int VY_TITXY  = 307; // title x/y per screen
    private static final int VY_SUBXY  = 321; // subtitle x/y per screen
    private static final int VY_UNIVXY = 335; // universal x/y
    private static final int VY_WRAP   = 349; // wrap
    private static final int VY_RAND_POS = 363; // randomPosition toggle
    private static final int VY_ROT    = 377; // rotation input
    private static final int VY_RAND_ROT = 391; // randomRotation toggle
    // separator at 405 (companions) — items at 426+trgOff, textures & areas below those
    private static final int VY_SEP_ITM = 405;
    /**
     * The items separator is at 405 + trgOff, and this add row is 7 px below it.
     */
    private static final int VY_ADD_BTN = 412;
    /**
     * Equals VY_ADD_BTN + 14. Item row i sits at 426 + trgOff + i * 14, and the texture block
     * starts where the next item row would follow.
     */
    private static final int VY_ITEMS   = 426;
    private static final int ITEM_ROW_H = 14;
    // Texture section: separator + add row + dynamic rows (each 14 tall)
    // positions are computed dynamically after the item rows
    private static final int TEX_ROW_H  = 14;
    // Click-area section: appended after texture rows
    private static final int AREA_ROW_H = 14;

    // Padding below the last form row
    private static final int FORM_TRAIL = 6;

    // ── State ─────────────────────────────────────────────────────────────────
    private final List<CustomPreset> presets;
    /**
     * Panel origin and height, recomputed on every init(). panelH is capped at 340 and shrinks
     * with short windows.
     */
    private int guiLeft, guiTop, panelH;
    /**
     * Index into presets, or -1 when nothing is selected. Methods that touch the preset check 0 <=
     * selectedIndex < presets.size(), because delete and reset change the list.
     */
    private int selectedIndex     = -1;
    /**
     * Index of the first visible list row, kept by mouseScrolled within 0 and presets.size() minus
     * the number of visible rows.
     */
    private int listScrollTop     = 0;
    /**
     * Form scroll in pixels, clamped to [0, maxScrollPx] in buildFormWidgets and applyFormScroll.
     */
    private int formScrollPx      = 0;
    /**
     * Largest usable formScrollPx: the virtual height plus the grown-box height minus the visible
     * form height, never below 0.
     */
    private int maxScrollPx       = 0;
    /**
     * Virtual height of the whole form, including the dynamic rows; set at the end of
     * buildFormWidgets.
     */
    private int formTotalVH       = 0;

    // ── Form widget tracking ──────────────────────────────────────────────────
    /**
     * Each inline form widget knows its virtual Y within the scrollable area.
     */
    private record FormEntry(int virtualY, AbstractWidget widget) {}

    /**
     * Insertion order matters. extraYBeforeVY stops at the first entry at or past a target Y, so
     * entries have to be added in ascending virtualY order, and render draws them in this order.
     */
    private final List<FormEntry> formEntries = new ArrayList<>();
    /**
     * Fancy tooltips for form widgets — looked up in findHoveredTooltip().
     */
    private final Map<AbstractWidget, FancyTooltipRenderer.Data> fancyTooltips =
            new java.util.IdentityHashMap<>();
    /**
     * Sticky (non-scrolling) widgets: bottom bar buttons + top-bar buttons.
     */
    private final List<AbstractWidget> stickyWidgets = new ArrayList<>();

    // ── Editing fields ────────────────────────────────────────────────────────
    private String  wName        = "New Preset";
    /**
     * One of hud, screen or all, as offered by modeDrop. fireInGame and the list's mode marker
     * compare the stored value case-insensitively.
     */
    private String  wMode        = "hud";
    /**
     * Index into TYPES, not into GuidePopupType.values(). The two orders differ because TYPES
     * leaves two types out.
     */
    private int     wTypeIdx     = 0;
    private int     wFontIdx     = 0;
    private int     wSubFontIdx  = 0;
    /**
     * Index into ANCHORS.
     */
    private int     wAnchorIdx   = 0;
    /**
     * 200 is the default wrap. writeWork stores it as null and loadWorkFields turns null back into
     * 200.
     */
    private int     wWrap        = 200;
    private float   wDur         = 5.0f;
    /**
     * 1.0 means no scale override; writeWork stores it as null.
     */
    private float   wTitleScale  = 1.0f;
    private float   wSubScale    = 1.0f;
    /**
     * Title offset. The type's defaultX and defaultY count as "no override" and are compared with
     * a 0.001 tolerance in writeWork.
     */
    private float   wX           = 0f;
    private float   wY           = 0f;
    private float   wSubX        = 0f;
    private float   wSubY        = 0f;
    /**
     * Universal offsets: 0 is stored as null, and init reloads both from the stored preset on
     * every build.
     */
    private float   wUnivX       = 0f;
    private float   wUnivY       = 0f;
    private String  wTitle       = "Title";
    private String  wSubtitle    = "";
    /**
     * Hex color text as typed. Blank means no override and is stored as null.
     */
    private String  wTitleColor  = "";
    private String  wSubColor    = "";
    private boolean wBold, wItalic, wSubBold, wSubItalic, wWave, wRainbow, wShake, wTypewriter, wNoBg, wObfuscate;
    private boolean wRandomPosition;
    private float   wRotation       = 0f;
    private boolean wRandomRotation = false;
    private int     wZLayer         = 0;
    private String  wObfuscateMode    = "RANDOM";
    private boolean wObfuscateSub     = false;
    private String  wObfuscateSubMode = "RANDOM";
    /**
     * Copied to triggerAfterDelay. It is parsed from triggerDelayBox, and text that does not parse
     * leaves the last value.
     */
    private float   wTriggerDelay     = 0f;
    /** Pending sound ID for this preset's triggerSoundId field; null = none. */
    private String  wTriggerSoundId   = null;
    /**
     * Volume and pitch are used by the ► preview button and stored on the preset as entered, with
     * no range check in this class.
     */
    private float   wTriggerSoundVol  = 1.0f;
    private float   wTriggerSoundPitch = 1.0f;
    /**
     * Drives the " *" marker in the list and the unsaved-changes prompt in onClose. Responders,
     * toggles and dropdown callbacks set it; selecting, saving, resetting, creating and deleting a
     * preset clear it.
     */
    private boolean isDirty         = false;
    /**
     * Copy of the selected preset, taken on select, new, delete and save. resetToSnapshot copies
     * it back, so everything changed since then is lost.
     */
    private CustomPreset savedSnapshot = null;
    /**
     * True only while loadWorkFields runs. The dirty checks in responders and callbacks test it,
     * so loading values never counts as a change.
     */
    private boolean suppressLoad    = false;

    // ── Widget references ─────────────────────────────────────────────────────
    // positionY offset added to VY_TITXY/VY_SUBXY etc based on trigger count
    private int trgOff = 0;
    /**
     * Reassigned on every buildFormWidgets. applyTypeDefaults writes into the current ones and
     * null-checks them for the case where no build has happened yet.
     */
    private EditBox nameBox;
    private EditBox titleColorBox;
    private EditBox subtitleColorBox;
    private EditBox titleScaleBox;
    private EditBox subtitleScaleBox;
    private EditBox durBox;
    private EditBox xBox;
    private EditBox yBox;
    private EditBox subXBox;
    private EditBox subYBox;
    private EditBox univXBox;
    private EditBox univYBox;
    private EditBox wrapBox;
    private EditBox triggerDelayBox;

    private DropdownWidget soundIdDrop;

    /**
     * The two multi-line boxes have no responder. Their text reaches wTitle and wSubtitle only in
     * commitWorkFields, which is why rebuilds and screen switches commit first and why keyPressed
     * marks them dirty by hand.
     */
    private MultiLineBox titleMBox;
    private MultiLineBox subtitleMBox;

    private DropdownWidget typeDrop;
    private DropdownWidget modeDrop;
    private DropdownWidget fontDrop;
    private DropdownWidget subtitleFontDrop;
    private DropdownWidget anchorDrop;
    private DropdownWidget obfModeDrop;
    private DropdownWidget obfSubModeDrop;

    // Trigger preset rows (+ Add Trigger button)
    private final java.util.List<DropdownWidget> trgDrops    = new java.util.ArrayList<>();
    /**
     * Per-row trigger widget lists, cleared by clearTriggerList and refilled in trigger order, so
     * index i matches triggerAfterNames[i].
     */
    private final java.util.List<Button>         trgRemBtns  = new java.util.ArrayList<>();
    private final java.util.List<Button>         trgScBtns   = new java.util.ArrayList<>();

    // Companion item rows (+ Add Item button)
    private final java.util.List<net.minecraft.client.gui.components.EditBox> itemIdBoxes   = new java.util.ArrayList<>();
    /**
     * Parallel lists for item rows; index i matches companionItems[i].
     */
    private final java.util.List<Button>                        itemPropsBtns = new java.util.ArrayList<>();
    private final java.util.List<Button>                        itemCopyBtns  = new java.util.ArrayList<>();
    private final java.util.List<Button>                        itemRemBtns   = new java.util.ArrayList<>();
    // Clipboard for copy/paste
    private static CompanionItemDef copiedItemDef = null;

    // Texture rows (+ Add Texture button)
    private final java.util.List<EditBox>   texIdBoxes   = new java.util.ArrayList<>();
    /**
     * Parallel lists for texture rows; index i matches companionTextures[i].
     */
    private final java.util.List<Button>    texPropsBtns = new java.util.ArrayList<>();
    private final java.util.List<Button>    texCopyBtns  = new java.util.ArrayList<>();
    private final java.util.List<Button>    texRemBtns   = new java.util.ArrayList<>();
    // Clipboard for texture copy/paste
    private static TextureDef copiedTextureDef = null;

    // Click-area rows (+ Add Click Area button)
    private final java.util.List<Button> areaPropsBtns = new java.util.ArrayList<>();
    /**
     * Parallel lists for click-area rows; index i matches clickAreas[i].
     */
    private final java.util.List<Button> areaRemBtns   = new java.util.ArrayList<>();
    // Virtual-Y of the area rows base (set in buildFormWidgets, consumed by drawFormLabels)
    private int localVyAreaBase = 0;
    /**
     * Virtual Y values of the sound block, computed after all the dynamic rows. They are 0 until
     * the first build, and drawFormLabels skips the sound labels while localVySoundSep is 0.
     */
    private int localVySoundSep = 0;
    private int localVySoundRow = 0;
    private int localVySoundVol = 0;

    // Per-preset persist screen changes
    private int wPersistScreenChanges = 0;

    // ── Live preview ──────────────────────────────────────────────────────────
    /** The last preview message, rendered on top of the editor. */
    private toni.immersivemessages.api.ImmersiveMessage previewMsg = null;


    /**
     * The screen to return to when this editor closes. Null = return to game.
     */
    private Screen parentScreen = null;

    // ── Constructor ───────────────────────────────────────────────────────────

    /**
     * Standalone constructor (returns to game on close).
     */
    public PresetEditorScreen() {
        // Blank title; the panel draws its own heading text.
        super(Component.literal(""));
        // Uses the manager's cached list when it has entries and loads from disk otherwise.
        List<CustomPreset> cached = PresetConfigManager.getAll();
        // A new ArrayList holds the presets, so adding and removing presets here leave the
        // manager's list alone until save() is called with this list.
        this.presets = new ArrayList<>(cached.isEmpty() ? PresetConfigManager.load() : cached);
    }

    /**
     * Constructor accepting a parent screen to return to on close.
     */
    public PresetEditorScreen(Screen parent) {
        this();
        this.parentScreen = parent;
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // No-op — suppress vanilla overlay; render() draws our own panel bg.
    }

    /**
     * Runs on first show, on resize and from every rebuildWidgets(). It clears all tracking state
     * and builds the whole layout again from the w* fields and the selected preset, so text not
     * yet in a work field or on the preset is lost here.
     */
    @Override
    protected void init() {
        // Example: a window 300 px high gives panelH 284; a window 400 px high is capped at 340.
        panelH  = Math.min(this.height - 16, 340);
        // Centered, but never closer than 2 px to the left or top edge on small windows.
        guiLeft = Math.max(2, (this.width  - PANEL_W) / 2);
        guiTop  = Math.max(2, (this.height - panelH)  / 2);

        // Every list that refers to widgets is emptied before new widgets are made, so buttons
        // from the last build are no longer hit-tested, drawn or toggled.
        formEntries.clear();
        fancyTooltips.clear();
        stickyWidgets.clear();
        toggleStates.clear();
        clearItemLists();
        clearTextureLists();
        clearTriggerList();
        clearAreaList();

        // Capture universalX/Y from saved preset before rebuild
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            // A build always shows the stored universal offsets of the preset, not a value typed
            // but not yet committed.
            CustomPreset p = presets.get(selectedIndex);
            wUnivX = p.universalX != null ? p.universalX : 0f;
            wUnivY = p.universalY != null ? p.universalY : 0f;
        }

        // ── Left panel:2 action buttons ─────────────────────────────────────
        int lx = guiLeft + 3;
        // The left-panel buttons are sticky: they go into stickyWidgets, not formEntries, so
        // scrolling never moves them.
        Button newBtn = addRenderableWidget(Button.builder(Component.translatable("howtoguide.editor.btn.new"),  btn -> newPreset())
                .bounds(lx,      guiTop + 12, 48, 12).build());
        Button delBtn = addRenderableWidget(Button.builder(Component.translatable("howtoguide.editor.btn.delete"),  btn -> deletePreset())
                .bounds(lx + 50, guiTop + 12, 48, 12).build());

        // ── Close button (top-right corner of the title bar) ────────────────
        Button closeBtn = addRenderableWidget(Button.builder(Component.translatable("howtoguide.editor.btn.close"), btn -> onClose())
                .bounds(guiLeft + PANEL_W - 14, guiTop + 1, 13, 12).build());

        ftt(newBtn,   FancyTooltipRenderer.Style.ACTION, "btn.new");
        ftt(delBtn,   FancyTooltipRenderer.Style.ACTION, "btn.delete");
        ftt(closeBtn, FancyTooltipRenderer.Style.ACTION, "btn.close");

        // ── Bottom buttons (sticky, not in formEntries) ───────────────────────
        int by  = guiTop + panelH - BTN_STRIP_H + 2;
        // Bottom strip at by = guiTop + panelH - 16. The six buttons span bx to bx + 288 with 2-px
        // gaps.
        int bx  = guiLeft + FORM_X;
        Button previewBtn  = addRenderableWidget(Button.builder(Component.translatable("howtoguide.editor.btn.preview"),  btn -> firePreview())             .bounds(bx,       by, 60, 14).build());
        Button fireBtn     = addRenderableWidget(Button.builder(Component.translatable("howtoguide.editor.btn.fire"),  btn -> fireInGame())            .bounds(bx + 62,  by, 44, 14).build());
        Button copyBtn     = addRenderableWidget(Button.builder(Component.translatable("howtoguide.editor.btn.copy_cmd"),  btn -> copyCommand())             .bounds(bx + 108, by, 54, 14).build());
        Button resetBtn    = addRenderableWidget(Button.builder(Component.translatable("howtoguide.editor.btn.reset"),  btn -> resetToSnapshot())        .bounds(bx + 164, by, 38, 14).build());
        Button saveBtn     = addRenderableWidget(Button.builder(Component.translatable("howtoguide.editor.btn.save"),  btn -> saveSelected())            .bounds(bx + 204, by, 38, 14).build());
        Button devBtn      = addRenderableWidget(Button.builder(Component.literal("⚧ Dev"),  btn -> openDevMode())                      .bounds(bx + 244, by, 44, 14).build());

        // Sticky widgets are drawn and hit-tested at fixed positions; applyFormScroll never
        // touches them.
        stickyWidgets.add(previewBtn);
        stickyWidgets.add(fireBtn);
        stickyWidgets.add(copyBtn);
        stickyWidgets.add(resetBtn);
        stickyWidgets.add(saveBtn);
        stickyWidgets.add(devBtn);
        stickyWidgets.add(newBtn);
        stickyWidgets.add(delBtn);
        stickyWidgets.add(closeBtn);

        ftt(previewBtn, FancyTooltipRenderer.Style.ACTION, "btn.preview");
        ftt(fireBtn,    FancyTooltipRenderer.Style.ACTION, "btn.fire");
        ftt(copyBtn,    FancyTooltipRenderer.Style.ACTION, "btn.copy");
        ftt(resetBtn,   FancyTooltipRenderer.Style.ACTION, "btn.reset");
        ftt(saveBtn,    FancyTooltipRenderer.Style.ACTION, "btn.save");
        ftt(devBtn,     FancyTooltipRenderer.Style.ACTION, "btn.dev");

        // ── Build all form widgets (without offset — applied next) ─────────────
        buildFormWidgets();

        // Apply initial scroll offsets to all form widgets
        applyFormScroll();
    }

    /**
     * Creates all inline form widgets.
     * applyFormScroll() is called immediately after to set correct visibility/Y.
     */
    private void buildFormWidgets() {
        // rx is the form's left edge on screen. X values passed below are absolute, while Y values
        // go through formRealY.
        int rx       = guiLeft + FORM_X;
        // Widgets are built even with no selection and disabled at the end, so the layout looks
        // the same either way.
        boolean hasSel = selectedIndex >= 0 && selectedIndex < presets.size();

        // ── Name row ──────────────────────────────────────────────────────────
        nameBox = box(rx + LW, VY_NAME, EW - LW, 12, wName, 64, v -> wName = v);
        // The hint is set only when the name is blank at build time.
        if (wName.isBlank()) nameBox.setHint(Component.translatable("howtoguide.editor.hint.preset_name").withStyle(s -> s.withColor(0x556677)));
        addFW(VY_NAME, nameBox);
        ftt(nameBox, FancyTooltipRenderer.Style.GENERAL, "name");

        // ── Type / Mode row ───────────────────────────────────────────────────
        String[] typeIds = java.util.Arrays.stream(TYPES)
                .map(GuidePopupType::getId).toArray(String[]::new);
        // The type callback resets the anchor, offsets and built-in styles for the new type,
        // writes them to the preset and rebuilds, because the built-in styles decide which toggles
        // start on.
        typeDrop = addFW(VY_TYPE, new DropdownWidget(
                rx + LW, formRealY(VY_TYPE), HW, 12,
                typeIds, wTypeIdx, (idx, name) -> {
            wTypeIdx = idx;
            if (!suppressLoad && selectedIndex >= 0) isDirty = true;
            applyTypeDefaults();
            // Commits before the rebuild: the rebuild creates the multi-line boxes from wTitle and
            // wSubtitle, which only this commit updates.
            commitWorkFields();
            rebuildWidgets();
        }));
        ftt(typeDrop, FancyTooltipRenderer.Style.GENERAL, "type");

        // hud is index 0 in the mode list, so any stored mode other than screen or all opens as
        // hud.
        int modeW = 92;
        modeDrop = addFW(VY_TYPE, new DropdownWidget(
                rx + LW + HW + 42, formRealY(VY_TYPE), modeW, 12,
                new String[]{"hud", "screen", "all"},
                "screen".equalsIgnoreCase(wMode) ? 1 : "all".equalsIgnoreCase(wMode) ? 2 : 0,
                (idx, name) -> { wMode = name; if (!suppressLoad && selectedIndex >= 0) isDirty = true; }));
        ftt(modeDrop, FancyTooltipRenderer.Style.GENERAL, "mode");

        // ── Duration ──────────────────────────────────────────────────────────
        durBox = box(rx + LW, VY_DUR, HW, 12, fmt(wDur), 8,
                v -> { try { wDur = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        // Accepts digits with at most one dot, but also the empty string and a lone dot. Those
        // fail Float.parseFloat, so wDur keeps its last good value; for example, clearing the box
        // leaves wDur at 5.0.
        durBox.setFilter(s -> s.matches("\\d*\\.?\\d*"));
        addFW(VY_DUR, durBox);
        ftt(durBox, FancyTooltipRenderer.Style.GENERAL, "duration");

        // z-layer: right of the duration box
        EditBox zLayerBox = box(rx + LW + HW + 4, VY_DUR, 30, 12, String.valueOf(wZLayer), 3,
                v -> { try { wZLayer = Integer.parseInt(v); } catch (NumberFormatException ignored) {} });
        // An optional leading minus allows negative layers. A lone "-" fails parseInt and leaves
        // wZLayer unchanged.
        zLayerBox.setFilter(s -> s.matches("-?\\d*"));
        zLayerBox.setHint(Component.literal("z").withStyle(s -> s.withColor(0x888888)));
        addFW(VY_DUR, zLayerBox);
        ftt(zLayerBox, FancyTooltipRenderer.Style.GENERAL, "z_layer");

        // Persist-screen-changes count
        EditBox persistBox = box(rx + LW + HW + 38, VY_DUR, 34, 12, String.valueOf(wPersistScreenChanges), 3,
                v -> { try { wPersistScreenChanges = Integer.parseInt(v); } catch (NumberFormatException ignored) {} });
        // Digits only, so this box can never produce a negative count.
        persistBox.setFilter(s -> s.matches("\\d*"));
        persistBox.setHint(Component.literal("SC").withStyle(s -> s.withColor(0x888888)));
        addFW(VY_DUR, persistBox);
        ftt(persistBox, FancyTooltipRenderer.Style.GENERAL, "sc_persist");

        // ── MultiLine boxes: Title & Subtitle ─────────────────────────────────
        titleMBox = new MultiLineBox(font, rx + LW, formRealY(VY_TITLE), EW - LW, MBOX_H);
        titleMBox.setText(wTitle);
        addFW(VY_TITLE, titleMBox);
        ftt(titleMBox, FancyTooltipRenderer.Style.TEXT, "title_text");

        subtitleMBox = new MultiLineBox(font, rx + LW, formRealY(VY_SUB), EW - LW, MBOX_H);
        subtitleMBox.setText(wSubtitle);
        addFW(VY_SUB, subtitleMBox);
        ftt(subtitleMBox, FancyTooltipRenderer.Style.TEXT, "subtitle_text");

        // ── Font row ──────────────────────────────────────────────────────────
        int halfFontW = (EW - LW - 2) / 2;
        // halfFontW = (304 - 54 - 2) / 2 = 124. The subtitle font dropdown starts 2 px after the
        // title dropdown and takes the remaining 124 px.
        fontDrop = addFW(VY_SUB_FONT, new DropdownWidget(
                rx + LW, formRealY(VY_SUB_FONT), halfFontW, 12,
                getFontLabels(), wFontIdx, (idx, name) -> {
            wFontIdx = idx;
            if (!suppressLoad && selectedIndex >= 0) isDirty = true;
        }));
        ftt(fontDrop, FancyTooltipRenderer.Style.TEXT, "font");

        subtitleFontDrop = addFW(VY_SUB_FONT, new DropdownWidget(
                rx + LW + halfFontW + 2, formRealY(VY_SUB_FONT), EW - LW - halfFontW - 2, 12,
                getFontLabels(), wSubFontIdx, (idx, name) -> {
            wSubFontIdx = idx;
            if (!suppressLoad && selectedIndex >= 0) isDirty = true;
        }));
        ftt(subtitleFontDrop, FancyTooltipRenderer.Style.TEXT, "subtitle_font");

        // ── Colors ────────────────────────────────────────────────────────────
        int cW = 100;
        // A maximum length of 9 fits "#" plus eight hex digits. The responder retints the text on
        // each edit.
        titleColorBox = box(rx + LW, VY_COLOR, cW, 12, wTitleColor, 9,
                v -> { wTitleColor = v; applyHexColorPreview(titleColorBox, v); });
        // Tints once at build time, because the responder fires only on edits.
        applyHexColorPreview(titleColorBox, wTitleColor);
        if (wTitleColor.isBlank()) titleColorBox.setHint(Component.translatable("howtoguide.editor.hint.color").withStyle(s -> s.withColor(0x446688)));
        addFW(VY_COLOR, titleColorBox);
        ftt(titleColorBox, FancyTooltipRenderer.Style.TEXT, "title_color");

        // Placed 38 px after the title color box, which leaves room for its label drawn at rx + LW
        // + cW + 4.
        subtitleColorBox = box(rx + LW + cW + 38, VY_COLOR, cW, 12, wSubColor, 9,
                v -> { wSubColor = v; applyHexColorPreview(subtitleColorBox, v); });
        applyHexColorPreview(subtitleColorBox, wSubColor);
        if (wSubColor.isBlank()) subtitleColorBox.setHint(Component.translatable("howtoguide.editor.hint.color").withStyle(s -> s.withColor(0x446688)));
        addFW(VY_COLOR, subtitleColorBox);
        ftt(subtitleColorBox, FancyTooltipRenderer.Style.TEXT, "subtitle_color");

        // ── Scales ────────────────────────────────────────────────────────────
        int scW = 50;
        titleScaleBox = box(rx + LW, VY_SCALE, scW, 12, fmt(wTitleScale), 6,
                v -> { try { wTitleScale = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        titleScaleBox.setFilter(s -> s.matches("\\d*\\.?\\d*"));
        addFW(VY_SCALE, titleScaleBox);
        ftt(titleScaleBox, FancyTooltipRenderer.Style.TEXT, "title_scale");

        subtitleScaleBox = box(rx + LW + scW + 38, VY_SCALE, scW, 12, fmt(wSubScale), 6,
                v -> { try { wSubScale = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        subtitleScaleBox.setFilter(s -> s.matches("\\d*\\.?\\d*"));
        addFW(VY_SCALE, subtitleScaleBox);
        ftt(subtitleScaleBox, FancyTooltipRenderer.Style.TEXT, "subtitle_scale");

        // ── Toggle row 1: Bold / Italic / Wave / Rainbow ────────────────────
        int tw = (EW - 6) / 4;
        // tw = (304 - 6) / 4 = 74, so the four toggles sit at rx, rx + 76, rx + 152 and rx + 228
        // and end at rx + 302.
        Button boldBtn  = addFW(VY_TOG1, togTracked(rx,           VY_TOG1, tw, "howtoguide.editor.tog.bold",    wBold,    b -> wBold    = b));
        Button italBtn  = addFW(VY_TOG1, togTracked(rx + tw + 2,     VY_TOG1, tw, "howtoguide.editor.tog.italic",  wItalic,  b -> wItalic  = b));
        Button waveBtn  = addFW(VY_TOG1, togTracked(rx + tw * 2 + 4, VY_TOG1, tw, "howtoguide.editor.tog.wave",    wWave,    b -> wWave    = b));
        Button rainBtn  = addFW(VY_TOG1, togTracked(rx + tw * 3 + 6, VY_TOG1, tw, "howtoguide.editor.tog.rainbow", wRainbow, b -> wRainbow = b));
        ftt(boldBtn,  FancyTooltipRenderer.Style.TEXT,      "bold");
        ftt(italBtn,  FancyTooltipRenderer.Style.TEXT,      "italic");
        ftt(waveBtn,  FancyTooltipRenderer.Style.ANIMATION, "wave");
        ftt(rainBtn,  FancyTooltipRenderer.Style.ANIMATION, "rainbow");

        // ── Toggle row 2: SubBold / SubItalic / Shake / Typewriter / NoBg ───
        int subTogW = (EW - 8) / 5;
        // subTogW = (304 - 8) / 5 = 59. Five toggles 61 px apart end at rx + 303.
        Button sboldBtn  = addFW(VY_TOG2, togTracked(rx,               VY_TOG2, subTogW, "howtoguide.editor.tog.sub_bold",   wSubBold,    b -> wSubBold   = b));
        Button sitalBtn  = addFW(VY_TOG2, togTracked(rx + subTogW + 2,     VY_TOG2, subTogW, "howtoguide.editor.tog.sub_italic", wSubItalic,  b -> wSubItalic = b));
        Button shakBtn   = addFW(VY_TOG2, togTracked(rx + subTogW*2 + 4,   VY_TOG2, subTogW, "howtoguide.editor.tog.shake",      wShake,      b -> wShake     = b));
        Button typeBtn   = addFW(VY_TOG2, togTracked(rx + subTogW*3 + 6,   VY_TOG2, subTogW, "howtoguide.editor.tog.typewrite",  wTypewriter, b -> wTypewriter = b));
        Button nobgBtn   = addFW(VY_TOG2, togTracked(rx + subTogW*4 + 8,   VY_TOG2, subTogW, "howtoguide.editor.tog.no_bg",      wNoBg,       b -> wNoBg      = b));

        ftt(sboldBtn,  FancyTooltipRenderer.Style.TEXT,      "sub_bold");
        ftt(sitalBtn,  FancyTooltipRenderer.Style.TEXT,      "sub_italic");
        ftt(shakBtn,   FancyTooltipRenderer.Style.ANIMATION, "shake");
        ftt(typeBtn,   FancyTooltipRenderer.Style.ANIMATION, "typewriter");
        ftt(nobgBtn,   FancyTooltipRenderer.Style.ANIMATION, "no_bg");

        // ── Toggle row 3: Obfuscate + Mode dropdown ──────────────────────────
        int obfTogW  = 148;
        // 150 px for the mode dropdown: 304 - 148 - 6. It is placed 4 px after the 148-px toggle.
        int obfModeW = EW - obfTogW - 6;
        // Disabled for types that natively obfuscate (LORE_DISCOVERY / ANCIENT_SCROLL).
        GuidePopupType currentType = TYPES[wTypeIdx];
        boolean typeNativelyObfuscates = currentType == GuidePopupType.LORE_DISCOVERY
                || currentType == GuidePopupType.ANCIENT_SCROLL;
        Button obfBtn = addFW(VY_TOG3, togTracked(rx, VY_TOG3, obfTogW, "howtoguide.editor.tog.obfuscate", wObfuscate, b -> wObfuscate = b));
        obfModeDrop = addFW(VY_TOG3, new DropdownWidget(
                rx + obfTogW + 4, formRealY(VY_TOG3), obfModeW, 12,
                OBFUSCATE_MODES, idxStr(OBFUSCATE_MODES, wObfuscateMode),
                (idx, name) -> { wObfuscateMode = name; if (!suppressLoad && selectedIndex >= 0) isDirty = true; }));
        if (typeNativelyObfuscates) {
            obfBtn.active       = false;
            obfModeDrop.active  = false;
        }
        ftt(obfBtn,     FancyTooltipRenderer.Style.ANIMATION, "obfuscate");
        ftt(obfModeDrop, FancyTooltipRenderer.Style.ANIMATION, "obfuscate_mode");

        // ── Toggle row 4: ObfuscateSub + Sub mode dropdown ───────────────────
        Button obfSubBtn = addFW(VY_TOG4, togTracked(rx, VY_TOG4, obfTogW, "howtoguide.editor.tog.obfuscate_sub", wObfuscateSub, b -> wObfuscateSub = b));
        obfSubModeDrop = addFW(VY_TOG4, new DropdownWidget(
                rx + obfTogW + 4, formRealY(VY_TOG4), obfModeW, 12,
                OBFUSCATE_MODES, idxStr(OBFUSCATE_MODES, wObfuscateSubMode),
                (idx, name) -> { wObfuscateSubMode = name; if (!suppressLoad && selectedIndex >= 0) isDirty = true; }));
        ftt(obfSubBtn,     FancyTooltipRenderer.Style.ANIMATION, "obfuscate_sub");
        ftt(obfSubModeDrop, FancyTooltipRenderer.Style.ANIMATION, "obfuscate_sub_mode");

        // ── Trigger delay (gap before this preset auto-fires after any trigger) ──
        triggerDelayBox = box(rx + LW, VY_SEQ_DELAY, 60, 12, fmt(wTriggerDelay), 8,
                v -> { try { wTriggerDelay = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        triggerDelayBox.setFilter(s -> s.matches("\\d*\\.?\\d*"));
        addFW(VY_SEQ_DELAY, triggerDelayBox);
        ftt(triggerDelayBox, FancyTooltipRenderer.Style.ANIMATION, "trigger_delay");

        // ── + Add Trigger button ──────────────────────────────────────────────
        Button addTrgBtn = addFW(VY_SEQ_ADD_TRG, Button.builder(Component.literal("+ Add Trigger"), btn -> {
            // Commits before changing the preset so typed text survives the rebuild. A new trigger
            // gets an empty name, shown as (none), and a false screen-change flag, which keeps
            // both lists the same length.
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                CustomPreset cp = presets.get(selectedIndex);
                cp.triggerAfterNames.add("");
                cp.triggerOnScreenChange.add(false);
                rebuildWidgets();
            }
        }).bounds(rx, formRealY(VY_SEQ_ADD_TRG), EW, 12).build());
        ftt(addTrgBtn, FancyTooltipRenderer.Style.ANIMATION, "add_trigger");

        // ── Trigger preset dropdown rows ──────────────────────────────────────
        // Rebuild the list of dynamic widget refs
        clearTriggerList();
        // Rows are built from the stored list, so their count equals triggerAfterNames.size(), the
        // same count that trgOff uses below.
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            List<String> trgNames = presets.get(selectedIndex).triggerAfterNames;
            for (int i = 0; i < trgNames.size(); i++) {
                buildTriggerRow(rx, i, trgNames.get(i));
            }
        }

        // ── Anchor / X / Y / Wrap ────────────────────────────────────────────
        trgOff = selectedIndex >= 0 && selectedIndex < presets.size()
                ? presets.get(selectedIndex).triggerAfterNames.size() * TRG_ROW_H : 0;

        // Everything from here down is shifted by trgOff = triggers * 14 px, both when widgets are
        // placed and when drawFormLabels draws the matching labels.
        anchorDrop = addFW(VY_ANCHOR + trgOff, new DropdownWidget(
                rx + LW, formRealY(VY_ANCHOR + trgOff), EW - LW, 12,
                ANCHORS, wAnchorIdx, (idx, name) -> {
            wAnchorIdx = idx;
            if (!suppressLoad && selectedIndex >= 0) isDirty = true;
        }));
        ftt(anchorDrop, FancyTooltipRenderer.Style.POSITION, "anchor");

        // xyW is 58. The second column starts at rx + 54 + 58 + 66 = rx + 178, after the Y label
        // drawn at rx + 126.
        int xyW = 58;
        xBox = box(rx + LW,              VY_TITXY  + trgOff, xyW, 12, fmt(wX),    8,
                v -> { try { wX    = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        // An optional minus allows negative offsets. "-" or "." on its own fails to parse and
        // keeps the last value.
        xBox.setFilter(s -> s.matches("-?\\d*\\.?\\d*"));
        addFW(VY_TITXY  + trgOff, xBox);
        ftt(xBox, FancyTooltipRenderer.Style.POSITION, "title_x");

        yBox = box(rx + LW + xyW + 66,   VY_TITXY  + trgOff, xyW, 12, fmt(wY),    8,
                v -> { try { wY    = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        yBox.setFilter(s -> s.matches("-?\\d*\\.?\\d*"));
        addFW(VY_TITXY  + trgOff, yBox);
        ftt(yBox, FancyTooltipRenderer.Style.POSITION, "title_y");

        subXBox = box(rx + LW,           VY_SUBXY  + trgOff, xyW, 12, fmt(wSubX), 8,
                v -> { try { wSubX = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        subXBox.setFilter(s -> s.matches("-?\\d*\\.?\\d*"));
        addFW(VY_SUBXY  + trgOff, subXBox);
        ftt(subXBox, FancyTooltipRenderer.Style.POSITION, "sub_x");

        subYBox = box(rx + LW + xyW + 66,VY_SUBXY  + trgOff, xyW, 12, fmt(wSubY), 8,
                v -> { try { wSubY = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        subYBox.setFilter(s -> s.matches("-?\\d*\\.?\\d*"));
        addFW(VY_SUBXY  + trgOff, subYBox);
        ftt(subYBox, FancyTooltipRenderer.Style.POSITION, "sub_y");

        univXBox = box(rx + LW,          VY_UNIVXY + trgOff, xyW, 12, fmt(wUnivX), 8,
                v -> { try { wUnivX = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        univXBox.setFilter(s -> s.matches("-?\\d*\\.?\\d*"));
        addFW(VY_UNIVXY + trgOff, univXBox);
        ftt(univXBox, FancyTooltipRenderer.Style.POSITION, "univ_x");

        univYBox = box(rx + LW + xyW + 66,VY_UNIVXY + trgOff, xyW, 12, fmt(wUnivY), 8,
                v -> { try { wUnivY = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        univYBox.setFilter(s -> s.matches("-?\\d*\\.?\\d*"));
        addFW(VY_UNIVXY + trgOff, univYBox);
        ftt(univYBox, FancyTooltipRenderer.Style.POSITION, "univ_y");

        // Digits only; writeWork stores the value 200 as null.
        wrapBox = box(rx + LW, VY_WRAP + trgOff, 70, 12, String.valueOf(wWrap), 5,
                v -> { try { wWrap = Integer.parseInt(v); } catch (NumberFormatException ignored) {} });
        wrapBox.setFilter(s -> s.matches("\\d*"));
        addFW(VY_WRAP + trgOff, wrapBox);
        ftt(wrapBox, FancyTooltipRenderer.Style.POSITION, "wrap");

        // ── Random position toggle (full width) ───────────────────────────────
        Button randPosBtn = addFW(VY_RAND_POS + trgOff,
                togTracked(rx, VY_RAND_POS + trgOff, EW, "howtoguide.editor.tog.random_pos", wRandomPosition, b -> wRandomPosition = b));
        ftt(randPosBtn, FancyTooltipRenderer.Style.POSITION, "random_pos");

        // ── Rotation input ────────────────────────────────────────────────────
        int rotW = EW - LW;
        EditBox rotBox = box(rx + LW, VY_ROT + trgOff, rotW, 12, fmt(wRotation), 8,
                v -> { try { wRotation = Float.parseFloat(v); } catch (NumberFormatException ignored) {} });
        rotBox.setFilter(s -> s.matches("-?\\d*\\.?\\d*"));
        addFW(VY_ROT + trgOff, rotBox);
        ftt(rotBox, FancyTooltipRenderer.Style.POSITION, "rotation");

        // Random rotation toggle (full width)
        Button randRotBtn = addFW(VY_RAND_ROT + trgOff,
                togTracked(rx, VY_RAND_ROT + trgOff, EW, "howtoguide.editor.tog.random_rot", wRandomRotation, b -> wRandomRotation = b));
        ftt(randRotBtn, FancyTooltipRenderer.Style.POSITION, "random_rot");

        // ── Companion items ───────────────────────────────────────────────────
        int colAddItem = rx;
        // Adds a blank CompanionItemDef to the preset; its row appears after the rebuild.
        Button addItemBtn = cycleBtn(colAddItem, VY_ADD_BTN + trgOff, 82, 12, "+ Add Item", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                presets.get(selectedIndex).companionItems.add(new net.jalvoto.howtoguide.config.CompanionItemDef());
                rebuildWidgets();
            }
        });
        addFW(VY_ADD_BTN + trgOff, addItemBtn);
        ftt(addItemBtn, FancyTooltipRenderer.Style.ITEM, "add_item");

        // Paste button — only active when something is in clipboard
        Button pasteItemBtn = cycleBtn(colAddItem + 84, VY_ADD_BTN + trgOff, 72, 12, "⧉ Paste Item", btn -> {
            commitWorkFields();
            if (copiedItemDef != null && selectedIndex >= 0 && selectedIndex < presets.size()) {
                // Pastes a copy, so the clipboard entry stays independent and can be pasted again.
                presets.get(selectedIndex).companionItems.add(copiedItemDef.copy());
                rebuildWidgets();
            }
        });
        pasteItemBtn.active = copiedItemDef != null;
        addFW(VY_ADD_BTN + trgOff, pasteItemBtn);

        // Build per-item rows
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            // Rows are built in list order, and each row's callbacks capture its own index.
            List<net.jalvoto.howtoguide.config.CompanionItemDef> items = presets.get(selectedIndex).companionItems;
            for (int i = 0; i < items.size(); i++)
                buildItemRow(rx, i, items.get(i));
        }

        // ── Texture section ───────────────────────────────────────────────────
        int itemCount = selectedIndex >= 0 && selectedIndex < presets.size()
                ? presets.get(selectedIndex).companionItems.size() : 0;
        // Texture section starts below the item rows
        int vyTexBase  = VY_ITEMS + trgOff + itemCount * ITEM_ROW_H;
        // The texture block starts right after the item rows. For example, no triggers and two
        // items give vyTexBase 454, the add row at 461 and the first texture row at 475.
        int VY_ADD_TEX = vyTexBase + 7;
        int VY_TEXTURES = vyTexBase + 21;

        // The picker replaces this screen. Its callback adds a TextureDef to the preset at the
        // captured index and rebuilds.
        Button addTexBtn = cycleBtn(rx, VY_ADD_TEX, 98, 12, "+ Add Texture", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                // Captured now, so the texture goes to the preset that was selected when the
                // button was pressed.
                int capturedIdx = selectedIndex;
                minecraft.setScreen(new TexturePickerScreen(this, texId -> {
                    net.jalvoto.howtoguide.config.TextureDef def =
                            new net.jalvoto.howtoguide.config.TextureDef();
                    def.textureId = texId;
                    presets.get(capturedIdx).companionTextures.add(def);
                    rebuildWidgets();
                }));
            }
        });
        addFW(VY_ADD_TEX, addTexBtn);
        ftt(addTexBtn, FancyTooltipRenderer.Style.ITEM, "add_texture");

        Button pasteTexBtn = cycleBtn(rx + 100, VY_ADD_TEX, 74, 12, "⧉ Paste Tex", btn -> {
            commitWorkFields();
            if (copiedTextureDef != null && selectedIndex >= 0 && selectedIndex < presets.size()) {
                presets.get(selectedIndex).companionTextures.add(copiedTextureDef.copy());
                rebuildWidgets();
            }
        });
        pasteTexBtn.active = copiedTextureDef != null;
        addFW(VY_ADD_TEX, pasteTexBtn);

        clearTextureLists();
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            List<net.jalvoto.howtoguide.config.TextureDef> textures =
                    presets.get(selectedIndex).companionTextures;
            for (int i = 0; i < textures.size(); i++)
                buildTextureRow(rx, i, textures.get(i), VY_TEXTURES);
        }

        // ── Click-area section ────────────────────────────────────────────────
        int texCount = selectedIndex >= 0 && selectedIndex < presets.size()
                ? presets.get(selectedIndex).companionTextures.size() : 0;
        // The area block follows the texture rows. It is kept in a field because drawFormLabels
        // draws the area labels from it.
        localVyAreaBase = VY_TEXTURES + texCount * TEX_ROW_H;
        int VY_ADD_AREA = localVyAreaBase + 7;
        int VY_AREAS    = localVyAreaBase + 21;

        Button addAreaBtn = cycleBtn(rx, VY_ADD_AREA, 114, 12, "+ Add Click Area", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                presets.get(selectedIndex).clickAreas.add(
                        new net.jalvoto.howtoguide.config.ClickArea());
                rebuildWidgets();
            }
        });
        addFW(VY_ADD_AREA, addAreaBtn);
        ftt(addAreaBtn, FancyTooltipRenderer.Style.ITEM, "add_area");

        clearAreaList();
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            List<net.jalvoto.howtoguide.config.ClickArea> areas =
                    presets.get(selectedIndex).clickAreas;
            for (int ai = 0; ai < areas.size(); ai++) {
                buildAreaRow(rx, ai, VY_AREAS + ai * AREA_ROW_H);
            }
        }

        // ── Trigger sound picker ──────────────────────────────────────────────
        int areaCount  = selectedIndex >= 0 && selectedIndex < presets.size()
                ? presets.get(selectedIndex).clickAreas.size() : 0;
        // Sound block: the separator is 7 px below the last area row, the picker row 12 px below
        // the separator and the volume/pitch row one row lower. Example: with one texture and no
        // areas after the earlier case, the separator is at 517, the picker at 529 and volume at
        // 543.
        int VY_SEP_SND  = VY_AREAS + areaCount * AREA_ROW_H + 7;
        int VY_SND_ROW  = VY_SEP_SND + 12;
        int VY_SND_VOL  = VY_SND_ROW + AREA_ROW_H;
        localVySoundSep = VY_SEP_SND;
        localVySoundRow = VY_SND_ROW;
        localVySoundVol = VY_SND_VOL;

        // The sound choices come from ClickAreaEditorScreen's list. The current id, or "" when
        // none is set, picks the index, and index 0 is used when the id is not in the list.
        String[] sndIds = net.jalvoto.howtoguide.client.gui.ClickAreaEditorScreen.getSoundIds();
        int sndSel = 0;
        for (int si = 0; si < sndIds.length; si++)
            if (sndIds[si].equals(wTriggerSoundId != null ? wTriggerSoundId : "")) { sndSel = si; break; }

        int sndPlayBW = 14;
        // Choosing a blank entry clears the sound to null.
        soundIdDrop = addFW(VY_SND_ROW, new DropdownWidget(
                rx, formRealY(VY_SND_ROW), EW - sndPlayBW - 2, 12,
                sndIds, sndSel, (idx, name) -> {
            wTriggerSoundId = name.isBlank() ? null : name;
            if (!suppressLoad && selectedIndex >= 0) isDirty = true;
        }));
        // Preview button
        final DropdownWidget capSndDrop = soundIdDrop;
        // Plays the chosen sound once as a UI sound with the current pitch and volume fields. A
        // malformed id does nothing because the exception is caught, and an unregistered id does
        // nothing because getOptional is empty.
        addFW(VY_SND_ROW, cycleBtn(rx + EW - sndPlayBW, VY_SND_ROW, sndPlayBW, 12, "►", b -> {
            String sid = capSndDrop.getSelected();
            if (sid != null && !sid.isBlank()) {
                try {
                    net.minecraft.resources.ResourceLocation rl =
                            net.minecraft.resources.ResourceLocation.parse(sid);
                    net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.getOptional(rl)
                            .ifPresent(se -> minecraft.getSoundManager().play(
                                    net.minecraft.client.resources.sounds.SimpleSoundInstance
                                            .forUI(se, wTriggerSoundPitch, wTriggerSoundVol)));
                } catch (Exception ignored) {}
            }
        }));

        // Volume + pitch row
        EditBox sndVolBox = addFW(VY_SND_VOL, box(rx, VY_SND_VOL, HW, 12, fmt(wTriggerSoundVol), 8,
                v -> { try { wTriggerSoundVol = Float.parseFloat(v); } catch (NumberFormatException ignored) {} }));
        sndVolBox.setFilter(s -> s.matches("\\d*\\.?\\d*"));
        EditBox sndPitchBox = addFW(VY_SND_VOL, box(rx + HW + 4, VY_SND_VOL, HW, 12, fmt(wTriggerSoundPitch), 8,
                v -> { try { wTriggerSoundPitch = Float.parseFloat(v); } catch (NumberFormatException ignored) {} }));
        sndPitchBox.setFilter(s -> s.matches("\\d*\\.?\\d*"));

        // Compute total virtual height
        formTotalVH = VY_SND_VOL + 14 + FORM_TRAIL;
        // Example: formTotalVH 563 with panelH 340 gives areaH 304 and maxScrollPx 259.
        // applyFormScroll later adds the height of any grown box on top.
        int areaH   = formAreaBot() - formAreaTop();
        maxScrollPx = Math.max(0, formTotalVH - areaH);
        // Keeps the old scroll within the new range, so a rebuild after removing rows does not
        // leave the form scrolled past its end.
        formScrollPx = Math.max(0, Math.min(maxScrollPx, formScrollPx));

        // Disable form widgets if nothing selected
        for (FormEntry e : formEntries) e.widget().active = hasSel;
    }


    /** Build the trigger dropdown row with the given index. */
    private void buildTriggerRow(int rx, int idx, String currentName) {
        // Rows start at 286 and are 14 px apart.
        int vy = VY_SEQ_TRIGGERS + idx * TRG_ROW_H;

        // (none) is always index 0 and is stored as an empty name.
        java.util.List<String> options = new java.util.ArrayList<>();
        options.add("(none)");
        // Exclude the currently-edited preset's own name from trigger options
        String selfName = (selectedIndex >= 0 && selectedIndex < presets.size())
                ? presets.get(selectedIndex).displayName : null;
        // The options come from PresetConfigManager.getAll(), not from this screen's working list.
        // The only entries left out are those whose displayName equals the selected preset's name.
        for (CustomPreset p : PresetConfigManager.getAll())
            if (!p.displayName.equals(selfName)) options.add(p.displayName);
        String[] opts = options.toArray(new String[0]);
        // indexOf returns -1 for an empty or unknown name; the clamp to 0 makes the row show
        // (none).
        int selIdx = Math.max(0, java.util.Arrays.asList(opts).indexOf(currentName));

        // dropW = 304 - 32 = 272. The SC toggle at +274 and the ✕ button at +290 complete the
        // 304-px row.
        final int dropW = EW - 32;
        final int capturedIdx = idx;
        DropdownWidget drop = new DropdownWidget(
                rx, formRealY(vy), dropW, 12, opts, selIdx,
                (i, name) -> {
                    if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                        java.util.List<String> list = presets.get(selectedIndex).triggerAfterNames;
                        // The index is captured at build time. This guard ignores a row whose
                        // trigger was removed before the callback ran.
                        if (capturedIdx < list.size())
                            list.set(capturedIdx, "(none)".equals(name) ? "" : name);
                    }
                });
        addFW(vy, drop);
        trgDrops.add(drop);
        ftt(drop, FancyTooltipRenderer.Style.ANIMATION, "trigger_preset");

        // Per-trigger screen-change toggle
        boolean currentScFlag = false;
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            java.util.List<Boolean> flags = presets.get(selectedIndex).triggerOnScreenChange;
            while (flags.size() < presets.get(selectedIndex).triggerAfterNames.size()) flags.add(false);
            // The flag list is padded with false up to the trigger count first, so a preset with
            // fewer flags than triggers reads those as off.
            if (capturedIdx < flags.size()) currentScFlag = Boolean.TRUE.equals(flags.get(capturedIdx));
        }
        // A one-element array lets the lambda flip the state; the same array goes into
        // toggleStates for the green ring.
        boolean[] scState = { currentScFlag };
        Button scBtn = Button.builder(net.minecraft.network.chat.Component.literal("SC"), btn -> {
            scState[0] = !scState[0];
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                java.util.List<Boolean> scFlags = presets.get(selectedIndex).triggerOnScreenChange;
                while (scFlags.size() <= capturedIdx) scFlags.add(false);
                // Written straight to the preset, like the trigger names; writeWork does not touch
                // these lists.
                scFlags.set(capturedIdx, scState[0]);
                if (!suppressLoad) isDirty = true;
            }
        }).bounds(rx + dropW + 2, formRealY(vy), 14, 12).build();
        toggleStates.put(scBtn, scState);
        addFW(vy, scBtn);
        trgScBtns.add(scBtn);
        ftt(scBtn, FancyTooltipRenderer.Style.ANIMATION, "trigger_on_screen_change");

        // "✕" remove button
        Button rm = cycleBtn(rx + dropW + 2 + 14 + 2, vy, 14, 12, "✕", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                CustomPreset cp = presets.get(selectedIndex);
                if (capturedIdx < cp.triggerAfterNames.size()) {
                    // The name and the flag at the same index are removed together. The rebuild
                    // renumbers the remaining rows so their captured indexes match again.
                    cp.triggerAfterNames.remove(capturedIdx);
                    if (capturedIdx < cp.triggerOnScreenChange.size()) cp.triggerOnScreenChange.remove(capturedIdx);
                    rebuildWidgets();
                }
            }
        });
        addFW(vy, rm);
        trgRemBtns.add(rm);
        ftt(rm, FancyTooltipRenderer.Style.ANIMATION, "remove_trigger");
    }

    /**
     * Only forgets the references; the widgets themselves are removed by clearWidgets in
     * rebuildWidgets.
     */
    private void clearTriggerList() {
        trgDrops.clear();
        trgRemBtns.clear();
        trgScBtns.clear();
    }

    /** Build one companion item row (EditBox + Pick + Props + Copy + Remove), capturing idx by value. */
    private void buildItemRow(int rx, int idx, net.jalvoto.howtoguide.config.CompanionItemDef def) {
        // Item row i sits at 426 + trgOff + i * 14.
        int vy     = VY_ITEMS + trgOff + idx * ITEM_ROW_H;
        int BTN_W  = 14;   // small button width
        int G      = 2;    // gap
        // ID_W = 304 - 4 * 16 = 240, so the four 14-px buttons sit at 242, 258, 274 and 290 past
        // rx.
        int ID_W   = EW - 4*(BTN_W+G);

        final int capturedIdx = idx;
        // The responder looks the item up by index on each edit, so it writes nothing once the row
        // no longer exists.
        EditBox idBox = box(rx, vy, ID_W, 12, s(def.itemId), 128, v -> safeItem(idx).ifPresent(d -> d.itemId = v));
        if (s(def.itemId).isBlank()) idBox.setHint(Component.translatable("howtoguide.editor.hint.item_id").withStyle(st -> st.withColor(0x446688)));
        addFW(vy, idBox);
        itemIdBoxes.add(idBox);
        ftt(idBox, FancyTooltipRenderer.Style.ITEM, "item_id");

        int col = rx + ID_W + G;
        // 🔍 Pick from registry
        Button pickBtn = cycleBtn(col, vy, BTN_W, 12, "\uD83D\uDD0D", btn -> {
            // Commits before leaving, because added() reloads the work fields from the preset when
            // this screen is shown again; without the commit, typed edits would be replaced by the
            // stored values.
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                minecraft.setScreen(new net.jalvoto.howtoguide.client.gui.ItemPickerScreen(
                    this, itemId -> {
                        safeItem(capturedIdx).ifPresent(d -> d.itemId = itemId);
                        rebuildWidgets();
                    }));
            }
        });
        addFW(vy, pickBtn);
        ftt(pickBtn, FancyTooltipRenderer.Style.ITEM, "item_id");
        col += BTN_W + G;
        // ⚙ Props
        Button propsBtn = cycleBtn(col, vy, BTN_W, 12, "⚙", btn -> {
            commitWorkFields();
            // Opens the properties screen on the item object itself, with null in the texture slot
            // and rebuildWidgets as its callback.
            safeItem(capturedIdx).ifPresent(d ->
                minecraft.setScreen(new CompanionPropertiesScreen(this, d, null, this::rebuildWidgets)));
        });
        addFW(vy, propsBtn); itemPropsBtns.add(propsBtn);
        ftt(propsBtn, FancyTooltipRenderer.Style.ITEM, "item_props");
        col += BTN_W + G;
        // Copy
        Button copyBtn = cycleBtn(col, vy, BTN_W, 12, "⧉", btn ->
            safeItem(capturedIdx).ifPresent(d -> copiedItemDef = d.copy()));
        // Copying only fills the static clipboard, which all editor instances share; no rebuild
        // happens here.
        addFW(vy, copyBtn); itemCopyBtns.add(copyBtn);
        col += BTN_W + G;
        // ✕ Remove
        Button rmBtn = cycleBtn(col, vy, BTN_W, 12, "✕", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                List<net.jalvoto.howtoguide.config.CompanionItemDef> list =
                        presets.get(selectedIndex).companionItems;
                if (capturedIdx < list.size()) { list.remove(capturedIdx); rebuildWidgets(); }
            }
        });
        addFW(vy, rmBtn); itemRemBtns.add(rmBtn);
        ftt(rmBtn, FancyTooltipRenderer.Style.ITEM, "remove_item");
    }

    /**
     * Empty when nothing is selected or the index is past the end of the current list, so
     * callbacks from stale rows do nothing.
     */
    private Optional<net.jalvoto.howtoguide.config.CompanionItemDef> safeItem(int idx) {
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return Optional.empty();
        List<net.jalvoto.howtoguide.config.CompanionItemDef> list =
                presets.get(selectedIndex).companionItems;
        return idx >= 0 && idx < list.size() ? Optional.of(list.get(idx)) : Optional.empty();
    }

    private void clearItemLists() {
        itemIdBoxes.clear(); itemPropsBtns.clear();
        itemCopyBtns.clear(); itemRemBtns.clear();
    }

    /** Build one texture row: EditBox (texId) + Pick + Props + Copy + Remove. */
    private void buildTextureRow(int rx, int idx, net.jalvoto.howtoguide.config.TextureDef def, int vyBase) {
        // vyBase is VY_TEXTURES from buildFormWidgets, so texture rows already include trgOff and
        // the item rows above them.
        int vy     = vyBase + idx * TEX_ROW_H;
        int BTN_W  = 14;
        int G      = 2;
        int ID_W   = EW - 4*(BTN_W+G);
        final int capturedIdx = idx;

        EditBox idBox = box(rx, vy, ID_W, 12, s(def.textureId), 128,
                v -> safeTexture(idx).ifPresent(d -> d.textureId = v));
        if (s(def.textureId).isBlank())
            idBox.setHint(Component.literal("namespace:path").withStyle(st -> st.withColor(0x446688)));
        addFW(vy, idBox);
        texIdBoxes.add(idBox);
        ftt(idBox, FancyTooltipRenderer.Style.ITEM, "tex_id");

        int col = rx + ID_W + G;
        // Pick from mod-texture registry
        Button pickBtn = cycleBtn(col, vy, BTN_W, 12, "\uD83D\uDD0D", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                minecraft.setScreen(new net.jalvoto.howtoguide.client.gui.TexturePickerScreen(
                    this, texId -> {
                        safeTexture(capturedIdx).ifPresent(d -> d.textureId = texId);
                        rebuildWidgets();
                    }));
            }
        });
        addFW(vy, pickBtn);
        ftt(pickBtn, FancyTooltipRenderer.Style.ITEM, "tex_id");
        col += BTN_W + G;
        // Props
        Button propsBtn = cycleBtn(col, vy, BTN_W, 12, "⚙", btn -> {
            commitWorkFields();
            // The same properties screen as for items, with no item and the texture in the second
            // slot.
            safeTexture(capturedIdx).ifPresent(d ->
                minecraft.setScreen(new net.jalvoto.howtoguide.client.gui.CompanionPropertiesScreen(
                    this, null, d, this::rebuildWidgets)));
        });
        addFW(vy, propsBtn); texPropsBtns.add(propsBtn);
        ftt(propsBtn, FancyTooltipRenderer.Style.ITEM, "tex_props");
        col += BTN_W + G;
        // Copy
        Button copyBtn = cycleBtn(col, vy, BTN_W, 12, "⧉", btn ->
            safeTexture(capturedIdx).ifPresent(d -> copiedTextureDef = d.copy()));
        addFW(vy, copyBtn); texCopyBtns.add(copyBtn);
        col += BTN_W + G;
        // Remove
        Button rmBtn = cycleBtn(col, vy, BTN_W, 12, "✕", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                List<net.jalvoto.howtoguide.config.TextureDef> list =
                        presets.get(selectedIndex).companionTextures;
                if (capturedIdx < list.size()) { list.remove(capturedIdx); rebuildWidgets(); }
            }
        });
        addFW(vy, rmBtn); texRemBtns.add(rmBtn);
        ftt(rmBtn, FancyTooltipRenderer.Style.ITEM, "remove_texture");
    }

    /**
     * The same guard as safeItem, applied to companionTextures.
     */
    private Optional<net.jalvoto.howtoguide.config.TextureDef> safeTexture(int idx) {
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return Optional.empty();
        List<net.jalvoto.howtoguide.config.TextureDef> list =
                presets.get(selectedIndex).companionTextures;
        return idx >= 0 && idx < list.size() ? Optional.of(list.get(idx)) : Optional.empty();
    }

    private void clearTextureLists() {
        texIdBoxes.clear(); texPropsBtns.clear(); texCopyBtns.clear(); texRemBtns.clear();
    }

    /** Build one click-area row: label (drawn separately) + Props + Remove buttons. */
    private void buildAreaRow(int rx, int idx, int vy) {
        // Area rows have only two right-aligned buttons. The text label is drawn by drawFormLabels
        // at the same virtual Y.
        int BTN_W = 14;
        int G     = 2;
        // Label is drawn in drawFormLabels; reserve only action buttons
        final int capturedIdx = idx;
        // Props button
        Button propsBtn = cycleBtn(rx + EW - (BTN_W * 2 + G), vy, BTN_W, 12, "⚙", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                List<net.jalvoto.howtoguide.config.ClickArea> list =
                        presets.get(selectedIndex).clickAreas;
                if (capturedIdx < list.size()) {
                    // Opens the area editor on the ClickArea object itself, with rebuildWidgets as
                    // its callback.
                    minecraft.setScreen(new net.jalvoto.howtoguide.client.gui.ClickAreaEditorScreen(
                        this, list.get(capturedIdx), this::rebuildWidgets));
                }
            }
        });
        addFW(vy, propsBtn); areaPropsBtns.add(propsBtn);
        ftt(propsBtn, FancyTooltipRenderer.Style.ITEM, "area_props");
        // Remove button
        Button rmBtn = cycleBtn(rx + EW - BTN_W, vy, BTN_W, 12, "✕", btn -> {
            commitWorkFields();
            if (selectedIndex >= 0 && selectedIndex < presets.size()) {
                List<net.jalvoto.howtoguide.config.ClickArea> list =
                        presets.get(selectedIndex).clickAreas;
                if (capturedIdx < list.size()) {
                    list.remove(capturedIdx);
                    rebuildWidgets();
                }
            }
        });
        addFW(vy, rmBtn); areaRemBtns.add(rmBtn);
        ftt(rmBtn, FancyTooltipRenderer.Style.ITEM, "remove_area");
    }

    private void clearAreaList() {
        areaPropsBtns.clear(); areaRemBtns.clear();
    }

    // ── Scroll helpers ────────────────────────────────────────────────────────

    private int formAreaTop() { return guiTop + HEADER_H + 2; }
    /**
     * The form area runs from guiTop + 16 to guiTop + panelH - 20, between the header and the
     * button strip; at panelH 340 that is 304 px.
     */
    private int formAreaBot() { return guiTop + panelH - BTN_STRIP_H - 2; }

    /**
     * Maps virtual Y → real screen Y (includes scroll offset).
     * Accounts for MultiLineBox extra heights so boxes that grew push
     * subsequent widgets down.
     */
    private int formRealY(int vy) {
        // Example: vy 125 with formScrollPx 20 and a title box grown by 10 px gives formAreaTop()
        // + 125 - 20 + 10.
        return formAreaTop() + vy - formScrollPx + extraYBeforeVY(vy);
    }

    /**
     * Sum of MultiLineBox.getExtraHeight() for the entries added before the first
     * entry whose virtualY is at or past targetVY.
     */
    private int extraYBeforeVY(int targetVY) {
        // Only boxes added before the first entry at targetVY count, so a box never pushes itself:
        // the title box at 57 shifts the subtitle box at 95 and everything after it.
        int extra = 0;
        for (FormEntry e : formEntries) {
            if (e.virtualY() >= targetVY) break;
            if (e.widget() instanceof MultiLineBox mlb)
                extra += mlb.getExtraHeight();
        }
        return extra;
    }

    /** Sync all form widget Y positions to current scroll, recalculate maxScrollPx. */
    private void applyFormScroll() {
        // Count extra height contributed by expanded MultiLineBoxes
        int extraH = 0;
        // Unlike extraYBeforeVY, this sums every box, because any grown box makes the whole form
        // taller.
        for (FormEntry e : formEntries)
            if (e.widget() instanceof MultiLineBox mlb) extraH += mlb.getExtraHeight();

        int areaH  = formAreaBot() - formAreaTop();
        maxScrollPx = Math.max(0, formTotalVH + extraH - areaH);
        formScrollPx = Math.max(0, Math.min(maxScrollPx, formScrollPx));

        int top = formAreaTop();
        int bot = formAreaBot();
        // Widgets outside the form area are hidden, which also keeps them from taking clicks. A
        // widget partly inside stays visible and is clipped by the scissor in render.
        for (FormEntry e : formEntries) {
            int ry = formRealY(e.virtualY());
            e.widget().setY(ry);
            // Example: with top 100, a 12-px widget at ry 90 stays visible because 102 > 100,
            // while one at 88 is hidden because 100 is not greater than 100.
            e.widget().visible = ry + e.widget().getHeight() > top && ry < bot;
        }
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Panel background (pure GuiGraphics)
        drawPanel(g);
        // super.render is not called, so widgets registered with addRenderableWidget are drawn
        // only by the loops below. The drawing order here decides what covers what.
        drawPresetList(g, mouseX, mouseY);
        drawScrollIndicators(g);

        // Bottom bar sticky bar
        drawStickyBtnCap(g);

        // Sticky widgets always visible
        for (AbstractWidget w : stickyWidgets)
            w.render(g, mouseX, mouseY, partialTick);

        // Form widgets — a single scissor covers the form area for all non-dropdown elements.
        // Expanded dropdown lists are rendered AFTER disableScissor at a high Z so they
        // are never clipped by the form area.
        g.enableScissor(guiLeft + DIV_X + 1, formAreaTop(), guiLeft + PANEL_W - 1, formAreaBot());
        // Labels are drawn inside the scissor with the same formRealY mapping as the widgets, so
        // they scroll and clip together.
        drawFormLabels(g);
        for (FormEntry e : formEntries)
            e.widget().render(g, mouseX, mouseY, partialTick);
        // Border rings drawn inside scissor so they align with the buttons
        drawToggleBorders(g);
        g.disableScissor();

        // Dropdown lists: render above everything (Z = 650)
        for (FormEntry e : formEntries) {
            // Drawn after the scissor is removed so an open list can extend past the form edge,
            // and pushed to Z 650 to cover the form.
            if (e.widget() instanceof DropdownWidget dw && dw.isExpanded() && dw.visible) {
                g.pose().pushPose();
                g.pose().translate(0, 0, 650);
                dw.renderDropdown(g, font, mouseX, mouseY, this.height);
                g.pose().popPose();
                break; // only one can be expanded at a time
            }
        }

        // "No preset selected" overlay
        if (selectedIndex < 0 || selectedIndex >= presets.size()) {
            // Drawn at Z 600 while nothing is selected. The offset of 154 centers it over the form
            // width.
            String hint = I18n.get("howtoguide.editor.hint.no_preset");
            int tw      = font.width(hint);
            int hx      = guiLeft + FORM_X + 154 - tw / 2;
            int hy      = guiTop  + panelH / 2 - 4;
            g.pose().pushPose();
            g.pose().translate(0, 0, 600);
            g.fill(hx - 6, hy - 4, hx + tw + 6, hy + 12, 0xEE050515);
            g.renderOutline(hx - 6, hy - 4, tw + 12, 16, 0xFF6060C0);
            g.drawString(font, hint, hx, hy, 0xFFCCCCFF, false);
            g.pose().popPose();
        }

        // Live preview message
        if (previewMsg != null) {
            // The last preview keeps being drawn at Z 400 every frame until firePreview replaces
            // it.
            g.pose().pushPose();
            g.pose().translate(0, 0, 400);
            previewMsg.render(g, partialTick);
            g.pose().popPose();
        }

        // Fancy tooltip — Z=500, pops above everything
        FancyTooltipRenderer.Data hovered = findHoveredTooltip(mouseX, mouseY);
        if (hovered != null) {
            g.pose().pushPose();
            g.pose().translate(0, 0, 500);
            FancyTooltipRenderer.render(g, font, hovered, mouseX, mouseY, this.width, this.height);
            g.pose().popPose();
        }
    }

    /**
     * Find tooltip data for whatever widget is under the cursor.
     * Priority: expanded dropdown > scrolled form widgets > sticky widgets.
     */
    private FancyTooltipRenderer.Data findHoveredTooltip(int mx, int my) {
        // Active dropdown swallows hover — don't show background tooltips through it
        for (FormEntry e : formEntries) {
            // If an open list is under the cursor, no tooltip shows; otherwise the search
            // continues with the widgets below it.
            if (e.widget() instanceof DropdownWidget dw && dw.isExpanded() && dw.visible) {
                if (dw.isMouseOverDropdown(mx, my, this.height)) return null;
                break;
            }
        }
        // Scrolled form widgets (visible = within clipped area)
        for (FormEntry e : formEntries) {
            // The first hovered widget wins even if it has no tooltip entry; get() then returns
            // null and no tooltip is drawn.
            if (e.widget().visible && isOver(e.widget(), mx, my))
                return fancyTooltips.get(e.widget());
        }
        // Sticky widgets (bottom bar + top buttons)
        for (AbstractWidget w : stickyWidgets) {
            if (w.visible && isOver(w, mx, my))
                return fancyTooltips.get(w);
        }
        return null;
    }

    /**
     * Draws the header band, the darker left column, the 1-px divider at DIV_X and the outline,
     * then the two headings.
     */
    private void drawPanel(GuiGraphics g) {
        int x = guiLeft, y = guiTop, w = PANEL_W, h = panelH;
        g.fill(x, y, x + w, y + h, 0xEC050510);
        g.fill(x, y, x + w, y + HEADER_H, 0xFF0A0A22);
        g.fill(x, y + HEADER_H, x + DIV_X, y + h, 0xFF08081A);
        g.fill(x + DIV_X, y + HEADER_H, x + DIV_X + 1, y + h - 4, 0xFF303060);
        g.renderOutline(x, y, w, h, 0xFF4040A0);
        g.drawString(font, I18n.get("howtoguide.editor.panel.presets"), x + 3, y + 3, 0xFFAABBFF, false);
        g.drawString(font, I18n.get("howtoguide.editor.title"), x + DIV_X + 6, y + 3, 0xFF7788DD, false);
    }

    /** Styled cap above the sticky button strip (non-scrolling). */
    private void drawStickyBtnCap(GuiGraphics g) {
        // The cap line and dark fill behind the bottom buttons cover only the area right of the
        // divider.
        int sy = guiTop + panelH - BTN_STRIP_H;
        g.fill(guiLeft + DIV_X,     sy,     guiLeft + PANEL_W,     sy + 1,     0xFF303060);
        g.fill(guiLeft + DIV_X, sy + 1, guiLeft + PANEL_W, guiTop + panelH, 0xFF07070F);
    }

    private void drawPresetList(GuiGraphics g, int mouseX, int mouseY) {
        int lx = guiLeft + 3, ly = guiTop + LIST_TOP_Y;
        int listH = panelH - LIST_TOP_Y - LIST_BOTTOM_MARGIN;
        // Only rows that fit completely are drawn; a partial last row is left out.
        int visCount = listH / ITEM_H;
        for (int i = 0; i < visCount; i++) {
            int idx = i + listScrollTop;
            if (idx >= presets.size()) break;
            CustomPreset p = presets.get(idx);
            int iy = ly + i * ITEM_H;
            boolean sel = (idx == selectedIndex);
            // Hover covers LEFT_W - 3 = 99 px from lx.
            boolean hov = mouseX >= lx && mouseX < lx + LEFT_W - 3
                    && mouseY >= iy && mouseY < iy + ITEM_H;

            if (sel)       g.fill(lx, iy, lx + LEFT_W - 2, iy + ITEM_H - 1, 0x90A0A0FF);
            else if (hov)  g.fill(lx, iy, lx + LEFT_W - 2, iy + ITEM_H - 1, 0x30FFFFFF);

            // Type badge (2-char abbreviation) — pixel-aligned
            String badge = abbrev(p.baseType);
            // The badge comes from abbrev(): quest_start gives QS, and a one-word id gives its
            // first two letters.
            g.fill(lx + 1, iy + 2, lx + 20, iy + ITEM_H - 3, 0x60505080);
            g.drawString(font, badge, lx + 3, iy + 3, 0xFF8899CC, false);

            // Name + unsaved indicator
            String name = p.displayName != null ? p.displayName : "(unnamed)";
            // The " *" marker goes on the selected row only, because isDirty tracks only the
            // selected preset.
            if (isDirty && idx == selectedIndex) name += " *";
            // Trims one character at a time until the name fits 75 px (LEFT_W - 27); the marker
            // can be cut off along with the name.
            while (font.width(name) > LEFT_W - 27 && name.length() > 1)
                name = name.substring(0, name.length() - 1);
            g.drawString(font, name, lx + 22, iy + 3, sel ? 0xFFFFFFFF : 0xFFCCCCDD, false);

            // Mode indicator
            if ("screen".equalsIgnoreCase(p.mode))
                g.fill(lx + LEFT_W - 10, iy + 4, lx + LEFT_W - 6, iy + 8, 0xFF8888FF);
            else if ("all".equalsIgnoreCase(p.mode))
                g.fill(lx + LEFT_W - 10, iy + 4, lx + LEFT_W - 6, iy + 8, 0xFFFFaa44);
        }
    }

    private void drawScrollIndicators(GuiGraphics g) {
        int listH  = panelH - LIST_TOP_Y - LIST_BOTTOM_MARGIN;
        int visCount = listH / ITEM_H;

        // Left panel: ▲ at top, ▼ at bottom of list area
        int ix = guiLeft + LEFT_W - 11;
        // Up arrow when rows are hidden above; down arrow when presets exist past the last visible
        // row.
        if (listScrollTop > 0)
            g.drawString(font, "▲", ix, guiTop + LIST_TOP_Y, 0xFF7777BB, false);
        if (listScrollTop + visCount < presets.size())
            g.drawString(font, "▼", ix, guiTop + LIST_TOP_Y + visCount * ITEM_H - 8, 0xFF7777BB, false);

        // Form panel: ▲ at top and ▼ at bottom of form area
        int fx = guiLeft + PANEL_W - 9;
        if (formScrollPx > 0)
            g.drawString(font, "▲", fx, formAreaTop() + 1, 0xFF7777BB, false);
        if (formScrollPx < maxScrollPx)
            g.drawString(font, "▼", fx, formAreaBot() - 8, 0xFF7777BB, false);

    }

    /**
     * Recomputes the same offsets buildFormWidgets used: trigger and item counts from the preset,
     * and the localVy* fields for the later blocks. A layout change in one of the two methods
     * needs the same change in the other.
     */
    private void drawFormLabels(GuiGraphics g) {
        boolean hasSel = selectedIndex >= 0 && selectedIndex < presets.size();
        int rx  = guiLeft + FORM_X;
        // Dimmer colors when nothing is selected, matching the disabled widgets.
        int lc  = hasSel ? 0xFF9999BB : 0xFF4A4A5A;
        int hc  = hasSel ? 0xFF7799CC : 0xFF404055;

        lbl(g, I18n.get("howtoguide.editor.lbl.name"),      rx,          VY_NAME,   lc);
        lbl(g, I18n.get("howtoguide.editor.lbl.type"),   rx,          VY_TYPE,   lc);
        // The mode label is at rx + 54 + 118 + 6 = rx + 178, inside the 42-px gap before modeDrop.
        lbl(g, I18n.get("howtoguide.editor.lbl.mode"),       rx + LW + HW + 6, VY_TYPE, lc);
        lbl(g, I18n.get("howtoguide.editor.lbl.duration"), rx,         VY_DUR,    lc);

        sep(g, rx, VY_SEP_TXT, I18n.get("howtoguide.editor.sep.text"), hc);
        lbl(g, I18n.get("howtoguide.editor.lbl.title"),     rx, VY_TITLE, lc);
        lbl(g, I18n.get("howtoguide.editor.lbl.subtitle"),  rx, VY_SUB,   lc);

        // Font row labels
        int halfFontW = (EW - LW - 2) / 2;
        lbl(g, I18n.get("howtoguide.editor.lbl.font"),       rx,                  VY_SUB_FONT, lc);
        lbl(g, I18n.get("howtoguide.editor.lbl.sub_font"), rx + LW + halfFontW + 2, VY_SUB_FONT, lc);

        int cW  = 100;
        lbl(g, I18n.get("howtoguide.editor.lbl.title_color"),         rx,             VY_COLOR, lc);
        lbl(g, I18n.get("howtoguide.editor.lbl.sub_color"),         rx + LW + cW + 4, VY_COLOR, lc);

        int scW = 50;
        lbl(g, I18n.get("howtoguide.editor.lbl.title_scale"),    rx,                 VY_SCALE, lc);
        lbl(g, I18n.get("howtoguide.editor.lbl.sub_scale"),      rx + LW + scW + 4, VY_SCALE, lc);

        sep(g, rx, VY_SEP_SEQ, I18n.get("howtoguide.editor.sep.sequencing"), hc);
        lbl(g, I18n.get("howtoguide.editor.lbl.trigger_delay"),   rx, VY_SEQ_DELAY, lc);
        int lblTrgOff = selectedIndex >= 0 && selectedIndex < presets.size()
                ? presets.get(selectedIndex).triggerAfterNames.size() * TRG_ROW_H : 0;

        sep(g, rx, VY_SEP_POS + lblTrgOff, I18n.get("howtoguide.editor.sep.position"), hc);
        lbl(g, I18n.get("howtoguide.editor.lbl.anchor"),           rx, VY_ANCHOR  + lblTrgOff, lc);
        lbl(g, I18n.get("howtoguide.editor.lbl.title_x"),      rx, VY_TITXY   + lblTrgOff, lc);
        // The Y labels are at rx + 126, between the X box, which ends at rx + 112, and the Y box
        // at rx + 178.
        lbl(g, I18n.get("howtoguide.editor.lbl.title_y"),        rx + LW + 58 + 14, VY_TITXY + lblTrgOff, lc);
        lbl(g, I18n.get("howtoguide.editor.lbl.sub_x"), rx, VY_SUBXY + lblTrgOff, lc);
        lbl(g, I18n.get("howtoguide.editor.lbl.sub_y"),   rx + LW + 58 + 14, VY_SUBXY + lblTrgOff, lc);
        lbl(g, I18n.get("howtoguide.editor.lbl.univ_x"),   rx, VY_UNIVXY + lblTrgOff, lc);
        lbl(g, I18n.get("howtoguide.editor.lbl.univ_y"), rx + LW + 58 + 14, VY_UNIVXY + lblTrgOff, lc);
        lbl(g, I18n.get("howtoguide.editor.lbl.wrap"),                   rx, VY_WRAP    + lblTrgOff, lc);
        // randomPosition is a self-labeling tog button
        lbl(g, I18n.get("howtoguide.editor.lbl.rotation"), rx, VY_ROT + lblTrgOff, lc);
        // randomRotation is a self-labeling tog button

        int lblItemCount = selectedIndex >= 0 && selectedIndex < presets.size()
                ? presets.get(selectedIndex).companionItems.size() : 0;
        sep(g, rx, VY_SEP_ITM + lblTrgOff, I18n.get("howtoguide.editor.sep.items"), hc);

        // VY_ADD_BTN + 14 equals VY_ITEMS, so this matches vyTexBase in buildFormWidgets.
        int vyTexSep = VY_ADD_BTN + lblTrgOff + lblItemCount * ITEM_ROW_H + 14;
        sep(g, rx, vyTexSep, I18n.get("howtoguide.editor.sep.textures"), hc);

        // localVyAreaBase is the value set by the last buildFormWidgets.
        sep(g, rx, localVyAreaBase, I18n.get("howtoguide.editor.sep.click_areas"), hc);
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            List<net.jalvoto.howtoguide.config.ClickArea> areas =
                    presets.get(selectedIndex).clickAreas;
            int VY_AREAS_LBL = localVyAreaBase + 21;
            for (int ai = 0; ai < areas.size(); ai++) {
                net.jalvoto.howtoguide.config.ClickArea a = areas.get(ai);
                // The label reads "Area 2: " followed by the type of its first action when it has
                // actions, and "Area 2" alone otherwise.
                String desc = "Area " + (ai + 1);
                if (a.actions != null && !a.actions.isEmpty())
                    desc += ": " + a.actions.get(0).type;
                lbl(g, desc, rx, VY_AREAS_LBL + ai * AREA_ROW_H, lc);
            }
        }

        // Sound trigger labels
        if (localVySoundSep > 0) {
            sep(g, rx, localVySoundSep, "── Sound Trigger ──", hc);
            lbl(g, "Sound ID", rx, localVySoundRow, lc);
            lbl(g, "Volume",   rx,       localVySoundVol, lc);
            lbl(g, "Pitch",    rx + HW + 4, localVySoundVol, lc);
        }
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Expanded dropdown gets first crack
        for (FormEntry e : formEntries) {
            // Any open dropdown gets the click first. If it does not use the click, the click goes
            // on to the preset list and then to the widgets.
            if (e.widget() instanceof DropdownWidget dw && dw.isExpanded()) {
                if (dw.handleDropdownClick(mx, my, button, height)) return true;
            }
        }

        // Preset list clicks (left panel)
        if (button == 0) {
            int lx = guiLeft + 3, lxEnd = guiLeft + DIV_X - 2;
            int ly = guiTop + LIST_TOP_Y;
            int listH = panelH - LIST_TOP_Y - LIST_BOTTOM_MARGIN;
            if (mx >= lx && mx < lxEnd && my >= ly && my < ly + listH) {
                // Example: a click 30 px below the list top with listScrollTop 5 hits row 30 / 14
                // = 2, which is preset 7.
                int idx = (int)((my - ly) / ITEM_H) + listScrollTop;
                // Rows below the last preset do nothing.
                if (idx < presets.size()) {
                    // The old preset's edits are committed into its object first; they stay in
                    // memory until a later save writes them.
                    commitWorkFields();
                    selectedIndex = idx;
                    isDirty = false;
                    savedSnapshot = presets.get(idx).duplicate();
                    savedSnapshot.displayName = presets.get(idx).displayName;
                    // A new selection starts at the top of the form.
                    formScrollPx = 0;
                    // Loads before rebuilding, because buildFormWidgets fills the widgets from the
                    // work fields.
                    loadWorkFields();
                    rebuildWidgets();
                    return true;
                }
            }
        }

        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only the multi-line boxes need this: EditBoxes, toggles and dropdowns mark the preset
        // dirty through their own callbacks, but the multi-line boxes have none.
        if (!suppressLoad && selectedIndex >= 0 && getFocused() instanceof MultiLineBox) {
            // ESC and arrow/navigation keys must not dirty the preset
            boolean nav = keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_TAB
                    || (keyCode >= GLFW.GLFW_KEY_RIGHT && keyCode <= GLFW.GLFW_KEY_END) /*arrows/home/end/pgup/pgdn*/;
            if (!nav) isDirty = true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // If a dropdown is open over the form area, scroll within it; otherwise close it
        for (FormEntry e : formEntries) {
            // An open dropdown under the cursor scrolls its own list. Otherwise it is closed and
            // the wheel goes on to the panels.
            if (e.widget() instanceof DropdownWidget dw && dw.isExpanded()) {
                if (dw.handleDropdownScroll(mx, my, sy, this.height)) return true;
                dw.collapse(); // scrolling outside the dropdown area closes it
            }
        }

        // Left panel scrolling
        if (mx >= guiLeft + 3 && mx < guiLeft + DIV_X) {
            int listH    = panelH - LIST_TOP_Y - LIST_BOTTOM_MARGIN;
            int visCount = listH / ITEM_H;
            int maxSc    = Math.max(0, presets.size() - visCount);
            // One row per notch. Only the sign of sy counts, so a fast wheel still moves one row
            // at a time.
            listScrollTop = Math.max(0, Math.min(maxSc, listScrollTop - (int) Math.signum(sy)));
            return true;
        }
        // Right panel scrolling
        if (mx >= guiLeft + DIV_X && mx < guiLeft + PANEL_W && my >= formAreaTop() && my < formAreaBot()) {
            // 13 px per notch (ITEM_H - 1). A positive sy, the wheel moving up, scrolls toward the
            // top; for example, 100 becomes 87.
            formScrollPx = Math.max(0, Math.min(maxScrollPx,
                    formScrollPx - (int) (Math.signum(sy) * (ITEM_H - 1))));
            // Repositions all form widgets at once.
            applyFormScroll();
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public void onClose() {
        // Captured now because the confirm callback runs after this screen has been replaced.
        Screen goTo = parentScreen;  // null = return to game
        // Ask to save if there are unsaved changes
        if (isDirty) {
            // With unsaved edits a confirm screen replaces this one. Either answer then opens
            // goTo, and null returns to the game.
            minecraft.setScreen(new net.minecraft.client.gui.screens.ConfirmScreen(confirmed -> {
                // Yes commits and saves every preset.
                if (confirmed) saveSelected();
                else PresetConfigManager.load(); // declined: back to what is saved
                minecraft.setScreen(goTo);
            }, net.minecraft.network.chat.Component.translatable("howtoguide.editor.confirm.unsaved"),
               net.minecraft.network.chat.Component.translatable("howtoguide.editor.confirm.unsaved.desc")));
            return;
        }
        commitWorkFields(); // ensures any unwritten dirty fields are flushed
        // Even without edits, the whole list is written on close.
        PresetConfigManager.save(presets);
        if (goTo != null) {
            minecraft.setScreen(goTo);
        } else {
            super.onClose();
        }
    }

    /**
     * False, so a single-player game keeps running behind the editor.
     */
    @Override public boolean isPauseScreen() { return false; }

    /** A new window size builds the form again: what is typed in it goes to the preset first. */
    @Override public void resize(net.minecraft.client.Minecraft mc, int w, int h) { commitWorkFields(); super.resize(mc, w, h); }

    /** Shown again (back from Dev Mode): the work fields show what Dev Mode saved to the preset. */
    @Override public void added() { loadWorkFields(); }

    /**
     * Each tick lets both text boxes update, then re-runs applyFormScroll so a box that grew or
     * shrank moves the rows below it and changes the scroll range.
     */
    @Override
    public void tick() {
        super.tick();
        if (titleMBox    != null) titleMBox.tick();
        if (subtitleMBox != null) subtitleMBox.tick();
        applyFormScroll(); // re-apply every tick to account for expanding MultiLineBoxes
    }

    // ── Actions ───────────────────────────────────────────────────────────────

    private void newPreset() {
        // Commits the old selection so its edits are not lost when the selection moves.
        commitWorkFields();
        CustomPreset np = new CustomPreset();
        presets.add(np);
        selectedIndex = presets.size() - 1;
        formScrollPx  = 0;
        // Loads the new preset's defaults, then applyTypeDefaults overrides the anchor, offsets
        // and built-in styles for its type, and writeWork stores them so the preset and the fields
        // agree.
        loadWorkFields();
        applyTypeDefaults();
        writeWork(presets.get(selectedIndex));
        // Reset after applyTypeDefaults, whose setValue calls fire responders that mark the preset
        // dirty.
        isDirty = false;
        // Snapshots the new, unsaved preset, so Reset returns to these defaults.
        savedSnapshot = presets.get(selectedIndex).duplicate();
        savedSnapshot.displayName = presets.get(selectedIndex).displayName;
        rebuildWidgets();
    }

    private void deletePreset() {
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        // Removed only from this list; the file changes on the next save.
        presets.remove(selectedIndex);
        // Keeps the same index, or moves to the new last preset when the last one was deleted; an
        // empty list gives -1.
        selectedIndex = Math.min(selectedIndex, presets.size() - 1);
        isDirty = false;
        // With no selection left, the work fields keep their old values and the rebuilt form is
        // disabled.
        if (selectedIndex >= 0) {
            loadWorkFields();
            savedSnapshot = presets.get(selectedIndex).duplicate();
            savedSnapshot.displayName = presets.get(selectedIndex).displayName;
        }
        rebuildWidgets();
    }

    /**
     * Despite its name, this writes the whole list, including presets edited earlier and not yet
     * saved.
     */
    private void saveSelected() {
        commitWorkFields();
        PresetConfigManager.save(presets);
        // Update the reset-snapshot so Reset always returns to the newly-saved state
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            savedSnapshot = presets.get(selectedIndex).duplicate();
            savedSnapshot.displayName = presets.get(selectedIndex).displayName;
        }
        isDirty = false;
    }

    /**
     * Puts the type's default anchor, offsets and built-in styles into the work fields and, when
     * they exist, the widgets. Subtitle Y has no type default and is set to 0; the universal
     * offsets are left alone.
     */
    private void applyTypeDefaults() {
        GuidePopupType type = TYPES[wTypeIdx];
        wAnchorIdx = idxStr(ANCHORS, type.defaultAnchor);
        wX         = type.defaultX;
        wY         = type.defaultY;
        wSubX      = type.defaultSubX;
        wSubY      = 0f;
        TypeStyles bs = getBuiltInStyles(type);
        wWave    = bs.wave();
        wRainbow = bs.rainbow();
        wShake   = bs.shake();
        wBold    = bs.bold();
        wItalic  = bs.italic();
        // The toggle buttons are not updated here; the type dropdown rebuilds afterwards, which
        // creates them again from the new flags. The boxes updated by setValue fire their
        // responders, which parse the same values and set isDirty.
        if (anchorDrop != null) anchorDrop.setSelected(wAnchorIdx);
        if (xBox       != null) xBox.setValue(fmt(wX));
        if (yBox       != null) yBox.setValue(fmt(wY));
        if (subXBox    != null) subXBox.setValue(fmt(wSubX));
        if (subYBox    != null) subYBox.setValue(fmt(wSubY));
    }

    /** Reset the selected preset to the last-saved snapshot. */
    private void resetToSnapshot() {
        if (savedSnapshot == null || selectedIndex < 0 || selectedIndex >= presets.size()) return;
        // Restore the snapshot into the live preset object
        CustomPreset restored = savedSnapshot.duplicate();
        // Duplicating again leaves savedSnapshot untouched, so Reset can be used more than once.
        // The id comes from the live preset, and the name is set by hand, as every place that
        // takes a snapshot also sets it.
        restored.id = presets.get(selectedIndex).id; // keep same id
        restored.displayName = savedSnapshot.displayName;
        // Replaces the list entry with a new object. Rows look presets up by index, and the
        // rebuild below creates new rows anyway.
        presets.set(selectedIndex, restored);
        isDirty = false;
        // Loads, then rebuilds, so the widgets show the restored values.
        loadWorkFields();
        rebuildWidgets();
    }

    private void firePreview() {
        // Commits first so the preview shows what is typed, even though it is not saved.
        commitWorkFields();
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        CustomPreset p = presets.get(selectedIndex);
        // Clear companions left over from a previous message
        net.jalvoto.howtoguide.client.GuideScreenMessages.clearCompanions();
        // Built with the same GuidePresets.build call as fireInGame, but kept in previewMsg and
        // drawn by render() over the editor.
        previewMsg = net.jalvoto.howtoguide.popup.GuidePresets.build(
                p.getType(), p.duration,
                p.title != null ? p.title : "",
                p.subtitle,
                p.toPopupOptions());
        // Rotation: random in [-180, 180) or the fixed value
        float prevRot = 0f;
        // A fixed rotation of 0, or a random result of exactly 0, skips setMsgRotation.
        if (p.randomRotation) prevRot = new Random().nextFloat() * 360f - 180f;
        else if (p.rotation != 0f) prevRot = p.rotation;
        if (prevRot != 0f)
            net.jalvoto.howtoguide.client.GuideScreenMessages.setMsgRotation(previewMsg, prevRot);
        // Apply random position if requested — stored as a delta from the anchored position
        if (p.randomPosition) {
            net.minecraft.client.Minecraft rmc = net.minecraft.client.Minecraft.getInstance();
            int rsw = rmc.getWindow().getGuiScaledWidth(), rsh = rmc.getWindow().getGuiScaledHeight();
            String rAnchor  = previewMsg.anchor != null ? previewMsg.anchor.name() : "CENTER_CENTER";
            // The anchor point comes from the anchor's name: LEFT gives 0, RIGHT the screen width
            // and anything else the middle, and TOP and BOTTOM work the same way on Y.
            float rAnchorX  = rAnchor.contains("LEFT") ? 0f : rAnchor.contains("RIGHT") ? rsw : rsw / 2f;
            float rAnchorY  = rAnchor.contains("TOP")  ? 0f : rAnchor.contains("BOTTOM") ? rsh : rsh / 2f;
            float margin    = 40f;
            java.util.Random randRng = new java.util.Random();
            // The target lies at least 40 px in from each edge. Example: width 480, a CENTER
            // anchor and xLevel 0 give anchorX 240 and tX = 40 + r * 400, so the stored X delta is
            // tX - 240.
            float tX = margin + randRng.nextFloat() * (rsw - 2 * margin);
            float tY = margin + randRng.nextFloat() * (rsh - 2 * margin);
            net.jalvoto.howtoguide.client.GuideScreenMessages.storePositionDelta(previewMsg,
                    tX - (rAnchorX + previewMsg.xLevel), tY - (rAnchorY + previewMsg.yLevel));
        }
        net.jalvoto.howtoguide.client.command.ClientGuideCommands
                .spawnCompanionItem(p, previewMsg);
        net.jalvoto.howtoguide.client.command.ClientGuideCommands
                .spawnCompanionTextures(p, previewMsg);
        // Register with the popup sequencer
        net.jalvoto.howtoguide.client.PopupSequencer.register(previewMsg, p);
    }

    /** Saves all presets and opens dev mode for the currently selected preset. */
    private void openDevMode() {
        commitWorkFields();
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        // Saves before switching. The preset object itself is handed over, and added() reloads the
        // work fields from it when this screen is shown again.
        net.jalvoto.howtoguide.config.PresetConfigManager.save(presets);
        net.jalvoto.howtoguide.config.CustomPreset p = presets.get(selectedIndex);
        minecraft.setScreen(new DevModeScreen(p, this));
    }

    private void fireInGame() {
        commitWorkFields();
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        CustomPreset p = presets.get(selectedIndex);
        // The same build as the preview. The editor then saves every preset and closes with
        // setScreen(null), which does not go through onClose, before showing the message.
        toni.immersivemessages.api.ImmersiveMessage msg = net.jalvoto.howtoguide.popup.GuidePresets.build(
                p.getType(), p.duration,
                p.title != null ? p.title : "",
                p.subtitle,
                p.toPopupOptions());
        PresetConfigManager.save(presets);
        minecraft.setScreen(null);
        // The mode picks the display path: all uses the universal path, screen mode
        // (isScreenMode()) uses the direct path with an optional persist count, and anything else
        // shows on the HUD.
        if ("all".equalsIgnoreCase(p.mode)) {
            net.jalvoto.howtoguide.client.GuideScreenMessages.displayUniversal(msg);
        } else if (p.isScreenMode()) {
            net.jalvoto.howtoguide.client.GuideScreenMessages.displayDirect(msg);
            if (p.persistScreenChanges > 0)
                net.jalvoto.howtoguide.client.GuideScreenMessages.setPersistScreenChangeCount(msg, p.persistScreenChanges);
        } else {
            // "hud" mode
            net.jalvoto.howtoguide.client.GuideScreenMessages.displayDirectHud(msg);
        }
        // Rotation: random in [-180, 180) or the fixed value
        float fireRot = 0f;
        if (p.randomRotation) fireRot = new Random().nextFloat() * 360f - 180f;
        else if (p.rotation != 0f) fireRot = p.rotation;
        if (fireRot != 0f)
            net.jalvoto.howtoguide.client.GuideScreenMessages.setMsgRotation(msg, fireRot);
        // Apply random position if requested — stored as a delta from the anchored position
        if (p.randomPosition) {
            net.minecraft.client.Minecraft rmc = net.minecraft.client.Minecraft.getInstance();
            int rsw = rmc.getWindow().getGuiScaledWidth(), rsh = rmc.getWindow().getGuiScaledHeight();
            String rAnchor  = msg.anchor != null ? msg.anchor.name() : "CENTER_CENTER";
            float rAnchorX  = rAnchor.contains("LEFT") ? 0f : rAnchor.contains("RIGHT") ? rsw : rsw / 2f;
            float rAnchorY  = rAnchor.contains("TOP")  ? 0f : rAnchor.contains("BOTTOM") ? rsh : rsh / 2f;
            float margin    = 40f;
            java.util.Random randRng = new java.util.Random();
            float tX = margin + randRng.nextFloat() * (rsw - 2 * margin);
            float tY = margin + randRng.nextFloat() * (rsh - 2 * margin);
            net.jalvoto.howtoguide.client.GuideScreenMessages.storePositionDelta(msg,
                    tX - (rAnchorX + msg.xLevel), tY - (rAnchorY + msg.yLevel));
        }
        // Register with the sequencer before spawning companions
        net.jalvoto.howtoguide.client.PopupSequencer.register(msg, p);
        // Spawn companion items and textures
        net.jalvoto.howtoguide.client.command.ClientGuideCommands.spawnCompanionItem(p, msg);
        net.jalvoto.howtoguide.client.command.ClientGuideCommands.spawnCompanionTextures(p, msg);
        // Apply z-layer stacking level
        if (p.zLayer != 0)
            net.jalvoto.howtoguide.client.GuideScreenMessages.setMsgZLayer(msg, p.zLayer);
        // Register click areas and mark this preset as shown
        if (p.clickAreas != null && !p.clickAreas.isEmpty()) {
            net.jalvoto.howtoguide.client.ClickAreaManager.register(msg, p.clickAreas);
        }
        // Marked as shown by display name even when the preset has no click areas.
        net.jalvoto.howtoguide.client.ClickAreaManager.markPresetShown(p.displayName);
    }

    private void copyCommand() {
        commitWorkFields();
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        CustomPreset p = presets.get(selectedIndex);
        // A null mode becomes hud; any other mode is lower-cased.
        String mode = p.mode != null ? p.mode.toLowerCase() : "hud";
        // Example: a name a"b in screen mode gives /howtoguide preset "a\"b" screen @s.
        String cmd  = "/howtoguide preset \"" + esc(p.displayName != null ? p.displayName : "")
                + "\" " + mode + " @s";
        net.minecraft.client.Minecraft.getInstance()
                .keyboardHandler.setClipboard(cmd);
    }

    /**
     * Copies a /howtoguide custom command to clipboard with full NBT options.
     */
    private void copyServerCommand() {
        commitWorkFields();
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        CustomPreset p = presets.get(selectedIndex);

        // Builds an SNBT-style compound from only the set or non-default fields. Each entry ends
        // with a comma, floats carry an f suffix and true flags are written as 1b.
        StringBuilder nb = new StringBuilder("{");
        if (p.colorHex         != null) nb.append("color:\"")          .append(p.colorHex)        .append("\",");
        if (p.subtitleColorHex != null) nb.append("subtitleColor:\"")  .append(p.subtitleColorHex).append("\",");
        if (p.size             != null) nb.append("size:")             .append(p.size)            .append("f,");
        if (p.subtitleSize     != null) nb.append("subtitleSize:")     .append(p.subtitleSize)    .append("f,");
        if (p.x                != null) nb.append("x:")                .append(p.x)              .append("f,");
        if (p.y                != null) nb.append("y:")                .append(p.y)              .append("f,");
        if (p.subtitleX        != null) nb.append("sx:")               .append(p.subtitleX)       .append("f,");
        if (p.subtitleY        != null) nb.append("sy:")               .append(p.subtitleY)       .append("f,");
        if (p.universalX       != null) nb.append("ux:")               .append(p.universalX)      .append("f,");
        if (p.universalY       != null) nb.append("uy:")               .append(p.universalY)      .append("f,");
        if (p.wrap             != null) nb.append("wrap:")             .append(p.wrap)            .append(",");
        if (p.anchor           != null) nb.append("anchor:\"")         .append(p.anchor)          .append("\",");
        if (p.font             != null) nb.append("font:\"")           .append(p.font)            .append("\",");
        if (p.subtitleFont     != null) nb.append("subtitleFont:\"")   .append(p.subtitleFont)    .append("\",");
        if (p.bold)             nb.append("bold:1b,");
        if (p.italic)           nb.append("italic:1b,");
        if (p.subtitleBold)     nb.append("subtitleBold:1b,");
        if (p.subtitleItalic)   nb.append("subtitleItalic:1b,");
        if (p.wave)             nb.append("wave:1b,");
        if (p.rainbow)          nb.append("rainbow:1b,");
        if (p.shake)            nb.append("shake:1b,");
        if (p.typewriter)       nb.append("typewriter:1b,");
        if (p.noBackground)     nb.append("noBackground:1b,");
        if (p.obfuscate)        nb.append("obfuscate:1b,");
        // A mode entry appears only when its flag is set and its mode is not RANDOM.
        if (p.obfuscate && p.obfuscateMode != null && !"RANDOM".equals(p.obfuscateMode))
            nb.append("obfuscateMode:\"").append(p.obfuscateMode).append("\",");
        if (p.obfuscateSub)     nb.append("obfuscateSub:1b,");
        if (p.obfuscateSub && p.obfuscateSubMode != null && !"RANDOM".equals(p.obfuscateSubMode))
            nb.append("obfuscateSubMode:\"").append(p.obfuscateSubMode).append("\",");
        // Drops the trailing comma; with no entries the result is {}.
        if (nb.length() > 1 && nb.charAt(nb.length() - 1) == ',') nb.deleteCharAt(nb.length() - 1);
        nb.append("}");

        // Example shape: /howtoguide custom <type id> hud @a {bold:1b} 5.0 "Title" "".
        String cmd = String.format(
                "/howtoguide custom %s %s @a %s %.1f \"%s\" \"%s\"",
                p.getType().getId(),
                p.mode != null ? p.mode : "hud",
                nb,
                p.duration,
                esc(p.title    != null ? p.title    : ""),
                esc(p.subtitle != null ? p.subtitle : ""));
        net.minecraft.client.Minecraft.getInstance()
                .keyboardHandler.setClipboard(cmd);
    }

    // ── Work fields ↔ preset object ───────────────────────────────────────────

    private void commitWorkFields() {
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        // The multi-line boxes are read here and nowhere else; every other work field is already
        // current through its responder or callback.
        if (titleMBox    != null) wTitle    = titleMBox.getText();
        if (subtitleMBox != null) wSubtitle = subtitleMBox.getText();
        writeWork(presets.get(selectedIndex));
    }

    /**
     * Turns the work fields into the preset's stored form. Values equal to their default are
     * stored as null, and loadWorkFields maps null back to the default, so such a preset keeps
     * following its type's defaults.
     */
    private void writeWork(CustomPreset p) {
        p.displayName     = wName;
        // Stores the type id rather than the index, so saved presets do not depend on the order of
        // TYPES.
        p.baseType        = TYPES[wTypeIdx].getId();
        p.mode            = wMode;
        p.duration        = wDur;
        p.font            = getFontIds()[wFontIdx];
        String subFontId  = getFontIds()[wSubFontIdx];
        // A subtitle font equal to the title font is stored as null, and loadWorkFields then
        // reuses the title font index.
        p.subtitleFont    = subFontId.equals(getFontIds()[wFontIdx]) ? null : subFontId;
        p.title           = wTitle;
        p.subtitle        = wSubtitle;
        p.colorHex        = wTitleColor.isBlank() ? null : wTitleColor;
        p.subtitleColorHex = wSubColor.isBlank()  ? null : wSubColor;
        // Exact float comparison: 1.0 parsed from "1" or "1.0" matches and is stored as null.
        p.size            = wTitleScale == 1.0f ? null : wTitleScale;
        p.subtitleSize    = wSubScale   == 1.0f ? null : wSubScale;

        // t also decides which style toggles map to suppress flags below. For QUEST_START, bold is
        // built in, so turning it off stores suppressBold = true and bold = false; italic is not
        // built in, so turning it on stores italic = true and suppressItalic = false.
        GuidePopupType t = TYPES[wTypeIdx];
        // 0.001 tolerance: an x typed equal to the default is stored as null, so the preset keeps
        // following that type's default.
        p.x         = approxEq(wX,    t.defaultX)    ? null : wX;
        p.y         = approxEq(wY,    t.defaultY)    ? null : wY;
        p.subtitleX = approxEq(wSubX, t.defaultSubX) ? null : wSubX;
        p.subtitleY = wSubY == 0f                     ? null : wSubY;
        p.universalX = wUnivX == 0f ? null : wUnivX;
        p.universalY = wUnivY == 0f ? null : wUnivY;

        p.wrap     = wWrap == 200 ? null : wWrap;
        p.anchor   = ANCHORS[wAnchorIdx].equals(t.defaultAnchor) ? null : ANCHORS[wAnchorIdx];

        // Style booleans: for a flag the type already applies, checkbox OFF sets suppress=true.
        // For a flag the type doesn't apply, the checkbox sets the flag itself.
        TypeStyles bs = getBuiltInStyles(t);
        // bold
        if (bs.bold())  { p.suppressBold = !wBold; p.bold = false; }
        else            { p.suppressBold = false;  p.bold = wBold; }
        // italic
        if (bs.italic()){ p.suppressItalic = !wItalic; p.italic = false; }
        else            { p.suppressItalic = false;    p.italic = wItalic; }
        // wave
        if (bs.wave())  { p.suppressWave = !wWave; p.wave = false; }
        else            { p.suppressWave = false;  p.wave = wWave; }
        // rainbow
        if (bs.rainbow()){ p.suppressRainbow = !wRainbow; p.rainbow = false; }
        else             { p.suppressRainbow = false;     p.rainbow = wRainbow; }
        // shake
        if (bs.shake()) { p.suppressShake = !wShake; p.shake = false; }
        else            { p.suppressShake = false;   p.shake = wShake; }

        // These have no built-in counterpart, so they are stored exactly as toggled.
        p.subtitleBold     = wSubBold;
        p.subtitleItalic   = wSubItalic;
        p.typewriter       = wTypewriter;
        p.noBackground     = wNoBg;
        p.obfuscate        = wObfuscate;
        p.obfuscateMode    = wObfuscateMode != null ? wObfuscateMode : "RANDOM";
        p.obfuscateSub     = wObfuscateSub;
        p.obfuscateSubMode = wObfuscateSubMode != null ? wObfuscateSubMode : "RANDOM";
        p.randomPosition    = wRandomPosition;
        p.rotation          = wRotation;
        p.randomRotation    = wRandomRotation;
        p.zLayer            = wZLayer;
        p.triggerAfterDelay = wTriggerDelay;
        p.persistScreenChanges = wPersistScreenChanges;
        p.triggerSoundId     = (wTriggerSoundId == null || wTriggerSoundId.isBlank()) ? null : wTriggerSoundId;
        p.triggerSoundVolume = wTriggerSoundVol;
        p.triggerSoundPitch  = wTriggerSoundPitch;
        // triggerAfterNames and triggerOnScreenChange are synced directly on the preset object
        // via the dropdown/toggle callbacks — no need to sync them here.
    }

    private static boolean approxEq(float a, float b) { return Math.abs(a - b) < 0.001f; }

    /** Tints an EditBox's text to match the current hex value (or white if invalid/blank). */
    private static void applyHexColorPreview(net.minecraft.client.gui.components.EditBox box, String hex) {
        if (box == null) return;
        // Example: "#FF8800" becomes "FF8800", then 0xFFFF8800 with full alpha. Three- or
        // eight-digit values, or any non-hex character, fall through to white.
        String s = hex.startsWith("#") ? hex.substring(1) : hex;
        if (s.length() == 6) {
            try {
                int rgb = Integer.parseInt(s, 16) | 0xFF000000;
                box.setTextColor(rgb);
                return;
            } catch (NumberFormatException ignored) {}
        }
        box.setTextColor(0xFFFFFFFF); // default: white
    }

    private void loadWorkFields() {
        if (selectedIndex < 0 || selectedIndex >= presets.size()) return;
        suppressLoad = true;
        CustomPreset p = presets.get(selectedIndex);
        wName       = s(p.displayName);
        // An empty or unknown baseType, or one of the types left out of TYPES, falls back to index
        // 0.
        wTypeIdx    = idxWhere(TYPES, t -> t.getId().equals(s(p.baseType, TYPES[0].getId())));
        wMode       = s(p.mode, "hud");
        wDur        = p.duration;
        // A font id missing from the current list opens as index 0, the default font; saving then
        // stores that font's id.
        wFontIdx    = idxStr(getFontIds(), s(p.font, getFontIds()[0]));
        // A null subtitle font means "same as the title font".
        wSubFontIdx = p.subtitleFont != null ? idxStr(getFontIds(), p.subtitleFont) : wFontIdx;
        wTitle      = s(p.title);
        wSubtitle   = s(p.subtitle);
        wTitleColor = s(p.colorHex);
        wSubColor   = s(p.subtitleColorHex);
        wTitleScale = p.size         != null ? p.size         : 1.0f;
        wSubScale   = p.subtitleSize != null ? p.subtitleSize : 1.0f;

        // Defaults come from the loaded type, mirroring writeWork, so a null x shows the type's
        // defaultX.
        GuidePopupType t = TYPES[wTypeIdx];
        wX         = p.x         != null ? p.x         : t.defaultX;
        wY         = p.y         != null ? p.y         : t.defaultY;
        wSubX      = p.subtitleX != null ? p.subtitleX : t.defaultSubX;
        wSubY      = p.subtitleY != null ? p.subtitleY : 0f;
        wUnivX     = p.universalX != null ? p.universalX : 0f;
        wUnivY     = p.universalY != null ? p.universalY : 0f;
        wWrap      = p.wrap      != null ? p.wrap      : 200;
        wAnchorIdx = p.anchor    != null ? idxStr(ANCHORS, p.anchor) : idxStr(ANCHORS, t.defaultAnchor);

        // Style flags: for built-in type animations, show net effect
        // so the checkbox is ON when the effect IS active, unchecked when suppressed.
        TypeStyles bs = getBuiltInStyles(t);
        // Each checkbox shows the net effect: on when the built-in style is not suppressed, or
        // when the flag itself is set. Example: QUEST_START with suppressBold true and bold false
        // reads (true && false) || false, which is off.
        wBold    = (bs.bold()   && !p.suppressBold)   || p.bold;
        wItalic  = (bs.italic() && !p.suppressItalic)  || p.italic;
        wWave    = (bs.wave()   && !p.suppressWave)    || p.wave;
        wRainbow = (bs.rainbow()&& !p.suppressRainbow) || p.rainbow;
        wShake   = (bs.shake()  && !p.suppressShake)   || p.shake;
        wSubBold    = p.subtitleBold;
        wSubItalic  = p.subtitleItalic;
        wTypewriter = p.typewriter;
        wNoBg       = p.noBackground;
        wObfuscate  = p.obfuscate;
        wObfuscateMode    = p.obfuscateMode    != null ? p.obfuscateMode    : "RANDOM";
        wObfuscateSub     = p.obfuscateSub;
        wObfuscateSubMode = p.obfuscateSubMode != null ? p.obfuscateSubMode : "RANDOM";
        wRandomPosition    = p.randomPosition;
        wRandomRotation    = p.randomRotation;
        wRotation          = p.rotation;
        wZLayer            = p.zLayer;
        wTriggerDelay      = p.triggerAfterDelay;
        wPersistScreenChanges = p.persistScreenChanges;
        wTriggerSoundId    = p.triggerSoundId;
        wTriggerSoundVol   = p.triggerSoundVolume;
        wTriggerSoundPitch = p.triggerSoundPitch;

        suppressLoad = false; // sync complete — general setResponder handles value changes
    }

    // ── Widget helpers ────────────────────────────────────────────────────────

    /** Add widget to both formEntries (scroll tracking) and renderableWidgets. */
    private <T extends AbstractWidget> T addFW(int vy, T w) {
        // Also registers the widget with the Screen so it receives input; it is drawn by render's
        // own loop.
        formEntries.add(new FormEntry(vy, w));
        addRenderableWidget(w);
        return w;
    }

    /** Register a fancy tooltip for a widget. */
    private void ft(AbstractWidget w, FancyTooltipRenderer.Style style, String title, String body) {
        // IdentityHashMap keys match widgets by object identity, not by equals().
        fancyTooltips.put(w, new FancyTooltipRenderer.Data(style, title, body));
    }

    /** Register a fancy tooltip using a key like "name" → translates "howtoguide.editor.tip.name" and "howtoguide.editor.tip.name.desc". */
    private void ftt(AbstractWidget w, FancyTooltipRenderer.Style style, String key) {
        // Example: the key "name" reads howtoguide.editor.tip.name for the title and
        // howtoguide.editor.tip.name.desc for the body.
        ft(w, style, I18n.get("howtoguide.editor.tip." + key), I18n.get("howtoguide.editor.tip." + key + ".desc"));
    }
    /**
     * x is absolute and vy is virtual. The box starts at formRealY(vy), and applyFormScroll moves
     * it later.
     */
    private EditBox box(int x, int vy, int w, int h, String val, int max, Consumer<String> resp) {
        EditBox eb = new EditBox(font, x, formRealY(vy), w, h, Component.empty());
        eb.setValue(val);
        eb.setMaxLength(max);
        // Attached after setValue, so filling in the initial value does not mark the preset dirty.
        // Later edits do, unless suppressLoad is set or nothing is selected; then resp parses the
        // text.
        eb.setResponder(v -> {
            if (!suppressLoad && selectedIndex >= 0) isDirty = true;
            resp.accept(v);
        });
        return eb;
    }

    /**
     * A plain button placed at a virtual Y. Despite its name it does not cycle values; the click
     * handler does all the work.
     */
    private Button cycleBtn(int x, int vy, int w, int h, String label, Consumer<Button> click) {
        return Button.builder(Component.literal(label), click::accept)
                .bounds(x, formRealY(vy), w, h).build();
    }

    /**
     * A toggle that keeps its state in a one-element array. Unlike togTracked, it does not
     * register for the green ring and does not mark the preset dirty.
     */
    private Button tog(int x, int vy, int w, String label, boolean init, Consumer<Boolean> setter) {
        boolean[] state = {init};
        return Button.builder(Component.literal(label), btn -> {
            state[0] = !state[0];
            setter.accept(state[0]);
        }).bounds(x, formRealY(vy), w, 12).build();
    }

    /**
     * Renders an outline ring around every toggle button that is ON.
     * Called after form widgets are drawn but before dropdowns, inside the scissor.
     */
    private void drawToggleBorders(GuiGraphics g) {
        for (FormEntry e : formEntries) {
            AbstractWidget w = e.widget();
            if (!w.visible) continue;
            if (!(w instanceof Button btn)) continue;
            // Only buttons that have a toggle state that is on get a ring; plain buttons are
            // skipped.
            if (!toggleStates.containsKey(btn) || !isToggleOn(btn)) continue;
            int x = btn.getX();
            int y = btn.getY();
            int bw = btn.getWidth();
            int bh = btn.getHeight();
            // The ring sits 1 px outside the button on each side.
            g.renderOutline(x - 1, y - 1, bw + 2, bh + 2, 0xFF44DD77); // green ring
        }
    }

    /** Maps a toggle button to its mutable boolean state array. Filled by togTracked() and the trigger SC buttons. */
    private final java.util.Map<Button, boolean[]> toggleStates =
            new java.util.IdentityHashMap<>();

    /**
     * Creates a toggle button using a translatable key and registers it in toggleStates
     * so the active border ring can be drawn around it.
     */
    private Button togTracked(int x, int vy, int w, String translationKey, boolean init, Consumer<Boolean> setter) {
        // The array is the toggle's only state: it starts from init and flips on each click. The
        // setter mirrors it into the work field, and drawToggleBorders reads it through
        // toggleStates.
        boolean[] state = {init};
        Button btn = Button.builder(Component.translatable(translationKey), b -> {
            state[0] = !state[0];
            setter.accept(state[0]);
            // No suppressLoad check, since a toggle changes only on a click.
            if (selectedIndex >= 0) isDirty = true;
        }).bounds(x, formRealY(vy), w, 12).build();
        toggleStates.put(btn, state);
        return btn;
    }

    /** Returns true if the given button's toggle state is ON. */
    private boolean isToggleOn(Button btn) {
        boolean[] s = toggleStates.get(btn);
        return s != null && s[0];
    }

    private void lbl(GuiGraphics g, String text, int x, int vy, int col) {
        // The +2 lines the text up with the 12-px widget beside it.
        g.drawString(font, text, x, formRealY(vy) + 2, col, false);
    }

    /**
     * Centers the text between x and the panel's right edge minus 6, with a 1-px rule on each side
     * at the text's middle and a 3-px gap next to the text.
     */
    private void sep(GuiGraphics g, int x, int vy, String text, int col) {
        int right = guiLeft + PANEL_W - 6;
        int tw    = font.width(text);
        int cy    = formRealY(vy);
        int cx    = x + (right - x) / 2 - tw / 2;
        g.fill(x,          cy + 4, cx - 3,      cy + 5, 0xFF202040);
        g.drawString(font, text,    cx, cy, col, false);
        g.fill(cx + tw + 3, cy + 4, right,       cy + 5, 0xFF202040);
    }

    // ── Rebuild ───────────────────────────────────────────────────────────────

    @Override
    protected void rebuildWidgets() {
        // Clear focus so no widget from the old set stays focused after the rebuild.
        clearWidgets();
        clearFocus();
        // init() empties the tracking lists and builds everything again from the work fields and
        // the selected preset, so callers commit first when typed text must survive.
        init();
    }

    // ── Utilities ─────────────────────────────────────────────────────────────

    private static boolean isOver(AbstractWidget w, double mx, double my) {
        // A half-open box: the right and bottom edges count as outside.
        return w != null && w.visible
                && mx >= w.getX() && mx < w.getX() + w.getWidth()
                && my >= w.getY() && my < w.getY() + w.getHeight();
    }

    private static String abbrev(String id) {
        if (id == null || id.isBlank()) return "??";
        String[] p = id.split("_");
        // Two or more parts give the first letters of the first two (item_discovered gives ID);
        // one part gives up to its first two letters (warning gives WA).
        return p.length >= 2
                ? ("" + p[0].charAt(0) + p[1].charAt(0)).toUpperCase()
                : id.substring(0, Math.min(2, id.length())).toUpperCase();
    }

    /**
     * Null becomes the empty string.
     */
    private static String  s(String v)                  { return v != null ? v : ""; }
    /**
     * Null or blank returns the fallback fb.
     */
    private static String  s(String v, String fb)        { return v != null && !v.isBlank() ? v : fb; }

    /**
     * Index of the first match, or 0 when nothing matches, so callers never get -1.
     */
    private static <T> int idxWhere(T[] arr, java.util.function.Predicate<T> pred) {
        for (int i = 0; i < arr.length; i++) if (pred.test(arr[i])) return i;
        return 0;
    }
    /**
     * Exact, case-sensitive comparison; no match gives 0.
     */
    private static int idxStr(String[] arr, String key) {
        for (int i = 0; i < arr.length; i++) if (arr[i].equals(key)) return i;
        return 0;
    }
    /**
     * Whole numbers lose the ".0": 5.0 gives "5" and 1.5 gives "1.5".
     */
    private static String  fmt(float f)                  { return f == (int) f ? String.valueOf((int) f) : String.valueOf(f); }
    /**
     * Escapes backslashes first, then quotes; the other order would double the backslashes just
     * added for the quotes. Example: a"b becomes a\"b.
     */
    private static String  esc(String s)                 { return s.replace("\\", "\\\\").replace("\"", "\\\""); }
}
