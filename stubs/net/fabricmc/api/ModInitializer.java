// Stand-in for Fabric Loader (not served by any registry we reach): the common entry point a mod names in fabric.mod.json.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
