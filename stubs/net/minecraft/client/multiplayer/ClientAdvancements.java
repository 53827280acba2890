// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the client's copy of the player's advancements, kept by the server's update packets.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.resources.ResourceLocation;

public class ClientAdvancements {
    private final Map<ResourceLocation, AdvancementHolder> tree = new LinkedHashMap<>();
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    /** Applies the packet: a reset forgets all, then removals, additions and progress. */
    public void update(ClientboundUpdateAdvancementsPacket packet) {
        if (packet.shouldReset()) {
            tree.clear();
            progress.clear();
        }
        for (ResourceLocation id : packet.getRemoved()) {
            AdvancementHolder gone = tree.remove(id);
            if (gone != null) progress.remove(gone);
        }
        for (AdvancementHolder holder : packet.getAdded()) tree.put(holder.id(), holder);
        for (Map.Entry<ResourceLocation, AdvancementProgress> entry : packet.getProgress().entrySet()) {
            AdvancementHolder holder = tree.get(entry.getKey());
            if (holder == null) {
                System.out.println("[client] Server informed client about progress for unknown advancement " + entry.getKey());
                continue;
            }
            AdvancementProgress p = entry.getValue();
            p.update(holder.criteria());
            progress.put(holder, p);
        }
    }
}
