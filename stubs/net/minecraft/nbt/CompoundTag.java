// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a compound tag, keys to tags in order.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, while the game's compound tag is backed by a hash map with
     * no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }

    public Tag put(String key, Tag value) { return tags.put(key, value); }
    public Tag get(String key) { return tags.get(key); }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public boolean contains(String key) { return tags.containsKey(key); }

    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? 0 : t.getId();
    }

    public boolean contains(String key, int tagType) {
        byte id = getTagType(key);
        return id == tagType || tagType == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0; }

    public int getInt(String key) { return number(key).intValue(); }
    public short getShort(String key) { return number(key).shortValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }
    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }

    @Override public String toString() {
        // Keys are written bare, even ones with spaces or quotes, which the game's SNBT writer
        // quotes.
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
