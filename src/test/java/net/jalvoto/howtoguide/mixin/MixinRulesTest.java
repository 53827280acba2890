/*
 * Calls NewlineExpander.preExpand directly on a mutable list of formatted lines, without starting
 * the game, and checks the list it leaves behind.
 */
package net.jalvoto.howtoguide.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import net.jalvoto.howtoguide.popup.NewlineExpander;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

import org.junit.jupiter.api.Test;

/** What the mixins hand their work to: the newline expansion. */
class MixinRulesTest {
    @Test
    void newlinesSplitIntoOneElementPerLine() {
        // "a\nb\n" yields a, b and an empty line for the trailing break, and "c" follows
        // unchanged, so the list is rewritten in place.
        ArrayList<FormattedText> lines = new ArrayList<>(List.of(Component.literal("a\nb\n"), Component.literal("c")));
        NewlineExpander.preExpand(lines);
        assertEquals(List.of("a", "b", "", "c"), lines.stream().map(FormattedText::getString).toList());

        // A line with no break is left as the same object, not a copy.
        FormattedText plain = Component.literal("no break");
        ArrayList<FormattedText> untouched = new ArrayList<>(List.of(plain));
        NewlineExpander.preExpand(untouched);
        assertSame(plain, untouched.get(0));
    }
}
