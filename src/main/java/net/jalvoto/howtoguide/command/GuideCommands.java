/*
 * Builds an operator-only command tree that shows guide popups to selected players or clears them.
 * Each show path turns its arguments into PopupOptions and an ImmersiveMessage through
 * GuidePresets.build. It then sends a ShowPopupPayload with the resolved display mode to each
 * player through the HowToGuide.sendToPlayer hook. The preset path reloads presets from the server
 * directory on every run and adds JSON strings for companions, click areas and sequence triggers,
 * each an empty string when the preset has none. Clearing sends a ClearAllPopupsPayload,
 * optionally scoped to one preset id, and the shorter sendToPlayers overloads fill in defaults
 * before delegating to a longer form.
 */
package net.jalvoto.howtoguide.command;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.CompoundTagArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.jalvoto.howtoguide.HowToGuide;
import net.jalvoto.howtoguide.config.ClickArea;
import net.jalvoto.howtoguide.config.CompanionItemDef;
import net.jalvoto.howtoguide.config.CustomPreset;
import net.jalvoto.howtoguide.config.PresetConfigManager;
import net.jalvoto.howtoguide.config.TextureDef;
import net.jalvoto.howtoguide.network.ClearAllPopupsPayload;
import net.jalvoto.howtoguide.network.ShowPopupPayload;
import net.jalvoto.howtoguide.popup.GuidePopupType;
import net.jalvoto.howtoguide.popup.GuidePresets;
import net.jalvoto.howtoguide.popup.PopupOptions;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Registers the {@code /howtoguide} command tree.
 *
 * <h3>Usage</h3>
 * <pre>
 * /howtoguide show &lt;type&gt; &lt;mode&gt; &lt;targets&gt; &lt;duration&gt; &lt;title&gt; [subtitle]
 * /howtoguide custom &lt;type&gt; &lt;mode&gt; &lt;targets&gt; &lt;NBT options&gt; &lt;duration&gt; &lt;title&gt; [subtitle]
 *   — show a popup with full PopupOptions NBT
 * /howtoguide preset &lt;name&gt; &lt;mode&gt; &lt;targets&gt;
 * /howtoguide clearall &lt;targets&gt; [preset]
 * </pre>
 *
 * <h3>Options</h3>
 * <ul>
 *   <li>{@code mode}     — hud, screen or all</li>
 *   <li>{@code targets}  — @a, player name, @s</li>
 *   <li>{@code duration} — seconds on screen: 0.5 – 120</li>
 *   <li>{@code title}    — popup title</li>
 *   <li>{@code subtitle} — popup subtitle (optional)</li>
 * </ul>
 *
 * Requires operator permission (level 2).
 */
public final class GuideCommands {

    /**
     * All members are static, so this private constructor keeps the class from being instantiated.
     */
    private GuideCommands() {
    }

    // ── Registration ─────────────────────────────────────────────────────────

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                 CommandBuildContext registry) {
        // The requires check on the root literal gates every subcommand, so a source below
        // permission level 2 can neither see nor run any branch. Each nested argument is reachable
        // only after the one above it. An executes on the title node makes subtitle optional by
        // passing "" in its place. The subtitle uses greedyString, which consumes the rest of the
        // line, so it must stay the last node.
        dispatcher.register(Commands.literal("howtoguide")
                .requires(src -> src.hasPermission(2))

                // ── /howtoguide show <type> <mode> <targets> <duration> <title> [subtitle]
                .then(Commands.literal("show")
                        .then(Commands.argument("type", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Suggestions only feed tab completion; the type argument
                                    // accepts any word, and the text is resolved by
                                    // GuidePopupType.fromId only at execution time.
                                    for (GuidePopupType t : GuidePopupType.values())
                                        builder.suggest(t.getId());
                                    return builder.buildFuture();
                                })
                                .then(Commands.argument("mode", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Mode is a free word rather than a fixed choice, so a
                                            // typo still parses; resolveDisplayMode decides what
                                            // an unrecognised word turns into.
                                            builder.suggest("hud");
                                            builder.suggest("screen");
                                            builder.suggest("all");
                                            return builder.buildFuture();
                                        })
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .then(Commands.argument("duration", FloatArgumentType.floatArg(0.5f, 120f))
                                                        .then(Commands.argument("title", StringArgumentType.string())
                                                                .executes(ctx -> executeShow(
                                                                        ctx.getSource(),
                                                                        StringArgumentType.getString(ctx, "type"),
                                                                        StringArgumentType.getString(ctx, "mode"),
                                                                        EntityArgument.getPlayers(ctx, "targets"),
                                                                        FloatArgumentType.getFloat(ctx, "duration"),
                                                                        StringArgumentType.getString(ctx, "title"),
                                                                        ""))
                                                                .then(Commands.argument("subtitle", StringArgumentType.greedyString())
                                                                        .executes(ctx -> executeShow(
                                                                                ctx.getSource(),
                                                                                StringArgumentType.getString(ctx, "type"),
                                                                                StringArgumentType.getString(ctx, "mode"),
                                                                                EntityArgument.getPlayers(ctx, "targets"),
                                                                                FloatArgumentType.getFloat(ctx, "duration"),
                                                                                StringArgumentType.getString(ctx, "title"),
                                                                                StringArgumentType.getString(ctx, "subtitle"))))))))))

                // ── /howtoguide custom <type> <mode> <targets> <options_nbt> <duration> <title> [subtitle]
                .then(Commands.literal("custom")
                        .then(Commands.argument("type", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // This branch mirrors show, with an SNBT compound argument
                                    // placed before duration. The parsed CompoundTag reaches
                                    // PopupOptions.fromNbt unchanged, so the options must be typed
                                    // as a full {...} compound.
                                    for (GuidePopupType t : GuidePopupType.values())
                                        builder.suggest(t.getId());
                                    return builder.buildFuture();
                                })
                                .then(Commands.argument("mode", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            builder.suggest("hud");
                                            builder.suggest("screen");
                                            builder.suggest("all");
                                            return builder.buildFuture();
                                        })
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .then(Commands.argument("options", CompoundTagArgument.compoundTag())
                                                        .then(Commands.argument("duration", FloatArgumentType.floatArg(0.5f, 120f))
                                                                .then(Commands.argument("title", StringArgumentType.string())
                                                                        .executes(ctx -> executeCustom(
                                                                                ctx.getSource(),
                                                                                StringArgumentType.getString(ctx, "type"),
                                                                                StringArgumentType.getString(ctx, "mode"),
                                                                                EntityArgument.getPlayers(ctx, "targets"),
                                                                                CompoundTagArgument.getCompoundTag(ctx, "options"),
                                                                                FloatArgumentType.getFloat(ctx, "duration"),
                                                                                StringArgumentType.getString(ctx, "title"),
                                                                                ""))
                                                                        .then(Commands.argument("subtitle", StringArgumentType.greedyString())
                                                                                .executes(ctx -> executeCustom(
                                                                                        ctx.getSource(),
                                                                                        StringArgumentType.getString(ctx, "type"),
                                                                                        StringArgumentType.getString(ctx, "mode"),
                                                                                        EntityArgument.getPlayers(ctx, "targets"),
                                                                                        CompoundTagArgument.getCompoundTag(ctx, "options"),
                                                                                        FloatArgumentType.getFloat(ctx, "duration"),
                                                                                        StringArgumentType.getString(ctx, "title"),
                                                                                        StringArgumentType.getString(ctx, "subtitle")))))))))))

                // ── /howtoguide preset <name> <mode> <targets>
                .then(Commands.literal("preset")
                        .then(Commands.argument("name", StringArgumentType.string())
                                .suggests((ctx, builder) -> {
                                    // The preset file is read from disk on every tab-complete
                                    // request, so the suggestions follow edits to the presets
                                    // without a restart.
                                    Path dir = ctx.getSource().getServer().getServerDirectory();
                                    for (CustomPreset p : PresetConfigManager.loadFromDir(dir)) {
                                        // Names are wrapped in quotes because
                                        // StringArgumentType.string() reads an unquoted value only
                                        // up to a space, so a name like My Tip must be quoted to
                                        // arrive as one argument. Presets with no display name are
                                        // not suggested, but executePreset also matches on id, so
                                        // they can still be run by typing the id.
                                        if (p.displayName != null && !p.displayName.isBlank())
                                            builder.suggest("\"" + p.displayName + "\"");
                                    }
                                    return builder.buildFuture();
                                })
                                .then(Commands.argument("mode", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            builder.suggest("hud");
                                            builder.suggest("screen");
                                            builder.suggest("all");
                                            return builder.buildFuture();
                                        })
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .executes(ctx -> executePreset(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "name"),
                                                        StringArgumentType.getString(ctx, "mode"),
                                                        EntityArgument.getPlayers(ctx, "targets")))))))

                // ── /howtoguide clearall <targets> [preset]
                .then(Commands.literal("clearall")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(ctx -> executeClearAll(
                                        ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "targets"),
                                        null))
                                .then(Commands.argument("preset", StringArgumentType.string())
                                        .suggests((ctx, builder) -> {
                                            // The preset filter is optional: clearall without it
                                            // executes with null, which executeClearAll treats as
                                            // clearing every popup.
                                            Path dir = ctx.getSource().getServer().getServerDirectory();
                                            for (CustomPreset p : PresetConfigManager.loadFromDir(dir)) {
                                                if (p.displayName != null && !p.displayName.isBlank())
                                                    builder.suggest("\"" + p.displayName + "\"");
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> executeClearAll(
                                                ctx.getSource(),
                                                EntityArgument.getPlayers(ctx, "targets"),
                                                StringArgumentType.getString(ctx, "preset"))))))
        );
    }

    // ── Execution ────────────────────────────────────────────────────────────

    private static int executeShow(CommandSourceStack src, String typeId, String mode,
                                    Collection<ServerPlayer> players,
                                    float duration, String title, String subtitle) {
        // The show path always uses default options. Literal \n sequences in the title and
        // subtitle are decoded before building. The mode is resolved with no preset fallback, so
        // an unrecognised word becomes hud.
        GuidePopupType type = GuidePopupType.fromId(typeId);
        PopupOptions opts = PopupOptions.defaults();
        ImmersiveMessage msg = GuidePresets.build(type, duration,
                decodeEscapes(title), decodeEscapes(subtitle), opts);
        // The three-argument overload sends rotation 0, no random rotation or position, no
        // companions, z layer 0 and "" for click areas.
        sendToPlayers(players, msg, resolveDisplayMode(mode, null));
        // The feedback echoes the mode exactly as typed, not the resolved value, so "Screen" or a
        // misspelt word appears verbatim. Passing false keeps the message from being broadcast to
        // other operators.
        src.sendSuccess(() -> Component.literal(
                "[HowToGuide] Sent " + type.getId() + " popup (" + mode + ") to "
                        + players.size() + " player(s)"), false);
        // The target count becomes the command result; for example, @a with three players online
        // returns 3.
        return players.size();
    }

    /**
     * Works like executeShow except that the PopupOptions come from the NBT compound rather than
     * the defaults. Any key the compound omits is left to PopupOptions.fromNbt to fill.
     */
    private static int executeCustom(CommandSourceStack src, String typeId, String mode,
                                      Collection<ServerPlayer> players,
                                      CompoundTag options, float duration,
                                      String title, String subtitle) {
        GuidePopupType type = GuidePopupType.fromId(typeId);
        PopupOptions opts = PopupOptions.fromNbt(options);
        ImmersiveMessage msg = GuidePresets.build(type, duration,
                decodeEscapes(title), decodeEscapes(subtitle), opts);
        sendToPlayers(players, msg, resolveDisplayMode(mode, null));
        src.sendSuccess(() -> Component.literal(
                "[HowToGuide] Sent custom " + type.getId() + " popup (" + mode + ") to "
                        + players.size() + " player(s)"), false);
        return players.size();
    }

    /**
     * Looks up a named preset and sends it with every field that only presets carry: rotation,
     * random placement, companions, z layer, click areas, screen-change persistence, trigger
     * sound, sequence chaining and preset identity. Nothing is cached, so each run reflects the
     * current file.
     */
    private static int executePreset(CommandSourceStack src, String name, String mode,
                                      Collection<ServerPlayer> players) {
        Path dir = src.getServer().getServerDirectory();
        List<CustomPreset> presets = PresetConfigManager.loadFromDir(dir);
        // The match ignores case and checks either displayName or id, and the first preset in list
        // order wins. equalsIgnoreCase returns false for a null argument, so presets missing
        // either field are skipped without error. Example: "intro" matches a preset whose id is
        // "Intro" or whose displayName is "INTRO".
        CustomPreset preset = presets.stream()
                .filter(p -> name.equalsIgnoreCase(p.displayName) || name.equalsIgnoreCase(p.id))
                .findFirst().orElse(null);
        // When no preset matches, nothing is sent to any player and the command result is 0, which
        // command blocks and execute store see as failure.
        if (preset == null) {
            src.sendFailure(Component.literal(
                    "[HowToGuide] Preset not found: \"" + name + "\". "
                            + "Check that the preset exists in config/howtoguide/custom_presets.json"));
            return 0;
        }
        PopupOptions opts = preset.toPopupOptions();
        // Negative duration means effectively unlimited; zero falls back to 5 seconds
        float effectiveDuration = preset.duration < 0f ? Float.MAX_VALUE / 2
                                 : preset.duration == 0f ? 5f : preset.duration;
        // The message uses effectiveDuration: for example, -1 becomes Float.MAX_VALUE / 2, 0
        // becomes 5 and 12.5 stays 12.5. Null title or subtitle are replaced by "" before
        // decoding.
        ImmersiveMessage msg = GuidePresets.build(
                preset.getType(), effectiveDuration,
                decodeEscapes(preset.title != null ? preset.title : ""),
                decodeEscapes(preset.subtitle != null ? preset.subtitle : ""),
                opts);
        // Each of the three JSON strings is "" when the preset lacks that feature, and that empty
        // string is the same value the shorter overloads pass by default.
        String companionJson = serializeCompanions(preset);
        String clickAreasJson = serializeClickAreas(preset);
        // The sequence JSON carries preset.duration raw, not effectiveDuration, so a stored -1 or
        // 0 reaches the receiver unchanged.
        String sequenceJson = serializeSequence(preset);
        // An explicit hud, screen or all argument overrides the preset's own mode; any other word
        // falls back to the preset's mode, and then to hud.
        String displayMode = resolveDisplayMode(mode, preset.mode);
        // This is the only caller of the full overload, and the only path that passes preset id
        // and name; every other path sends them as null.
        sendToPlayers(players, msg, displayMode, preset.rotation,
                preset.randomRotation, preset.randomPosition, companionJson, preset.zLayer,
                clickAreasJson, preset.persistScreenChanges,
                preset.triggerSoundId, preset.triggerSoundVolume, preset.triggerSoundPitch,
                sequenceJson, preset.id, preset.displayName);
        // The label prefers the display name and falls back to the id when the display name is
        // null.
        String label = preset.displayName != null ? preset.displayName : preset.id;
        src.sendSuccess(() -> Component.literal(
                "[HowToGuide] Preset '" + label + "' (" + mode + ") sent to "
                        + players.size() + " player(s)"), false);
        return players.size();
    }

    // ── Click area helper ─────────────────────────────────────────────────

    private static final Gson GSON = new Gson();
    /**
     * TypeToken keeps the List<ClickArea> element type that erasure would otherwise drop, so Gson
     * serialises each entry with ClickArea's fields.
     */
    private static final Type CLICK_AREA_LIST_TYPE = new TypeToken<List<ClickArea>>() {}.getType();

    // ── Companion helper type ─────────────────────────────────────────────────

    /**
     * Wrapper for storing companion items AND textures in a single JSON blob.
     */
    private record CompanionBundle(
        List<CompanionItemDef> items,
        List<TextureDef> textures) {}

    private static String serializeClickAreas(CustomPreset preset) {
        // A null list and an empty list both yield "", meaning no click areas.
        if (preset.clickAreas == null || preset.clickAreas.isEmpty()) return "";
        return GSON.toJson(preset.clickAreas, CLICK_AREA_LIST_TYPE);
    }

    /** Wrapper that bundles trigger names, delay, reset-on-screen-change, and duration into one JSON blob. */
    private record SequenceSpec(List<String> names, float delay, List<Boolean> onScreenChange, float duration) {}

    private static String serializeSequence(CustomPreset preset) {
        // A sequence is emitted only when at least one trigger name exists; a delay or
        // screen-change flags set on their own produce "".
        if (preset.triggerAfterNames == null || preset.triggerAfterNames.isEmpty()) return "";
        // Gson writes the record's components under their component names: names, delay,
        // onScreenChange and duration.
        SequenceSpec spec = new SequenceSpec(preset.triggerAfterNames, preset.triggerAfterDelay, preset.triggerOnScreenChange, preset.duration);
        return GSON.toJson(spec);
    }

    private static String serializeCompanions(CustomPreset preset) {
        // Items and textures travel in one string. A side that is null or empty becomes List.of(),
        // so it serialises as [] rather than being dropped. Example: two items and no textures
        // give {"items":[...],"textures":[]}.
        boolean hasItems = preset.companionItems != null && !preset.companionItems.isEmpty();
        boolean hasTex   = preset.companionTextures != null && !preset.companionTextures.isEmpty();
        if (!hasItems && !hasTex) return "";
        List<CompanionItemDef> items = hasItems ? preset.companionItems : List.of();
        List<TextureDef> texs = hasTex ? preset.companionTextures : List.of();
        return GSON.toJson(new CompanionBundle(items, texs));
    }

    /**
     * A null presetFilter keeps resolvedId null, which the payload and the feedback message both
     * treat as clearing every popup.
     */
    private static int executeClearAll(CommandSourceStack src, Collection<ServerPlayer> players, String presetFilter) {
        String resolvedId = null;
        if (presetFilter != null) {
            Path dir = src.getServer().getServerDirectory();
            // The filter is resolved to a preset id by the same case-insensitive match on display
            // name or id used by executePreset. If nothing matches, the raw text is used as the
            // id. Example: "My Tip" matching displayName "my tip" with id "tip1" resolves to
            // "tip1", while "unknown" stays "unknown".
            resolvedId = PresetConfigManager.loadFromDir(dir).stream()
                    .filter(p -> presetFilter.equalsIgnoreCase(p.displayName) || presetFilter.equalsIgnoreCase(p.id))
                    .map(p -> p.id)
                    .findFirst()
                    .orElse(presetFilter);
        }
        // One payload instance is built and handed to every recipient.
        ClearAllPopupsPayload payload = new ClearAllPopupsPayload(resolvedId);
        for (ServerPlayer player : players) {
            // When the send hook is null, no payload goes out, but the success message below still
            // reports the full player count.
            if (HowToGuide.sendToPlayer != null) {
                HowToGuide.sendToPlayer.accept(player, payload);
            }
        }
        String desc = resolvedId != null ? "preset '" + resolvedId + "' popups" : "all popups";
        src.sendSuccess(() -> Component.literal(
                "[HowToGuide] Cleared " + desc + " for " + players.size() + " player(s)"), false);
        return players.size();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static boolean isScreen(String mode) { return "screen".equalsIgnoreCase(mode); }

    /**
     * Like isScreen, this compares without regard to case, so "ALL" and "All" both match.
     */
    private static boolean isAll(String mode) { return "all".equalsIgnoreCase(mode); }

    /**
     * Precedence runs from the explicit argument, to the preset mode, to hud, and the result is
     * always lower case. Examples: ("ALL", "screen") gives "all"; ("x", "Screen") gives "screen";
     * ("x", null) gives "hud". A preset mode outside the three known words is passed through
     * lowercased.
     */
    private static String resolveDisplayMode(String modeParam, String presetMode) {
        if (isAll(modeParam)) return "all";
        if (isScreen(modeParam)) return "screen";
        if ("hud".equalsIgnoreCase(modeParam)) return "hud";
        if (presetMode != null) return presetMode.toLowerCase();
        return "hud";
    }

    /**
     * Converts literal {@code \n} two-character sequences (as typed on the command line)
     * into real newline characters.
     */
    public static String decodeEscapes(String s) {
        // A null string comes back as null, and a string without a backslash-n pair comes back as
        // the same instance. Only the pair backslash-n is converted; other sequences such as \t
        // stay as typed.
        if (s == null || !s.contains("\\n")) return s;
        return s.replace("\\n", "\n");
    }

    /**
     * A new ShowPopupPayload is built for each player, but every payload shares the same
     * ImmersiveMessage instance. Players are skipped silently when the send hook is null.
     */
    private static void sendToPlayers(Collection<ServerPlayer> players,
                                       ImmersiveMessage msg,
                                       String displayMode,
                                       float rotation,
                                       boolean randomRotation,
                                       boolean randomPosition,
                                       String companionJson,
                                       int zLayer,
                                       String clickAreasJson,
                                       int persistScreenChanges,
                                       String triggerSoundId,
                                       float triggerSoundVolume,
                                       float triggerSoundPitch,
                                       String sequenceJson,
                                       String presetId,
                                       String presetName) {
        for (ServerPlayer player : players) {
            if (HowToGuide.sendToPlayer != null) {
                HowToGuide.sendToPlayer.accept(player,
                        new ShowPopupPayload(msg, displayMode, rotation, randomRotation, randomPosition, companionJson, zLayer, clickAreasJson, persistScreenChanges,
                                triggerSoundId, triggerSoundVolume, triggerSoundPitch, sequenceJson, presetId, presetName));
            }
        }
    }

    /** Overload without sequence JSON. */
    private static void sendToPlayers(Collection<ServerPlayer> players,
                                       ImmersiveMessage msg,
                                       String displayMode,
                                       float rotation,
                                       boolean randomRotation,
                                       boolean randomPosition,
                                       String companionJson,
                                       int zLayer,
                                       String clickAreasJson,
                                       int persistScreenChanges,
                                       String triggerSoundId,
                                       float triggerSoundVolume,
                                       float triggerSoundPitch) {
        // Sequence JSON, preset id and preset name are filled with null.
        sendToPlayers(players, msg, displayMode, rotation, randomRotation, randomPosition, companionJson, zLayer, clickAreasJson,
                persistScreenChanges, triggerSoundId, triggerSoundVolume, triggerSoundPitch, null, null, null);
    }

    /** Overload without trigger sound. */
    private static void sendToPlayers(Collection<ServerPlayer> players,
                                       ImmersiveMessage msg,
                                       String displayMode,
                                       float rotation,
                                       boolean randomRotation,
                                       boolean randomPosition,
                                       String companionJson,
                                       int zLayer,
                                       String clickAreasJson,
                                       int persistScreenChanges) {
        // Fills a null trigger sound id with volume 1 and pitch 1.
        sendToPlayers(players, msg, displayMode, rotation, randomRotation, randomPosition, companionJson, zLayer, clickAreasJson,
                persistScreenChanges, null, 1f, 1f);
    }

    /** Overload without persistScreenChanges parameter. */
    private static void sendToPlayers(Collection<ServerPlayer> players,
                                       ImmersiveMessage msg,
                                       String displayMode,
                                       float rotation,
                                       boolean randomRotation,
                                       boolean randomPosition,
                                       String companionJson,
                                       int zLayer,
                                       String clickAreasJson) {
        // This overload calls the eight-argument ShowPopupPayload constructor directly instead of
        // delegating to the full form. Screen-change persistence, sound and sequence values are
        // therefore whatever that constructor supplies.
        for (ServerPlayer player : players) {
            if (HowToGuide.sendToPlayer != null) {
                HowToGuide.sendToPlayer.accept(player,
                        new ShowPopupPayload(msg, displayMode, rotation, randomRotation, randomPosition, companionJson, zLayer, clickAreasJson));
            }
        }
    }

    /** Overload without clickAreas parameter. */
    private static void sendToPlayers(Collection<ServerPlayer> players,
                                       ImmersiveMessage msg,
                                       String displayMode,
                                       float rotation,
                                       boolean randomRotation,
                                       boolean randomPosition,
                                       String companionJson,
                                       int zLayer) {
        // The "" click-area value matches what serializeClickAreas returns for a preset without
        // click areas.
        sendToPlayers(players, msg, displayMode, rotation, randomRotation, randomPosition,
                companionJson, zLayer, "");
    }

    /** Overload without zLayer parameter. */
    private static void sendToPlayers(Collection<ServerPlayer> players,
                                       ImmersiveMessage msg,
                                       String displayMode,
                                       float rotation,
                                       boolean randomRotation,
                                       boolean randomPosition,
                                       String companionJson) {
        // Fills z layer 0.
        sendToPlayers(players, msg, displayMode, rotation, randomRotation, randomPosition,
                companionJson, 0);
    }

    /** Overload without companionJson parameter. */
    private static void sendToPlayers(Collection<ServerPlayer> players,
                                       ImmersiveMessage msg,
                                       String displayMode,
                                       float rotation,
                                       boolean randomRotation,
                                       boolean randomPosition) {
        // Fills "" for companions and z layer 0, then calls the eight-argument overload, which
        // adds "" click areas.
        sendToPlayers(players, msg, displayMode, rotation, randomRotation, randomPosition, "", 0);
    }

    /** Overload with defaults (rotation=0, randomRotation=false, randomPosition=false). */
    private static void sendToPlayers(Collection<ServerPlayer> players,
                                       ImmersiveMessage msg,
                                       String displayMode) {
        // executeShow and executeCustom use this overload; it passes through the eight-argument
        // form to the one that builds the eight-argument payload.
        sendToPlayers(players, msg, displayMode, 0f, false, false, "", 0);
    }
}
