// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a short list of vanilla items.
package net.minecraft.world.item;

import net.minecraft.core.MappedRegistry;

public final class Items {
    /**
     * This stub has only air and thirty items, kept in this registry instead of the game's
     * BuiltInRegistries.ITEM.
     */
    public static final MappedRegistry<Item> REGISTRY = new MappedRegistry<>("minecraft:air");
    public static final Item AIR = REGISTRY.register("air", new Item());

    static {
        for (String id : new String[]{"apple", "golden_apple", "bread", "stick", "stone", "cobblestone", "dirt", "oak_log",
                "oak_planks", "torch", "coal", "iron_ingot", "gold_ingot", "diamond", "emerald", "diamond_sword",
                "iron_pickaxe", "bow", "arrow", "book", "writable_book", "paper", "map", "compass", "clock", "ender_pearl",
                "experience_bottle", "name_tag", "chest", "crafting_table"})
            REGISTRY.register(id, new Item());
    }

    private Items() {}
}
