// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the registries of a world (here, the built-in ones).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILTIN = new RegistryAccess() {};
}
