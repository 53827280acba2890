// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a byte, short, int, long, float or double tag.
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    /**
     * One class stands for all six numeric tags, and the Number is kept as passed, so equals tells
     * Integer 1 from Long 1 under the same id.
     */
    public NumericTag(byte id, Number value) { this.id = id; this.value = value; }

    @Override public byte getId() { return id; }
    public Number getAsNumber() { return value; }

    @Override public String toString() {
        return switch (id) {
            case TAG_BYTE -> value.byteValue() + "b";
            case TAG_SHORT -> value.shortValue() + "s";
            case TAG_LONG -> value.longValue() + "L";
            case TAG_FLOAT -> value.floatValue() + "f";
            case TAG_DOUBLE -> value.doubleValue() + "d";
            default -> String.valueOf(value.intValue());
        };
    }
    @Override public boolean equals(Object o) { return o instanceof NumericTag t && t.id == id && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }
}
