// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): access to registries, as codecs ask for it.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
