package net.jalvoto.howtoguide.api;

import java.util.Set;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Lightweight functional interface for a click-area condition that depends on
 * which preset names have already been shown this session.
 */
@OnlyIn(Dist.CLIENT)
public interface IClickCondition {
	/**
	 * Decides whether an area is active from the preset names shown so far.
	 */
	boolean evaluate(Set<String> shownPresets);
}
