package net.jalvoto.howtoguide.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.jalvoto.howtoguide.client.ClientAdvancementTracker;
import net.jalvoto.howtoguide.config.ClickCondition;
import net.jalvoto.howtoguide.popup.NewlineExpander;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** What the mixins hand their work to: the newline expansion and the advancement condition. */
class MixinRulesTest {
    @Test
    void newlinesSplitIntoOneElementPerLine() {
        ArrayList<FormattedText> lines = new ArrayList<>(List.of(Component.literal("a\nb\n"), Component.literal("c")));
        NewlineExpander.preExpand(lines);
        assertEquals(List.of("a", "b", "", "c"), lines.stream().map(FormattedText::getString).toList());

        FormattedText plain = Component.literal("no break");
        ArrayList<FormattedText> untouched = new ArrayList<>(List.of(plain));
        NewlineExpander.preExpand(untouched);
        assertSame(plain, untouched.get(0));
    }

    @Test
    void hasAdvancementChecksTheTrackedIds() {
        ClientAdvancementTracker.clear();
        ClientAdvancementTracker.markCompleted(ResourceLocation.parse("minecraft:story/root"));
        ClickCondition c = new ClickCondition();
        c.type = "has_advancement";
        for (String[] idAndResult : new String[][]{{"minecraft:story/root", "true"}, {"story/root", "true"},
                {"minecraft:story/mine_stone", "false"}, {" ", "false"}, {"Not An Id", "false"}}) {
            c.advancementId = idAndResult[0];
            assertEquals(Boolean.parseBoolean(idAndResult[1]), c.evaluate(Set.of()), idAndResult[0]);
        }
        c.advancementId = null;
        assertFalse(c.evaluate(Set.of()));
        ClientAdvancementTracker.markNotCompleted(ResourceLocation.parse("story/root"));
        c.advancementId = "story/root";
        assertFalse(c.evaluate(Set.of()));
        ClientAdvancementTracker.clear();
    }
}
