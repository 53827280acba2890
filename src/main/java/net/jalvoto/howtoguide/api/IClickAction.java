/*
 * Defines the one operation a click-area action runs, given the popup message, which may be null,
 * and the names of presets already shown.
 */
package net.jalvoto.howtoguide.api;

import java.util.Set;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Describes what a {@link net.jalvoto.howtoguide.config.ClickArea} does when triggered.
 */
@OnlyIn(Dist.CLIENT)
public interface IClickAction {

	void execute(@Nullable ImmersiveMessage msg, Set<String> shownPresets);
}
