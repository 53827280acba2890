// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the server's side of the player.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, String name, Inventory inventory, int permissionLevel) {
        super(server.overworld(), name, inventory, permissionLevel);
        this.server = server;
    }

    /**
     * This stub only prints and builds an ItemEntity: nothing spawns in the world, unlike the
     * game, and retainOwnership is ignored.
     */
    public ItemEntity drop(ItemStack droppedItem, boolean retainOwnership) {
        System.out.println("[world] " + getScoreboardName() + " dropped " + droppedItem);
        return new ItemEntity(level, droppedItem);
    }
}
