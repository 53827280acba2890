// Stand-in for Fabric Loader (not served by any registry we reach): the client entry point a mod names in fabric.mod.json.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
