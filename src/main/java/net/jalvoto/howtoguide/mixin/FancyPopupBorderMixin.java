/*
 * Gives VanillaRenderer the same render hooks CaxtonRendererMixin gives CaxtonRenderer: a pose
 * push at HEAD for rotation or position delta, a redirected drawBackground that fits the
 * background to the subtitle and stashes its size and offset, and RETURN hooks that draw the
 * border and pop the pose. Its static fields are separate from the Caxton mixin's, so the two
 * renderers keep independent state. Subtitle fitting differs: width is not estimated from text but
 * clamped to the message's wrap width when the subtitle sits right of the body.
 */
package net.jalvoto.howtoguide.mixin;

import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.rendering.PopupBorderRenderer;
import net.jalvoto.howtoguide.client.rendering.PopupDebugOverlay;
import net.jalvoto.howtoguide.popup.GuidePresets;

import org.joml.Vector2i;
import org.joml.Vector3i;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.renderers.VanillaRenderer;
import toni.immersivemessages.util.AnimationUtil;
import toni.immersivemessages.util.RenderUtil;

/**
 * Full lifecycle hook on VanillaRenderer.render():
 *   PRE  — push pose (rotation + positionDelta)
 *   CALL — drawBackground → capture size for border
 *   POST — draw fancy border
 *   POST — pop pose
 */
@Mixin(value = VanillaRenderer.class, remap = false)
public class FancyPopupBorderMixin {

    // ── Border state captured during render ───────────────────────────────────
    @Unique private static ImmersiveMessage howtoguide$vBorderMsg     = null;
    /**
     * Written by captureBackground, read and nulled by drawFancyBorder; the stored message ties
     * this size and offset to one render call.
     */
    @Unique private static Vector3i         howtoguide$vBorderSize     = null;
    @Unique private static Vector2i         howtoguide$vBorderBgOffset = null;

    // ── Rotation state ────────────────────────────────────────────────────────
    @Unique private static boolean howtoguide$vRotApplied = false;

    // ── PRE: push pose for rotation + positionDelta ───────────────────────────
    @Inject(method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/client/gui/GuiGraphics;F)V",
            at = @At("HEAD"), remap = true)
    private void howtoguide$beginRotation(ImmersiveMessage msg, GuiGraphics g, float delta, CallbackInfo ci) {
        // pos is an x, y offset applied outside the rotation; null arrays mean the message has no
        // such data.
        float[] rot = GuideScreenMessages.getMsgRotationData(msg);
        float[] pos = GuideScreenMessages.getMsgPositionDelta(msg);
        // A zero angle is treated as no rotation, so only the offset, or nothing, is applied.
        boolean hasRot = rot != null && rot[0] != 0f;
        boolean hasPos = pos != null;
        if (!hasRot && !hasPos) return;

        g.pose().pushPose();
        if (hasPos) g.pose().translate(pos[0], pos[1], 0f);
        if (hasRot) {
            // Rotate by rot[0] degrees around the pivot (rot[1], rot[2]).
            g.pose().translate(rot[1], rot[2], 0f);
            g.pose().mulPose(Axis.ZP.rotationDegrees(rot[0]));
            g.pose().translate(-rot[1], -rot[2], 0f);
        }
        // Set only after a push, so endRotation pops once per push and never for untouched
        // messages.
        howtoguide$vRotApplied = true;
    }

    // @Redirect: intercept drawBackground to capture size/offset for our border draw call.
    @Redirect(
        method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/client/gui/GuiGraphics;F)V",
        at = @At(value = "INVOKE",
                 target = "Ltoni/immersivemessages/util/RenderUtil;drawBackground(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/client/gui/GuiGraphics;Lorg/joml/Vector3i;Lorg/joml/Vector2i;F)V"),
        remap = true)
    private void captureBackground(ImmersiveMessage msg, GuiGraphics g, Vector3i size, Vector2i bgOffset, float delta) {
        // Skipped for messages without a subtitle and for messages in SUBTITLE_SET.
        if (msg.subtext != null && !GuidePresets.SUBTITLE_SET.contains(msg)) {
            var sub = msg.subtext;

            // When the subtitle is shifted right, cap the width at the message's wrap width.
            float xDelta = Math.max(0f, sub.xLevel - msg.xLevel);
            // Example: subtitle xLevel 10, body xLevel 0 and wrap width 150 turn a width of 200
            // into 150; a wrap width of 0 or less leaves the width unchanged.
            if (xDelta > 0f && msg.wrapMaxWidth > 0) {
                size.x = Math.min(size.x, msg.wrapMaxWidth);
            }

            // Keep the subtitle below the body and grow the background to reach it.
            float subYOff = sub.yLevel - msg.yLevel;
            // Example: body at 50, subtitle at 55, height 20: the offset 5 is below 24, so the
            // subtitle moves to 74 and the offset becomes 24.
            float minSubOff = size.y + 4f;
            if (subYOff < minSubOff) {
                sub.yLevel = msg.yLevel + minSubOff;
                subYOff    = minSubOff;
            }
            // The background must reach 18 past the subtitle offset, so 24 makes the height 42;
            // taller backgrounds are left alone.
            int neededY = (int)subYOff + 18;
            if (neededY > size.y) size.y = neededY;
        }
        // The original draw still runs with the adjusted size, and the same objects are stashed so
        // the border lines up with it.
        RenderUtil.drawBackground(msg, g, size, bgOffset, delta);
        PopupDebugOverlay.record(msg, size, bgOffset,
            Minecraft.getInstance().getWindow().getGuiScaledWidth(),
            Minecraft.getInstance().getWindow().getGuiScaledHeight());
        howtoguide$vBorderMsg     = msg;
        howtoguide$vBorderSize    = size;
        howtoguide$vBorderBgOffset = bgOffset;
    }

    // POST: draw the fancy border only
    @Inject(method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/client/gui/GuiGraphics;F)V",
            at = @At("RETURN"), remap = true)
    private void drawFancyBorder(ImmersiveMessage msg, GuiGraphics g, float delta, CallbackInfo ci) {
        // No border if this render did not pass through drawBackground or the stash belongs to
        // another message.
        if (howtoguide$vBorderMsg == msg && howtoguide$vBorderSize != null) {
            // SUBTITLE_SET and NO_BG_SET messages get no border either; the stash is cleared first
            // so nothing carries into the next render.
            if (GuidePresets.SUBTITLE_SET.contains(msg) || GuidePresets.NO_BG_SET.contains(msg)) {
                howtoguide$vBorderMsg = null; howtoguide$vBorderSize = null; howtoguide$vBorderBgOffset = null;
                return;
            }
            Vector3i size     = howtoguide$vBorderSize;
            Vector2i bgOffset = howtoguide$vBorderBgOffset;
            howtoguide$vBorderMsg = null; howtoguide$vBorderSize = null; howtoguide$vBorderBgOffset = null;
            g.pose().pushPose();
            // Starts at the background offset and replays the message's animation pose so the
            // border follows the background's motion.
            g.pose().translate(bgOffset.x, bgOffset.y, -6f);
            AnimationUtil.applyPose(msg.animation, g, bgOffset, msg.anchor, msg.align, size.x, size.y);
            PopupBorderRenderer.drawFancyBorder(g, msg, size);
            g.pose().popPose();
        }
    }

    // POST: pop rotation pose
    @Inject(method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/client/gui/GuiGraphics;F)V",
            at = @At("RETURN"), remap = true)
    private void howtoguide$endRotation(ImmersiveMessage msg, GuiGraphics g, float delta, CallbackInfo ci) {
        // Pops the pose pushed by beginRotation and resets the flag for the next render.
        if (howtoguide$vRotApplied) {
            g.pose().popPose();
            howtoguide$vRotApplied = false;
        }
    }
}
