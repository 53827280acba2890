package net.jalvoto.howtoguide.api;

import net.jalvoto.howtoguide.popup.PopupOptions;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Functional interface for registering a named popup preset.
 */
@FunctionalInterface
public interface IPopupPreset {
	/**
	 * Build and return a fully configured {@link ImmersiveMessage}.
	 *
	 * @param duration total on-screen lifetime
	 * @param title    the primary text
	 * @param subtitle secondary text
	 * @param options  configuration carrier
	 */
	ImmersiveMessage build(float duration, String title, String subtitle, PopupOptions options);
}
