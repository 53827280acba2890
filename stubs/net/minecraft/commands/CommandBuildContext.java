// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the registries that command arguments may look up.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
    CommandBuildContext BUILTIN = new CommandBuildContext() {};
}
