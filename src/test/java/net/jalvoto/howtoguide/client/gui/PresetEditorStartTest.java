/*
 * Drives the started game with scripted input lines through Start.run and checks two things: the
 * text the game prints, and the custom_presets.json file the editor writes under the temp game
 * directory. Start.presets seeds that file before a run, and saved reads it back afterwards. Every
 * script begins with OPEN so the editor is up before any click lands. Clicks use the 640x360 GUI
 * coordinates given on the class: list rows at y 40 (Alpha) and 54 (Beta), New at 136,28, Delete
 * at 185,28, and the bottom strip at y 341 (Preview 250, Fire 307, Reset 405/406, Save 451).
 */
package net.jalvoto.howtoguide.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.jalvoto.howtoguide.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Preset Editor, opened by its key in the started game (GUI 640x360: panel at 109,10; form fields from x 277). */
class PresetEditorStartTest {
    /**
     * Two presets that the tests rely on by order: Alpha is index 0 and the list row at y 40, and
     * Beta is index 1 and the row at y 54. Only Alpha has a subtitle, which the Fire test looks
     * for.
     */
    static final String PRESETS = """
            [{"id": "p-a", "displayName": "Alpha", "baseType": "quest_start", "mode": "hud", "title": "Alpha title",
              "subtitle": "Alpha sub", "duration": 6},
             {"id": "p-b", "displayName": "Beta", "baseType": "warning", "mode": "screen", "title": "Beta title", "duration": 4}]
            """;
    /**
     * Presses the key bound to key.howtoguide.open_editor, then waits 0.1 s so the screen is open
     * before the next line runs.
     */
    static final String OPEN = "key key.howtoguide.open_editor\nwait 0.1\n";
    /** Eight wheel notches down the form: the position rows come into view. */
    static final String SCROLL_8 = "scroll 400 200 -1\n".repeat(8);

    /**
     * JUnit gives each test a fresh directory, which Start uses as the game directory, so no
     * preset file carries over between tests.
     */
    @TempDir Path dir;

    /**
     * Reads the file the editor saves into. If the file was never written, Files.readString
     * throws, and the test then fails with an exception rather than an assertion.
     */
    static JsonArray saved(Path dir) throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/howtoguide/custom_presets.json"))).getAsJsonArray();
    }

    @Test
    void openEditorKeyNeedsOpLevelTwo() throws Exception {
        // The same script is run at op level 1 and at op level 2. Only level 2 opens the screen,
        // whose New button spans x 112..160 and y 22..34.
        String low = Start.run(dir, OPEN + "widgets\n", "--op-level", "1");
        String two = Start.run(dir, OPEN + "widgets\n", "--op-level", "2");
        assertTrue(low.contains("[widgets] no screen"), low);
        assertTrue(two.contains("[widgets] PresetEditorScreen"), two);
        assertTrue(two.contains("Button[112,22 48x12 \"New\"]"), two);
    }

    @Test
    void fieldEditsAreWrittenToTheSavedPreset() throws Exception {
        // New (136,28), then form edits, then Save (451,341). "press 65 2" is GLFW key A with the
        // Control modifier bit, so Ctrl+A selects the field before the typed text replaces it. The
        // subtitle and colour fields are typed into without Ctrl+A because they start empty on a
        // new preset. After SCROLL_8, the clicks reach the anchor, position, wrap and rotation
        // rows.
        String out = Start.run(dir, OPEN + """
                click 136 28
                click 336 46
                click 336 93
                click 483 46
                click 483 71
                click 400 32
                press 65 2
                type Quest One
                click 300 60
                press 65 2
                type 8x
                click 400 90
                press 65 2
                type Find the cave
                click 400 128
                type Bring a torch
                click 300 171
                type #FFAA00
                click 440 171
                type #zz12
                click 300 185
                press 65 2
                type 1.5
                click 380 185
                press 65 2
                type .
                click 339 157
                click 339 182
                click 465 157
                click 465 260
                click 336 199
                click 412 199
                click 253 213
                click 435 213
                click 297 227
                click 450 227
                click 450 252
                """ + SCROLL_8 + """
                click 400 221
                click 400 290
                click 300 235
                press 65 2
                type 12
                click 420 235
                press 65 2
                type -30
                click 300 263
                press 65 2
                type 5
                click 420 263
                press 65 2
                type -7
                click 300 277
                press 65 2
                type 150
                click 350 291
                click 300 305
                press 65 2
                type 15
                click 451 341
                """);
        // The started preset was created by New, so it is the only entry and sits at index 0.
        JsonObject p = saved(dir).get(0).getAsJsonObject();
        assertEquals("Quest One", p.get("displayName").getAsString(), out);
        assertEquals("warning", p.get("baseType").getAsString());
        assertEquals("screen", p.get("mode").getAsString());
        assertEquals(8f, p.get("duration").getAsFloat());                 // the "x" was refused
        assertEquals("Find the cave", p.get("title").getAsString());
        assertEquals("Bring a torch", p.get("subtitle").getAsString());
        assertEquals("#FFAA00", p.get("colorHex").getAsString());
        assertEquals("#zz12", p.get("subtitleColorHex").getAsString());  // kept as typed; the popup ignores it
        assertEquals(1.5f, p.get("size").getAsFloat());
        assertFalse(p.has("subtitleSize"));                              // "." is no number: the scale stays 1
        assertEquals("howtoguide:vault_ui", p.get("font").getAsString());
        assertEquals("minecraft:uniform", p.get("subtitleFont").getAsString());
        assertTrue(p.get("italic").getAsBoolean() && p.get("wave").getAsBoolean());
        assertTrue(p.get("suppressBold").getAsBoolean() == false && p.get("bold").getAsBoolean() == false);
        assertTrue(p.get("subtitleBold").getAsBoolean() && p.get("typewriter").getAsBoolean());
        assertTrue(p.get("obfuscate").getAsBoolean());
        assertEquals("LEFT", p.get("obfuscateMode").getAsString());
        assertEquals("BOTTOM_LEFT", p.get("anchor").getAsString());
        assertEquals(12f, p.get("x").getAsFloat());
        assertEquals(-30f, p.get("y").getAsFloat());
        assertEquals(5f, p.get("universalX").getAsFloat());
        assertEquals(-7f, p.get("universalY").getAsFloat());
        assertEquals(150, p.get("wrap").getAsInt());
        assertTrue(p.get("randomPosition").getAsBoolean());
        assertEquals(15f, p.get("rotation").getAsFloat());
    }

    @Test
    void listAndStripButtonsActOnTheSelectedPreset() throws Exception {
        Start.presets(dir, PRESETS);
        String out = Start.run(dir, OPEN + """
                click 150 54
                frame
                click 353 337
                click 400 32
                press 65 2
                type Gamma
                click 405 341
                frame
                click 150 40
                click 250 341
                wait 0.5
                frame
                click 136 28
                click 185 28
                click 400 32
                type !
                press 256
                widgets
                click 400 166
                wait 0.1
                widgets
                """);
        // The start of each "> frame" echo, in script order: after selecting Beta, after Reset,
        // and after Preview. Each substring starts at one of these echoes, so later checks only
        // see output printed from that point on.
        int select = out.indexOf("> frame"), reset = out.indexOf("> frame", select + 1), preview = out.indexOf("> frame", reset + 1);
        // After Beta is selected, the title field draws Beta's title at x 281, four pixels inside
        // the form's x 277.
        assertTrue(out.substring(select).contains("text 281,86 #FFCCCCDD \"Beta title\""), out);
        // The strip button at 353,337 puts a command on the clipboard built from the display name,
        // quoted, and the preset's mode.
        assertTrue(out.contains("[clipboard] /howtoguide preset \"Beta\" screen @s"), out);
        assertTrue(out.substring(reset, preview).contains("text 281,28 #FFE0E0E0 \"Beta\""), out);   // Gamma undone
        assertTrue(out.substring(preview).contains("F0C030 \"Alpha title\""), out);   // the popup's gold: only the preview draws it
        assertTrue(out.contains("[widgets] ConfirmScreen[\"Unsaved Changes\"]"), out);
        assertTrue(out.contains("Button[325,156 150x20 \"No\"]"), out);
        assertTrue(out.contains("[widgets] no screen"), out);
        JsonArray all = saved(dir);
        assertEquals(2, all.size(), all.toString());                           // the new one was deleted
        assertEquals("Alpha", all.get(0).getAsJsonObject().get("displayName").getAsString());
    }

    @Test
    void resetAfterNewOrDeleteRestoresThePresetNowSelected() throws Exception {
        Start.presets(dir, PRESETS);
        String out = Start.run(dir, OPEN + """
                click 150 40
                click 136 28
                click 406 341
                widgets
                click 185 28
                click 406 341
                click 451 341
                """);
        // After New then Reset, the name box still reads "New Preset": Reset restores the preset
        // now selected, which is the new one and not Alpha.
        assertTrue(out.contains("EditBox[277,26 250x12 \"New Preset\"]"), out);     // New, Reset: still the new one
        // After New, Delete and Reset, Save leaves Beta at index 1 with its own name and title.
        JsonObject beta = saved(dir).get(1).getAsJsonObject();
        assertEquals("Beta", beta.get("displayName").getAsString(), beta.toString()); // Delete, Reset: Beta stays Beta
        assertEquals("Beta title", beta.get("title").getAsString());
    }

    @Test
    void typeChangeAndPastesKeepTheTypedFields() throws Exception {
        // Seeds the presets defined by the sibling test, which already carry companion lists. The
        // check at the end is that each list still has two entries after the pastes.
        Start.presets(dir, EditorSubScreensStartTest.COMPANIONS);
        // Thirty wheel notches each way move the form to one end before the clicks that follow.
        String up = "scroll 400 200 1\n".repeat(30), down = "scroll 400 200 -1\n".repeat(30);
        // Each typed value is followed by another edit. The universal X field (300,263 after
        // SCROLL_8) is typed, and then the Type is changed to warning by the same two clicks as in
        // the first test. The title and the subtitle are each typed before a paste click on the
        // scrolled-down form. The script ends with Save.
        Start.run(dir, OPEN + "click 150 40\n" + SCROLL_8 + """
                click 300 263
                press 65 2
                type 25
                """ + "scroll 400 200 1\n".repeat(8) + """
                click 336 46
                click 336 93
                """ + down + """
                click 504 199
                click 504 234
                """ + up + """
                click 400 90
                press 65 2
                type Changed title
                """ + down + """
                click 343 185
                """ + up + """
                click 400 128
                type Changed sub
                """ + down + """
                click 360 220
                click 451 341
                """);
        // Index 0 is the preset selected by the click at y 40.
        JsonObject p = saved(dir).get(0).getAsJsonObject();
        assertEquals("warning", p.get("baseType").getAsString(), p.toString());
        assertEquals(25f, p.get("universalX").getAsFloat());          // typed, then the Type changed
        assertEquals("Changed title", p.get("title").getAsString());   // typed, then Paste Item
        assertEquals("Changed sub", p.get("subtitle").getAsString());  // typed, then Paste Tex
        assertEquals(2, p.getAsJsonArray("companionItems").size());
        assertEquals(2, p.getAsJsonArray("companionTextures").size());
    }

    @Test
    void typingInTheTitleAsksToSaveOnEscape() throws Exception {
        Start.presets(dir, PRESETS);
        // Selects Alpha and types "More" onto the end of its title without selecting it first.
        // Escape (GLFW key 256) must then raise the Unsaved Changes dialog.
        String out = Start.run(dir, OPEN + """
                click 150 40
                click 400 90
                type More
                press 256
                widgets
                """);
        assertTrue(out.contains("[widgets] ConfirmScreen[\"Unsaved Changes\"]"), out);
    }

    @Test
    void fireClosesTheEditorAndShowsThePopupInTheGame() throws Exception {
        Start.presets(dir, PRESETS);
        // Selects Alpha and presses Fire at 307,341. The one-second wait lets the popup draw
        // before the frame is printed.
        String out = Start.run(dir, OPEN + """
                click 150 40
                click 307 341
                wait 1
                frame
                """);
        // Only the last frame printed is checked. When no screen is open, its first line reads
        // "[frame] no screen".
        String frame = out.substring(out.lastIndexOf("[frame]"));
        assertTrue(frame.startsWith("[frame] no screen"), frame);
        assertTrue(frame.contains("\"Alpha title\"") && frame.contains("\"Alpha sub\""), frame);
    }
}
