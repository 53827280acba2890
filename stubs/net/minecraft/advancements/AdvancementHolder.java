// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): an advancement by its id; its title and criteria stand in for the Advancement it holds.
package net.minecraft.advancements;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, String title, List<String> criteria) {
    /** As chat names it: the title in brackets. */
    public Component name() { return Component.literal("[" + title + "]"); }
}
