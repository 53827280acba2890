// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the server's packet telling the client its advancements and their progress.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;

public class ClientboundUpdateAdvancementsPacket {
    private final boolean reset;
    private final List<AdvancementHolder> added;
    private final Set<ResourceLocation> removed;
    private final Map<ResourceLocation, AdvancementProgress> progress = new LinkedHashMap<>();

    /** The progress is taken as it is now (obtained criteria only), as writing the packet would. */
    public ClientboundUpdateAdvancementsPacket(boolean reset, Collection<AdvancementHolder> added, Set<ResourceLocation> removed,
                                               Map<ResourceLocation, AdvancementProgress> progress) {
        this.reset = reset;
        this.added = List.copyOf(added);
        this.removed = Set.copyOf(removed);
        progress.forEach((id, p) -> this.progress.put(id, p.copyObtained()));
    }

    public boolean shouldReset() { return reset; }
    public List<AdvancementHolder> getAdded() { return added; }
    public Set<ResourceLocation> getRemoved() { return removed; }
    public Map<ResourceLocation, AdvancementProgress> getProgress() { return progress; }
}
