/*
 * Defines four key mappings under one shared category. Each is created with the unknown key code,
 * so none has a default binding until the player assigns one.
 */
package net.jalvoto.howtoguide.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Key mappings of the guide, all unbound by default.
 */
@OnlyIn(Dist.CLIENT)
public final class GuideEditorKeys {
	private GuideEditorKeys() {}

	/**
	 * Translation key for the controls category that groups all four mappings.
	 */
	public static final String CATEGORY = "key.categories.howtoguide";

	/**
	 * The first argument of each mapping is the translation key for the name shown in the controls
	 * menu.
	 */
	public static final KeyMapping OPEN_EDITOR = new KeyMapping(
		"key.howtoguide.open_editor",
		InputConstants.Type.KEYSYM,
		InputConstants.UNKNOWN.getValue(),  // unbound by default
		CATEGORY
	);

	public static final KeyMapping TOGGLE_DEBUG = new KeyMapping(
		"key.howtoguide.toggle_debug",
		InputConstants.Type.KEYSYM,
		InputConstants.UNKNOWN.getValue(),  // unbound by default
		CATEGORY
	);

	public static final KeyMapping SKIP_POPUP = new KeyMapping(
		"key.howtoguide.skip_popup",
		InputConstants.Type.KEYSYM,
		InputConstants.UNKNOWN.getValue(),
		CATEGORY
	);

	public static final KeyMapping OPEN_OVERLAY = new KeyMapping(
		"key.howtoguide.open_overlay",
		InputConstants.Type.KEYSYM,
		InputConstants.UNKNOWN.getValue(),
		CATEGORY
	);
}
