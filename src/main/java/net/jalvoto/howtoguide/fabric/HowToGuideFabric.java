package net.jalvoto.howtoguide.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.jalvoto.howtoguide.HowToGuide;
import net.jalvoto.howtoguide.fabric.network.FabricHowToGuideNetwork;

/**
 * Fabric entry point. Delegates shared setup to {@link HowToGuide} and wires
 * up the Fabric-specific packet registration.
 *
 * <p>Client-only initialisation lives in {@link HowToGuideFabricClient}.
 */
public final class HowToGuideFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Shared setup runs first. The network init then installs the default give-item handler on
        // HowToGuide, alongside the Fabric packet registration.
        HowToGuide.init();
        FabricHowToGuideNetwork.init();

        // Let HowToGuide send server→client packets
        HowToGuide.sendToPlayer = ServerPlayNetworking::send;
    }
}
