// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): where a widget tells the narrator what to read (no narrator here).
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);

    default void add(NarratedElementType type, String contents) { add(type, Component.literal(contents)); }
}
