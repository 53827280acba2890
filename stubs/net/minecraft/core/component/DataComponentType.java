// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): an item component type, known by its id.
package net.minecraft.core.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class DataComponentType<T> {
    private static final Map<ResourceLocation, DataComponentType<?>> BY_ID = new ConcurrentHashMap<>();
    private final ResourceLocation id;

    private DataComponentType(ResourceLocation id) { this.id = id; }

    @SuppressWarnings("unchecked")
    public static <T> DataComponentType<T> byId(ResourceLocation id) {
        return (DataComponentType<T>) BY_ID.computeIfAbsent(id, DataComponentType::new);
    }

    @Override public String toString() { return id.toString(); }
}
