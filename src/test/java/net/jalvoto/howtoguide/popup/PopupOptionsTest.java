/*
 * Checks PopupOptions.fromNbt against SNBT parsed by TagParser, then checks that apply changes an
 * ImmersiveMessage builder as expected. The cases cover colours given as "#" or "0x" hex strings
 * or as plain ints, flags that count only from byte, short or int tags, a wrap of zero left unset,
 * anchor names uppercased, and a subtitle shifted by the universal Y delta.
 */
package net.jalvoto.howtoguide.popup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.TagParser;

import org.junit.jupiter.api.Test;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.api.TextAnchor;

class PopupOptionsTest {
    @Test
    void fromNbtReadsColoursAsHexStringsOrInts() throws Exception {
        assertEquals(0xFF0000, PopupOptions.fromNbt(TagParser.parseTag("{color:\"#FF0000\"}")).colorOverride);
        assertEquals(0x00FF00, PopupOptions.fromNbt(TagParser.parseTag("{color:\"0x00FF00\"}")).colorOverride);
        assertEquals(255, PopupOptions.fromNbt(TagParser.parseTag("{color:255}")).colorOverride);
        // A string that does not parse as hex leaves the override null rather than failing the
        // whole parse.
        assertNull(PopupOptions.fromNbt(TagParser.parseTag("{color:\"nothex\"}")).colorOverride);
        assertEquals(0x123456, PopupOptions.fromNbt(TagParser.parseTag("{subtitleColor:\"#123456\"}")).subtitleColorOverride);
    }

    @Test
    void fromNbtReadsFlagsFromByteShortOrIntOnly() throws Exception {
        // TagParser reads true as the byte 1b, so typewriter arrives as a byte tag; italic is a
        // double tag and rainbow a zero byte.
        PopupOptions o = PopupOptions.fromNbt(TagParser.parseTag("{wave:1b,shake:1s,bold:1,italic:1.0d,rainbow:0b,typewriter:true}"));
        assertTrue(o.wave);
        assertTrue(o.shake);
        assertTrue(o.bold);
        // The double 1.0d is not one of the accepted tag types, so italic stays false.
        assertFalse(o.italic);
        assertFalse(o.rainbow);
        assertTrue(o.typewriter);
    }

    @Test
    void fromNbtIgnoresNonPositiveWrapAndUppercasesTheAnchor() throws Exception {
        PopupOptions o = PopupOptions.fromNbt(TagParser.parseTag("{wrap:0,anchor:\"bottom_right\",size:2.0f,x:3,sy:4}"));
        // A wrap of 0 is not positive, so it is dropped and wrapOverride stays null.
        assertNull(o.wrapOverride);
        assertEquals("BOTTOM_RIGHT", o.anchorOverride);
        assertEquals(2.0f, o.sizeOverride);
        // x and sy are written as int tags yet are read back as floats.
        assertEquals(3f, o.xOverride);
        assertEquals(4f, o.subtitleYOverride);
    }

    @Test
    void applyMovesTheSubtitleByTheUniversalDeltaAndSkipsABadAnchor() {
        PopupOptions o = PopupOptions.defaults();
        o.subtitleYOverride = 10f;
        o.universalYDelta = 5f;
        o.anchorOverride = "NOWHERE";
        ImmersiveMessage msg = o.apply(ImmersiveMessage.builder(3f, "t").anchor(TextAnchor.TOP_LEFT).subtext(0f, "s", 12f, s -> {}));
        // subtitleYOverride 10 plus universalYDelta 5 gives the expected yLevel of 15.
        assertEquals(15f, msg.subtext.yLevel);
        // "NOWHERE" names no TextAnchor, so apply keeps the TOP_LEFT already set on the builder.
        assertEquals(TextAnchor.TOP_LEFT, msg.anchor);
    }
}
