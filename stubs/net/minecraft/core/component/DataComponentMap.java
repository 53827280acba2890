// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the components of an item stack.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DataComponentMap implements Iterable<TypedDataComponent<?>> {
    final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) values.get(type); }

    /**
     * The game's DataComponentMap is immutable and has no setter; this stub lets any component be
     * put in place.
     */
    public <T> void set(DataComponentType<T> type, T value) { values.put(type, value); }

    public DataComponentMap copy() { DataComponentMap m = new DataComponentMap(); m.values.putAll(values); return m; }

    @Override @SuppressWarnings({"unchecked", "rawtypes"})
    public Iterator<TypedDataComponent<?>> iterator() {
        List<TypedDataComponent<?>> list = new ArrayList<>();
        values.forEach((k, v) -> list.add(new TypedDataComponent(k, v)));
        return list.iterator();
    }

    public boolean isEmpty() { return values.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof DataComponentMap m && m.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
