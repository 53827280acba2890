package net.jalvoto.howtoguide.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceLocationException;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.network.GuideItemLootPayload;

/**
 * Client-side renderer for item-loot popups (GuideItemLootPayload).
 *
 * <p>Entries are grouped into <em>HUD</em> and <em>screen</em> lists. Each entry
 * shows an optional title, an optional subtitle and a centred row of item icons,
 * drawn at a raised Z-depth with a fade in and fade out.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class GuideItemLootRenderer {
	private GuideItemLootRenderer() {}

	// ---- rendering constants -------------------------------------------

	/** Scale multiplier applied to each item icon. */
	private static final float ITEM_SCALE    = 1.5f;
	/** Base pixel size of a vanilla item icon (before scaling). */
	private static final int   ITEM_SIZE     = 16;
	/** Pixel stride between item slots: ITEM_SIZE × 0.875 = 14. */
	private static final int   ITEM_STEP     = 14;
	/** Maximum items shown simultaneously. */
	private static final int   MAX_ITEMS     = 8;
	/** Z-depth pushed above the screen's own content. */
	private static final float ITEM_Z        = 200f;
	/** Colour for the title text (warm gold). */
	private static final int CLR_TITLE    = 0xF0C030;
	/** Colour for the subtitle text. */
	private static final int CLR_SUBTITLE = 0xDFD1A0;
	/** Y offset from screen centre for the title row. */
	private static final int TITLE_Y_OFFSET   = -54;
	/** Y offset from screen centre for the subtitle row. */
	private static final int SUBTITLE_Y_OFFSET = -38;
	/** Y offset from screen centre for the icon row. */
	private static final int ITEMS_Y_OFFSET   = -18;

	// ---- active entry storage ------------------------------------------

	/** Entries that should be drawn above the HUD overlay. */
	private static final List<Entry> hudActive    = new ArrayList<>();
	/** Entries that should be drawn above the open screen. */
	private static final List<Entry> screenActive = new ArrayList<>();

	// ------------------------------------------------------------------
	// Public API
	// ------------------------------------------------------------------

	/** Enqueue a new item-loot entry from an incoming {@link GuideItemLootPayload}. */
	public static void receive(GuideItemLootPayload payload) {
		List<ItemStack> stacks = new ArrayList<>();
		for (String id : payload.itemIds()) {
			// The cap counts only ids that resolved, so unknown or malformed ids do not use up
			// slots.
			if (stacks.size() >= MAX_ITEMS) break;
			try {
				// Only ResourceLocationException is caught. A null id or any other failure
				// propagates to the caller.
				ResourceLocation loc = ResourceLocation.parse(id.trim());
				Optional<Item> opt = BuiltInRegistries.ITEM.getOptional(loc);
				opt.ifPresent(item -> stacks.add(new ItemStack(item)));
			} catch (ResourceLocationException ignored) {
				// malformed ID — skip
			}
		}
		// A payload with no resolvable items is dropped entirely, title included.
		if (stacks.isEmpty()) return;

		Entry entry = new Entry(stacks, payload.title(), payload.subtitle(),
			payload.duration(), payload.fadeIn(), payload.fadeOut());
		if (payload.screenMode()) {
			screenActive.add(entry);
		} else {
			hudActive   .add(entry);
		}
	}

	/** Render HUD-context item-loot entries. */
	public static void renderHud(GuiGraphics g) {
		renderEntries(hudActive, g);
	}

	/**
	 * Render screen-context item-loot entries.
	 */
	public static void renderScreen(GuiGraphics g) {
		renderEntries(screenActive, g);
	}

	/** Clear all active screen-context entries. */
	public static void clearScreenEntries() {
		screenActive.clear();
	}

	private static void renderEntries(List<Entry> list, GuiGraphics g) {
		if (list.isEmpty()) return;
		// Expired entries are pruned on each render, so they are only dropped while this list is
		// being drawn.
		list.removeIf(Entry::isExpired);
		for (Entry e : list) {
			renderEntry(e, g);
		}
	}

	// ------------------------------------------------------------------
	// Rendering — centred around the middle of the screen
	// ------------------------------------------------------------------

	private static void renderEntry(Entry entry, GuiGraphics g) {
		Minecraft mc = Minecraft.getInstance();
		int screenW = mc.getWindow().getGuiScaledWidth();
		int screenH = mc.getWindow().getGuiScaledHeight();
		int centreX = screenW / 2;
		int centreY = screenH / 2;

		float alpha = entry.currentAlpha();
		if (alpha <= 0f) return;

		Font font = mc.font;

		// ---- Title (warm gold, bold) --------------------------------
		if (!entry.title.isBlank()) {
			Component titleComp = Component.literal(entry.title)
				.withStyle(s -> s.withColor(CLR_TITLE).withBold(true));
			int tw = font.width(titleComp);
			int titleX = centreX - tw / 2;
			int titleY = centreY + TITLE_Y_OFFSET;

			g.pose().pushPose();
			// Text sits 10 above the icon depth, so it draws over any overlapping icon.
			g.pose().translate(0, 0, ITEM_Z + 10f);
			g.drawString(font, titleComp, titleX, titleY, applyAlpha(CLR_TITLE, alpha), false);
			g.pose().popPose();
		}

		// ---- Subtitle (italic) --------------------------------------
		if (!entry.subtitle.isBlank()) {
			Component subComp = Component.literal(entry.subtitle)
				.withStyle(s -> s.withColor(CLR_SUBTITLE).withItalic(true));
			int sw = font.width(subComp);
			int subX = centreX - sw / 2;
			int subY = centreY + SUBTITLE_Y_OFFSET;

			g.pose().pushPose();
			g.pose().translate(0, 0, ITEM_Z + 10f);
			g.drawString(font, subComp, subX, subY, applyAlpha(CLR_SUBTITLE, alpha), false);
			g.pose().popPose();
		}

		// ---- Icons (centred row) ------------------------------------
		List<ItemStack> stacks = entry.stacks;
		int count = stacks.size();

		// Example: 8 items give 7 × 14 + 24 = 122 px, so the row starts 61 px left of centre.
		int totalWidth = (int) ((count - 1) * ITEM_STEP + ITEM_SIZE * ITEM_SCALE);
		int startX = centreX - totalWidth / 2;
		int itemY  = centreY + ITEMS_Y_OFFSET;

		g.pose().pushPose();
		g.pose().translate(0, 0, ITEM_Z);

		for (int i = 0; i < count; i++) {
			int drawX = startX + i * ITEM_STEP;

			renderScaledItem(g, stacks.get(i), drawX, itemY, ITEM_SCALE);
		}

		g.pose().popPose();
	}

	/**
	 * Draw a single item icon scaled by {@code scale}, shifted by half of the
	 * size gained through scaling.
	 */
	private static void renderScaledItem(GuiGraphics g, ItemStack stack, int x, int y, float scale) {
		g.pose().pushPose();
		// With scale 1.5, the icon is shifted by (24 − 16) / 2 = 4 px on each axis before scaling.
		g.pose().translate(x + (ITEM_SIZE * scale - ITEM_SIZE) / 2f,
			y + (ITEM_SIZE * scale - ITEM_SIZE) / 2f, 0);
		g.pose().scale(scale, scale, 1f);
		g.renderItem(stack, 0, 0);
		g.pose().popPose();
	}

	// ------------------------------------------------------------------
	// Helpers
	// ------------------------------------------------------------------

	private static int applyAlpha(int rgb, float alpha) {
		int a = Math.max(4, Math.min(255, (int) (alpha * 255f))); // below 4 the font draws opaque
		return (a << 24) | (rgb & 0x00FFFFFF);
	}

	// ------------------------------------------------------------------
	// Entry
	// ------------------------------------------------------------------

	private static final class Entry {
		final List<ItemStack>  stacks;
		final String           title;
		final String           subtitle;
		final float            duration;
		final float            fadeIn;
		final float            fadeOut;
		final long             startNanos;

		Entry(List<ItemStack> stacks, String title, String subtitle,
		      float duration, float fadeIn, float fadeOut) {
			this.stacks     = stacks;
			this.title      = title;
			this.subtitle   = subtitle;
			this.duration   = duration;
			this.fadeIn     = fadeIn;
			this.fadeOut    = fadeOut;
			// Timing uses wall-clock nanoTime, so fades run in real seconds, independent of ticks
			// or pausing.
			this.startNanos = System.nanoTime();
		}

		float elapsed() {
			return (System.nanoTime() - startNanos) / 1_000_000_000f;
		}

		boolean isExpired() {
			return elapsed() >= duration;
		}

		/**
		 * Example: with duration 3, fadeIn 0.5 and fadeOut 1, alpha is 0.5 at t = 0.25 and again
		 * at t = 2.5. A fadeIn or fadeOut of 0 never reaches its division, because its branch
		 * condition cannot hold.
		 */
		float currentAlpha() {
			float t = elapsed();
			if (t >= duration) return 0f;

			if (t < fadeIn) {
				// fading in — alpha rises 0 → 1 over fadeIn seconds
				return t / fadeIn;
			}
			if (t > duration - fadeOut) {
				// fading out — alpha falls 1 → 0 over fadeOut seconds
				return (duration - t) / fadeOut;
			}
			// hold phase — fully opaque
			return 1f;
		}
	}
}
