// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): one player's advancement progress on the server, sent to their client as it changes.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import launcher.Network;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private static final Map<ServerPlayer, PlayerAdvancements> BY_PLAYER = new WeakHashMap<>();

    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();
    private final Set<AdvancementHolder> progressChanged = new LinkedHashSet<>();
    private boolean isFirstPacket = true;

    /**
     * The player's advancements (what ServerPlayer.getAdvancements() returns in the game); made when first asked for,
     * sending the client the packet it gets as it joins.
     */
    public static PlayerAdvancements of(ServerPlayer player) {
        return BY_PLAYER.computeIfAbsent(player, p -> {
            PlayerAdvancements made = new PlayerAdvancements();
            made.flushDirty(p);
            return made;
        });
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder, h -> {
            AdvancementProgress p = new AdvancementProgress();
            p.update(h.criteria());
            return p;
        });
    }

    public boolean award(AdvancementHolder holder, String criterion) {
        boolean changed = getOrStartProgress(holder).grantProgress(criterion);
        if (changed) progressChanged.add(holder);
        return changed;
    }

    public boolean revoke(AdvancementHolder holder, String criterion) {
        boolean changed = getOrStartProgress(holder).revokeProgress(criterion);
        if (changed) progressChanged.add(holder);
        return changed;
    }

    /** Sends what changed to the player's client; the first packet resets the client and sends every advancement. */
    public void flushDirty(ServerPlayer player) {
        if (!isFirstPacket && progressChanged.isEmpty()) return;
        Collection<AdvancementHolder> added = isFirstPacket ? ServerAdvancementManager.getAllAdvancements() : List.of();
        Map<ResourceLocation, AdvancementProgress> sent = new LinkedHashMap<>();
        for (AdvancementHolder h : isFirstPacket ? added : progressChanged) sent.put(h.id(), getOrStartProgress(h));
        Network.clientPackets.accept(new ClientboundUpdateAdvancementsPacket(isFirstPacket, added, Set.of(), sent));
        isFirstPacket = false;
        progressChanged.clear();
    }
}
