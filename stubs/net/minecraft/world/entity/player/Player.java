// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a player, with an inventory and an operator level.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private final Inventory inventory;
    protected int permissionLevel;

    public Player(Level level, String name, Inventory inventory, int permissionLevel) {
        super(level, name);
        this.inventory = inventory;
        this.permissionLevel = permissionLevel;
    }

    public Inventory getInventory() { return inventory; }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }
}
