// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the kinds of text the narrator reads.
package net.minecraft.client.gui.narration;

public enum NarratedElementType { TITLE, POSITION, HINT, USAGE }
