// Stand-in for Immersive Messages (toni.immersivemessages; not served by any registry we reach): places a message's box on the screen.
package toni.immersivemessages.util;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.joml.Vector2i;
import toni.immersivemessages.api.TextAnchor;
import toni.lib.animation.AnimationKeyframe;
import toni.lib.animation.AnimationTimeline;

public final class AnimationUtil {
    private AnimationUtil() {}

    /**
     * Translates the pose so that (0, 0) is the top left corner of a {@code width} x {@code height} box (GUI pixels)
     * placed at the {@code anchor} point of the GUI-scaled screen, moved by the timeline's keyframe position (the
     * message's x/y levels plus any slide) and aligned on that point by {@code align}: horizontally left, centred or
     * right; vertically the box hangs down from the point, unless aligned to the bottom (then it ends there), so a
     * background grown for a subtext grows downwards. {@code offset} is the background's offset, which callers
     * translate by themselves; it does not move the box here.
     */
    public static void applyPose(AnimationTimeline timeline, GuiGraphics graphics, Vector2i offset,
                                 TextAnchor anchor, TextAnchor align, float width, float height) {
        Window window = Minecraft.getInstance().getWindow();
        AnimationKeyframe k = timeline.getKeyframe();
        float x = anchor.screenX(window.getGuiScaledWidth()) + k.posX - width * align.xFactor;
        float y = anchor.screenY(window.getGuiScaledHeight()) + k.posY - (align.yFactor == 1f ? height : 0f);
        graphics.pose().translate(x, y, 0f);
    }
}
