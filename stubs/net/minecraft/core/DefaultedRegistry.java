// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a registry that answers a default value for unknown ids.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    @Override T get(ResourceLocation name);

    @Override ResourceLocation getKey(T value);
}
