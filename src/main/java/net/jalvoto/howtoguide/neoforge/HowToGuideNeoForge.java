/*
 * Mod entry point. It runs the shared initialization, routes the shared send-to-player callback
 * through NeoForge's packet distributor, and registers the networking listener on the mod event
 * bus, plus the client setup and key-mapping listeners on a physical client.
 */
package net.jalvoto.howtoguide.neoforge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.jalvoto.howtoguide.HowToGuide;
import net.jalvoto.howtoguide.neoforge.client.HowToGuideNeoForgeClient;
import net.jalvoto.howtoguide.neoforge.network.NeoForgeHowToGuideNetwork;

@Mod("howtoguide")
public final class HowToGuideNeoForge {

    public HowToGuideNeoForge(IEventBus modEventBus) {
        HowToGuide.init();
        HowToGuide.sendToPlayer = (player, payload) ->
                PacketDistributor.sendToPlayer(player, payload);

        modEventBus.addListener(NeoForgeHowToGuideNetwork::register);

        // Client listeners are registered only on the client distribution, so a dedicated server
        // never subscribes the client-side setup handlers.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(HowToGuideNeoForgeClient::onClientSetup);
            modEventBus.addListener(HowToGuideNeoForgeClient::onRegisterKeyMappings);
        }
    }
}
