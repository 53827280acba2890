/*
 * Hooks the start of VanillaRenderer.wrapText so NewlineExpander.preExpand sees the line list
 * first, matching the wrapText hook in CaxtonRendererMixin.
 */
package net.jalvoto.howtoguide.mixin;

import java.util.ArrayList;

import net.minecraft.network.chat.FormattedText;
import net.jalvoto.howtoguide.popup.NewlineExpander;

import org.joml.Vector3i;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.immersivemessages.renderers.VanillaRenderer;

/** Expands newlines in the lines passed to VanillaRenderer.wrapText before wrapping. */
@Mixin(value = VanillaRenderer.class, remap = false)
public abstract class VanillaRendererMixin {
    @Inject(
        method = "wrapText(Ljava/util/ArrayList;Ltoni/immersivemessages/api/ImmersiveMessage;Z)Lorg/joml/Vector3i;",
        at = @At("HEAD"), remap = false)
    private static void preExpandNewlines(ArrayList<FormattedText> lines, ImmersiveMessage msg,
                                           boolean doUpdate, CallbackInfoReturnable<Vector3i> cir) {
        // Only the list is passed on; the message, doUpdate flag and return value are untouched,
        // and wrapText then works on the list as preExpand leaves it.
        NewlineExpander.preExpand(lines);
    }
}
