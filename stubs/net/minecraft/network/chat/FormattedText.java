// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): text that can be visited piece by piece.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    <T> Optional<T> visit(ContentConsumer<T> acceptor);

    <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style);

    static FormattedText of(String text) { return Component.literal(text); }

    interface ContentConsumer<T> { Optional<T> accept(String content); }

    interface StyledContentConsumer<T> { Optional<T> accept(Style style, String content); }

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit(s -> { sb.append(s); return Optional.empty(); });
        return sb.toString();
    }
}
