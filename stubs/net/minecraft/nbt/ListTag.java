// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a list tag.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte getId() { return TAG_LIST; }
    @Override public String toString() { return stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
}
