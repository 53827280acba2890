// Stand-in for NeoForge/FML (not served by any registry we reach): the side the game runs on.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The start always runs the client (with its integrated server). */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
