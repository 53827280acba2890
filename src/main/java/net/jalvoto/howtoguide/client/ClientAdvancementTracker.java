/*
 * Keeps a client-side set of completed advancement IDs that callers can add to, remove from, clear
 * and query. Membership is the only state, so an ID never marked reads as not completed.
 */
package net.jalvoto.howtoguide.client;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side cache of which advancements this player has completed.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientAdvancementTracker {
	private ClientAdvancementTracker() {}

	private static final Set<ResourceLocation> completed = new HashSet<>();

	public static void markCompleted(ResourceLocation id) {
		// Marking an ID that is already present changes nothing, since the store is a set.
		completed.add(id);
	}

	public static void markNotCompleted(ResourceLocation id) {
		completed.remove(id);
	}

	public static void clear() {
		completed.clear();
	}

	public static boolean isCompleted(ResourceLocation id) {
		return completed.contains(id);
	}
}
