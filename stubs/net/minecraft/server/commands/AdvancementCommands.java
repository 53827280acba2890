// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the vanilla /advancement grant|revoke <targets> only <advancement> | everything.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceLocationException;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;

public final class AdvancementCommands {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ADVANCEMENT =
            new DynamicCommandExceptionType(id -> Component.literal("No advancement was found by the name '" + id + "'"));
    private static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType(new LiteralMessage("Invalid ID"));

    /** A resource location as typed: the characters one may hold, then checked. */
    private static final ArgumentType<ResourceLocation> ID = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && "abcdefghijklmnopqrstuvwxyz0123456789_-.:/".indexOf(reader.peek()) >= 0) reader.skip();
        try {
            return ResourceLocation.parse(reader.getString().substring(start, reader.getCursor()));
        } catch (ResourceLocationException e) {
            reader.setCursor(start);
            throw ERROR_INVALID.createWithContext(reader);
        }
    };

    private AdvancementCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("advancement").requires(s -> s.hasPermission(2));
        // Builds only the "only" and "everything" forms; the game's command also has "from",
        // "through" and "until", and its "only" can take a criterion to grant or revoke just that
        // one.
        for (boolean grant : new boolean[]{true, false})
            root.then(Commands.literal(grant ? "grant" : "revoke").then(Commands.argument("targets", EntityArgument.players())
                    .then(Commands.literal("only").then(Commands.argument("advancement", ID)
                            .suggests((c, b) -> {
                                for (AdvancementHolder h : ServerAdvancementManager.getAllAdvancements()) {
                                    String id = h.id().toString();
                                    if (id.startsWith(b.getRemainingLowerCase()) || h.id().getPath().startsWith(b.getRemainingLowerCase())) b.suggest(id);
                                }
                                return b.buildFuture();
                            })
                            .executes(c -> perform(c.getSource(), EntityArgument.getPlayers(c, "targets"), grant, List.of(getAdvancement(c))))))
                    .then(Commands.literal("everything").executes(c -> perform(c.getSource(), EntityArgument.getPlayers(c, "targets"),
                            grant, ServerAdvancementManager.getAllAdvancements())))));
        dispatcher.register(root);
    }

    private static AdvancementHolder getAdvancement(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ResourceLocation id = c.getArgument("advancement", ResourceLocation.class);
        AdvancementHolder holder = ServerAdvancementManager.get(id);
        if (holder == null) throw ERROR_UNKNOWN_ADVANCEMENT.create(id);
        return holder;
    }

    /** Grants (all remaining criteria) or revokes (all obtained ones) each advancement for each target; counts the changes. */
    private static int perform(CommandSourceStack src, Collection<ServerPlayer> targets, boolean grant, Collection<AdvancementHolder> advancements) {
        int changed = 0;
        for (ServerPlayer player : targets) {
            PlayerAdvancements pa = PlayerAdvancements.of(player);
            for (AdvancementHolder h : advancements) {
                AdvancementProgress p = pa.getOrStartProgress(h);
                if (grant ? p.isDone() : !p.hasProgress()) continue;
                for (String criterion : grant ? p.getRemainingCriteria() : p.getCompletedCriteria())
                    if (grant) pa.award(h, criterion); else pa.revoke(h, criterion);
                changed++;
            }
            // Sends each player's changes to their client straight away, whereas in the game the
            // player's advancements are flushed on that player's next tick.
            pa.flushDirty(player);
        }
        boolean oneAdv = advancements.size() == 1, onePlayer = targets.size() == 1;
        String what = oneAdv ? advancements.iterator().next().name().getString() : String.valueOf(advancements.size());
        // The messages below are plain English and name the player by scoreboard name, where the
        // game sends translatable text with the advancement's name component and the player's
        // display name.
        String who = onePlayer ? targets.iterator().next().getScoreboardName() : targets.size() + " players";
        if (changed == 0) {
            src.sendFailure(Component.literal(grant
                    ? (oneAdv ? "Couldn't grant advancement " + what + " to " + who + " as they already have it"
                              : "Couldn't grant " + what + " advancements to " + who + " as they already have them")
                    : (oneAdv ? "Couldn't revoke advancement " + what + " from " + who + " as they don't have it"
                              : "Couldn't revoke " + what + " advancements from " + who + " as they don't have them")));
            return 0;
        }
        String msg = (grant ? "Granted " : "Revoked ") + (oneAdv ? "the advancement " : "") + what + (oneAdv ? "" : " advancements")
                + (grant ? " to " : " from ") + who;
        src.sendSuccess(() -> Component.literal(msg), true);
        return changed;
    }
}
