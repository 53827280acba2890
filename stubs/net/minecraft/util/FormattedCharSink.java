// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): receives styled characters one at a time.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** Returns false to stop the iteration. */
    boolean accept(int position, Style style, int codePoint);
}
