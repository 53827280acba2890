// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): values looked up by id.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    Optional<T> getOptional(ResourceLocation name);

    T get(ResourceLocation name);

    ResourceLocation getKey(T value);

    Set<ResourceLocation> keySet();
}
