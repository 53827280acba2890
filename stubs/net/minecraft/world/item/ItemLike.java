// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): anything that stands for an item.
package net.minecraft.world.item;

public interface ItemLike {
    Item asItem();
}
