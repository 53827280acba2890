// Stand-in for Mojang Brigadier (not served by any registry we reach): one completion: text replacing a span of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

import java.util.Objects;

public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() { return range; }
    public String getText() { return text; }

    /** The same suggestion widened to {@code range}, filling in from {@code command} around its own span. */
    public Suggestion expand(String command, StringRange range) {
        if (range.equals(this.range)) return this;
        String before = command.substring(range.getStart(), this.range.getStart());
        String after = range.getEnd() > this.range.getEnd() ? command.substring(this.range.getEnd(), range.getEnd()) : "";
        return new Suggestion(range, before + text + after, tooltip);
    }

    @Override public int compareTo(Suggestion o) { return text.compareTo(o.text); }
    public int compareToIgnoreCase(Suggestion o) { return text.compareToIgnoreCase(o.text); }

    @Override public boolean equals(Object o) {
        return o instanceof Suggestion s && range.equals(s.range) && text.equals(s.text) && Objects.equals(tooltip, s.tooltip);
    }
    @Override public int hashCode() { return Objects.hash(range, text, tooltip); }
    @Override public String toString() { return "Suggestion{range=" + range + ", text='" + text + "', tooltip='" + tooltip + "'}"; }
}
