/*
 * End-to-end tests of the screens the Preset Editor opens, run through Start.run in a separate
 * JVM. Each test writes a preset file, opens the editor on Alpha, and usually scrolls to the end
 * of the form. It then works a sub-screen with clicks and typing, returns to the editor and clicks
 * Save. Assertions check the printed frames and widgets, then read Alpha back from the saved file.
 * COMPANIONS and alpha are shared with DevModeStartTest.
 */
package net.jalvoto.howtoguide.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.google.gson.JsonObject;

import net.jalvoto.howtoguide.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The screens the Preset Editor opens (pickers, properties, click area), each coming back to it; then Save. */
class EditorSubScreensStartTest {
    /**
     * Alpha has one companion item, one companion texture and one click area; Beta has none. Other
     * tests patch this text with String.replace on "\"label\": \"Next\"}" and "\"duration\": 6,",
     * so those exact pieces must stay as written.
     */
    static final String COMPANIONS = """
            [{"id": "p-a", "displayName": "Alpha", "baseType": "quest_start", "title": "Alpha title", "duration": 6,
              "companionItems": [{"itemId": "minecraft:apple", "anchor": "CL", "offsetX": -20, "scale": 1}],
              "companionTextures": [{"textureId": "minecraft:item/book", "anchor": "CR", "x": 20, "width": 16, "height": 16}],
              "clickAreas": [{"x": 0, "y": 40, "width": 60, "height": 14, "label": "Next"}]},
             {"id": "p-b", "displayName": "Beta", "baseType": "warning", "title": "Beta title", "duration": 4}]
            """;
    /** Selects Alpha and scrolls the form to its end (companion, texture and click-area rows in view). */
    static final String OPEN_ALPHA_END = "key key.howtoguide.open_editor\nwait 0.1\nclick 150 40\n" + "scroll 400 200 -1\n".repeat(30);
    /**
     * The editor's Save button, the same point that DevModeStartTest and PresetEditorFormTest
     * click.
     */
    static final String SAVE = "click 451 341\n";

    @TempDir Path dir;

    /**
     * Takes the first saved preset; every test here relies on Alpha staying first in the file.
     */
    static JsonObject alpha(Path dir) throws Exception {
        return PresetEditorStartTest.saved(dir).get(0).getAsJsonObject();
    }

    @Test
    void pickersSetTheItemAndTextureIds() throws Exception {
        Start.presets(dir, PresetEditorStartTest.PRESETS);
        // The /give runs first so the item picker's inventory view has a diamond to list. The
        // script then opens the item picker, searches "app", opens the texture picker, searches
        // "item/b", and finally types "dirt" to set the texture id.
        String out = Start.run(dir, "/give @s minecraft:diamond 3\n" + OPEN_ALPHA_END + """
                click 260 227
                click 472 241
                click 420 52
                frame
                click 200 52
                click 300 68
                type app
                wait 0.05
                frame
                click 134 88
                click 260 262
                click 300 52
                type item/b
                wait 0.05
                frame
                click 134 74
                click 472 276
                click 300 52
                type dirt
                wait 0.05
                click 134 74
                click 472 241
                press 256
                click 472 276
                press 256
                widgets
                """ + SAVE);
        // Cuts the output at the item picker's first frame, so the diamond is looked for in the
        // picker and the search results in the frame after "> frame".
        String inventory = out.substring(out.indexOf("[frame] screen ItemPickerScreen"));
        assertTrue(inventory.contains("item minecraft:diamond 126,80 16x16"), out);
        String search = inventory.substring(inventory.indexOf("> frame"));
        assertTrue(search.contains("item minecraft:apple 126,80") && search.contains("item minecraft:golden_apple 146,80"), out);
        assertTrue(out.contains("[frame] screen TexturePickerScreen[\"Choose Texture\"]") && out.contains("sprite minecraft:item/book 126,64 16x16"), out);
        // The typed "dirt" became the full id "minecraft:block/dirt" in the editor's field.
        assertTrue(out.contains("EditBox[223,270 240x12 \"minecraft:block/dirt\"]"), out);
        JsonObject p = alpha(dir);
        assertEquals("minecraft:apple", p.getAsJsonArray("companionItems").get(0).getAsJsonObject().get("itemId").getAsString());
        assertEquals("minecraft:block/dirt", p.getAsJsonArray("companionTextures").get(0).getAsJsonObject().get("textureId").getAsString());
    }

    @Test
    void propertiesScreensPlaceTheCompanions() throws Exception {
        Start.presets(dir, COMPANIONS);
        // The item properties screen sets anchor TL, offsets 10 and -5, scale 1.5, z 3, rotation
        // 45 and the tooltip toggle. The texture screen sets x 12, width 32, alpha 0.5, colour
        // #FF0000, z -2 and rotation "x9".
        String out = Start.run(dir, OPEN_ALPHA_END + """
                click 488 199
                click 380 138
                click 380 163
                click 350 154
                press 65 2
                type 10
                click 350 170
                press 65 2
                type -5
                click 350 186
                press 65 2
                type 1.5
                click 350 202
                click 310 218
                press 65 2
                type 3
                click 380 218
                press 65 2
                type 45
                click 320 235
                click 488 234
                click 350 146
                press 65 2
                type 12
                click 300 178
                press 65 2
                type 32
                click 350 194
                press 65 2
                type 0.5
                click 350 210
                type #FF0000
                click 310 226
                press 65 2
                type -2
                click 380 226
                press 65 2
                type x9
                widgets
                click 320 243
                widgets
                """ + SAVE);
        // The texture screen is dumped before 320,243 closes it; the second dump shows the editor
        // again.
        assertTrue(out.contains("[widgets] CompanionPropertiesScreen[\"Texture Properties\"]"), out);
        assertTrue(out.contains("[widgets] PresetEditorScreen"), out);
        JsonObject item = alpha(dir).getAsJsonArray("companionItems").get(0).getAsJsonObject();
        assertEquals("TL", item.get("anchor").getAsString(), out);
        assertEquals(10f, item.get("offsetX").getAsFloat());
        assertEquals(-5f, item.get("offsetY").getAsFloat());
        assertEquals(1.5f, item.get("scale").getAsFloat());
        assertEquals(3, item.get("z").getAsInt());
        assertEquals(45f, item.get("rotation").getAsFloat());
        assertTrue(item.get("showTooltip").getAsBoolean());
        JsonObject tex = alpha(dir).getAsJsonArray("companionTextures").get(0).getAsJsonObject();
        assertEquals(12f, tex.get("x").getAsFloat());
        assertEquals(32f, tex.get("width").getAsFloat());
        assertEquals(0.5f, tex.get("alpha").getAsFloat());
        assertEquals("#FF0000", tex.get("colorHex").getAsString());
        assertEquals(-2, tex.get("z").getAsInt());
        assertEquals(9f, tex.get("rotation").getAsFloat());                  // the "x" was refused
    }

    @Test
    void clickAreaEditorSetsTheArea() throws Exception {
        Start.presets(dir, PresetEditorStartTest.PRESETS);
        // Uses PRESETS, whose Alpha has no click area, so 280,269 adds one and 504,283 opens its
        // editor. The editor then sets label, visibility, position, width, a HAS_ITEM condition
        // for two diamonds and a message action.
        String out = Start.run(dir, OPEN_ALPHA_END + """
                click 280 269
                click 504 283
                click 360 30
                click 360 58
                type Next
                click 300 114
                press 65 2
                type 20
                click 400 114
                press 65 2
                type -10
                click 300 128
                press 65 2
                type 80
                click 360 170
                click 360 206
                click 300 184
                type minecraft:diamond
                click 440 184
                press 65 2
                type 2
                click 360 226
                click 330 240
                type SHOW
                click 330 269
                click 330 254
                type Hello there
                widgets
                click 320 340
                """ + SAVE);
        assertTrue(out.contains("[widgets] ClickAreaEditorScreen[\"Click Area\"]"), out);
        JsonObject area = alpha(dir).getAsJsonArray("clickAreas").get(0).getAsJsonObject();
        assertEquals("Next", area.get("label").getAsString(), out);
        assertTrue(area.get("visible").getAsBoolean());
        assertEquals(20f, area.get("x").getAsFloat());
        assertEquals(-10f, area.get("y").getAsFloat());
        assertEquals(80f, area.get("width").getAsFloat());
        JsonObject cond = area.getAsJsonObject("activeCondition");
        assertEquals("HAS_ITEM", cond.get("type").getAsString());
        assertEquals("minecraft:diamond", cond.get("itemId").getAsString());
        assertEquals(2, cond.get("count").getAsInt());
        JsonObject action = area.getAsJsonArray("actions").get(0).getAsJsonObject();
        // Typing "SHOW" into the action type box, followed by the next click, leaves SHOW_MESSAGE
        // as the saved type.
        assertEquals("SHOW_MESSAGE", action.get("type").getAsString());
        assertEquals("Hello there", action.get("chatMessage").getAsString());
    }

    @Test
    void resetUndoesAClickAreaEdit() throws Exception {
        Start.presets(dir, COMPANIONS);
        // The label is changed and the area editor closed with 320,340. Then 406,341 in the Preset
        // Editor discards the edit before Save, so the old "Next" is what is saved.
        String out = Start.run(dir, OPEN_ALPHA_END + """
                click 504 269
                click 360 58
                press 65 2
                type New label
                widgets
                click 320 340
                click 406 341
                """ + SAVE);
        // Shows that the edit did reach the area editor before being reset.
        assertTrue(out.contains("EditBox[262,52 196x12 \"New label\"]"), out);
        assertEquals("Next", alpha(dir).getAsJsonArray("clickAreas").get(0).getAsJsonObject().get("label").getAsString());
    }

    @Test
    void triggersDelayAndSoundAreSaved() throws Exception {
        Start.presets(dir, PresetEditorStartTest.PRESETS);
        // After SCROLL_8 the script sets Beta as the trigger, turns on screen change and sets a
        // 1.5 s delay. It then scrolls to the sound row, searches "level", sets volume and pitch,
        // and plays it with 520,302.
        String out = Start.run(dir, "key key.howtoguide.open_editor\nwait 0.1\nclick 150 40\n" + PresetEditorStartTest.SCROLL_8 + """
                click 300 200
                click 300 214
                click 300 239
                click 504 214
                click 300 186
                press 65 2
                type 1.5
                """ + "scroll 400 200 -1\n".repeat(25) + """
                click 300 302
                type level
                click 300 330
                click 280 316
                press 65 2
                type 0.5
                click 400 316
                press 65 2
                type 1.2
                click 520 302
                """ + SAVE);
        // The played sound uses the typed volume and pitch before the preset is saved.
        assertTrue(out.contains("[sound] minecraft:entity.player.levelup (volume 0.5, pitch 1.2)"), out);
        JsonObject p = alpha(dir);
        // Trigger names and screen-change flags are saved as one-element arrays.
        assertEquals("[\"Beta\"]", p.get("triggerAfterNames").toString(), out);
        assertEquals("[true]", p.get("triggerOnScreenChange").toString());
        assertEquals(1.5f, p.get("triggerAfterDelay").getAsFloat());
        assertEquals("minecraft:entity.player.levelup", p.get("triggerSoundId").getAsString());
        assertEquals(0.5f, p.get("triggerSoundVolume").getAsFloat());
        assertEquals(1.2f, p.get("triggerSoundPitch").getAsFloat());
    }
}
