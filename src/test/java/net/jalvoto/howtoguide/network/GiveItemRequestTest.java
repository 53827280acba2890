/*
 * Sends a client's RequestGiveItemPayload through launcher.Network and counts what the receiving
 * player's inventory then holds. The test first registers the Fabric handlers and then the
 * NeoForge ones, each time checking an operator at level 2 against a player at level 0.
 */
package net.jalvoto.howtoguide.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import launcher.Network;

import net.jalvoto.howtoguide.fabric.network.FabricHowToGuideNetwork;
import net.jalvoto.howtoguide.neoforge.network.NeoForgeHowToGuideNetwork;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's give-item receiver on each loader, for a request a client sends. */
class GiveItemRequestTest {
    @TempDir Path dir;

    /** Items the player at {@code opLevel} holds after their client asks for three diamonds. */
    int diamondsGiven(int opLevel) {
        // Each call makes a new player with an empty inventory in a new server, so counts never
        // carry over. Network.player is the static slot that toServer delivers to.
        Network.player = new ServerPlayer(new MinecraftServer(dir, new Level()), "Player", new Inventory(), opLevel);
        Network.toServer(new RequestGiveItemPayload("minecraft:diamond", 3, null));
        // Sums the counts over every stack, so three diamonds split across stacks still count as
        // 3.
        return Network.player.getInventory().items.stream().mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void onlyOperatorsAreGivenTheItemTheyAskFor() {
        // Fabric's receiver is registered first and checked before NeoForge's registration runs.
        FabricHowToGuideNetwork.init();
        assertEquals(3, diamondsGiven(2), "Fabric, op level 2");
        assertEquals(0, diamondsGiven(0), "Fabric, op level 0");
        NeoForgeHowToGuideNetwork.register(new RegisterPayloadHandlersEvent());
        assertEquals(3, diamondsGiven(2), "NeoForge, op level 2");
        assertEquals(0, diamondsGiven(0), "NeoForge, op level 0");
    }
}
