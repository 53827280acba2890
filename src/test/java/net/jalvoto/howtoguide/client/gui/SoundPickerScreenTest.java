package net.jalvoto.howtoguide.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sound picker (no screen of the mod opens it yet, so it is driven here in this JVM): search, pick, Select. */
class SoundPickerScreenTest {
    @TempDir Path dir;

    @Test
    void searchThenClickARowAndSelectReturnsItsId() {
        Minecraft mc = new Minecraft(dir.toFile(), 640, 360);
        Screen parent = new PauseScreen(true);
        List<String> chosen = new ArrayList<>();
        mc.setScreen(new SoundPickerScreen(parent, chosen::add));
        mc.screen.mouseClicked(300, 52, 0);                       // the search box (panel 360x300 at 140,30)
        "levelup".chars().forEach(c -> mc.screen.charTyped((char) c, 0));
        mc.screen.mouseClicked(200, 68, 0);                       // first row
        mc.screen.mouseClicked(470, 320, 0);                      // Select
        assertEquals(List.of("minecraft:entity.player.levelup"), chosen);
        assertSame(parent, mc.screen);
    }
}
