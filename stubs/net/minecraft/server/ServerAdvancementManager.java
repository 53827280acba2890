// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the server's advancements, a short list of vanilla ones.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public final class ServerAdvancementManager {
    /**
     * A fixed list of ten advancements, each with one criterion, held in static state, unlike
     * Minecraft, which loads its advancements from data packs into a server instance on each
     * reload.
     */
    private static final Map<ResourceLocation, AdvancementHolder> ADVANCEMENTS = new LinkedHashMap<>();

    static {
        add("story/root", "Minecraft", "crafting_table");
        add("story/mine_stone", "Stone Age", "get_stone");
        add("story/upgrade_tools", "Getting an Upgrade", "stone_pickaxe");
        add("story/smelt_iron", "Acquire Hardware", "iron");
        add("story/mine_diamond", "Diamonds!", "diamond");
        add("story/enter_the_nether", "We Need to Go Deeper", "entered_nether");
        add("adventure/root", "Adventure", "killed_something");
        add("nether/root", "Nether", "entered_nether");
        add("end/root", "The End", "entered_end");
        add("husbandry/root", "Husbandry", "consumed_item");
    }

    private static void add(String path, String title, String... criteria) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        ADVANCEMENTS.put(id, new AdvancementHolder(id, title, List.of(criteria)));
    }

    private ServerAdvancementManager() {}

    /** The advancement of that id, or null when there is none. */
    public static AdvancementHolder get(ResourceLocation id) { return ADVANCEMENTS.get(id); }

    public static Collection<AdvancementHolder> getAllAdvancements() { return ADVANCEMENTS.values(); }
}
