package net.jalvoto.howtoguide.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.jalvoto.howtoguide.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Popups reaching the client and what the player sees and does with them, typed into the started game. */
class ClientStartTest {
    @TempDir Path dir;

    /** The frames printed in {@code out}, one string each: the frame's line and its drawn texts and items. */
    static List<String> frames(String out) {
        List<String> frames = new ArrayList<>();
        for (String line : out.split("\n")) {
            if (line.startsWith("[frame] ")) frames.add(line.substring(8));
            else if (line.startsWith("  ") && !frames.isEmpty()) frames.set(frames.size() - 1, frames.get(frames.size() - 1) + "\n" + line);
        }
        return frames;
    }

    /** A click area centred on (x, y) of the screen, with one action. */
    static String area(int x, int y, String label, String action, String extra) {
        // At 60x14, areas placed 70 apart leave 10 px between neighbours.
        return "{\"absoluteAnchor\":\"TOP_LEFT\",\"x\":" + x + ",\"y\":" + y + ",\"width\":60,\"height\":14,\"visible\":true,\"label\":\""
                + label + "\"" + extra + ",\"actions\":[" + action + "]}";
    }

    /** Diamonds with a component: the item GIVE_ITEM gives and HAS_ITEM looks for. */
    static final String RARE = "{id:'minecraft:diamond',components:{'minecraft:rarity':'rare'}}";

    /**
     * The chat line, "then" or "else", shows which branch ran.
     */
    static String conditional(String condition) {
        return "{\"type\":\"CONDITIONAL\",\"condition\":" + condition + ",\"thenActions\":[{\"type\":\"SHOW_MESSAGE\",\"chatMessage\":\"then\"}],"
                + "\"elseActions\":[{\"type\":\"SHOW_MESSAGE\",\"chatMessage\":\"else\"}]}";
    }

    @Test
    void popupsShowInTheirModeForTheirDuration() throws Exception {
        // Key 256 is Escape. The first frame has no screen open, so screen-mode popups stay
        // hidden. Escape then opens the pause screen, where hud-mode ones hide.
        Start.presets(dir, """
                [{"id":"s","displayName":"Sticky","baseType":"hint","mode":"screen","title":"Sticky","duration":30,"persistScreenChanges":1}]""");
        // "On a screen" ends at the first screen close. Sticky, with persistScreenChanges 1, is
        // back on the reopened screen and gone after the next close and reopen.
        List<String> f = frames(Start.run(dir, """
                /howtoguide show hint hud @s 1 "On the hud"
                /howtoguide show warning screen @s 30 "On a screen"
                /howtoguide show quest_start all @s 30 Everywhere
                wait 0.5
                frame
                press 256
                /howtoguide preset Sticky screen @s
                wait 0.6
                frame
                press 256
                wait 0.1
                frame
                press 256
                wait 0.1
                frame
                press 256
                wait 0.1
                frame
                """));
        assertTrue(f.get(0).startsWith("no screen") && f.get(0).contains("\"On the hud\"") && f.get(0).contains("\"Everywhere\""), f.get(0));
        assertFalse(f.get(0).contains("On a screen"), f.get(0));
        assertTrue(f.get(1).contains("\"On a screen\"") && f.get(1).contains("\"Sticky\"") && f.get(1).contains("\"Everywhere\""), f.get(1));
        assertFalse(f.get(1).contains("On the hud"), f.get(1));
        assertFalse(f.get(2).contains("On a screen") || f.get(2).contains("Sticky"), f.get(2));
        assertTrue(f.get(3).contains("\"Sticky\"") && !f.get(3).contains("On a screen"), f.get(3));
        assertFalse(f.get(4).contains("Sticky"), f.get(4));
    }

    @Test
    void presetsBringTheirCompanionsAndSound() throws Exception {
        Start.presets(dir, """
                [{"id":"w","displayName":"Welcome","baseType":"quest_start","mode":"hud","title":"Welcome!","duration":5,
                  "companionItems":[{"itemId":"minecraft:apple","anchor":"TL"}],
                  "companionTextures":[{"textureId":"minecraft:textures/item/diamond.png","anchor":"CC","width":16,"height":16}],
                  "triggerSoundId":"minecraft:entity.player.levelup","triggerSoundVolume":0.8,"triggerSoundPitch":1.2}]""");
        String out = Start.run(dir, "/howtoguide preset Welcome hud @s\nwait 0.5\nframe\n");
        // A preset's trigger sound is played when it fires, with its own volume and pitch.
        assertTrue(out.contains("[sound] minecraft:entity.player.levelup (volume 0.8, pitch 1.2)"), out);
        String frame = frames(out).get(0);
        // The texture path is drawn as a sprite with "textures/" and ".png" dropped.
        assertTrue(frame.contains("\"Welcome!\"") && frame.contains("item minecraft:apple") && frame.contains("sprite minecraft:item/diamond"), frame);
    }

    @Test
    void clearallRemovesPopupsAndThoseOfOnePreset() throws Exception {
        Start.presets(dir, "[{\"id\":\"b\",\"displayName\":\"Board\",\"baseType\":\"hint\",\"mode\":\"screen\",\"title\":\"Board\",\"duration\":30,\"clickAreas\":["
                + area(60, 300, "FIRE", "{\"type\":\"TRIGGER_PRESET\",\"presetName\":\"Second\"}", "") + ","
                + area(160, 300, "CAVE?", conditional("{\"type\":\"PRESET_SHOWN\",\"presetName\":\"Cave Intro\"}"), "") + "]},"
                + "{\"id\":\"p-second\",\"displayName\":\"Second\",\"baseType\":\"warning\",\"mode\":\"all\",\"title\":\"Second one\",\"duration\":30},"
                + "{\"id\":\"cave-intro\",\"displayName\":\"Cave Intro\",\"baseType\":\"hint\",\"mode\":\"all\",\"title\":\"Into the cave\",\"duration\":30}]");
        // Escape opens the pause screen first, so the screen-mode Board shows and can be clicked.
        String out = Start.run(dir, """
                press 256
                /howtoguide preset Board screen @s
                /howtoguide preset "Cave Intro" all @s
                wait 0.5
                click 60 300
                click 160 300
                /howtoguide show quest_start all @s 30 Other
                wait 0.3
                frame
                /howtoguide clearall @s Second
                /howtoguide clearall @s "Cave Intro"
                wait 0.3
                frame
                /howtoguide clearall @s
                wait 0.3
                frame
                """);
        // the server-sent Cave Intro counts as shown, as the client-fired Second does
        assertTrue(out.contains("[chat] then"), out);
        List<String> f = frames(out);
        // Every popup is up: Second fired by the click, Cave Intro from the server, and Other.
        assertTrue(f.get(0).contains("\"Second one\"") && f.get(0).contains("\"Into the cave\"") && f.get(0).contains("\"Other\""), f.get(0));
        // clearall with a preset name removes only that preset's popups and keeps Board and Other.
        assertTrue(!f.get(1).contains("Second one") && !f.get(1).contains("Into the cave") && f.get(1).contains("\"Other\"") && f.get(1).contains("\"Board\""), f.get(1));
        // clearall with no name removes them all.
        assertFalse(f.get(2).contains("Other") || f.get(2).contains("Board"), f.get(2));
    }

    @Test
    void clickAreasRunTheirActions() throws Exception {
        // Each entry is label, action JSON and extra area fields placed after the label.
        String[][] areas = {
                {"SHOW", "{\"type\":\"SHOW_MESSAGE\",\"chatMessage\":\"Hello from a click\"}", ""},
                {"COPY", "{\"type\":\"COPY_TO_CLIPBOARD\",\"clipboardText\":\"copied\"}", ""},
                {"URL", "{\"type\":\"OPEN_URL\",\"url\":\"https://example.org/guide\"}", ""},
                {"SOUND", "{\"type\":\"PLAY_SOUND\",\"soundId\":\"minecraft:entity.player.levelup\",\"soundVolume\":0.5,\"soundPitch\":1.5}", ""},
                {"NIGHT", "{\"type\":\"RUN_COMMAND\",\"command\":\"/time set night\"}", ""},
                {"GIVE", "{\"type\":\"GIVE_ITEM\",\"giveItemId\":\"minecraft:diamond\",\"giveItemCount\":3,\"giveItemNbt\":\"" + RARE + "\"}", ""},
                {"DIAMONDS?", conditional("{\"type\":\"HAS_ITEM\",\"itemId\":\"minecraft:diamond\",\"count\":3,\"nbtCheck\":\"STRICT\",\"itemNbt\":\"" + RARE + "\"}"), ""},
                {"SHOWN?", conditional("{\"type\":\"PRESET_SHOWN\",\"presetName\":\"Second\"}"), ""},
                {"FIRE", "{\"type\":\"TRIGGER_PRESET\",\"presetName\":\"Second\"}", ""},
                {"SEQ", "{\"type\":\"TRIGGER_SEQUENCE\",\"presetNames\":[\"Third\"]}", ""},
                {"SHOWN?", conditional("{\"type\":\"PRESET_SHOWN\",\"presetName\":\"Second\"}"), ""},
                {"HIDE2", "{\"type\":\"DISMISS_PRESET\",\"targetPreset\":\"p-second\"}", ""},
                {"BLANK", "{\"type\":\"RUN_COMMAND\",\"command\":\" \"},{\"type\":\"OPEN_URL\",\"url\":\"\"}", ""},
                {"MAX2", "{\"type\":\"SHOW_MESSAGE\",\"chatMessage\":\"twice only\"}", ",\"maxTriggers\":2"},
                {"SKIP", "{\"type\":\"SKIP\"}", ""},
                {"DISMISS", "{\"type\":\"DISMISS\"}", ""},
                {"ALL", "{\"type\":\"DISMISS_ALL\"}", ""},
                {"CLOSE", "{\"type\":\"CLOSE_SCREEN\"}", ""},
                // STOP and PASS lie over the pause screen's "Back to Game" button (218..422, 98..118)
                {"STOP", "{\"type\":\"SHOW_MESSAGE\",\"chatMessage\":\"kept\"}", ""},
                {"PASS", "{\"type\":\"SHOW_MESSAGE\",\"chatMessage\":\"let through\"}", ",\"passthrough\":true"},
        };
        StringBuilder json = new StringBuilder("[{\"id\":\"b\",\"displayName\":\"Board\",\"baseType\":\"hint\",\"mode\":\"screen\",\"title\":\"Board\",\"duration\":60,\"triggerAfterNames\":[\"Fourth\"],\"clickAreas\":[");
        java.util.Map<String, String> at = new java.util.HashMap<>();
        for (int i = 0; i < areas.length; i++) {
            // Areas run eight to a row, e.g. i=10 lands at 180,240. The last two, STOP and PASS,
            // sit at 250,108 and 390,108 on the pause screen's button.
            int x = i == areas.length - 2 ? 250 : i == areas.length - 1 ? 390 : 40 + 70 * (i % 8), y = i >= areas.length - 2 ? 108 : 200 + 20 * (i / 8);
            json.append(i > 0 ? "," : "").append(area(x, y, areas[i][0], areas[i][1], areas[i][2]));
            // Both SHOWN? entries map to the later one's position. Their actions are the same, so
            // each click tests the same condition.
            at.put(areas[i][0], "click " + x + " " + y + "\nwait 0.1\n");
        }
        json.append("]},{\"id\":\"p-second\",\"displayName\":\"Second\",\"baseType\":\"warning\",\"mode\":\"all\",\"title\":\"Second one\",\"subtitle\":null,\"duration\":30},"
                + "{\"id\":\"p-third\",\"displayName\":\"Third\",\"baseType\":\"quest_start\",\"mode\":\"all\",\"title\":\"Third one\",\"duration\":30},"
                + "{\"id\":\"p-fourth\",\"displayName\":\"Fourth\",\"baseType\":\"hint\",\"mode\":\"all\",\"title\":\"Fourth one\",\"duration\":30}]");
        Start.presets(dir, json.toString());
        StringBuilder lines = new StringBuilder("press 256\n/howtoguide preset Board screen @s\nwait 0.5\n");
        // SKIP, DISMISS, ALL and CLOSE end Board or the screen, and PASS lets its click reach the
        // button. Each is clicked later on a re-fired Board.
        for (String[] a : areas) if (!List.of("SKIP", "DISMISS", "ALL", "CLOSE", "PASS").contains(a[0])) lines.append(at.get(a[0]));
        // MAX2 is clicked three times in all, but only two chats follow.
        lines.append(at.get("MAX2").repeat(2)).append(at.get("SKIP")).append("wait 0.8\nframe\n");
        String again = "/howtoguide preset Board screen @s\nwait 0.5\n";
        lines.append(again).append(at.get("DISMISS")).append("frame\n");
        lines.append(again).append(at.get("ALL")).append("frame\n");
        // CLOSE leaves no screen, so Escape reopens the pause screen for the PASS round.
        lines.append(again).append(at.get("CLOSE")).append("frame\npress 256\n");
        // PASS passes its click to "Back to Game", so the last frame has no screen. STOP's click
        // was consumed and kept the screen open.
        lines.append(again).append(at.get("PASS")).append("frame\n");
        String out = Start.run(dir, lines.toString());
        // OPEN_URL copies the URL, opens it and reports it in chat. "/time set night" answers with
        // 13000.
        String[] expected = {"[chat] Hello from a click", "[clipboard] copied", "[clipboard] https://example.org/guide",
                "[open url] https://example.org/guide", "[chat] Opened: https://example.org/guide",
                "[sound] minecraft:entity.player.levelup (players, volume 0.5, pitch 1.5)", "[chat] Set the time to 13000",
                "[chat] kept", "[chat] let through"};
        for (String e : expected) assertTrue(out.contains(e), e + "\n" + out);
        // DIAMONDS? (the three given with their components), SHOWN?, then SHOWN? once Second was fired
        String chat = String.join(",", out.lines().filter(l -> l.equals("[chat] then") || l.equals("[chat] else"))
                .map(l -> l.substring(7)).toList());
        assertEquals("then,else,then", chat);
        // The split limit -1 keeps trailing empty parts, so this counts every occurrence.
        assertEquals(2, out.split("\\[chat] twice only", -1).length - 1, out);
        assertFalse(out.contains("[chat] Set the time to 13000\n[chat]"), out);
        List<String> f = frames(out);
        // SKIP brings Board's sequence (Fourth) at once rather than after its 60 s
        assertTrue(!f.get(0).contains("\"Board\"") && !f.get(0).contains("Second one") && f.get(0).contains("\"Third one\"")
                && f.get(0).contains("\"Fourth one\""), f.get(0));
        // DISMISS removes only Board, and the sequenced Third stays.
        assertTrue(!f.get(1).contains("\"Board\"") && f.get(1).contains("\"Third one\""), f.get(1));
        // DISMISS_ALL removes Third too.
        assertFalse(f.get(2).contains("\"Board\"") || f.get(2).contains("Third one"), f.get(2));
        assertTrue(f.get(3).startsWith("no screen") && f.get(4).startsWith("no screen"), f.get(3) + f.get(4));
    }

    @Test
    void sequencesFireAfterTheDurationAndOnAScreenChange() throws Exception {
        // triggerOnScreenChange pairs with triggerAfterNames: Second waits for duration plus
        // delay, and Third fires on a screen change.
        Start.presets(dir, """
                [{"id":"c","displayName":"Chain","baseType":"hint","mode":"hud","title":"Chain","duration":5,
                  "triggerAfterNames":["Second","Third"],"triggerOnScreenChange":[false,true],"triggerAfterDelay":2},
                 {"id":"s","displayName":"Second","baseType":"warning","mode":"hud","title":"Second one","duration":10},
                 {"id":"t","displayName":"Third","baseType":"quest_start","mode":"hud","title":"Third one","duration":10},
                 {"id":"l","displayName":"Long","baseType":"hint","mode":"hud","title":"Long","duration":30,"triggerAfterNames":["Last"]},
                 {"id":"z","displayName":"Last","baseType":"warning","mode":"hud","title":"Last one","duration":10}]""");
        // The two Escape presses open and close the pause screen, which is the screen change that
        // brings Third.
        List<String> f = frames(Start.run(dir, """
                /howtoguide preset Chain hud @s
                wait 0.5
                frame
                press 256
                press 256
                wait 0.2
                frame
                wait 8
                frame
                /howtoguide preset Long hud @s
                wait 1
                key key.howtoguide.skip_popup
                wait 2
                frame
                """));
        // Second fires by the wall clock 7 s after Chain (duration 5 + delay 2): whole seconds from the frames at 0.7 s and 8.7 s.
        assertTrue(f.get(0).contains("\"Chain\"") && !f.get(0).contains("one\""), f.get(0));
        // Within 0.2 s of the screen change Third shows, while Second still waits for its 7 s.
        assertTrue(f.get(1).contains("\"Third one\"") && !f.get(1).contains("Second one"), f.get(1));
        assertTrue(f.get(2).contains("\"Second one\""), f.get(2));
        // the Skip Popup key skips every popup showing, and Long's sequence brings Last at once
        assertTrue(f.get(3).contains("\"Last one\"") && !f.get(3).contains("\"Long\"") && !f.get(3).contains("Second one"), f.get(3));
    }

    @Test
    void itemLootShowsItsTitleAndKnownItems() throws Exception {
        List<String> f = frames(Start.run(dir, """
                loot hud 10 Treasure minecraft:apple minecraft:no_such_item Bad!Item minecraft:diamond
                loot screen 10 Shelf minecraft:bread
                wait 0.5
                frame
                press 256
                wait 0.2
                frame
                """));
        // An unknown item and a malformed id are left out, and the other items are drawn.
        assertTrue(f.get(0).contains("\"Treasure\"") && f.get(0).contains("item minecraft:apple") && f.get(0).contains("item minecraft:diamond"), f.get(0));
        assertFalse(f.get(0).contains("no_such_item") || f.get(0).contains("Shelf"), f.get(0));
        // The screen-mode Shelf appears only once Escape opens a screen.
        assertTrue(f.get(1).contains("\"Shelf\"") && f.get(1).contains("item minecraft:bread"), f.get(1));
    }
}
