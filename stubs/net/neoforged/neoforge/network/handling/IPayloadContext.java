// Stand-in for NeoForge (not served by any registry we reach): where a payload arrived: the receiving side's game thread and player.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the task on the receiving side's game thread; the future completes once it ran. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** The player on the receiving side: the server's player who sent it, or the client's own player. */
    Player player();
}
