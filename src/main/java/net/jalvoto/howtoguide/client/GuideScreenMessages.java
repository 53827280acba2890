/*
 * Client-side popup manager: it takes incoming popup payloads, puts each message in one of three
 * static lists and keeps per-message metadata in identity maps. The three lists are screen-bound
 * `active`, HUD-only `directHud`, and `universal` for "all" mode. Companion items and textures are
 * stored against the same message objects and drawn at raised depth, sorted by z-layer.
 * `onScreenRender` draws screen messages and their companions, and `onScreenClose` prunes them on
 * screen changes. `renderDirectHud` ticks and draws HUD and universal messages, then their
 * companions through `renderCompanions`. All state is static and shared by these paths. Entries
 * leave when their animation ends, on screen close, through `removeActive`, or through `clearAll`.
 */
package net.jalvoto.howtoguide.client;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.network.ClearAllPopupsPayload;

import toni.immersivemessages.api.ImmersiveMessage;
import toni.lib.animation.AnimationKeyframe;

/**
 * Central manager for screen-space popup messages.
 *
 * <p>Popups shown while a screen is open are rendered by {@link #onScreenRender};
 * HUD and universal popups are rendered by {@link #renderDirectHud}.
 */
@OnlyIn(Dist.CLIENT)
public final class GuideScreenMessages {

    /**
     * Z level used for all popup rendering — pushed 400px forward.
     */
    private static final float Z_OFFSET = 400.0f;

    /**
     * Not instantiable; every member is static, so all popup state lives in the class-wide lists
     * and maps and is shared by every caller.
     */
    private GuideScreenMessages() {
    }

    /**
     * Active message lists
     */
    private static final List<ImmersiveMessage> active = new ArrayList<>();
    /**
     * Messages shown in "all" mode. Only `renderDirectHud` ticks them; `onScreenRender` draws them
     * again without ticking, so the screen pass never advances their animation a second time.
     */
    private static final List<ImmersiveMessage> universal = new ArrayList<>();

    /**
     * Metadata maps
     */
    private static final Map<ImmersiveMessage, String> msgToPreset = new IdentityHashMap<>();
    /**
     * Identity maps: lookups use the message object itself, not equals, so two equal-looking
     * messages keep separate metadata. Rotation data is [degrees, pivotX, pivotY], and a message
     * and its subtext share one array.
     */
    private static final Map<ImmersiveMessage, float[]> msgRotation = new IdentityHashMap<>();
    /**
     * [randX, randY] added at draw time to the positions of the message's companions; the subtext
     * shares the same array.
     */
    private static final Map<ImmersiveMessage, float[]> msgPositionDelta = new IdentityHashMap<>();
    /**
     * Missing entries read as layer 0 through `getMsgZLayer`; popup and companion draws add this
     * layer to their depth.
     */
    private static final Map<ImmersiveMessage, Integer> msgZLayer = new IdentityHashMap<>();
    /**
     * Screen closes a screen-mode message may still survive; `onScreenClose` decrements the value
     * and drops the entry when the message is removed.
     */
    private static final Map<ImmersiveMessage, Integer> msgPersistRemaining = new IdentityHashMap<>();

    // ── Public state accessors ────────────────────────────────────────────

    /** Set how many screen changes this message should survive. 0 = close on first screen change. */
    public static void setPersistScreenChangeCount(ImmersiveMessage msg, int count) {
        // Counts of zero or below store nothing and leave any earlier entry in place; a message
        // with no entry is cut short by the next `onScreenClose`.
        if (msg != null && count > 0) msgPersistRemaining.put(msg, count);
    }

    /** Set a per-message Z layer. Higher = rendered on top. */
    public static void setMsgZLayer(ImmersiveMessage msg, int z) {
        // Overwrites any earlier layer for the same object; null messages are ignored.
        if (msg != null) msgZLayer.put(msg, z);
    }

    /** Returns the Z layer for a message (0 if not set). */
    public static int getMsgZLayer(ImmersiveMessage msg) {
        return msg != null ? msgZLayer.getOrDefault(msg, 0) : 0;
    }

    /** Store a fixed rotation used during rendering. */
    public static void setMsgRotation(ImmersiveMessage msg, float degrees) {
        // A zero angle stores nothing, so `getMsgRotationData` then returns null. The pivot is
        // computed once here from the current window size and is not recomputed if the window is
        // resized later.
        if (msg == null || degrees == 0f) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        String anchorName = msg.anchor != null ? msg.anchor.name() : "CENTER_CENTER";
        // Pivot x follows the anchor enum name: LEFT gives 0, RIGHT the scaled width, anything
        // else the middle. On a 480x270 GUI with TOP_RIGHT, xLevel -20 and yLevel 10, the pivot
        // ends at (460, 10).
        float cx = anchorName.contains("LEFT") ? 0f : anchorName.contains("RIGHT") ? (float)sw : sw / 2f;
        float cy = anchorName.contains("TOP")  ? 0f : anchorName.contains("BOTTOM") ? (float)sh : sh / 2f;
        // The message's own offset moves the pivot, so the rotation turns about where the message
        // is placed rather than about the bare anchor point.
        cx += msg.xLevel;
        cy += msg.yLevel;
        float[] data = {degrees, cx, cy};
        msgRotation.put(msg, data);
        // The subtext gets the very same array, so it turns about the parent's pivot by the
        // parent's angle.
        if (msg.subtext != null) msgRotation.put(msg.subtext, data);
    }

    /** Returns [rotDeg, cx, cy] or null if none. */
    public static float[] getMsgRotationData(ImmersiveMessage msg) {
        return msgRotation.get(msg);
    }

    /** Store a random position delta applied on top of the anchor position. */
    public static void storePositionDelta(ImmersiveMessage msg, float randX, float randY) {
        // A zero delta on both axes stores nothing and leaves `getMsgPositionDelta` null, which
        // the render passes here treat as (0, 0).
        if (msg == null || (randX == 0f && randY == 0f)) return;
        float[] data = {randX, randY};
        msgPositionDelta.put(msg, data);
        if (msg.subtext != null) msgPositionDelta.put(msg.subtext, data);
    }

    /** Returns [randX, randY] delta, or null. */
    public static float[] getMsgPositionDelta(ImmersiveMessage msg) {
        return msgPositionDelta.get(msg);
    }

    /** Clear position delta for a message. */
    public static void clearPositionDelta(ImmersiveMessage msg) {
        if (msg == null) return;
        msgPositionDelta.remove(msg);
        // Removes the subtext entry too, mirroring `storePositionDelta`, which wrote the same
        // array under both keys.
        if (msg.subtext != null) msgPositionDelta.remove(msg.subtext);
    }

    /** Tag a message with its originating preset id (for per-preset clearing). */
    public static void tagPreset(ImmersiveMessage msg, String presetId) {
        // Null ids are not stored, so such a message never matches in `clearAll(presetId)`.
        if (msg != null && presetId != null) msgToPreset.put(msg, presetId);
    }

    // ── Companion item / texture support ──────────────────────────────────

    private static final com.google.gson.Gson COMPANION_GSON = new com.google.gson.Gson();
    /**
     * Captures the generic `List<ClickArea>` type so Gson builds `ClickArea` elements rather than
     * generic maps.
     */
    private static final Type CLICK_AREA_LIST_TYPE =
            new com.google.gson.reflect.TypeToken<List<net.jalvoto.howtoguide.config.ClickArea>>() {}.getType();

    /** Intermediate record for deserializing a companion bundle from JSON. */
    private record CompanionBundle(List<net.jalvoto.howtoguide.config.CompanionItemDef> items,
                                   List<net.jalvoto.howtoguide.config.TextureDef> textures) {}

    /**
     * Handles an incoming ShowPopupPayload.
     * Routes by display mode and applies rotation, position, companions, z-layer,
     * click areas, trigger sound and sequence.
     */
    public static void handleScreenPopup(net.jalvoto.howtoguide.network.ShowPopupPayload payload) {
        ImmersiveMessage msg = payload.message();
        // A null mode means "screen"; any string other than "hud" or "all" also falls into the
        // screen branch.
        String mode = payload.displayMode() != null ? payload.displayMode() : "screen";
        switch (mode) {
            case "hud" -> displayDirectHud(msg);
            case "all" -> displayUniversal(msg);
            default -> {
                // Only screen-mode messages use `persistScreenChanges`, because `onScreenClose`
                // only scans `active` and never touches HUD or universal messages.
                displayDirect(msg);
                // persistScreenChanges: keep alive for N screen transitions before closing
                if (payload.persistScreenChanges() > 0)
                    setPersistScreenChangeCount(msg, payload.persistScreenChanges());
            }
        }

        // Apply rotation — randomRotation takes priority over fixed
        float effectiveRotation = 0f;
        // Random angles are uniform in [-180, 180). A random result of exactly 0 is then treated
        // like no rotation by the check below.
        if (payload.randomRotation()) {
            effectiveRotation = new java.util.Random().nextFloat() * 360f - 180f;
        } else if (payload.rotation() != 0f) {
            effectiveRotation = payload.rotation();
        }
        if (effectiveRotation != 0f) {
            setMsgRotation(msg, effectiveRotation);
        }

        // randomPosition: store a position delta once (no per-frame random)
        if (payload.randomPosition()) {
            // The target point is chosen once per popup, inside a 40px margin on each side: on a
            // 480-wide GUI, tX lies in [40, 440).
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            int sw = mc.getWindow().getGuiScaledWidth();
            int sh = mc.getWindow().getGuiScaledHeight();
            String anchorName = msg.anchor != null ? msg.anchor.name() : "CENTER_CENTER";
            float anchorX = anchorName.contains("LEFT") ? 0f : anchorName.contains("RIGHT") ? sw : sw / 2f;
            float anchorY = anchorName.contains("TOP") ? 0f : anchorName.contains("BOTTOM") ? sh : sh / 2f;
            float margin = 40f;
            java.util.Random rng = new java.util.Random();
            float tX = margin + rng.nextFloat() * (sw - 2f * margin);
            float tY = margin + rng.nextFloat() * (sh - 2f * margin);
            // Delta relative to the anchor origin plus xLevel/yLevel
            float origOriginX = anchorX + msg.xLevel;
            float origOriginY = anchorY + msg.yLevel;
            storePositionDelta(msg, tX - origOriginX, tY - origOriginY);
        }

        // Spawn companion items and textures
        String companionJson = payload.companionJson();
        // Companions are tied to the same message object and read its position delta at draw time,
        // not here.
        if (companionJson != null && !companionJson.isBlank()) {
            spawnCompanionsFromJson(companionJson, msg);
        }

        // Store z-layer for z-index sorting
        if (payload.zLayer() != 0) {
            // Zero is the default layer, so it is not stored.
            setMsgZLayer(msg, payload.zLayer());
        }

        // Register click areas for this popup
        String clickAreasJson = payload.clickAreasJson();
        if (clickAreasJson != null && !clickAreasJson.isBlank()) {
            // Malformed click-area JSON is swallowed. The popup still shows, just with no click
            // areas registered.
            try {
                List<net.jalvoto.howtoguide.config.ClickArea> areas =
                        COMPANION_GSON.fromJson(clickAreasJson, CLICK_AREA_LIST_TYPE);
                if (areas != null && !areas.isEmpty())
                    net.jalvoto.howtoguide.client.ClickAreaManager.register(msg, areas);
            } catch (Exception ignored) {}
        }

        // Tag the preset it came from and mark it shown, as a client-fired preset is
        tagPreset(msg, payload.presetId());
        // Tagging uses `presetId`, which `clearAll` matches against, while the shown marker is
        // keyed by `presetName`.
        net.jalvoto.howtoguide.client.ClickAreaManager.markPresetShown(payload.presetName());

        // Trigger sound on appear
        String soundId = payload.triggerSoundId();
        if (soundId != null && !soundId.isBlank()) {
            // An unparsable id is caught and an unknown id gives an empty Optional, so in either
            // case nothing plays.
            try {
                net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.parse(soundId);
                // `forUI` plays a non-positional sound with the payload's pitch and volume.
                net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.getOptional(rl)
                        .ifPresent(se -> net.minecraft.client.Minecraft.getInstance().getSoundManager()
                                .play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                                        se, payload.triggerSoundPitch(), payload.triggerSoundVolume())));
            } catch (Exception ignored) {}
        }

        // Register the popup sequence, if any
        String seqJson = payload.sequenceJson();
        if (seqJson != null && !seqJson.isBlank()) {
            // Sequence registration runs last, after the message has been listed, tagged and given
            // its click areas.
            net.jalvoto.howtoguide.client.PopupSequencer.registerFromSequenceJson(msg, seqJson);
        }
    }

    /**
     * Parses `{items, textures}` JSON and registers each companion against msg. Any error outside
     * the per-item try aborts the rest quietly, but companions added before the error stay
     * registered.
     */
    private static void spawnCompanionsFromJson(String json, ImmersiveMessage msg) {
        try {
            CompanionBundle bundle = COMPANION_GSON.fromJson(json, CompanionBundle.class);
            if (bundle == null) return;
            // Derive the same anchor base position used during rendering — all companions share it
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            int sw = mc.getWindow().getGuiScaledWidth();
            int sh = mc.getWindow().getGuiScaledHeight();
            String anchor = msg.anchor != null ? msg.anchor.name() : "CENTER_CENTER";
            // The base is the bare anchor point, without xLevel/yLevel. Animation offset, anchor
            // bias and random delta are added per frame by the renderers.
            float anchorX = anchor.contains("LEFT") ? 0f : anchor.contains("RIGHT") ? sw : sw / 2f;
            float anchorY = anchor.contains("TOP") ? 0f : anchor.contains("BOTTOM") ? sh : sh / 2f;
            float baseX = anchorX;
            float baseY = anchorY;
            // Entries with a null or blank id are skipped; `showCompanionTexture` also drops ids
            // that fail to parse.
            if (bundle.textures() != null) {
                for (net.jalvoto.howtoguide.config.TextureDef def : bundle.textures()) {
                    if (def.textureId != null && !def.textureId.isBlank())
                        showCompanionTexture(def, msg, baseX, baseY);
                }
            }
            if (bundle.items() != null) {
                for (net.jalvoto.howtoguide.config.CompanionItemDef def : bundle.items()) {
                    if (def.itemId == null || def.itemId.isBlank()) continue;
                    // Each item is parsed in its own try, so one bad id skips only that item.
                    try {
                        net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.parse(def.itemId);
                        net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(rl)
                                .ifPresent(item -> {
                                    // Air has nothing to draw, so it is not registered.
                                    if (item == net.minecraft.world.item.Items.AIR) return;
                                    showCompanionItem(new net.minecraft.world.item.ItemStack(item), msg,
                                            def.anchor, def.offsetX, def.offsetY, def.scale, def.z, def.rotation, baseX, baseY, def.showTooltip);
                                });
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Renders popups while a screen is open.
     * Handles animation ticking, companion item rendering, universal messages,
     * and click-area rendering — all at Z_OFFSET to render above all content.
     */
    public static void onScreenRender(GuiGraphics graphics, float deltaTicks) {
        // Clean up completed messages
        active.stream().filter(GuideScreenMessages::isAnimationDone).toList().forEach(GuideScreenMessages::removeActive);
        // The unnumbered line above removes finished active messages through `removeActive`, which
        // also drops their metadata and companions. It iterates a copy, since `removeActive`
        // mutates `active`. These two lines then drop companions whose owning message has
        // finished, whichever list holds it.
        companions.removeIf(c -> !c.alive());
        companionTextures.removeIf(ct -> !ct.alive());

        // Build the complete draw list with z-layers, then sort before rendering
        record ZDraw(int z, Runnable draw) {}
        // Every draw is deferred as a Runnable so popups, textures and items can be interleaved by
        // z before anything reaches the screen.
        List<ZDraw> allDraws = new ArrayList<>();
        record ScreenTooltip(net.minecraft.world.item.ItemStack stack, float cx, float cy, float half) {}
        // Filled by the item draws as they run, so only items actually drawn this frame can offer
        // a tooltip.
        List<ScreenTooltip> tooltipCandidates = new ArrayList<>();

        // Active popup message slots
        for (ImmersiveMessage msg : active) {
            // Popups draw at their own layer; their companions add 15 on top, so by default
            // companions sit above their popup.
            int z = getMsgZLayer(msg);
            allDraws.add(new ZDraw(z, () -> {
                graphics.pose().pushPose();
                graphics.pose().translate(0, 0, Z_OFFSET + z);
                // Ticking happens inside the draw, so each active message advances once per
                // `onScreenRender` call.
                msg.tick(deltaTicks);
                msg.render(graphics, deltaTicks);
                graphics.pose().popPose();
            }));
        }

        // Screen companion textures (directHud entries owned by the HUD pass are excluded)
        for (CompanionTexture ct : companionTextures) {
            // HUD-mode companions are drawn by `renderCompanions`. Universal companions are not
            // skipped here, so they are drawn both here and there.
            if (directHud.contains(ct.msg())) continue;
            // The position delta is read once per frame while building the list; the lambda
            // captures the resulting numbers.
            float[] cPosDelta = msgPositionDelta.get(ct.msg());
            float cpdx = cPosDelta != null ? cPosDelta[0] : 0f;
            float cpdy = cPosDelta != null ? cPosDelta[1] : 0f;
            float hw = ct.width()  / 2f;
            float hh = ct.height() / 2f;
            float rot = ct.rotation();
            net.minecraft.resources.ResourceLocation texId = ct.textureId();
            int tw = (int) ct.width();
            int th = (int) ct.height();
            float rr = 1f, rg = 1f, rb = 1f;
            String hex = ct.colorHex();
            if (hex != null && !hex.isBlank()) {
                try {
                    String raw = hex.startsWith("#") ? hex.substring(1) : hex;
                    // Parsed as a long, then narrowed, so 8-digit values fit; only the low 24 bits
                    // are used. "#FF8800" gives r 1.0, g 136/255 ≈ 0.53 and b 0. An unparsable
                    // string leaves white.
                    int rgb = (int) Long.parseLong(raw, 16);
                    rr = ((rgb >> 16) & 0xFF) / 255f;
                    rg = ((rgb >> 8) & 0xFF) / 255f;
                    rb = (rgb & 0xFF) / 255f;
                } catch (NumberFormatException ignored) {}
            }
            final float frr = rr, frg = rg, frb = rb;
            // Example: message layer 2 and texture layer 1 give 18, drawn at depth 418.
            int effectiveZ = getMsgZLayer(ct.msg()) + ct.zLayer() + 15;
            allDraws.add(new ZDraw(effectiveZ, () -> {
                AnimationKeyframe keyframe =
                        ct.msg().animation.getKeyframe();
                float alpha255 = net.minecraft.util.FastColor.ARGB32.alpha(
                        ct.msg().animation.getColor());
                // Alpha below 5 of 255 counts as invisible, and the texture is skipped this frame.
                if (alpha255 < 5f) return;
                // The message's fade multiplies the texture's own alpha: a fade of 128/255 with
                // alpha 0.5 gives about 0.25.
                float a = (alpha255 / 255f) * ct.alpha();
                // The bias shifts the companion toward a popup edge by anchor code. TL gives (-52,
                // -24) and BR (52, 24); CC or any unknown code gives (0, 0).
                float biasX = switch (ct.anchor()) {
                    case "TL", "CL", "BL" -> -POPUP_HALF_W;
                    case "TR", "CR", "BR" ->  POPUP_HALF_W;
                    default -> 0f;
                };
                float biasY = switch (ct.anchor()) {
                    case "TL", "TC", "TR" -> -POPUP_HALF_H;
                    case "BL", "BC", "BR" ->  POPUP_HALF_H;
                    default -> 0f;
                };
                float animX = keyframe.posX;
                float animY = keyframe.posY;
                // Subtracting half the size here and adding it back in cx/cy cancels out, so the
                // center is base + animation + bias + offset + delta.
                float px = ct.msgBaseX() + animX + biasX + ct.offsetX() - ct.width()  / 2f + cpdx;
                float py = ct.msgBaseY() + animY + biasY + ct.offsetY() - ct.height() / 2f + cpdy;
                float cx = px + ct.width()  / 2f;
                float cy = py + ct.height() / 2f;
                graphics.pose().pushPose();
                graphics.pose().translate(0, 0, Z_OFFSET + effectiveZ);
                graphics.pose().pushPose();
                // Move to the center, rotate there, then step back by half the size, so the
                // texture turns about its own center.
                graphics.pose().translate(cx, cy, 0);
                if (rot != 0f) graphics.pose().mulPose(
                        com.mojang.math.Axis.ZP.rotationDegrees(rot));
                graphics.pose().translate(-hw, -hh, 0);
                // Tint and alpha go through the global shader colour. It is reset after the blit
                // so later draws are not tinted.
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(frr, frg, frb, a);
                // First try the block atlas, under the name with any textures/ prefix and .png
                // suffix removed.
                net.minecraft.resources.ResourceLocation spriteLoc = normalizeToSpriteName(texId);
                net.minecraft.client.renderer.texture.TextureAtlasSprite atlasSprite =
                        net.minecraft.client.Minecraft.getInstance().getModelManager().getAtlas(
                                net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS)
                        .getSprite(spriteLoc);
                net.minecraft.resources.ResourceLocation missingno =
                        net.minecraft.resources.ResourceLocation.withDefaultNamespace("missingno");
                // A sprite named missingno means the atlas has no such entry. Then the standalone
                // texture file is blitted instead, and if that throws, a translucent rectangle is
                // filled in its place.
                if (!atlasSprite.contents().name().equals(missingno)) {
                    graphics.blit(0, 0, 0, tw, th, atlasSprite);
                } else {
                    net.minecraft.resources.ResourceLocation fullPath =
                            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                    texId.getNamespace(), "textures/" + texId.getPath() + ".png");
                    try {
                        graphics.blit(fullPath, 0, 0, 0f, 0f, tw, th, tw, th);
                    } catch (Exception e) {
                        graphics.fill(0, 0, tw, th, 0x60AA66FF);
                    }
                }
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                graphics.pose().popPose();
                graphics.pose().popPose();
            }));
        }

        // Screen companion items (directHud entries skipped)
        for (CompanionItem c : companions) {
            if (directHud.contains(c.msg())) continue;
            float[] iPosDelta = msgPositionDelta.get(c.msg());
            float ipdx = iPosDelta != null ? iPosDelta[0] : 0f;
            float ipdy = iPosDelta != null ? iPosDelta[1] : 0f;
            float renderScale = c.scale();
            // Items are 16 units square. Scale 1.5 gives a 24px icon with half 12, and stepping
            // back by that half before scaling centers the icon on (fCx, fCy).
            int iconPx = (int)(16f * renderScale);
            float halfIcon = iconPx / 2f;
            float rot = c.rotation();
            net.minecraft.world.item.ItemStack stack = c.stack();
            // Same layering rule as textures: message layer plus item z plus 15.
            int effectiveZ = getMsgZLayer(c.msg()) + c.z() + 15;
            allDraws.add(new ZDraw(effectiveZ, () -> {
                AnimationKeyframe keyframe =
                        c.msg().animation.getKeyframe();
                int alpha255 = net.minecraft.util.FastColor.ARGB32.alpha(
                        c.msg().animation.getColor());
                // A nearly invisible item is skipped, which also means no tooltip candidate is
                // added for it.
                if (alpha255 < 5) return;
                String anc = c.anchor();
                float biasX = switch (anc) {
                    case "TL", "CL", "BL" -> -POPUP_HALF_W;
                    case "TR", "CR", "BR" ->  POPUP_HALF_W;
                    default -> 0f;
                };
                float biasY = switch (anc) {
                    case "TL", "TC", "TR" -> -POPUP_HALF_H;
                    case "BL", "BC", "BR" ->  POPUP_HALF_H;
                    default -> 0f;
                };
                float animX = keyframe.posX;
                float animY = keyframe.posY;
                // Unlike textures, these values are the icon center directly; the draw below
                // offsets by halfIcon.
                float fCx = c.msgBaseX() + animX + biasX + c.offsetX() + ipdx;
                float fCy = c.msgBaseY() + animY + biasY + c.offsetY() + ipdy;
                float fa = alpha255 / 255f;
                graphics.pose().pushPose();
                graphics.pose().translate(0, 0, Z_OFFSET + effectiveZ);
                graphics.pose().pushPose();
                graphics.pose().translate(fCx, fCy, 0);
                if (rot != 0f) graphics.pose().mulPose(
                        com.mojang.math.Axis.ZP.rotationDegrees(rot));
                graphics.pose().translate(-halfIcon, -halfIcon, 0);
                graphics.pose().scale(renderScale, renderScale, 1f);
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, fa);
                graphics.renderItem(stack, 0, 0);
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                graphics.pose().popPose();
                graphics.pose().popPose();
                // Collect tooltip — rendered AFTER all draws so it sits above other popups
                if (c.showTooltip()) {
                    // The candidate box is the icon square, center ± halfIcon in GUI units.
                    tooltipCandidates.add(new ScreenTooltip(stack, fCx, fCy, halfIcon));
                }
            }));
        }

        // Sort by z-layer ascending and render
        allDraws.sort(Comparator.comparingInt(ZDraw::z));
        // `List.sort` is stable, so at equal z, popups draw before textures and textures before
        // items, in the order they were added.
        for (ZDraw d : allDraws) d.draw().run();

        // Tooltip pass — above the popup draws
        if (!tooltipCandidates.isEmpty()) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            double guiScale = mc.getWindow().getGuiScale();
            // Raw window pixels divided by the GUI scale give the same coordinate space the draws
            // use.
            int tmx = (int)(mc.mouseHandler.xpos() / guiScale);
            int tmy = (int)(mc.mouseHandler.ypos() / guiScale);
            for (ScreenTooltip tc : tooltipCandidates) {
                // Half-open box test. Candidates are checked in draw order, the first hit wins and
                // at most one tooltip is drawn.
                if (tmx >= (int)(tc.cx() - tc.half()) && tmx < (int)(tc.cx() + tc.half()) &&
                    tmy >= (int)(tc.cy() - tc.half()) && tmy < (int)(tc.cy() + tc.half())) {
                    graphics.pose().pushPose();
                    // Depth 700 puts the tooltip above popups and companions whose total depth
                    // stays below it.
                    graphics.pose().translate(0, 0, 700f);
                    graphics.renderTooltip(mc.font, tc.stack(), tmx, tmy);
                    graphics.pose().popPose();
                    break;
                }
            }
        }

        // Universal messages
        if (!universal.isEmpty()) {
            // Universal messages all share depth 400 here, without their z-layer, and are drawn
            // after every sorted draw.
            graphics.pose().pushPose();
            graphics.pose().translate(0, 0, Z_OFFSET);
            for (ImmersiveMessage msg : universal) {
                msg.render(graphics, 0); // NOT tick - only render
            }
            graphics.pose().popPose();
        }

        // Item loot icons
        net.jalvoto.howtoguide.client.GuideItemLootRenderer.renderScreen(graphics);

        // Hover tooltip for active popup
        renderHoverTooltip(graphics);

        // Render click areas on top
        net.jalvoto.howtoguide.client.ClickAreaManager.render(graphics, deltaTicks);

        // The sequencer is ticked after everything for this frame has been drawn.
        net.jalvoto.howtoguide.client.PopupSequencer.tick(deltaTicks);
    }

    /**
     * Called on a screen change. Finished messages go; a message with remaining permits spends one
     * and stays; the rest are reported to the sequencer as cut short and removed. With a count of
     * 2, a message survives two closes and is cut short on the third.
     */
    public static void onScreenClose() {
        // Honor persistScreenChanges — messages with remaining screen-change permits survive.
        List<ImmersiveMessage> toRemove = new java.util.ArrayList<>();
        for (ImmersiveMessage msg : active) {
            if (isAnimationDone(msg)) {
                toRemove.add(msg);
                continue;
            }
            Integer remaining = msgPersistRemaining.get(msg);
            if (remaining != null && remaining > 0) {
                msgPersistRemaining.put(msg, remaining - 1);
                continue; // survive this screen change
            }
            // Cut short: notify sequencer, then remove
            PopupSequencer.onMessageCutShort(msg);
            toRemove.add(msg);
        }
        // Removal happens after the scan so `active` is not changed while it is being iterated.
        for (ImmersiveMessage msg : toRemove) {
            active.remove(msg);
            msgPersistRemaining.remove(msg);
            ClickAreaManager.unregister(msg);
        }
        // The sequencer hears of the transition only after every cut-short notice for this close.
        PopupSequencer.onScreenTransition();
        // Remove companions for purged messages (keep directHud and universal)
        companions.removeIf(c -> !active.contains(c.msg()) && !universal.contains(c.msg())
                && !directHud.contains(c.msg()));
        // A companion survives only while its message is still in one of the three lists; this
        // runs after `active` has been pruned.
        companionTextures.removeIf(ct -> !active.contains(ct.msg()) && !universal.contains(ct.msg())
                && !directHud.contains(ct.msg()));
        GuideItemLootRenderer.clearScreenEntries();
    }

    /**
     * Adds a message to the active list, rendered and ticked by onScreenRender().
     */
    public static void displayDirect(ImmersiveMessage msg) {
        active.add(msg);
    }

    /** Add a message for direct HUD rendering ("hud" display mode). */
    public static void displayDirectHud(ImmersiveMessage msg) {
        directHud.add(msg);
    }

    /** Add a universal message that renders on every screen. */
    public static void displayUniversal(ImmersiveMessage msg) {
        universal.add(msg);
    }

    /** Messages rendered directly to HUD (not tied to a screen). */
    private static final List<ImmersiveMessage> directHud = new ArrayList<>();

    // ── Companion items rendered alongside popups ─────────────────────────
    private record CompanionItem(
            net.minecraft.world.item.ItemStack stack,
            ImmersiveMessage msg,
            String anchor, float offsetX, float offsetY,
            float scale, int z, float rotation,
            float msgBaseX, float msgBaseY,   // anchor origin (no animation) — animation delta applied per frame
            boolean showTooltip) {
        /**
         * Alive while the owning message's animation position is below its duration.
         */
        boolean alive() { return msg.animation.getCurrent() < msg.animation.duration; }
    }
    /**
     * Kept unordered; draw order comes from sorting by z on each frame.
     */
    private static final java.util.List<CompanionItem> companions = new java.util.ArrayList<>();

    // ── Companion textures ────────────────────────────────────────────────
    private record CompanionTexture(
            net.minecraft.resources.ResourceLocation textureId,
            ImmersiveMessage msg,
            String anchor, float offsetX, float offsetY,
            int zLayer, float width, float height,
            float alpha, float rotation, String colorHex,
            float msgBaseX, float msgBaseY) {
        boolean alive() { return msg.animation.getCurrent() < msg.animation.duration; }
    }
    private static final java.util.List<CompanionTexture> companionTextures = new java.util.ArrayList<>();

    // Half-dimensions of the popup render area used for anchor bias
    private static final int POPUP_HALF_W = 52;
    /**
     * Anchor bias distances. For example, a TL code moves a companion 52 left and 24 up from its
     * anchor point.
     */
    private static final int POPUP_HALF_H = 24;

    /** Add a companion texture overlay. */
    public static void showCompanionTexture(
            net.jalvoto.howtoguide.config.TextureDef def,
            ImmersiveMessage msg, float msgOriginX, float msgOriginY) {
        // `tryParse` returns null for invalid ids, and such textures are dropped without notice.
        // Anchor codes are upper-cased so the switch cases match; null means CC.
        net.minecraft.resources.ResourceLocation loc =
                net.minecraft.resources.ResourceLocation.tryParse(def.textureId);
        if (loc == null) return;
        companionTextures.add(new CompanionTexture(
                loc, msg,
                def.anchor != null ? def.anchor.toUpperCase() : "CC",
                def.x, def.y, def.z, def.width, def.height,
                def.alpha, def.rotation, def.colorHex,
                msgOriginX, msgOriginY));
    }

    /**
     * Stores the stack and placement as given, with the anchor upper-cased and defaulted to CC.
     * The renderers draw this same stack every frame.
     */
    public static void showCompanionItem(
            net.minecraft.world.item.ItemStack stack,
            ImmersiveMessage msg,
            String anchor, float offsetX, float offsetY,
            float scale, int z, float rotation,
            float msgOriginX, float msgOriginY,
            boolean showTooltip) {
        companions.add(new CompanionItem(stack, msg,
                anchor != null ? anchor.toUpperCase() : "CC",
                offsetX, offsetY, scale, z, rotation, msgOriginX, msgOriginY, showTooltip));
    }

    /**
     * Draws companions of HUD and universal messages. Unlike `onScreenRender`, positions, alpha
     * and tooltip candidates are fixed while gathering. Each call's z is the companion's own z
     * only, and the whole batch is lifted to depth 415.
     */
    private static void renderCompanions(GuiGraphics g) {
        companions.removeIf(c -> !c.alive());
        companionTextures.removeIf(ct -> !ct.alive());
        if (companions.isEmpty() && companionTextures.isEmpty()) return;

        // Collect all draw calls, sort by z-layer, render in one pass
        record DrawCall(int z, Runnable draw) {}
        List<DrawCall> calls = new java.util.ArrayList<>();

        // Tooltip candidates — collected during item loop, resolved after sort
        record TooltipCandidate(net.minecraft.world.item.ItemStack stack, float cx, float cy, float halfIcon) {}
        List<TooltipCandidate> tooltipCandidates = new java.util.ArrayList<>();

        // Gather texture calls
        for (CompanionTexture ct : companionTextures) {
            // Screen-mode companions are left to `onScreenRender`.
            if (!directHud.contains(ct.msg()) && !universal.contains(ct.msg())) continue;
            AnimationKeyframe keyframe =
                    ct.msg().animation.getKeyframe();
            int alpha255 = net.minecraft.util.FastColor.ARGB32.alpha(ct.msg().animation.getColor());
            if (alpha255 < 5) continue;
            float a = (alpha255 / 255f) * ct.alpha();
            float biasX = switch (ct.anchor()) {
                case "TL", "CL", "BL" -> -POPUP_HALF_W;
                case "TR", "CR", "BR" ->  POPUP_HALF_W;
                default -> 0f;
            };
            float biasY = switch (ct.anchor()) {
                case "TL", "TC", "TR" -> -POPUP_HALF_H;
                case "BL", "BC", "BR" ->  POPUP_HALF_H;
                default -> 0f;
            };
            float animX = keyframe.posX;
            float animY = keyframe.posY;
            float[] cPosDelta = msgPositionDelta.get(ct.msg());
            float cpdx = cPosDelta != null ? cPosDelta[0] : 0f;
            float cpdy = cPosDelta != null ? cPosDelta[1] : 0f;
            float px = ct.msgBaseX() + animX + biasX + ct.offsetX() - ct.width()  / 2f + cpdx;
            float py = ct.msgBaseY() + animY + biasY + ct.offsetY() - ct.height() / 2f + cpdy;
            float cx = px + ct.width() / 2f, cy = py + ct.height() / 2f;
            float hw = ct.width() / 2f, hh = ct.height() / 2f;
            float rot = ct.rotation();
            net.minecraft.resources.ResourceLocation texId = ct.textureId();
            int tw = (int)ct.width(), th = (int)ct.height();
            float rr = 1f, rg = 1f, rb = 1f;
            String hex = ct.colorHex();
            if (hex != null && !hex.isBlank()) {
                try {
                    String raw = hex.startsWith("#") ? hex.substring(1) : hex;
                    int rgb = (int) Long.parseLong(raw, 16);
                    rr = ((rgb >> 16) & 0xFF) / 255f;
                    rg = ((rgb >> 8) & 0xFF) / 255f;
                    rb = (rgb & 0xFF) / 255f;
                } catch (NumberFormatException ignored) {}
            }
            final float frr = rr, frg = rg, frb = rb;
            // Textures and items share one list, so layering between them is by z alone; ties keep
            // textures before items because the sort is stable.
            calls.add(new DrawCall(ct.zLayer(), () -> {
                g.pose().pushPose();
                g.pose().translate(cx, cy, 0);
                if (rot != 0f) g.pose().mulPose(com.mojang.math.Axis.ZP.rotationDegrees(rot));
                g.pose().translate(-hw, -hh, 0);
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(frr, frg, frb, a);
                net.minecraft.resources.ResourceLocation spriteLoc = normalizeToSpriteName(texId);
                net.minecraft.client.renderer.texture.TextureAtlasSprite atlasSprite =
                        net.minecraft.client.Minecraft.getInstance().getModelManager().getAtlas(
                                net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS)
                        .getSprite(spriteLoc);
                net.minecraft.resources.ResourceLocation missingno =
                        net.minecraft.resources.ResourceLocation.withDefaultNamespace("missingno");
                if (!atlasSprite.contents().name().equals(missingno)) {
                    g.blit(0, 0, 0, tw, th, atlasSprite);
                } else {
                    net.minecraft.resources.ResourceLocation fullPath =
                            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                    texId.getNamespace(),
                                    "textures/" + texId.getPath() + ".png");
                    try {
                        g.blit(fullPath, 0, 0, 0f, 0f, tw, th, tw, th);
                    } catch (Exception e) {
                        g.fill((int)-hw, (int)-hh, (int)hw, (int)hh, 0x60AA66FF);
                    }
                }
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                g.pose().popPose();
            }));
        }

        // Gather item calls
        for (CompanionItem c : companions) {
            if (!directHud.contains(c.msg()) && !universal.contains(c.msg())) continue;
            AnimationKeyframe keyframe =
                    c.msg().animation.getKeyframe();
            int alpha = net.minecraft.util.FastColor.ARGB32.alpha(c.msg().animation.getColor());
            if (alpha < 5) continue;
            float renderScale = c.scale();
            int iconPx = (int)(16f * renderScale);
            String anc = c.anchor();
            float biasX = switch (anc) {
                case "TL", "CL", "BL" -> -POPUP_HALF_W;
                case "TR", "CR", "BR" ->  POPUP_HALF_W;
                default -> 0f;
            };
            float biasY = switch (anc) {
                case "TL", "TC", "TR" -> -POPUP_HALF_H;
                case "BL", "BC", "BR" ->  POPUP_HALF_H;
                default -> 0f;
            };
            float animX = keyframe.posX;
            float animY = keyframe.posY;
            float[] iPosDelta = msgPositionDelta.get(c.msg());
            float ipdx = iPosDelta != null ? iPosDelta[0] : 0f;
            float ipdy = iPosDelta != null ? iPosDelta[1] : 0f;
            // base = anchor+offset (constant), animation delta added per-frame for smooth tracking
            float cx = c.msgBaseX() + animX + biasX + c.offsetX() + ipdx;
            float cy = c.msgBaseY() + animY + biasY + c.offsetY() + ipdy;
            float halfIcon = iconPx / 2f;
            float rot = c.rotation();
            float fa = alpha / 255f;
            net.minecraft.world.item.ItemStack stack = c.stack();
            boolean doTooltip = c.showTooltip();
            calls.add(new DrawCall(c.z(), () -> {
                g.pose().pushPose();
                g.pose().translate(cx, cy, 0);
                if (rot != 0f) g.pose().mulPose(com.mojang.math.Axis.ZP.rotationDegrees(rot));
                g.pose().translate(-halfIcon, -halfIcon, 0);
                g.pose().scale(renderScale, renderScale, 1f);
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, fa);
                g.renderItem(stack, 0, 0);
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                g.pose().popPose();
            }));
            // Item tooltip — collect hover candidate, resolved after sort so it renders above correct z-layer
            if (doTooltip) tooltipCandidates.add(new TooltipCandidate(stack, cx, cy, halfIcon));
        }

        // Nothing survived the filters: every companion was screen-mode or nearly invisible.
        if (calls.isEmpty()) return;

        // Sort by z-layer ascending, then render
        calls.sort(Comparator.comparingInt(DrawCall::z));
        g.pose().pushPose();
        // Render at Z=415 so companions sort above the main popup (Z=400)
        g.pose().translate(0, 0, 415f);
        // The 415 lift above wraps the whole batch, so companion z-layers only order draws within
        // it.
        for (DrawCall dc : calls) dc.draw().run();
        g.pose().popPose();

        // Render hover tooltips ON TOP — translated higher than companion z-layers so they
        // always appear above the companion item/texture sprites themselves.
        if (!tooltipCandidates.isEmpty()) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            double guiScale = mc.getWindow().getGuiScale();
            int mx = (int)(mc.mouseHandler.xpos() / guiScale);
            // Raw window pixels divided by the GUI scale match the coordinates used for the
            // centers.
            int my = (int)(mc.mouseHandler.ypos() / guiScale);
            for (TooltipCandidate tc : tooltipCandidates) {
                // Same half-open hit test as the screen pass; the first hit wins and only one
                // tooltip is drawn.
                if (mx >= (int)(tc.cx() - tc.halfIcon()) && mx < (int)(tc.cx() + tc.halfIcon()) &&
                    my >= (int)(tc.cy() - tc.halfIcon()) && my < (int)(tc.cy() + tc.halfIcon())) {
                    g.pose().pushPose();
                    g.pose().translate(0, 0, 700f);
                    g.renderTooltip(mc.font, tc.stack(), mx, my);
                    g.pose().popPose();
                    break;
                }
            }
        }
    }

    /**
     * Strips an optional textures/ prefix and .png suffix: example:textures/gui/icon.png becomes
     * example:gui/icon. Ids already in sprite form pass through unchanged.
     */
    private static net.minecraft.resources.ResourceLocation normalizeToSpriteName(
            net.minecraft.resources.ResourceLocation loc) {
        String path = loc.getPath();
        if (path.startsWith("textures/")) path = path.substring("textures/".length());
        if (path.endsWith(".png")) path = path.substring(0, path.length() - 4);
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(loc.getNamespace(), path);
    }

    /**
     * Drops every companion but leaves messages, lists and metadata untouched.
     */
    public static void clearCompanions() {
        companions.clear();
        companionTextures.clear();
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public static void removeActive(ImmersiveMessage msg) {
        // Full teardown of one message by identity. It covers click areas, membership in all three
        // lists, every metadata map including the subtext's shared rotation and delta entries, and
        // its companions.
        if (msg == null) return;
        ClickAreaManager.unregister(msg);
        active.remove(msg);
        directHud.remove(msg);
        universal.remove(msg);
        msgPersistRemaining.remove(msg);
        msgRotation.remove(msg);
        msgPositionDelta.remove(msg);
        if (msg.subtext != null) { msgRotation.remove(msg.subtext); msgPositionDelta.remove(msg.subtext); }
        msgToPreset.remove(msg);
        msgZLayer.remove(msg);
        companions.removeIf(c -> c.msg() == msg);
        companionTextures.removeIf(ct -> ct.msg() == msg);
    }

    /** Skip Popup key: a SKIP (ClickAction's default type) for each popup showing with no screen open. */
    public static void skipShowing() {
        // Both lists are copied first so the loop is unaffected if running an action removes
        // messages. Each action runs with an empty Set.
        List<ImmersiveMessage> showing = new ArrayList<>(directHud);
        showing.addAll(universal);
        for (ImmersiveMessage msg : showing) new net.jalvoto.howtoguide.config.ClickAction().execute(msg, java.util.Set.of());
    }

    /**
     * Public alias of `isAnimationDone`; errors while reading the animation count as not done.
     */
    public static boolean isMessageDone(ImmersiveMessage msg) {
        return isAnimationDone(msg);
    }

    public static void clearAll(String presetId) {
        // Null clears everything: click areas, all three lists, companions, every metadata map and
        // the screen loot entries.
        if (presetId == null) {
            ClickAreaManager.clearAll();
            active.clear(); directHud.clear(); universal.clear();
            companions.clear(); companionTextures.clear();
            msgToPreset.clear(); msgRotation.clear(); msgPositionDelta.clear(); msgPersistRemaining.clear(); msgZLayer.clear();
            GuideItemLootRenderer.clearScreenEntries();
        } else {
            // Unregister click areas for messages belonging to this preset
            active.stream().filter(m -> presetId.equals(msgToPreset.get(m)))
                    .forEach(ClickAreaManager::unregister);
            // Click areas are unregistered first, while the messages can still be found in their
            // lists.
            universal.stream().filter(m -> presetId.equals(msgToPreset.get(m)))
                    .forEach(ClickAreaManager::unregister);
            directHud.stream().filter(m -> presetId.equals(msgToPreset.get(m)))
                    .forEach(ClickAreaManager::unregister);
            // Untagged messages never match, since `equals(null)` is false. This path removes list
            // entries and companions; the metadata maps keep their entries.
            active.removeIf(m -> presetId.equals(msgToPreset.get(m)));
            directHud.removeIf(m -> presetId.equals(msgToPreset.get(m)));
            universal.removeIf(m -> presetId.equals(msgToPreset.get(m)));
            companions.removeIf(c -> presetId.equals(msgToPreset.get(c.msg())));
            companionTextures.removeIf(ct -> presetId.equals(msgToPreset.get(ct.msg())));
        }
    }

    /**
     * Same as `clearAll(null)`.
     */
    public static void clearAll() {
        clearAll(null);
    }

    /** Payload handler for {@link ClearAllPopupsPayload}. */
    public static void handleClearAll(ClearAllPopupsPayload payload) {
        // A null presetId in the payload clears everything.
        clearAll(payload.presetId());
    }

    /**
     * Handles a left-click at screen coordinates.
     */
    public static boolean handleClick(double mouseX, double mouseY) {
        // Returns whatever `ClickAreaManager` reports for this click.
        return ClickAreaManager.handleClick(mouseX, mouseY);
    }

    // ── Direct HUD rendering ─────────────────────────────────────────────────

    public static void renderDirectHud(GuiGraphics graphics, float deltaTicks) {
        // Remove completed
        directHud.removeIf(m -> isAnimationDone(m));
        // Finished messages are pruned before ticking. A message that reaches its end this frame
        // is still drawn once more and removed on the next call.
        universal.removeIf(m -> isAnimationDone(m));

        // Render ticked HUD messages
        for (ImmersiveMessage msg : new ArrayList<>(directHud)) {
            graphics.pose().pushPose();
            // HUD messages use their own z-layer; the universal ones below all share depth 400.
            graphics.pose().translate(0, 0, Z_OFFSET + getMsgZLayer(msg));
            msg.tick(deltaTicks);
            msg.render(graphics, deltaTicks);
            graphics.pose().popPose();
        }
        // Universal tick + render
        if (!universal.isEmpty()) {
            graphics.pose().pushPose();
            graphics.pose().translate(0, 0, Z_OFFSET);
            // Iterating copies keeps these loops independent of anything tick or render may change
            // in the lists.
            for (ImmersiveMessage msg : new ArrayList<>(universal)) {
                msg.tick(deltaTicks);
                msg.render(graphics, deltaTicks);
            }
            graphics.pose().popPose();
        }
        // Order matters: messages are ticked first, so the sequencer and the companions that
        // follow read the freshly advanced animation, and the hover box comes last.
        PopupSequencer.tick(deltaTicks);
        renderCompanions(graphics);
        renderHoverTooltip(graphics);
    }

    /**
     * Finished means the animation position has reached its duration. Any exception while reading
     * it counts as not finished.
     */
    private static boolean isAnimationDone(ImmersiveMessage m) {
        try { return m.animation.getCurrent() >= m.animation.duration; }
        catch (Exception e) { return false; }
    }

    // ── Hover tooltip ─────────────────────────────────────────────────────────

    public static void renderHoverTooltip(net.minecraft.client.gui.GuiGraphics g) {
        // Only the message the sequencer reports as active, with a preset, gets a hover box.
        ImmersiveMessage msg = PopupSequencer.getActiveMessage();
        CustomPreset preset = PopupSequencer.getActivePreset();
        if (msg == null || preset == null) return;

        Minecraft mc = Minecraft.getInstance();
        net.minecraft.client.gui.Font font = mc.font;
        double scale = mc.getWindow().getGuiScale();
        int mx = (int)(mc.mouseHandler.xpos() / scale);
        int my = (int)(mc.mouseHandler.ypos() / scale);

        // Popup bounding box from current animated keyframe
        AnimationKeyframe keyframe =
                msg.animation.getKeyframe();
        int sw = mc.getWindow().getGuiScaledWidth(), sh = mc.getWindow().getGuiScaledHeight();
        String anchor = msg.anchor != null ? msg.anchor.name() : "CENTER_CENTER";
        // Center of the animated popup: anchor point plus keyframe offset. xLevel and the random
        // delta are not included.
        int popX = (int) ((anchor.contains("LEFT") ? 0f : anchor.contains("RIGHT") ? sw : sw / 2f) + keyframe.posX);
        int popY = (int) ((anchor.contains("TOP") ? 0f : anchor.contains("BOTTOM") ? sh : sh / 2f) + keyframe.posY);
        // The hover box reaches 76 horizontally and 40 vertically from that center, edges
        // inclusive.
        int hw = POPUP_HALF_W + 24, hh = POPUP_HALF_H + 16;
        if (mx < popX - hw || mx > popX + hw || my < popY - hh || my > popY + hh) return;

        java.util.List<String> lines = new java.util.ArrayList<>();
        // The first line is the display name, or "Popup" if blank; an optional second line shows
        // the base type with underscores as spaces.
        String name = (preset.displayName != null && !preset.displayName.isBlank())
                ? preset.displayName : "Popup";
        lines.add(name);
        if (preset.baseType != null && !preset.baseType.isBlank())
            lines.add(preset.baseType.replace('_', ' '));

        int maxW = 0;
        for (String l : lines) maxW = Math.max(maxW, font.width(l));
        // Ten pixels per line plus padding: two lines whose wider one is 60px give a 70x26 box.
        int tw = maxW + 10, th = lines.size() * 10 + 6;
        // Placed up and to the right of the cursor, then clamped. With mx 470 on a 480 GUI, tx 480
        // plus 70 exceeds 478, so tx becomes 408. Too near the top, the box flips below the
        // cursor.
        int tx = mx + 10, ty = my - th - 6;
        if (tx + tw > sw - 2) tx = sw - tw - 2;
        if (ty < 2) ty = my + 16;
        if (ty + th > sh - 2) ty = sh - th - 2;

        g.pose().pushPose();
        // Depth 520 puts the box above the 415 companion batch.
        g.pose().translate(0, 0, 520f);
        // Dark body, translucent frame, solid outline and a left accent bar, then text at 10px
        // line spacing with the first line brighter.
        g.fill(tx, ty, tx + tw, ty + th, 0xCC10101C);
        g.fill(tx - 1, ty - 1, tx + tw + 1, ty + th + 1, 0x884455AA);
        g.renderOutline(tx - 1, ty - 1, tw + 2, th + 2, 0xFF6666CC);
        g.fill(tx, ty, tx + 2, ty + th, 0xFF8888FF);
        for (int i = 0; i < lines.size(); i++) {
            int col = i == 0 ? 0xFFDDDDFF : 0xFF9999BB;
            g.drawString(font, lines.get(i), tx + 5, ty + 3 + i * 10, col, false);
        }
        g.pose().popPose();
    }

}
