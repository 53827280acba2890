package net.jalvoto.howtoguide.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dev Mode's settings file, config/howtoguide/dev_gui.json in the game directory. */
class DevGuiConfigTest {
    @TempDir Path dir;
    Path file;

    @BeforeEach
    void client() {
        new Minecraft(dir.toFile(), 640, 360);
        file = dir.resolve("config/howtoguide/dev_gui.json");
    }

    @Test
    void missingOrBrokenFileGivesTheDefaults() throws Exception {
        DevGuiConfig missing = DevGuiConfig.load();
        assertEquals("TOP", missing.headerPosition);
        assertSame(missing, DevGuiConfig.get());
        Files.createDirectories(file.getParent());
        for (String broken : new String[]{"{\"headerPosition\": ", "null", "[1, 2]"}) {
            Files.writeString(file, broken);
            assertEquals("TOP", DevGuiConfig.load().headerPosition, broken);
            assertEquals("TOP", DevGuiConfig.get().headerPosition, broken);
        }
    }

    @Test
    void saveWritesTheChoiceThatTheNextLoadReads() throws Exception {
        DevGuiConfig.load().headerPosition = "BOTTOM";
        DevGuiConfig.save();
        assertTrue(Files.readString(file).contains("\"headerPosition\": \"BOTTOM\""), Files.readString(file));
        DevGuiConfig before = DevGuiConfig.get();
        DevGuiConfig after = DevGuiConfig.load();
        assertNotSame(before, after);
        assertEquals("BOTTOM", after.headerPosition);
    }
}
