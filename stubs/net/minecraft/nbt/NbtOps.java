// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    @Override public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error("Not a string: " + input);
    }

    @Override public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error("Not a number: " + input);
    }

    @Override public DataResult<Map<String, Tag>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error("Not a map: " + input);
        Map<String, Tag> map = new LinkedHashMap<>();
        for (String k : c.getAllKeys()) map.put(k, c.get(k));
        return DataResult.success(map);
    }

    @Override public Tag createString(String value) { return new StringTag(value); }
    @Override public Tag createInt(int value) { return new NumericTag(Tag.TAG_INT, value); }

    @Override public Tag createMap(Map<String, Tag> map) {
        CompoundTag c = new CompoundTag();
        map.forEach(c::put);
        return c;
    }

    @Override @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        // Hands back the tag itself for NBT targets and throws for any other; Minecraft converts
        // to any DynamicOps.
        if (outOps instanceof NbtOps || outOps instanceof net.minecraft.resources.RegistryOps<?>) return (U) input;
        throw new UnsupportedOperationException("Only NBT is served here");
    }
}
