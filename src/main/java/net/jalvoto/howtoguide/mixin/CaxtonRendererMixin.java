/*
 * Hooks CaxtonRenderer so guide popups can be offset, rotated, sized around their subtitle and
 * framed with a custom border. At the start of render a pose is pushed when the message carries a
 * rotation or position delta. The drawBackground call inside render is redirected to enlarge the
 * background for the subtitle, draw it, record it for the debug overlay and stash the message,
 * size and offset; two RETURN hooks then draw the border from that stash and pop the pose. State
 * passes between these hooks through static fields shared by every CaxtonRenderer instance, and
 * wrapText is hooked to expand newlines before wrapping.
 */
package net.jalvoto.howtoguide.mixin;

import com.mojang.math.Axis;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.FormattedText;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.rendering.PopupBorderRenderer;
import net.jalvoto.howtoguide.client.rendering.PopupDebugOverlay;
import net.jalvoto.howtoguide.popup.GuidePresets;
import net.jalvoto.howtoguide.popup.NewlineExpander;

import org.joml.Vector2i;
import org.joml.Vector3i;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.renderers.CaxtonRenderer;
import toni.immersivemessages.util.AnimationUtil;
import toni.immersivemessages.util.RenderUtil;

import xyz.flirora.caxton.render.CaxtonTextRenderer;

/**
 * Full lifecycle hook on CaxtonRenderer.render():
 *   PRE  — push pose (rotation + positionDelta)
 *   CALL — drawBackground → capture size for border
 *   POST — draw fancy border
 *   POST — pop pose
 */
@Mixin(value = CaxtonRenderer.class, remap = false)
public abstract class CaxtonRendererMixin {

    /**
     * Runs before wrapText reads the line list, so NewlineExpander works on the raw lines; the
     * renderer and message arguments are not used.
     */
    @Inject(
        method = "wrapText(Ljava/util/ArrayList;Ltoni/immersivemessages/api/ImmersiveMessage;Lxyz/flirora/caxton/render/CaxtonTextRenderer;Z)Lorg/joml/Vector3i;",
        at = @At("HEAD"),
        remap = false)
    private static void preExpandNewlines(ArrayList<FormattedText> lines, ImmersiveMessage msg,
                                           CaxtonTextRenderer renderer,
                                           boolean isCallingFromRoot, CallbackInfoReturnable<Vector3i> cir) {
        NewlineExpander.preExpand(lines);
    }

    // ── Border state captured during render ───────────────────────────────────
    @Unique private static ImmersiveMessage howtoguide$borderMsg  = null;
    /**
     * Set by captureBackground and cleared by drawFancyBorder; the message is kept alongside so
     * the border is drawn only for the message whose background was captured.
     */
    @Unique private static Vector3i         howtoguide$borderSize  = null;
    @Unique private static Vector2i         howtoguide$borderBgOffset = null;

    // ── Rotation state ────────────────────────────────────────────────────────
    @Unique private static boolean howtoguide$rotApplied = false;

    // ── PRE: push pose for rotation + positionDelta ───────────────────────────
    @Inject(method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/client/gui/GuiGraphics;F)V",
            at = @At("HEAD"), remap = true)
    private void howtoguide$beginRotation(ImmersiveMessage msg, GuiGraphics g, float delta, CallbackInfo ci) {
        // rot holds an angle in degrees followed by a pivot x, y; pos holds an x, y offset; either
        // is null for messages without that data.
        float[] rot = GuideScreenMessages.getMsgRotationData(msg);
        float[] pos = GuideScreenMessages.getMsgPositionDelta(msg);
        // A zero angle counts as no rotation even when a pivot is set.
        boolean hasRot = rot != null && rot[0] != 0f;
        boolean hasPos = pos != null;
        if (!hasRot && !hasPos) return;

        g.pose().pushPose();
        // The offset is applied outside the rotation, so it moves the popup along unrotated screen
        // axes.
        if (hasPos) g.pose().translate(pos[0], pos[1], 0f);
        if (hasRot) {
            // Translating to the pivot, rotating, then translating back turns the popup about
            // (rot[1], rot[2]) instead of the origin; rot = {90, 100, 50} gives a quarter turn
            // about point 100,50.
            g.pose().translate(rot[1], rot[2], 0f);
            g.pose().mulPose(Axis.ZP.rotationDegrees(rot[0]));
            g.pose().translate(-rot[1], -rot[2], 0f);
        }
        // Marks that a pose was pushed so endRotation pops exactly once; messages with neither
        // rotation nor offset push nothing and leave the flag false.
        howtoguide$rotApplied = true;
    }

    // ── REDIRECT: intercept drawBackground to capture size + size subtitle ────
    @Redirect(
        method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/client/gui/GuiGraphics;F)V",
        at = @At(value = "INVOKE",
                 target = "Ltoni/immersivemessages/util/RenderUtil;drawBackground(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/client/gui/GuiGraphics;Lorg/joml/Vector3i;Lorg/joml/Vector2i;F)V"),
        remap = true)
    private void captureBackground(ImmersiveMessage msg, GuiGraphics g, Vector3i size, Vector2i bgOffset, float delta) {
        // Subtitle fitting applies only when a subtitle exists and the message is not itself in
        // SUBTITLE_SET.
        if (msg.subtext != null && !GuidePresets.SUBTITLE_SET.contains(msg)) {
            var sub = msg.subtext;
            // Estimate the subtitle's width from the vanilla font scaled by 1.3,
            // capped at its wrap width, and grow the background to fit it.
            int vanillaW = Minecraft.getInstance().font.width(sub.getRawText());
            // A raw width of 100 becomes 130, is clamped to 120 if the wrap width is 120, and the
            // background widens to 120 only if it is narrower.
            int subMeasuredW = (int)(vanillaW * 1.3f);
            if (sub.wrapMaxWidth > 0) subMeasuredW = Math.min(subMeasuredW, sub.wrapMaxWidth);

            if (subMeasuredW > size.x) size.x = subMeasuredW;

            // Example: body at yLevel 50, subtitle at 55 and background height 20 give max(5, 24)
            // = 24, so sub.yLevel is rewritten to 74.
            float subYOff = Math.max(sub.yLevel - msg.yLevel, size.y + 4f); // keep the subtitle below the body
            sub.yLevel = msg.yLevel + subYOff;
            if (subYOff >= 0) {
                // The background must reach 18 past the subtitle offset, so an offset of 24 makes
                // the height at least 42.
                int neededY = (int)subYOff + 18;
                if (neededY > size.y) size.y = neededY;
            }
        }
        // The original call still runs, with the possibly enlarged size, and the same size and
        // offset objects are stashed so the border matches the drawn background.
        RenderUtil.drawBackground(msg, g, size, bgOffset, delta);
        PopupDebugOverlay.record(msg, size, bgOffset,
            Minecraft.getInstance().getWindow().getGuiScaledWidth(),
            Minecraft.getInstance().getWindow().getGuiScaledHeight());
        howtoguide$borderMsg      = msg;
        howtoguide$borderSize     = size;
        howtoguide$borderBgOffset = bgOffset;
    }

    // ── POST: draw fancy border ───────────────────────────────────────────────
    @Inject(method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/client/gui/GuiGraphics;F)V",
            at = @At("RETURN"), remap = true)
    private void drawFancyBorder(ImmersiveMessage msg, GuiGraphics g, float delta, CallbackInfo ci) {
        // The identity check skips the border when this render never reached drawBackground or the
        // stash belongs to another message.
        if (howtoguide$borderMsg == msg && howtoguide$borderSize != null) {
            // SUBTITLE_SET and NO_BG_SET messages get no border, but the stash is still cleared so
            // it cannot carry into a later render.
            if (GuidePresets.SUBTITLE_SET.contains(msg) || GuidePresets.NO_BG_SET.contains(msg)) {
                howtoguide$borderMsg = null; howtoguide$borderSize = null; howtoguide$borderBgOffset = null;
                return;
            }
            Vector3i size     = howtoguide$borderSize;
            Vector2i bgOffset = howtoguide$borderBgOffset;
            howtoguide$borderMsg = null; howtoguide$borderSize = null; howtoguide$borderBgOffset = null;
            g.pose().pushPose();
            // The border pose starts at the background offset and replays the message's animation
            // pose, so it moves with the background.
            g.pose().translate(bgOffset.x, bgOffset.y, -6f);
            AnimationUtil.applyPose(msg.animation, g, bgOffset, msg.anchor, msg.align, size.x, size.y);
            PopupBorderRenderer.drawFancyBorder(g, msg, size);
            g.pose().popPose();
        }
    }

    // ── POST: pop rotation pose ───────────────────────────────────────────────
    @Inject(method = "render(Ltoni/immersivemessages/api/ImmersiveMessage;Lnet/minecraft/client/gui/GuiGraphics;F)V",
            at = @At("RETURN"), remap = true)
    private void howtoguide$endRotation(ImmersiveMessage msg, GuiGraphics g, float delta, CallbackInfo ci) {
        // Pops only the pose beginRotation pushed and resets the flag for the next message.
        if (howtoguide$rotApplied) {
            g.pose().popPose();
            howtoguide$rotApplied = false;
        }
    }
}
