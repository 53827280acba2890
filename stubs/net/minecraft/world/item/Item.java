// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): an item type.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class Item implements ItemLike {
    @Override public Item asItem() { return this; }

    /** The English name, read from the id as the vanilla lang file would give it ("diamond_sword" is "Diamond Sword"). */
    public Component getName() {
        StringBuilder sb = new StringBuilder();
        for (String w : Items.REGISTRY.getKey(this).getPath().split("_"))
            sb.append(sb.isEmpty() ? "" : " ").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return Component.literal(sb.toString());
    }

    @Override public String toString() { return Items.REGISTRY.getKey(this).toString(); }
}
