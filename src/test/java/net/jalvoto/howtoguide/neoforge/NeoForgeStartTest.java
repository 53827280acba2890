/*
 * Runs the started game with the "neoforge" argument, so the mod boots through its NeoForge entry.
 * It checks three things: that payloads reach the client and get drawn, that a click area
 * intercepts clicks over the pause screen, and that the editor and overlay keys open screens only
 * for operators.
 */
package net.jalvoto.howtoguide.neoforge;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.jalvoto.howtoguide.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod started as NeoForge starts it: the @Mod class on the mod bus, the game events on NeoForge's bus. */
class NeoForgeStartTest {
    /** A screen popup with two click areas: GIVE (diamonds with a component), and STOP lying over the pause screen's "Back to Game" button (218..422, 98..118). */
    static final String BOARD = """
            [{"id":"b","displayName":"Board","baseType":"hint","mode":"screen","title":"Board","duration":30,"clickAreas":[
              {"absoluteAnchor":"TOP_LEFT","x":40,"y":200,"width":60,"height":14,"label":"GIVE",
               "actions":[{"type":"GIVE_ITEM","giveItemId":"minecraft:diamond","giveItemCount":3,
                          "giveItemNbt":"{id:'minecraft:diamond',components:{'minecraft:rarity':'rare'}}"}]},
              {"absoluteAnchor":"TOP_LEFT","x":250,"y":108,"width":60,"height":14,"label":"STOP",
               "actions":[{"type":"CONDITIONAL","condition":{"type":"HAS_ITEM","itemId":"minecraft:diamond","count":3,
                           "nbtCheck":"STRICT","itemNbt":"{id:'minecraft:diamond',components:{'minecraft:rarity':'rare'}}"},
                           "thenActions":[{"type":"SHOW_MESSAGE","chatMessage":"has diamonds"}]}]}]}]""";

    @TempDir Path dir;

    @Test
    void bootCarriesPayloadsToTheClientThatDrawsThem() throws Exception {
        // The hud popup is sent first. Escape then opens the pause screen, and the screen popup is
        // sent over it, so one frame must show both texts and the pause menu's button.
        String out = Start.run(dir, """
                /howtoguide show hint hud @s 5 "On the hud"
                press 256
                /howtoguide show guide screen @s 5 "On a screen"
                wait 0.3
                frame
                """, "neoforge", "--payloads");
        assertTrue(out.contains("[start] HowToGuide on NeoForge"), out);
        assertTrue(out.contains("[payload] ShowPopupPayload[message=ImmersiveMessage{text=\"On a screen\""), out);
        String frame = out.substring(out.indexOf("[frame]"));
        assertTrue(frame.contains("\"On the hud\"") && frame.contains("\"On a screen\"") && frame.contains("\"Back to Game\""), frame);
    }

    @Test
    void aClickOnAClickAreaRunsItsActionsAndNeverReachesTheScreen() throws Exception {
        Start.presets(dir, BOARD);
        // The click at 40,200 hits GIVE, which hands over three diamonds with the rare component.
        // The click at 250,108 hits STOP, whose STRICT check needs that exact component. The
        // widgets line shows the pause screen still open, so Back to Game under STOP never
        // received the click.
        String out = Start.run(dir, """
                press 256
                /howtoguide preset Board screen @s
                wait 0.3
                click 40 200
                click 250 108
                widgets
                """, "neoforge");
        assertTrue(out.contains("[chat] has diamonds"), out);
        assertTrue(out.contains("[widgets] PauseScreen"), out);
    }

    @Test
    void theEditorKeysOpenTheirScreensForOperatorsOnly() throws Exception {
        Start.presets(dir, BOARD);
        // For the operator, Escape closes the editor and the overlay script's Escape opens the
        // pause screen. The overlay key then replaces it with DevModeScreen. For level 0, the
        // editor key does nothing, so the overlay script's Escape leaves the pause screen in
        // place.
        String editor = "key key.howtoguide.open_editor\nwait 0.1\nwidgets\n", overlay = "press 256\nkey key.howtoguide.open_overlay\nwidgets\n";
        String op = Start.run(dir, editor + "press 256\n" + overlay, "neoforge");
        assertTrue(op.contains("[widgets] PresetEditorScreen") && op.contains("[widgets] DevModeScreen"), op);
        String player = Start.run(dir, editor + overlay, "neoforge", "--op-level", "0");
        assertTrue(player.contains("[widgets] no screen") && player.contains("[widgets] PauseScreen"), player);
        assertFalse(player.contains("PresetEditorScreen") || player.contains("DevModeScreen"), player);
    }
}
