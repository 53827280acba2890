package net.jalvoto.howtoguide.client.command;

import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.client.ClickAreaManager;
import net.jalvoto.howtoguide.client.GuideScreenMessages;
import net.jalvoto.howtoguide.client.PopupSequencer;
import net.jalvoto.howtoguide.command.GuideCommands;
import net.jalvoto.howtoguide.config.CompanionItemDef;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.jalvoto.howtoguide.config.TextureDef;
import net.jalvoto.howtoguide.popup.GuidePresets;
import net.jalvoto.howtoguide.popup.PopupOptions;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Client command implementations for the guide system.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientGuideCommands {

    private ClientGuideCommands() {}

    // ── Guide screen popup: fire by preset name ───────────────────────────────

    /**
     * Fires a configured preset by name (case-insensitive). Supports optional display mode.
     * Supports the "mod:name" convention: splits on ':' and strips the mod prefix before matching —
     * plain names and prefixed names are treated identically; no real modid validation is performed.
     */
    public static boolean fire(String query, String modeOverride) {
        if (query == null || query.isBlank()) return false;

        // Strip optional "mod:name" prefix — only the part after the last ':' is searched
        String nameKey = query.contains(":") ? query.substring(query.lastIndexOf(':') + 1) : query;
        if (nameKey.isBlank()) return false;

        List<CustomPreset> presets = PresetConfigManager.getAll();
        // An empty cache triggers a load from config before matching.
        if (presets.isEmpty()) presets = PresetConfigManager.load();

        // Exact name match first
        CustomPreset match = null;
        // Exact matches win over partial ones. Within each pass the first preset in list order
        // wins, so with a partial key such as "tip", list order decides between "Tips" and "Mining
        // Tips".
        for (CustomPreset p : presets) {
            if (nameKey.equalsIgnoreCase(p.displayName)) { match = p; break; }
        }
        // Partial name match fallback
        if (match == null) {
            for (CustomPreset p : presets) {
                if (p.displayName != null && p.displayName.toLowerCase().contains(nameKey.toLowerCase())) {
                    match = p; break;
                }
            }
        }
        if (match == null) return false;

        PopupOptions opts = match.toPopupOptions();
        boolean applyRandPos = match.randomPosition;
        float effectiveRotation = 0f;
        if (match.randomRotation) {
            // Uniform in [-180, 180) degrees. A random rotation replaces any fixed rotation.
            effectiveRotation = new java.util.Random().nextFloat() * 360f - 180f;
        } else if (match.rotation != 0f) {
            effectiveRotation = match.rotation;
        }
        // A negative duration means the popup effectively never expires
        float effectiveDuration = match.duration < 0f ? Float.MAX_VALUE / 2 : match.duration == 0f ? 5f : match.duration;
        ImmersiveMessage msg = GuidePresets.build(
                match.getType(), effectiveDuration, GuideCommands.decodeEscapes(match.title != null ? match.title : ""),
                GuideCommands.decodeEscapes(match.subtitle != null ? match.subtitle : ""), opts);
        // determine display mode: explicit override > preset settings > default
        boolean screenMode = false;
        boolean allMode = false;
        // Explicit "screen" or "hud" overrides beat a preset's all mode. Only the "all" override
        // or a preset in all mode reaches universal display.
        if ("screen".equalsIgnoreCase(modeOverride)) screenMode = true;
        else if ("hud".equalsIgnoreCase(modeOverride)) screenMode = false;
        else if ("all".equalsIgnoreCase(modeOverride) || match.isAllMode()) {
            allMode = true;
        } else {
            screenMode = match.isScreenMode();
        }
        if (allMode) {
            GuideScreenMessages.displayUniversal(msg);
        } else if (screenMode) {
            GuideScreenMessages.displayDirect(msg);
            // The screen-change persistence count is applied only in screen mode.
            if (match.persistScreenChanges > 0)
                GuideScreenMessages.setPersistScreenChangeCount(msg, match.persistScreenChanges);
        } else {
            GuideScreenMessages.displayDirectHud(msg);
        }
        // Apply configured rotation after display
        if (effectiveRotation != 0f) {
            GuideScreenMessages.setMsgRotation(msg, effectiveRotation);
        }
        // randomPosition: compute a random target and store as a delta for the live msg
        if (applyRandPos) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            int sw = mc.getWindow().getGuiScaledWidth();
            int sh = mc.getWindow().getGuiScaledHeight();
            String anchor = msg.anchor != null ? msg.anchor.name() : "CENTER_CENTER";
            // Anchor names are matched by substring, so a name containing LEFT anchors at x = 0,
            // RIGHT at sw, and anything else at the centre.
            float anchorX = anchor.contains("LEFT") ? 0 : anchor.contains("RIGHT") ? sw : sw / 2f;
            float anchorY = anchor.contains("TOP") ? 0 : anchor.contains("BOTTOM") ? sh : sh / 2f;
            float margin = 40f;
            java.util.Random rng = new java.util.Random();
            // Target lies within a 40 px margin of each scaled edge. For example, sw = 480 gives
            // tX in [40, 440). The stored delta is the target minus the message's current position
            // (anchor plus level).
            float tX = margin + rng.nextFloat() * (sw - 2 * margin);
            float tY = margin + rng.nextFloat() * (sh - 2 * margin);
            GuideScreenMessages.storePositionDelta(msg,
                    tX - (anchorX + msg.xLevel),
                    tY - (anchorY + msg.yLevel));
        }
        if (match.id != null) GuideScreenMessages.tagPreset(msg, match.id);
        // Register popup sequence triggers
        PopupSequencer.register(msg, match);
        // Register click areas for this popup
        if (match.clickAreas != null && !match.clickAreas.isEmpty())
            ClickAreaManager.register(msg, match.clickAreas);
        ClickAreaManager.markPresetShown(match.displayName);
        // Spawn companion item if configured
        spawnCompanionItem(match, msg);
        // Spawn companion textures if configured
        spawnCompanionTextures(match, msg);
        // Play trigger sound if configured
        if (match.triggerSoundId != null && !match.triggerSoundId.isBlank()) {
            try {
                // parse throws on a malformed id. That exception is caught and skips the sound
                // without affecting the popup already shown.
                var rl = net.minecraft.resources.ResourceLocation.parse(match.triggerSoundId);
                // match is reassigned above, so the lambda needs this effectively-final copy.
                CustomPreset finalMatch = match;
                net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.getOptional(rl)
                        .ifPresent(se -> net.minecraft.client.Minecraft.getInstance()
                                .getSoundManager()
                                .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                                        .forUI(se, finalMatch.triggerSoundPitch, finalMatch.triggerSoundVolume)));
            } catch (Exception ignored) {}
        }
        return true;
    }

    // ── Companion textures ───────────────────────────────────────────────────

    /**
     * Spawns all companion textures configured on the preset identified by {@code p},
     * positioned relative to the given {@code msg}.
     */
    public static void spawnCompanionTextures(CustomPreset p, ImmersiveMessage msg) {
        if (p.companionTextures == null || p.companionTextures.isEmpty()) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        String anchor = msg.anchor != null ? msg.anchor.name() : "CENTER_CENTER";
        float anchorX = anchor.contains("LEFT") ? 0 : anchor.contains("RIGHT") ? sw : sw / 2f;
        float anchorY = anchor.contains("TOP")  ? 0 : anchor.contains("BOTTOM") ? sh : sh / 2f;
        // Every companion texture shares the message anchor as its base position
        float baseX = anchorX, baseY = anchorY;
        for (TextureDef def : p.companionTextures) {
            // Entries without a texture id are skipped. All remaining textures receive the message
            // anchor as their base.
            if (def.textureId == null || def.textureId.isBlank()) continue;
            GuideScreenMessages.showCompanionTexture(def, msg, baseX, baseY);
        }
    }

    // ── Companion item ───────────────────────────────────────────────────────

    /**
     * Spawns all companion items configured on the preset identified by {@code p},
     * positioned relative to the given {@code msg}.
     */
    public static void spawnCompanionItem(CustomPreset p, ImmersiveMessage msg) {
        if (p.companionItems == null || p.companionItems.isEmpty()) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        String anchor = msg.anchor != null ? msg.anchor.name() : "CENTER_CENTER";
        float anchorX = anchor.contains("LEFT") ? 0 : anchor.contains("RIGHT") ? sw : sw / 2f;
        float anchorY = anchor.contains("TOP")  ? 0 : anchor.contains("BOTTOM") ? sh : sh / 2f;
        // Companion items are anchored at their own offsets from the message anchor
        float baseX = anchorX, baseY = anchorY;
        for (CompanionItemDef def : p.companionItems) {
            if (def.itemId == null || def.itemId.isBlank()) continue;
            // The try is per item, so one malformed id skips only that item.
            try {
                var rl = net.minecraft.resources.ResourceLocation.parse(def.itemId);
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(rl).ifPresent(item -> {
                    // Air would render nothing, so it is skipped, like an unregistered id.
                    if (item == net.minecraft.world.item.Items.AIR) return;
                    GuideScreenMessages.showCompanionItem(
                            new net.minecraft.world.item.ItemStack(item), msg,
                            def.anchor, def.offsetX, def.offsetY, def.scale, def.z,
                            def.rotation, baseX, baseY, def.showTooltip);
                });
            } catch (Exception ignored) {}
        }
    }

    // ── Tab completions ───────────────────────────────────────────────────────

    /** All preset names matching the typed prefix (case-insensitive). */
    public static java.util.List<String> nameSuggestions(String prefix) {
        // Reloads from config on every call instead of using the cache. Presets with a null name
        // become "" and are filtered out.
        return PresetConfigManager.load().stream()
                .map(p -> p.displayName != null ? p.displayName : "")
                .filter(n -> !n.isBlank() && n.toLowerCase().startsWith(prefix.toLowerCase()))
                .toList();
    }

}
