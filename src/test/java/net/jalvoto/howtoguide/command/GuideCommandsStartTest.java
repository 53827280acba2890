/*
 * Types each /howtoguide subcommand (show, custom, preset, clearall) and tab-completion requests
 * into the started game. It then checks the chat replies, the suggestion lines, and, with
 * --payloads, the printed network payloads. Presets seeded by Start.presets supply the names
 * Welcome and Second to preset, clearall and completion. The op-level flag checks that every
 * subcommand and its suggestions are withheld below level 2.
 */
package net.jalvoto.howtoguide.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.jalvoto.howtoguide.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The four /howtoguide commands, typed into the started game. */
class GuideCommandsStartTest {
    /**
     * Welcome carries a companion item, a click area that triggers Second, a follow-up sequence
     * and a sound. The preset test checks that each of these reaches the payload. Second has no
     * mode of its own.
     */
    static final String PRESETS = """
            [{"id": "p-welcome", "displayName": "Welcome", "baseType": "quest_start", "mode": "screen",
              "title": "Welcome!", "subtitle": "Read this", "duration": 4, "colorHex": "#00FF00",
              "companionItems": [{"itemId": "minecraft:apple", "anchor": "TL"}],
              "clickAreas": [{"label": "Next", "actions": [{"type": "TRIGGER_PRESET", "presetName": "Second"}]}],
              "triggerAfterNames": ["Second"], "triggerAfterDelay": 1.5,
              "triggerSoundId": "minecraft:ui.button.click"},
             {"id": "p-second", "displayName": "Second", "baseType": "hint", "title": "Second one", "duration": 2}]
            """;

    @TempDir Path dir;

    @Test
    void showSendsThePresetOfTheType() throws Exception {
        // The text block turns four backslashes into two in the typed line. The quoted-string
        // reader then leaves one backslash before n, and the payload prints it as \n. The last
        // line asks for 200 s, which is over the 120 s ceiling that the argument enforces.
        String out = Start.run(dir, """
                /howtoguide show guide screen @s 3 "Line one\\\\nLine two" A subtitle
                /howtoguide show quest_start hud Player 5 "Find the cave"
                /howtoguide show no_such_type all @a 2 x
                /howtoguide show hint hud @s 200 x
                """, "--payloads");
        assertTrue(out.contains("text=\"Line one\\nLine two\", color=#60A5FA, size=0.95, anchor=CENTER_CENTER"), out);
        assertTrue(out.contains("text=\"A subtitle\""), out);
        assertTrue(out.contains("displayMode=screen"), out);
        assertTrue(out.contains("[chat] [HowToGuide] Sent guide popup (screen) to 1 player(s)"), out);
        assertTrue(out.contains("text=\"Find the cave\", color=#F0C030") && out.contains("displayMode=hud"), out);
        // The unknown type no_such_type is sent with the hint's colour, size and anchor, and
        // reported as a hint popup in "all" mode.
        assertTrue(out.contains("text=\"x\", color=#17A589, size=0.88, anchor=TOP_LEFT") && out.contains("Sent hint popup (all)"), out);
        assertTrue(out.contains("[chat:red] Float must not be more than 120.0, found 200.0"), out);
    }

    @Test
    void customAppliesTheSnbtOptions() throws Exception {
        // The first line uses SNBT typing: 1.5f is a float and 1b a byte flag, and the lowercase
        // anchor still resolves to TOP_LEFT. The second line omits the closing brace, so the
        // parser rejects it.
        String out = Start.run(dir, """
                /howtoguide custom hint hud @s {color:"#FF0000",size:1.5f,wave:1b,anchor:"top_left"} 4 "Hi"
                /howtoguide custom hint hud @s {color:"#FF0000" 4 "Hi"
                """, "--payloads");
        assertTrue(out.contains("text=\"Hi\", color=#FF0000, size=1.5, anchor=TOP_LEFT"), out);
        assertTrue(out.contains("wave(2.0,1.0)"), out);
        assertTrue(out.contains("[chat:red] Expected '}'"), out);
    }

    @Test
    void presetSendsEverythingTheFileHolds() throws Exception {
        Start.presets(dir, PRESETS);
        // The second line finds Welcome by a lowercase quoted name and carries the unknown mode
        // "sideways". It comes out as displayMode=screen, which is also the file's mode.
        String out = Start.run(dir, """
                /howtoguide preset Welcome hud @s
                /howtoguide preset "welcome" sideways @s
                /howtoguide preset Nobody hud @s
                """, "--payloads");
        assertTrue(out.contains("text=\"Welcome!\", color=#00FF00"), out);
        assertTrue(out.contains("text=\"Read this\""), out);
        assertTrue(out.contains("displayMode=hud"), out);
        assertTrue(out.contains("displayMode=screen"), out);
        assertTrue(out.contains("companionJson={\"items\":[{\"itemId\":\"minecraft:apple\""), out);
        assertTrue(out.contains("clickAreasJson=[{") && out.contains("\"presetName\":\"Second\""), out);
        assertTrue(out.contains("triggerSoundId=minecraft:ui.button.click"), out);
        assertTrue(out.contains("sequenceJson={\"names\":[\"Second\"],\"delay\":1.5"), out);
        assertTrue(out.contains("[chat:red] [HowToGuide] Preset not found: \"Nobody\""), out);
    }

    @Test
    void clearallSendsTheClearPayload() throws Exception {
        Start.presets(dir, PRESETS);
        String out = Start.run(dir, """
                /howtoguide clearall @s
                /howtoguide clearall @s Welcome
                """, "--payloads");
        // Without a name, the payload carries a null id. With a name, the display name is looked
        // up and its id, p-welcome, is sent.
        assertTrue(out.contains("[payload] ClearAllPopupsPayload[presetId=null]"), out);
        assertTrue(out.contains("[payload] ClearAllPopupsPayload[presetId=p-welcome]"), out);
        assertTrue(out.contains("[chat] [HowToGuide] Cleared preset 'p-welcome' popups for 1 player(s)"), out);
    }

    @Test
    void playersBelowOpLevelTwoAreRefused() throws Exception {
        // Op level 1 with the same four subcommands: none of them sends a payload.
        String out = Start.run(dir, """
                /howtoguide show hint hud @s 2 x
                /howtoguide custom hint hud @s {} 2 x
                /howtoguide preset Welcome hud @s
                /howtoguide clearall @s
                """, "--payloads", "--op-level", "1");
        assertFalse(out.contains("[payload]"), out);
        // Splitting with limit -1 yields one more piece than there are matches, so 5 means exactly
        // one refusal for each of the four commands.
        assertTrue(out.split("Unknown or incomplete command", -1).length == 5, out);
    }

    @Test
    void tabSuggestsTheArgumentBeingTyped() throws Exception {
        // Runs before any preset file exists, so preset-name completion has nothing to offer.
        String none = Start.run(dir, "tab /howtoguide preset \n");
        Start.presets(dir, PRESETS);
        // The \s escape keeps the trailing space that a text block would otherwise strip. That
        // space makes each line ask for the next argument. The expected lists are in alphabetical
        // order, and preset names are suggested quoted.
        String out = Start.run(dir, """
                tab /howtoguide show\s
                tab /howtoguide show hint\s
                tab /howtoguide preset\s
                """);
        // Below op level 2, even the type list is withheld.
        String low = Start.run(dir, "tab /howtoguide show \n", "--op-level", "1");
        assertTrue(out.contains("[suggestions] ancient_scroll guide hint item_discovered location_arrival lore_discovery "
                + "npc_dialogue objective_update quest_complete quest_start warning"), out);
        assertTrue(out.contains("[suggestions] all hud screen"), out);
        assertTrue(out.contains("[suggestions] \"Second\" \"Welcome\""), out);
        assertTrue(none.contains("[suggestions] (none)"), none);
        assertTrue(low.contains("[suggestions] (none)"), low);
    }
}
