// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a chat text component.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.List;
import java.util.Optional;

public interface Component extends Message, FormattedText {
    Style getStyle();

    /** The text of this component alone, translated where it is a translation key. */
    String contents();

    List<Component> getSiblings();

    static MutableComponent literal(String text) { return new MutableComponent(text, null); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key); }

    @Override
    default <T> Optional<T> visit(ContentConsumer<T> acceptor) {
        Optional<T> r = acceptor.accept(contents());
        for (Component c : getSiblings()) {
            if (r.isPresent()) return r;
            r = c.visit(acceptor);
        }
        return r;
    }

    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> r = acceptor.accept(style, contents());
        for (Component c : getSiblings()) {
            if (r.isPresent()) return r;
            r = c.visit(acceptor, style);
        }
        return r;
    }

    @Override
    default String getString() { return FormattedText.super.getString(); }
}
