/*
 * End-to-end tests of Dev Mode, each driving the game in its own JVM through Start.run with a
 * script of typed lines. The script mixes keys, clicks, drags and waits with "frame" and "widgets"
 * dumps of the screen. All tests except the first write the COMPANIONS presets beforehand.
 * Assertions read the dumped frames and widget lists from the output, and read the saved Alpha
 * preset back from custom_presets.json through EditorSubScreensStartTest.alpha.
 */
package net.jalvoto.howtoguide.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;

import net.jalvoto.howtoguide.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dev Mode over the game. With the COMPANIONS presets, Alpha's popup sits at 320,158 (quest_start: centre, 22 up),
 * its apple at 248,158, its book texture at 392,158 and its click area at 320,198. A re-fired popup slides in, so the
 * lines wait for it to settle before pointing at it again.
 */
class DevModeStartTest {
    /**
     * Opens Dev Mode and waits 0.6 s so the re-fired popup has settled before the next click aims
     * at it.
     */
    static final String OVERLAY = "key key.howtoguide.open_overlay\nwait 0.6\n";

    @TempDir Path dir;

    /** The first frame printed after the typed line {@code line}. */
    static String frameAfter(String out, String line) {
        // The start echoes each typed line as "> line". The frame taken runs from the first
        // [frame] after that echo up to the next echoed line. If the line was never echoed or no
        // frame follows, indexOf gives -1 and substring throws, failing the test.
        String rest = out.substring(out.indexOf("> " + line + "\n"));
        rest = rest.substring(rest.indexOf("[frame]"));
        int end = rest.indexOf("\n> ");
        // When the frame is the last thing printed, no later echo exists, and the rest of the
        // output is kept.
        return end < 0 ? rest : rest.substring(0, end);
    }

    @Test
    void overlayKeyOpensDevModeOnTheFirstSavedPreset() throws Exception {
        // 136,28 is New and 451,341 is Save in the Preset Editor, so the second overlay open has
        // one saved preset to show.
        String out = Start.run(dir, """
                key key.howtoguide.open_overlay
                wait 0.1
                widgets
                key key.howtoguide.open_editor
                wait 0.1
                click 136 28
                click 451 341
                press 256
                """ + OVERLAY + """
                widgets
                frame
                """);
        assertTrue(out.contains("[widgets] no screen"), out);                 // nothing saved yet
        assertTrue(out.contains("[widgets] DevModeScreen[\"Dev Mode\"]"), out);
        assertTrue(out.contains("Button[608,2 14x14 \"◄\"]"), out);
        String frame = out.substring(out.lastIndexOf("[frame]"));
        assertTrue(frame.contains("\"★ New Preset [hud] \""), frame);
        assertTrue(frame.contains("#FFF0C030 \"Title\""), frame);   // the preview
    }

    @Test
    void draggingMovesAndSavesThePopupCompanionsAndArea() throws Exception {
        // Each drag is measured from its click. The apple goes 10 left and 20 down (offsetX -20
        // becomes -30, offsetY 20). The book goes 10 right and 10 up (x 30, y -10). The area goes
        // 20 right and 10 down (x 20, y 50). The popup is dragged 20 right and 25 up, then on to
        // 40 right and 45 up.
        Start.presets(dir, EditorSubScreensStartTest.COMPANIONS);
        String out = Start.run(dir, OVERLAY + """
                click 248 158
                drag 238 178
                release 238 178
                wait 0.6
                click 392 158
                drag 402 148
                release 402 148
                wait 0.6
                click 320 198
                drag 340 208
                release 340 208
                wait 0.6
                click 320 165
                drag 340 140
                frame
                drag 360 120
                release 360 120
                wait 0.6
                frame
                """);
        // Mid-drag, before release, the frame already shows the running popup offset 20, -25.
        assertTrue(frameAfter(out, "drag 340 140").contains("\"pop: 20.0, -25.0\""), out);
        assertTrue(out.substring(out.lastIndexOf("[frame]")).matches("(?s).*text 331,11\\d #FFF0C030 \"Alpha title\".*"), out);  // 40 right, 45 up
        JsonObject p = EditorSubScreensStartTest.alpha(dir);
        JsonObject item = p.getAsJsonArray("companionItems").get(0).getAsJsonObject();
        JsonObject tex = p.getAsJsonArray("companionTextures").get(0).getAsJsonObject();
        JsonObject area = p.getAsJsonArray("clickAreas").get(0).getAsJsonObject();
        assertEquals(-30f, item.get("offsetX").getAsFloat(), p.toString());
        assertEquals(20f, item.get("offsetY").getAsFloat());
        assertEquals(30f, tex.get("x").getAsFloat());
        assertEquals(-10f, tex.get("y").getAsFloat());
        assertEquals(20f, area.get("x").getAsFloat());
        assertEquals(50f, area.get("y").getAsFloat());
        assertEquals(40f, p.get("universalX").getAsFloat());
        assertEquals(-45f, p.get("universalY").getAsFloat());
    }

    @Test
    void rightClickPanelsSaveTheirEditsAndRefire() throws Exception {
        Start.presets(dir, EditorSubScreensStartTest.COMPANIONS);
        String out = Start.run(dir, OVERLAY + """
                click 320 158 1
                widgets
                click 530 58
                press 65 2
                type New title
                wait 0.6
                frame
                click 628 34
                wait 0.6
                click 248 158 1
                click 491 76
                press 65 2
                type -40
                press 256
                wait 0.6
                click 392 158 1
                click 491 90
                press 65 2
                type 24
                press 256
                wait 0.6
                click 320 198 1
                click 530 62
                press 65 2
                type Go on
                wait 0.6
                frame
                """);
        assertTrue(out.contains("EditBox[446,52 184x12 \"Alpha title\"]"), out);        // DevMsgPanel
        // The panel re-fires the popup on each edit, so the new title is drawn before anything is
        // saved.
        assertTrue(frameAfter(out, "type New title").matches("(?s).*text 295,15\\d #FFF0C030 \"New title\".*"), out);
        String last = out.substring(out.lastIndexOf("[frame]"));
        assertTrue(last.contains("\"▦ Go on\"") && last.matches("(?s).*text 292,19\\d #FFFFFFFF \"Go on\".*"), last);
        JsonObject p = EditorSubScreensStartTest.alpha(dir);
        assertEquals("New title", p.get("title").getAsString());
        assertEquals(-40f, p.getAsJsonArray("companionItems").get(0).getAsJsonObject().get("offsetX").getAsFloat());
        assertEquals(24f, p.getAsJsonArray("companionTextures").get(0).getAsJsonObject().get("width").getAsFloat());
        assertEquals("Go on", p.getAsJsonArray("clickAreas").get(0).getAsJsonObject().get("label").getAsString());
    }

    @Test
    void soundSearchWhileTheSoundListIsOpenAndFilteredFiltersTheNewList() throws Exception {
        // Gives Alpha's click area a PLAY_SOUND action through a string replace on COMPANIONS, so
        // the area's panel has a sound field to search.
        Start.presets(dir, EditorSubScreensStartTest.COMPANIONS.replace("\"label\": \"Next\"}", "\"label\": \"Next\", \"actions\": [{\"type\": \"PLAY_SOUND\"}]}"));
        String out = Start.run(dir, OVERLAY + """
                click 320 198 1
                click 500 227
                type toast
                press 258 1
                type o
                frame
                """);
        // Typing "o" after the list opened already filtered by "toast" narrows that list, and the
        // second row is pinned at 450,264.
        assertTrue(frameAfter(out, "type o").contains("text 450,264 #FFCCCCDD \"minecraft:ui.toast.in\""), out);  // the list's second row
    }

    @Test
    void zLayerBoxSavesThePreset() throws Exception {
        Start.presets(dir, EditorSubScreensStartTest.COMPANIONS);
        // 247,9 is the header's z-layer box. The typed value is saved on Enter with no separate
        // Save.
        String out = Start.run(dir, OVERLAY + """
                click 247 9
                press 65 2
                type 7
                press 256
                """);
        assertEquals(7, EditorSubScreensStartTest.alpha(dir).get("zLayer").getAsInt(), out);
    }

    @Test
    void editsMadeFromTheEditorStayWhenItCloses() throws Exception {
        Start.presets(dir, EditorSubScreensStartTest.COMPANIONS);
        // The Preset Editor selects Alpha (150,40) and opens Dev Mode with 489,341. The title is
        // edited there, and 30,9 goes back to the editor, where the new title must already show
        // and be on disk.
        String out = Start.run(dir, """
                key key.howtoguide.open_editor
                wait 0.1
                click 150 40
                click 489 341
                wait 0.6
                click 320 158 1
                click 530 58
                press 65 2
                type Mine entrance
                wait 0.6
                click 30 9
                wait 0.1
                frame
                click 523 17
                """);
        assertTrue(frameAfter(out, "click 30 9").contains("text 281,86 #FFCCCCDD \"Mine entrance\""), out);  // the editor's title
        assertEquals("Mine entrance", EditorSubScreensStartTest.alpha(dir).get("title").getAsString());
    }

    @Test
    void headerButtonsCyclingAndTheWayBack() throws Exception {
        // Adds universalX 40 through a string replace, so that the ⌂ button has an offset to
        // remove.
        Start.presets(dir, EditorSubScreensStartTest.COMPANIONS.replace("\"duration\": 6,", "\"duration\": 6, \"universalX\": 40,"));
        // 125,9 clears the popup, 83,9 fires it again, 153,9 removes the saved offset, and 225,9
        // moves the header to the bottom. The reopened overlay therefore has its buttons at y 344,
        // where 631,353 and 615,353 cycle presets and 30,351 falls inside the 56x14 "← Editor"
        // button at 2,344.
        String out = Start.run(dir, OVERLAY + """
                click 125 9
                frame
                click 83 9
                wait 0.6
                frame
                click 153 9
                click 225 9
                widgets
                press 256
                """ + OVERLAY + """
                widgets
                click 631 353
                wait 0.1
                frame
                click 615 353
                wait 0.1
                frame
                press 256
                key key.howtoguide.open_editor
                wait 0.1
                click 150 40
                click 489 341
                wait 0.1
                click 30 351
                widgets
                """);
        assertFalse(frameAfter(out, "click 125 9").contains("Alpha title"), out);        // Clear
        assertTrue(frameAfter(out, "click 83 9").contains("\"Alpha title\""), out);  // FIRE
        assertFalse(EditorSubScreensStartTest.alpha(dir).has("universalX"));             // ⌂
        assertTrue(Files.readString(dir.resolve("config/howtoguide/dev_gui.json")).contains("\"headerPosition\": \"BOTTOM\""));
        // Widgets dumped after the last overlay open, that is, with the header already at the
        // bottom.
        String reopened = out.substring(out.indexOf("[widgets]", out.lastIndexOf("> key key.howtoguide.open_overlay")));
        assertTrue(reopened.contains("Button[2,344 56x14 \"← Editor\"]") && reopened.contains("Button[218,344 14x14 \"B\"]"), out);
        assertTrue(frameAfter(out, "click 631 353").contains("\"★ Beta [hud] \""), out);
        assertTrue(frameAfter(out, "click 615 353").contains("\"★ Alpha [hud] \""), out);
        assertTrue(out.substring(out.lastIndexOf("[widgets]")).startsWith("[widgets] PresetEditorScreen"), out);
    }
}
