package net.jalvoto.howtoguide.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.config.ClickAction;
import net.jalvoto.howtoguide.config.ClickArea;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Client-side manager for configurable click areas on popup messages.
 *
 * <p>Each {@link ClickArea} can have multiple {@link ClickAction}s that execute
 * in order when the area is clicked.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class ClickAreaManager {

	private ClickAreaManager() {}

	/**
	 * Keyed by identity, so two messages that compare equal still keep separate area lists.
	 */
	private static final Map<ImmersiveMessage, List<ClickArea>> registered =
		new IdentityHashMap<>();

	/**
	 * Survives clear() and clearAll(), so presets count as shown for the whole session.
	 */
	private static final Set<String> shownPresets = new HashSet<>();

	private static ImmersiveMessage hoveredMsg  = null;
	private static ClickArea        hoveredArea = null;


	/**
	 * Mark a preset as shown this session. Click area conditions receive
	 * the set of shown presets when evaluated.
	 */
	public static void markPresetShown(String displayName) {
		if (displayName != null) shownPresets.add(displayName);
	}

	/** Check if a preset has already been shown this session. */
	public static boolean wasPresetShown(String displayName) {
		return shownPresets.contains(displayName);
	}

	/**
	 * Associate one or more {@link ClickArea}s with an {@link ImmersiveMessage}.
	 * Resets each area's {@code triggerCount} to zero so that re-registering a
	 * message gives it a fresh click budget.
	 * Later calls overwrite earlier ones.
	 */
	public static void register(ImmersiveMessage msg, List<ClickArea> areas) {
		// An empty or null list returns early and leaves any earlier registration for msg
		// untouched.
		if (msg == null || areas == null || areas.isEmpty()) return;
		// Mutates the caller's ClickArea objects, so areas shared between messages share one
		// counter.
		areas.forEach(a -> a.triggerCount = 0);  // fresh budget on ANY register
		registered.put(msg, areas);
	}

	/** Remove all click area associations for a message. */
	public static void unregister(ImmersiveMessage msg) {
		if (msg != null) registered.remove(msg);
	}

	/**
	 * Clear all registrations and the hover state.
	 * The "shown presets" tracking set is kept.
	 */
	public static void clear() {
		registered.clear();
		hoveredMsg  = null;
		hoveredArea = null;
	}

	/**
	 * Clear ALL registrations.
	 */
	public static void clearAll() {
		registered.clear();
		hoveredMsg  = null;
		hoveredArea = null;
	}

	/** Unregister all messages from the list. */
	public static void unregisterAll(List<ImmersiveMessage> messages) {
		messages.forEach(registered::remove);
	}


	/**
	 * Handle a mouse click against all registered click areas.
	 *
	 * @return {@code true} if a click area consumed this event
	 */
	public static boolean handleClick(double mouseX, double mouseY) {
		int mx = (int) mouseX;
		int my = (int) mouseY;

		// Iterates over a copy, so actions that register or unregister messages during the click
		// do not break the loop.
		for (var entry : new ArrayList<>(registered.entrySet())) {
			var msg = entry.getKey();
			// Messages in their last 0.5 of duration still render but no longer accept clicks.
			if (!isAlive(msg) || isDisappearing(msg)) continue;

			float[] center = computeMsgCenter(msg);
			if (center == null) continue;

			for (ClickArea area : entry.getValue()) {
				if (!isAreaActive(area)) continue;
				if (!canTrigger(area))   continue;
				// mouseX and mouseY are expected in GUI-scaled coordinates, the same space
				// updateHover gets by dividing by the GUI scale.
				if (!isHit(area, center, mx, my)) continue;

				// Only the first hit area runs; the loop stops even when the area is passthrough.
				// The count rises only after all actions have run.
				executeArea(area, msg);
				area.triggerCount++;
				// A passthrough area runs its actions but lets the click reach whatever is
				// underneath.
				return !area.passthrough;
			}
		}
		return false;
	}


	public static void render(GuiGraphics g, float deltaTicks) {
		if (registered.isEmpty()) return;
		updateHover();

		var mc   = Minecraft.getInstance();
		var font = mc.font;

		// Areas here are drawn regardless of their active condition or trigger budget. Only
		// visible is checked.
		for (var entry : registered.entrySet()) {
			var msg = entry.getKey();
			if (!isAlive(msg)) continue;

			float[] center = computeMsgCenter(msg);
			if (center == null) continue;

			for (ClickArea area : entry.getValue()) {
				if (!area.visible) continue;
				renderArea(g, font, area, center, area == hoveredArea);
			}
		}

		if (hoveredArea != null && hoveredArea.tooltip != null && !hoveredArea.tooltip.isBlank()) {
			renderAreaTooltip(g, font, hoveredArea);
		}
	}


	/**
	 * The last hit in iteration order wins the hover. Unlike handleClick, this skips the
	 * active-condition check.
	 */
	private static void updateHover() {
		var mc    = Minecraft.getInstance();
		double scale = mc.getWindow().getGuiScale();
		int mx = (int) (mc.mouseHandler.xpos() / scale);
		int my = (int) (mc.mouseHandler.ypos() / scale);

		hoveredMsg  = null;
		hoveredArea = null;

		for (var entry : registered.entrySet()) {
			var msg = entry.getKey();
			if (!isAlive(msg) || isDisappearing(msg)) continue;

			float[] center = computeMsgCenter(msg);
			if (center == null) continue;

			for (ClickArea area : entry.getValue()) {
				if (!area.visible) continue;
				if (!canTrigger(area)) continue;
				if (isHit(area, center, mx, my)) {
					hoveredMsg  = msg;
					hoveredArea = area;
				}
			}
		}
	}


	private static void executeArea(ClickArea area, ImmersiveMessage msg) {
		for (ClickAction action : area.actions) {
			action.execute(msg, shownPresets);
		}
	}


	/**
	 * Draw a single click area as a semi-transparent rectangle with optional
	 * label and hover tint.
	 */
	private static void renderArea(GuiGraphics g, Font font,
	                                ClickArea area, float[] center, boolean hovered) {
		// Truncating to int can make the drawn rectangle up to 1 px smaller than the float hit box
		// in isHit.
		float screenCX = resolveAreaCenterX(area, center);
		float screenCY = resolveAreaCenterY(area, center);

		int x1 = (int) (screenCX - area.width  / 2.0f);
		int y1 = (int) (screenCY - area.height / 2.0f);
		int x2 = (int) (screenCX + area.width  / 2.0f);
		int y2 = (int) (screenCY + area.height / 2.0f);

		// Background
		int bg = area.backgroundColor != null ? area.backgroundColor : 0xCC10101C;
		if (hovered) {
			// Example: 0xCC10101C brightened by 40 gives 0xCC383844.
			bg = area.hoverColor != null ? area.hoverColor : brighten(bg, 40);
		}

		// 1-px border
		if (area.borderColor != null) {
			// The border is filled 1 px larger first, and the background then covers all of it
			// except a 1 px frame.
			g.fill(x1 - 1, y1 - 1, x2 + 1, y2 + 1, area.borderColor);
		}
		g.fill(x1, y1, x2, y2, bg);

		// Label text
		if (area.label != null && !area.label.isBlank()) {
			int col = area.labelColor != null ? area.labelColor : 0xFFEEEEEE;
			// Centred inside the area. A label wider than the area gets a negative offset and
			// overflows on both sides.
			int textX = x1 + (int) ((area.width  - font.width(area.label)) / 2.0f);
			int textY = y1 + (int) ((area.height - font.lineHeight)   / 2.0f);
			g.drawString(font, area.label, textX, textY, col, false);
		}
	}


	private static void renderAreaTooltip(GuiGraphics g, Font font, ClickArea area) {
		var mc    = Minecraft.getInstance();
		double scale = mc.getWindow().getGuiScale();
		int mx = (int) (mc.mouseHandler.xpos() / scale);
		int my = (int) (mc.mouseHandler.ypos() / scale);
		int sw = mc.getWindow().getGuiScaledWidth();
		int sh = mc.getWindow().getGuiScaledHeight();

		String tip = area.tooltip;
		int tw = font.width(tip) + 10;
		int th = 18;
		// Placed 10 px right of the cursor and 4 px above it. It is pushed left at the right edge,
		// flipped below the cursor near the top, then clamped to the bottom.
		int tx = mx + 10;
		int ty = my - th - 4;

		if (tx + tw > sw - 2) tx = sw - tw - 2;
		if (ty < 2)           ty = my + 16;
		if (ty + th > sh - 2) ty = sh - th - 2;

		g.fill(tx, ty, tx + tw, ty + th, 0xCC10101C);
		g.renderOutline(tx - 1, ty - 1, tw + 2, th + 2, 0xFF6666CC);
		g.drawString(font, tip, tx + 5, ty + 5, 0xFFDDDDFF, false);
	}


	/**
	 * Resolve the screen-space X centre of an area.
	 * <ul>
	 *   <li>With {@code absoluteAnchor}: x is relative to the named screen anchor.</li>
	 *   <li>Otherwise: x is relative to the message centre.</li>
	 * </ul>
	 */
	private static float resolveAreaCenterX(ClickArea area, float[] msgCenter) {
		// The anchor is matched case-insensitively by substring. LEFT is tested before RIGHT, so a
		// name containing both resolves to the left edge. For example, "bottom_right" gives (sw +
		// x, sh + y).
		if (area.absoluteAnchor != null) {
			var mc = Minecraft.getInstance();
			int sw = mc.getWindow().getGuiScaledWidth();
			String a = area.absoluteAnchor.toUpperCase();
			float bx = a.contains("LEFT") ? 0 : a.contains("RIGHT") ? sw : sw / 2f;
			return bx + area.x;
		}
		return msgCenter[0] + area.x;
	}

	private static float resolveAreaCenterY(ClickArea area, float[] msgCenter) {
		if (area.absoluteAnchor != null) {
			var mc = Minecraft.getInstance();
			int sh = mc.getWindow().getGuiScaledHeight();
			String a = area.absoluteAnchor.toUpperCase();
			float by = a.contains("TOP") ? 0 : a.contains("BOTTOM") ? sh : sh / 2f;
			return by + area.y;
		}
		return msgCenter[1] + area.y;
	}


	private static boolean isAreaActive(ClickArea area) {
		if (area.activeCondition == null) return true;
		return area.activeCondition.evaluate(shownPresets);
	}

	/**
	 * Hit-test: is the mouse cursor inside the clickable rectangle?
	 */
	private static boolean isHit(ClickArea area, float[] center, int mx, int my) {
		// Edges are inclusive on all four sides.
		float cx = resolveAreaCenterX(area, center);
		float cy = resolveAreaCenterY(area, center);
		return mx >= cx - area.width  / 2.0f && mx <= cx + area.width  / 2.0f
			&& my >= cy - area.height / 2.0f && my <= cy + area.height / 2.0f;
	}

	/**
	 * Compute the live screen-space centre of a message, accounting for:
	 * <ul>
	 *   <li>Animation keyframe offsets</li>
	 *   <li>User drag deltas</li>
	 * </ul>
	 *
	 * @return a 2-element {@code float[]} with {@code [x, y]}
	 */
	private static float[] computeMsgCenter(ImmersiveMessage msg) {
		var mc = Minecraft.getInstance();
		int sw = mc.getWindow().getGuiScaledWidth();
		int sh = mc.getWindow().getGuiScaledHeight();

		// Anchor names are parsed by substring. For example, TOP_LEFT gives (0, 0), and a null
		// anchor falls back to the screen centre.
		String anc = msg.anchor != null ? msg.anchor.name() : "CENTER_CENTER";
		float bx = anc.contains("LEFT") ? 0 : anc.contains("RIGHT") ? sw : sw / 2f;
		float by = anc.contains("TOP")  ? 0 : anc.contains("BOTTOM") ? sh : sh / 2f;

		// Animation offset
		try {
			// If the keyframe cannot be read, the base anchor position is used unchanged.
			var kf = msg.animation.getKeyframe();
			bx += kf.posX;
			by += kf.posY;
		} catch (Exception ignored) {}

		// User drag delta
		float[] delta = GuideScreenMessages.getMsgPositionDelta(msg);
		if (delta != null) {
			bx += delta[0];
			by += delta[1];
		}
		return new float[]{bx, by};
	}


	private static boolean isAlive(ImmersiveMessage msg) {
		// Any failure while reading the animation counts the message as no longer alive.
		try { return msg.animation.getCurrent() < msg.animation.duration; }
		catch (Exception e) { return false; }
	}

	private static boolean isDisappearing(ImmersiveMessage msg) {
		try { return msg.animation.getCurrent() >= msg.animation.duration - 0.5f; }
		catch (Exception e) { return false; }
	}

	private static boolean canTrigger(ClickArea area) {
		// A maxTriggers of zero or less means unlimited clicks.
		return area.maxTriggers <= 0 || area.triggerCount < area.maxTriggers;
	}

	/**
	 * Alpha is kept, and each colour channel is raised by amount and capped at 255.
	 */
	private static int brighten(int argb, int amount) {
		int a = (argb >> 24) & 0xFF;
		int r = Math.min(255, ((argb >> 16) & 0xFF) + amount);
		int g = Math.min(255, ((argb >>  8) & 0xFF) + amount);
		int b = Math.min(255, ( argb        & 0xFF) + amount);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
