package net.jalvoto.howtoguide.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class GuideCommandsTest {
    @Test
    void decodeEscapesTurnsTypedBackslashNIntoNewlines() {
        assertEquals("a\nb\nc", GuideCommands.decodeEscapes("a\\nb\\nc"));
        assertEquals("a\\tb", GuideCommands.decodeEscapes("a\\tb"));
        assertNull(GuideCommands.decodeEscapes(null));
    }
}
