// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a registry kept in insertion order, with an optional default.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
    private final ResourceLocation defaultKey;

    public MappedRegistry(String defaultKey) { this.defaultKey = defaultKey == null ? null : ResourceLocation.parse(defaultKey); }

    public T register(String id, T value) {
        ResourceLocation key = ResourceLocation.parse(id);
        // A duplicate id silently replaces the earlier value here; Minecraft's registry refuses to
        // register the same key twice.
        byId.put(key, value);
        byValue.put(value, key);
        return value;
    }

    @Override public Optional<T> getOptional(ResourceLocation name) { return Optional.ofNullable(byId.get(name)); }
    @Override public T get(ResourceLocation name) { return byId.getOrDefault(name, defaultKey == null ? null : byId.get(defaultKey)); }
    @Override public ResourceLocation getKey(T value) { return byValue.getOrDefault(value, defaultKey); }
    @Override public Set<ResourceLocation> keySet() { return byId.keySet(); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
