package net.jalvoto.howtoguide.config;

import java.net.URI;
import java.util.List;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.HowToGuide;
import net.jalvoto.howtoguide.api.IClickAction;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.PopupSequencer;
import net.jalvoto.howtoguide.client.command.ClientGuideCommands;
import net.jalvoto.howtoguide.network.RequestGiveItemPayload;

import org.jetbrains.annotations.Nullable;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * An action executed when a clickable element is clicked.
 * Multiple actions on the same element are executed in sequence.
 */
public class ClickAction implements IClickAction {

    // Type is a plain String, mapped via switch in execute().

    /**
     * Action type name (e.g. "SKIP", "DISMISS", "RUN_COMMAND"), matched case-insensitively.
     * Unknown types do nothing.
     */
    public String type = "SKIP";

    /** Preset name — TRIGGER_PRESET. */
    @Nullable
    public String presetName;

    /** Mode override passed along for TRIGGER_PRESET; null uses the preset default. */
    @Nullable
    public String modeOverride;

    /** Ordered list of preset names to show — TRIGGER_SEQUENCE. */
    @Nullable
    public List<String> presetNames;

    /** Command to send to the server (a leading "/" is stripped) — RUN_COMMAND. */
    @Nullable
    public String command;

    /** ResourceLocation of sound event — PLAY_SOUND. */
    @Nullable
    public String soundId;
    /** Volume for PLAY_SOUND. */
    public float soundVolume = 1.0f;
    /** Pitch for PLAY_SOUND. */
    public float soundPitch = 1.0f;

    /** URL to open in client browser — OPEN_URL. */
    @Nullable
    public String url;

    /** Chat message to show the player — SHOW_MESSAGE. */
    @Nullable
    public String chatMessage;

    /** Preset name to dismiss — DISMISS_PRESET. */
    @Nullable
    public String targetPreset;

    /** Condition to evaluate — CONDITIONAL. */
    @Nullable
    public ClickCondition condition;

    /** Sub-actions executed when condition passes — CONDITIONAL. */
    @Nullable
    public List<ClickAction> thenActions;

    /** Sub-actions executed when condition fails — CONDITIONAL. */
    @Nullable
    public List<ClickAction> elseActions;

    /** Item registry ID to give to the player — GIVE_ITEM. e.g. "minecraft:diamond" */
    @Nullable
    public String giveItemId;
    /** Count to give (at least 1) — GIVE_ITEM. */
    public int giveItemCount = 1;
    /** Optional NBT string for the item — GIVE_ITEM. */
    @Nullable
    public String giveItemNbt;

    /** Text to copy to the clipboard — COPY_TO_CLIPBOARD. */
    @Nullable
    public String clipboardText;

    // -------------------------------------------------------------------------
    // Execution
    // -------------------------------------------------------------------------

    @Override
    @OnlyIn(Dist.CLIENT)
    public void execute(@Nullable ImmersiveMessage sourceMsg, Set<String> shownPresets) {
        // A null type runs as SKIP, and upper-casing lets "skip" and "Skip" match too. Any name
        // not listed falls to the default branch and does nothing.
        switch (type != null ? type.toUpperCase() : "SKIP") {
            case "SKIP"              -> executeSkip(sourceMsg);
            case "DISMISS"           -> executeDismiss(sourceMsg);
            case "DISMISS_ALL"       -> GuideScreenMessages.clearAll();
            // With no targetPreset this does nothing. It does not fall back to the no-argument
            // clearAll(), which is what DISMISS_ALL uses.
            case "DISMISS_PRESET"    -> { if (targetPreset != null) GuideScreenMessages.clearAll(targetPreset); }
            case "TRIGGER_PRESET"    -> executeTriggerPreset();
            case "TRIGGER_SEQUENCE"  -> executeTriggerSequence();
            case "RUN_COMMAND"       -> executeRunCommand();
            case "PLAY_SOUND"        -> executePlaySound();
            case "OPEN_URL"          -> executeOpenUrl();
            case "COPY_TO_CLIPBOARD" -> executeCopyToClipboard();
            case "SHOW_MESSAGE"      -> executeShowMessage();
            case "CLOSE_SCREEN"      -> {
                Minecraft mc = Minecraft.getInstance();
                // setScreen(null) is only called when a screen is actually open, so a click with
                // no screen is a no-op.
                if (mc.screen != null) mc.setScreen(null);
            }
            case "GIVE_ITEM" -> executeGiveItem();
            case "CONDITIONAL" -> executeConditional(sourceMsg, shownPresets);
            default -> {}
        }
    }

    @OnlyIn(Dist.CLIENT)
    private void executeSkip(@Nullable ImmersiveMessage sourceMsg) {
        if (sourceMsg == null) return;
        float skipTo = Math.max(sourceMsg.animation.getCurrent(), sourceMsg.animation.duration - 0.5f);
        sourceMsg.animation.setCurrent(skipTo);
        if (sourceMsg.subtext != null) {
            float subSkip = Math.max(sourceMsg.subtext.animation.getCurrent(),
                    sourceMsg.subtext.animation.duration - 0.5f);
            sourceMsg.subtext.animation.setCurrent(subSkip);
        }
        // The sequencer is told only after both animation times have moved.
        PopupSequencer.onMessageCutShort(sourceMsg);
    }

    @OnlyIn(Dist.CLIENT)
    private void executeDismiss(@Nullable ImmersiveMessage sourceMsg) {
        if (sourceMsg != null) GuideScreenMessages.removeActive(sourceMsg);
    }

    @OnlyIn(Dist.CLIENT)
    private void executeTriggerPreset() {
        if (presetName == null || presetName.isBlank()) return;
        ClientGuideCommands.fire(presetName, modeOverride);
    }

    @OnlyIn(Dist.CLIENT)
    private void executeTriggerSequence() {
        if (presetNames == null) return;
        // Presets fire in list order, each with its own default mode. Null and blank entries are
        // skipped, so one bad entry does not stop the rest.
        for (String name : presetNames) {
            if (name != null && !name.isBlank()) ClientGuideCommands.fire(name, null);
        }
    }

    @OnlyIn(Dist.CLIENT)
    private void executeRunCommand() {
        if (command == null || command.isBlank()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Only one leading slash is removed, so "//foo" is sent as "/foo".
        String cmd = command.startsWith("/") ? command.substring(1) : command;
        mc.player.connection.sendCommand(cmd);
    }

    @OnlyIn(Dist.CLIENT)
    private void executePlaySound() {
        if (soundId == null || soundId.isBlank()) return;
        Minecraft mc = Minecraft.getInstance();
        // Both are needed: the player gives the sound position and the level plays it.
        if (mc.player == null || mc.level == null) return;
        try {
            // A malformed id or an unregistered sound plays nothing and raises no error.
            ResourceLocation rl = ResourceLocation.parse(soundId);
            SoundEvent sound = BuiltInRegistries.SOUND_EVENT.getOptional(rl).orElse(null);
            if (sound == null) return;
            mc.level.playLocalSound(mc.player.blockPosition(), sound, SoundSource.PLAYERS,
                    soundVolume, soundPitch, false);
        } catch (Exception ignored) {}
    }

    @OnlyIn(Dist.CLIENT)
    private void executeOpenUrl() {
        if (url == null || url.isBlank()) return;
        Minecraft mc = Minecraft.getInstance();
        // Copy URL to clipboard first as a fallback in case the browser fails to launch
        try {
            mc.keyboardHandler.setClipboard(url);
            Util.getPlatform().openUri(new URI(url));
        } catch (Exception e) { return; } // not opened: the link stays on the clipboard
        // This confirmation is shown only when openUri returned without throwing.
        if (mc.player != null)
            mc.player.displayClientMessage(Component.literal("Opened: " + url), false);
    }

    @OnlyIn(Dist.CLIENT)
    private void executeCopyToClipboard() {
        if (clipboardText == null || clipboardText.isBlank()) return;
        Minecraft.getInstance().keyboardHandler.setClipboard(clipboardText);
    }

    @OnlyIn(Dist.CLIENT)
    private void executeShowMessage() {
        if (chatMessage == null || chatMessage.isBlank()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        mc.player.displayClientMessage(Component.literal(chatMessage), false);
    }

    @OnlyIn(Dist.CLIENT)
    private void executeGiveItem() {
        if (giveItemId == null || giveItemId.isBlank()) return;
        if (HowToGuide.sendToServer != null) {
            // The count is clamped so that 0 or a negative value requests 1. If no sender is set,
            // nothing is sent.
            HowToGuide.sendToServer.accept(new RequestGiveItemPayload(
                    giveItemId, Math.max(1, giveItemCount), giveItemNbt));
        }
    }

    @OnlyIn(Dist.CLIENT)
    private void executeConditional(@Nullable ImmersiveMessage sourceMsg, Set<String> shownPresets) {
        // A missing condition counts as passing, so thenActions run. Sub-actions receive the same
        // message and preset set, which lets nested CONDITIONAL actions branch again.
        boolean result = condition == null || condition.evaluate(shownPresets);
        List<ClickAction> actions = result ? thenActions : elseActions;
        // A missing list for the chosen branch means nothing runs.
        if (actions == null) return;
        for (ClickAction action : actions) {
            action.execute(sourceMsg, shownPresets);
        }
    }
}
