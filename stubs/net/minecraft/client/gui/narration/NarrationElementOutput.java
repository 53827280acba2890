// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): where a widget tells the narrator what to read (no narrator here).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {}
