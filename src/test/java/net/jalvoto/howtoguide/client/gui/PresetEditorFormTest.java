/*
 * Tests, in this JVM, how the Preset Editor's form turns into the CustomPreset it saves. Before
 * each test a client is built over an empty temp directory, the editor is opened, and New is
 * clicked. A test then clicks or retypes fields and calls save, which clicks Save and reads back
 * the only preset. The tests check that values equal to the base type's defaults are left null,
 * that switched-off type styles become suppress flags, and that a type change resets position and
 * styles.
 */
package net.jalvoto.howtoguide.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How the editor's form is written to the preset it saves (in this JVM, on the client stand-in; same layout as the start's). */
class PresetEditorFormTest {
    @TempDir Path dir;
    Minecraft mc;
    PresetEditorScreen editor;

    @BeforeEach
    void newPreset() {
        // The config is loaded from the empty temp directory, so after New and Save the preset at
        // index 0 is the one under test.
        mc = new Minecraft(dir.toFile(), 640, 360);
        PresetConfigManager.load();
        editor = new PresetEditorScreen();
        mc.setScreen(editor);
        click(136, 28);                                           // New: a quest_start preset
    }

    void click(double x, double y) { mc.screen.mouseClicked(x, y, 0); }

    void retype(double x, double y, String text) {
        click(x, y);
        // Ctrl is set only for the select-all and is reset before Backspace and typing, so those
        // keys are not read with Ctrl held.
        Screen.modifiers = 2;
        mc.screen.keyPressed(65, 0, 2);                           // Ctrl+A, then Backspace
        Screen.modifiers = 0;
        mc.screen.keyPressed(259, 0, 0);
        text.chars().forEach(c -> mc.screen.charTyped((char) c, 0));
    }

    /**
     * Each call saves again and returns the preset as stored after that save.
     */
    CustomPreset save() {
        click(451, 341);
        return PresetConfigManager.getAll().get(0);
    }

    @Test
    void valuesEqualToTheTypeDefaultsAreLeftOut() {
        CustomPreset p = save();
        assertNull(p.x);
        assertNull(p.y);
        assertNull(p.subtitleX);
        assertNull(p.anchor);
        assertNull(p.wrap);
        assertNull(p.size);
        assertNull(p.colorHex);
        // The title font is written out even when it is the default, while a subtitle font equal
        // to the title's stays null.
        assertEquals("minecraft:default", p.font);
        assertNull(p.subtitleFont);                               // same as the title's
        retype(300, 185, "2");
        retype(300, 171, "#123456");
        click(465, 157);
        click(465, 182);                                          // subtitle font: Vault
        p = save();
        assertEquals(2f, p.size);
        assertEquals("#123456", p.colorHex);
        assertEquals("howtoguide:vault_ui", p.subtitleFont);
        // Setting size back to 1 and clearing the colour returns both to null, so those two values
        // count as the defaults.
        retype(300, 185, "1");
        retype(300, 171, "");
        p = save();
        assertNull(p.size);
        assertNull(p.colorHex);
    }

    @Test
    void aStyleTheTypeAlreadyHasIsSuppressedWhenSwitchedOff() {
        // Switching off a style the type has sets its suppress flag. Switching it back on, as
        // below, clears both flags rather than storing bold true.
        click(260, 199);                                          // Bold: quest_start's own, now off
        click(336, 199);                                          // Italic: not quest_start's, now on
        CustomPreset p = save();
        assertTrue(p.suppressBold);
        assertFalse(p.bold);
        assertTrue(p.italic);
        assertFalse(p.suppressItalic);
        assertFalse(p.wave || p.suppressWave);                    // quest_start's wave, left on
        click(260, 199);
        p = save();
        assertFalse(p.suppressBold || p.bold);
    }

    @Test
    void choosingATypeResetsPositionAndStylesToItsOwn() {
        // Opens the type list and picks warning. The wave that quest_start styles had is dropped
        // with it, and the title is kept.
        click(336, 46);
        click(336, 93);                                           // warning: TOP_CENTER, 0/10, shake + bold
        CustomPreset p = save();
        assertEquals("warning", p.baseType);
        assertNull(p.anchor);
        assertNull(p.y);
        assertFalse(p.wave || p.suppressWave);                    // quest_start's wave is gone with it
        assertFalse(p.shake || p.suppressShake);
        assertEquals("Title", p.title);
    }

    @Test
    void aTitleClickPlacesTheCursorPastItsCodesAndInTheGrownBox() {
        retype(300, 90, "§cRed text");                          // the title box, focused: it grows 42 px
        for (int i = 0; i < 20; i++) mc.screen.tick();
        // The title box text starts at x 281. Clicking at 281 plus the width of "Red" puts the
        // cursor after "Red" even though "§c" comes first in the string.
        click(281 + mc.font.width("Red"), 90);                    // just after "Red"
        mc.screen.charTyped('!', 0);
        click(500, 125);                                          // past the text, below its first 28 px
        mc.screen.charTyped('?', 0);
        assertEquals("§cRed! text?", save().title);
    }
}
