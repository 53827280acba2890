/*
 * Round-trips popup, give-item and clear-all payloads through their codecs with Network.roundTrip
 * and compares what comes back with what was sent. The first test fills every constructor argument
 * of a popup payload; the second checks that optional strings that were never given decode as
 * null, while ones that were given decode unchanged.
 */
package net.jalvoto.howtoguide.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import launcher.Network;

import net.jalvoto.howtoguide.popup.GuidePopupType;
import net.jalvoto.howtoguide.popup.GuidePresets;
import net.jalvoto.howtoguide.popup.PopupOptions;

import org.junit.jupiter.api.Test;

/** Each payload comes back from its bytes as it was sent. */
class PayloadCodecTest {
    @Test
    void showPopupKeepsTheMessageAndEveryField() {
        // The text holds a newline, so line breaks must survive encoding.
        var msg = GuidePresets.build(GuidePopupType.WARNING, 3f, "Two\nlines", "sub", PopupOptions.defaults());
        var sent = new ShowPopupPayload(msg, "all", 15f, true, true, "{}", 2, "[]", 1, "minecraft:ui.button.click", 0.5f, 2f, "{\"names\":[]}", "cave-intro", "Cave Intro");
        var got = Network.roundTrip(ShowPopupPayload.CODEC, sent);
        // The payloads are compared through their toString text, so the check covers the fields
        // that text includes.
        assertEquals(sent.toString(), got.toString());
    }

    @Test
    void blankOptionalStringsArriveAsNull() {
        // The payload is built from the message alone, and the assertions below expect its trigger
        // sound and sequence JSON to arrive null.
        var got = Network.roundTrip(ShowPopupPayload.CODEC,
                new ShowPopupPayload(GuidePresets.build(GuidePopupType.HINT, 1f, "t", "", PopupOptions.defaults())));
        assertNull(got.triggerSoundId());
        assertNull(got.sequenceJson());
        // A null NBT string must stay null, and a given one must keep its exact text.
        assertNull(Network.roundTrip(RequestGiveItemPayload.CODEC, new RequestGiveItemPayload("minecraft:apple", 3, null)).nbt());
        assertEquals("{a:1b}", Network.roundTrip(RequestGiveItemPayload.CODEC, new RequestGiveItemPayload("minecraft:apple", 3, "{a:1b}")).nbt());
        // The no-argument constructor must decode with a null preset id.
        assertNull(Network.roundTrip(ClearAllPopupsPayload.CODEC, new ClearAllPopupsPayload()).presetId());
        assertEquals("p", Network.roundTrip(ClearAllPopupsPayload.CODEC, new ClearAllPopupsPayload("p")).presetId());
    }
}
