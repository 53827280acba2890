// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a line of styled characters ready to draw.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Feeds each character to the sink; false when the sink stopped it. */
    boolean accept(FormattedCharSink sink);

    /** The characters of {@code text} as they are (no formatting codes read), in one style. */
    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                // Lone surrogates pass through here; vanilla feeds U+FFFD instead.
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    /** The plain characters, without styles (a convenience of this stand-in). */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        accept((pos, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }
}
