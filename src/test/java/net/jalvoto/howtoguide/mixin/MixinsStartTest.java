/*
 * Runs the started game and checks the mixins' effects from what it prints: echoed input lines,
 * chat replies, "text x,y #colour" draw lines from frame, and PNG screenshots from shot. drawn
 * pulls the position of every draw of a given string from the output. The tests then compare those
 * positions between popups, or between the vanilla and --caxton runs, and read single pixels from
 * the screenshots.
 */
package net.jalvoto.howtoguide.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.jalvoto.howtoguide.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The four mixins, applied by the start's class loader, seen from typed lines. */
class MixinsStartTest {
    /**
     * The pixel colour expected wherever nothing of the popup is drawn; the noBg checks compare
     * against it.
     */
    static final int BACKDROP = 0xFF4A6B3A;

    @TempDir Path dir;

    /** The positions at which {@code text} was drawn, one per frame printed, in order. */
    static List<int[]> drawn(String out, String text) {
        // One entry per draw line in output order; drawing nothing gives an empty list.
        List<int[]> at = new ArrayList<>();
        // The coordinates may be negative. Pattern.quote lets texts such as "[no sub]" be matched
        // literally.
        Matcher m = Pattern.compile("text (-?\\d+),(-?\\d+) #\\w+ \"" + Pattern.quote(text) + "\"").matcher(out);
        while (m.find()) at.add(new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
        return at;
    }

    @Test
    void conditionalFollowsTheAdvancementTheServerGrants() throws Exception {
        // Two click areas at x -40 and +40 from the screen centre, which the clicks reach at 280
        // and 360. The second area's condition names a blank advancement id.
        Start.presets(dir, """
                [{"id": "p-adv", "displayName": "Adv", "baseType": "quest_start", "mode": "screen", "title": "Click", "duration": 20,
                  "clickAreas": [
                   {"x": -40, "height": 40, "actions": [{"type": "CONDITIONAL",
                     "condition": {"type": "HAS_ADVANCEMENT", "advancementId": "minecraft:story/root"},
                     "thenActions": [{"type": "SHOW_MESSAGE", "chatMessage": "then"}],
                     "elseActions": [{"type": "SHOW_MESSAGE", "chatMessage": "else"}]}]},
                   {"x": 40, "height": 40, "actions": [{"type": "CONDITIONAL",
                     "condition": {"type": "HAS_ADVANCEMENT", "advancementId": " "},
                     "thenActions": [{"type": "SHOW_MESSAGE", "chatMessage": "blank then"}],
                     "elseActions": [{"type": "SHOW_MESSAGE", "chatMessage": "blank else"}]}]}]}]
                """);
        // Escape opens the pause screen before the screen popup is sent. The first click, before
        // any grant, takes the else branch. The bad advancement id changes nothing. After the real
        // grant the left area says "then", while the blank id still gives "blank else". The revoke
        // with the short id story/root restores "else".
        String out = Start.run(dir, """
                press 256
                /howtoguide preset Adv screen @s
                wait 0.5
                click 280 162
                /advancement grant @s only no_such_one
                /advancement grant @s only minecraft:story/root
                click 280 162
                click 360 162
                /advancement revoke @s only story/root
                click 280 162
                """);
        // Matches the whole transcript in order. Each input line is echoed with "> " before the
        // output it causes.
        assertTrue(out.contains("""
                > click 280 162
                [chat] else
                > /advancement grant @s only no_such_one
                [chat:red] No advancement was found by the name 'minecraft:no_such_one'
                > /advancement grant @s only minecraft:story/root
                [chat] Granted the advancement [Minecraft] to Player
                > click 280 162
                [chat] then
                > click 360 162
                [chat] blank else
                > /advancement revoke @s only story/root
                [chat] Revoked the advancement [Minecraft] from Player
                > click 280 162
                [chat] else
                """), out);
    }

    @Test
    void aTitleWithANewlineDrawsTwoLinesInVanillaAndCaxton() throws Exception {
        // The hint popup's quoted title holds an escaped newline, built the same way as in the
        // show-command test. The two-second wait lets the subtitle finish typing out.
        String lines = """
                /howtoguide show hint hud @s 5 "Line one\\\\nLine two" Sub line
                wait 2
                frame
                """;
        // The same script runs once plainly and once with --caxton, and both runs must give the
        // same layout.
        for (String out : new String[]{Start.run(dir, lines), Start.run(dir, lines, "--caxton")}) {
            List<int[]> one = drawn(out, "Line one"), two = drawn(out, "Line two"), sub = drawn(out, "Sub line");
            assertEquals(1, one.size(), out);
            assertEquals(1, two.size(), out);
            assertEquals(1, sub.size(), out);
            assertEquals(one.get(0)[0], two.get(0)[0], out);
            assertEquals(one.get(0)[1] + 8, two.get(0)[1], out); // one 9 px line at the hint's size 0.88, rounded
            assertTrue(sub.get(0)[1] >= two.get(0)[1] + 8, out); // the subtitle (typed out by 0.7 s) below Line two
        }
    }

    @Test
    void rotationRandomPositionAndTheFancyBorder() throws Exception {
        // Four presets alike except for one option each, so every one of them differs from Plain
        // in a single respect.
        Start.presets(dir, """
                [{"id": "a", "displayName": "Plain", "baseType": "quest_start", "title": "Look here", "duration": 20},
                 {"id": "b", "displayName": "Turned", "baseType": "quest_start", "title": "Look here", "duration": 20, "rotation": 90},
                 {"id": "c", "displayName": "Moved", "baseType": "quest_start", "title": "Look here", "duration": 20, "randomPosition": true},
                 {"id": "d", "displayName": "Bare", "baseType": "quest_start", "title": "Look here", "duration": 20, "noBackground": true}]
                """);
        Path plainShot = dir.resolve("plain.png"), bareShot = dir.resolve("bare.png");
        StringBuilder lines = new StringBuilder();
        // Each preset is sent, drawn after 0.6 s, shot, then cleared with a 0.1 s wait so the next
        // one is drawn alone. Plain goes to plain.png. The other three all overwrite bare.png, so
        // that file ends up holding Bare, which is sent last.
        for (String p : new String[]{"Plain", "Turned", "Moved", "Bare"})
            lines.append("/howtoguide preset ").append(p).append(" hud @s\nwait 0.6\nframe\nshot ").append(dir.resolve(p.equals("Plain") ? "plain.png" : "bare.png"))
                    .append("\n/howtoguide clearall @s\nwait 0.1\n");
        String out = Start.run(dir, lines.toString());
        List<int[]> at = drawn(out, "Look here");
        assertEquals(4, at.size(), out);
        // The draws come out in send order: Plain, Turned, Moved, Bare.
        int[] plain = at.get(0), turned = at.get(1), moved = at.get(2), bare = at.get(3);
        // A quarter turn about the anchor: the screen centre moved up by the quest_start's y of -22.
        int px = 320, py = 158;
        // A 90° turn maps the offset (dx, dy) from the pivot to (-dy, dx). For example, Plain at
        // 300,150 gives Turned at 320-(150-158)=328 and 158+(300-320)=138.
        assertEquals(px - (plain[1] - py), turned[0], out);
        assertEquals(py + (plain[0] - px), turned[1], out);
        assertTrue(moved[0] != plain[0] || moved[1] != plain[1], out);
        // Dropping the background leaves the text's x where Plain drew it.
        assertEquals(plain[0], bare[0], out);
        // The fancy border's outer band, one pixel outside the background, left of the text and above it.
        BufferedImage withBg = ImageIO.read(plainShot.toFile()), noBg = ImageIO.read(bareShot.toFile());
        // bx,by is 6 px left of the text and 4 px below its top; tx,ty is 20 px right and 5 px
        // above. Both should fall on the border band.
        int bx = plain[0] - 6, by = plain[1] + 4, tx = plain[0] + 20, ty = plain[1] - 5;
        // With a background, both band pixels share one colour that differs from the backdrop and
        // has full alpha. Without one, both pixels show the backdrop.
        assertNotEquals(BACKDROP, withBg.getRGB(bx, by));
        assertEquals(withBg.getRGB(bx, by), withBg.getRGB(tx, ty));
        assertEquals(0xFF, withBg.getRGB(bx, by) >>> 24);
        assertEquals(BACKDROP, noBg.getRGB(bx, by));
        assertEquals(BACKDROP, noBg.getRGB(tx, ty));
    }

    @Test
    void theDebugOverlayDrawsEachPopupsBoxAndInfo() throws Exception {
        // Two popups that differ only in y (-80 and +80), so their boxes do not overlap.
        Start.presets(dir, """
                [{"id": "a", "displayName": "High", "baseType": "quest_start", "title": "Up", "duration": 20, "y": -80},
                 {"id": "b", "displayName": "Low", "baseType": "quest_start", "title": "Down", "duration": 20, "y": 80}]
                """);
        Path shot = dir.resolve("debug.png");
        // Debug is toggled on before the popups arrive, and then a frame and a screenshot are
        // taken. The debug is then toggled off and, after 0.1 s, a second frame is printed.
        String out = Start.run(dir, """
                key key.howtoguide.toggle_debug
                /howtoguide preset High hud @s
                /howtoguide preset Low hud @s
                wait 0.6
                frame
                shot %s
                key key.howtoguide.toggle_debug
                wait 0.1
                frame
                """.formatted(shot));
        // One info line per popup, in send order, at y 4 and y 16. The sizes vary, so the regex
        // accepts any digits.
        assertTrue(out.matches("(?s).*text 4,4 #FF88FF88 \"\\[no sub] anchor=CENTER_CENTER align=CENTER_CENTER  size=\\d+x\\d+  bgOff=0,0  x=0\\.0 y=-80\\.0\".*"), out);
        assertTrue(out.matches("(?s).*text 4,16 #FF88FF88 \"\\[no sub] anchor=CENTER_CENTER align=CENTER_CENTER  size=\\d+x\\d+  bgOff=0,0  x=0\\.0 y=80\\.0\".*"), out);
        BufferedImage img = ImageIO.read(shot.toFile());
        // Counts pure green pixels in a 52x32 box around each text's draw position; the outline
        // must supply more than 40 of them.
        for (int[] text : List.of(drawn(out, "Up").get(0), drawn(out, "Down").get(0))) {
            int green = 0;
            for (int x = text[0] - 12; x < text[0] + 40; x++)
                for (int y = text[1] - 12; y < text[1] + 20; y++)
                    if (img.getRGB(x, y) == 0xFF00FF00) green++;
            assertTrue(green > 40, "green outline pixels around " + text[0] + "," + text[1] + ": " + green);
        }
        // In the frame after the toggle-off, no info line is drawn.
        assertFalse(out.substring(out.lastIndexOf("[frame]")).contains("anchor="), out);
    }
}
