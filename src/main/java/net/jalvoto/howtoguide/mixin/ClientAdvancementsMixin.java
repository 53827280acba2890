/*
 * Rebuilds ClientAdvancementTracker after each advancement update packet the client applies;
 * hooking at RETURN means the shadowed progress map already holds the packet's changes.
 */
package net.jalvoto.howtoguide.mixin;

import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.jalvoto.howtoguide.client.ClientAdvancementTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mirrors server→client advancement progress into ClientAdvancementTracker.
 */
@Mixin(ClientAdvancements.class)
public abstract class ClientAdvancementsMixin {

    @Shadow private Map<AdvancementHolder, AdvancementProgress> progress;

    @Inject(method = "update(Lnet/minecraft/network/protocol/game/ClientboundUpdateAdvancementsPacket;)V",
            at = @At("RETURN"))
    private void howtoguide$syncTracker(ClientboundUpdateAdvancementsPacket packet, CallbackInfo ci) {
        // Clearing first and re-adding from the full map keeps the tracker an exact copy: an
        // advancement no longer done, or gone from the map, drops out.
        ClientAdvancementTracker.clear();
        for (Map.Entry<AdvancementHolder, AdvancementProgress> entry : progress.entrySet()) {
            if (entry.getValue().isDone()) {
                ClientAdvancementTracker.markCompleted(entry.getKey().id());
            }
        }
    }
}
