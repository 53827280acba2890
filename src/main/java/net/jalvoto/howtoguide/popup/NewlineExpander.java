package net.jalvoto.howtoguide.popup;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

/**
 * Pre-expands lists of text lines that contain literal {@code \n} characters,
 * so that every resulting element holds exactly one line.
 */
public final class NewlineExpander {

    private NewlineExpander() {}

    /**
     * Splits any {@link FormattedText} element whose visible string contains
     * a literal {@code \n} into separate plain-text {@link Component}s.
     *
     * <p>The list is only modified when at least one expansion actually occurs.
     *
     * @param lines the mutable list to pre-expand (modified in-place)
     */
    public static void preExpand(ArrayList<? extends FormattedText> lines) {
        // Extra capacity of 4 leaves room for a few split lines before the list has to grow.
        List<FormattedText> expanded = new ArrayList<>(lines.size() + 4);
        boolean anyExpanded = false;

        for (FormattedText ft : lines) {
            String raw = extractPlain(ft);
            // An element containing a newline is replaced by plain literals. Any style or
            // formatting it carried is lost; elements without a newline are kept as they are.
            if (raw != null && raw.contains("\n")) {
                anyExpanded = true;
                // A limit of -1 keeps trailing empty parts. For example "a\n" yields ["a", ""],
                // and "\n" alone yields two empty lines.
                for (String part : raw.split("\n", -1)) {
                    expanded.add(Component.literal(part));
                }
            } else {
                expanded.add(ft);
            }
        }

        // Without any expansion the caller's list is left untouched. The raw cast below is needed
        // because the wildcard type does not allow addAll.
        if (anyExpanded) {
            lines.clear();
            //noinspection unchecked,rawtypes
            lines.addAll((List) expanded);
        }
    }

    /**
     * Returns the full visible text of a {@link FormattedText} as a plain {@link String},
     * or {@code null} if the element is null or empty.
     */
    private static String extractPlain(FormattedText ft) {
        // A null element gives null, so it is copied through unchanged.
        if (ft == null) return null;
        StringBuilder sb = new StringBuilder();
        // Returning Optional.empty() keeps the visit going, so text from every part is
        // concatenated.
        ft.visit(str -> { sb.append(str); return Optional.empty(); });
        // Empty text maps to null, so elements with no visible characters are never split.
        return sb.isEmpty() ? null : sb.toString();
    }
}
