// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the server's command tree, with the vanilla /give and /time set the mod's conditions need.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.architectury.event.events.common.CommandRegistrationEvent;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class Commands {
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    /** An item id as typed: the characters a resource location may hold. */
    private static final ArgumentType<String> ITEM_ID = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && "abcdefghijklmnopqrstuvwxyz0123456789_-.:/".indexOf(reader.peek()) >= 0) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    };

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(literal("give").requires(s -> s.hasPermission(2))
                .then(argument("targets", EntityArgument.players())
                        .then(argument("item", ITEM_ID)
                                .executes(c -> give(c.getSource(), EntityArgument.getPlayers(c, "targets"), c.getArgument("item", String.class), 1))
                                .then(argument("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c.getSource(), EntityArgument.getPlayers(c, "targets"),
                                                c.getArgument("item", String.class), IntegerArgumentType.getInteger(c, "count")))))));
        var set = literal("set");
        for (String[] named : new String[][]{{"day", "1000"}, {"noon", "6000"}, {"night", "13000"}, {"midnight", "18000"}})
            set.then(literal(named[0]).executes(c -> setTime(c.getSource(), Integer.parseInt(named[1]))));
        // Takes a plain integer of ticks; Minecraft's time argument also accepts d, s and t
        // suffixes.
        set.then(argument("time", IntegerArgumentType.integer(0)).executes(c -> setTime(c.getSource(), IntegerArgumentType.getInteger(c, "time"))));
        dispatcher.register(literal("time").requires(s -> s.hasPermission(2)).then(set));
        net.minecraft.server.commands.AdvancementCommands.register(dispatcher);
        // Architectury fires its registration event as the server builds its commands.
        CommandRegistrationEvent.EVENT.invoker().register(dispatcher, CommandBuildContext.BUILTIN, CommandSelection.INTEGRATED);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a typed command line (with or without its leading slash), printing its failure as the chat would. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            String raw = e.getRawMessage().getString();
            source.sendFailure(Component.literal("Unknown command".equals(raw) ? "Unknown or incomplete command, see below for error" : raw));
            if (e.getInput() != null && e.getCursor() >= 0) source.sendFailure(Component.literal(e.getContext()));
        }
    }

    private static int give(CommandSourceStack src, java.util.Collection<ServerPlayer> players, String id, int count) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        Item item = rl == null ? null : Items.REGISTRY.getOptional(rl).orElse(null);
        if (item == null || item == Items.AIR) {
            src.sendFailure(Component.literal("Unknown item '" + id + "'"));
            return 0;
        }
        for (ServerPlayer p : players) {
            // The whole count goes into one stack; Minecraft's /give splits it into stacks no
            // larger than the item's maximum stack size.
            ItemStack stack = new ItemStack(item, count);
            if (!p.getInventory().add(stack)) p.drop(stack, false);
        }
        String who = players.size() == 1 ? players.iterator().next().getScoreboardName() : players.size() + " players";
        src.sendSuccess(() -> Component.literal("Gave " + count + " [" + item.getName().getString() + "] to " + who), true);
        return players.size();
    }

    private static int setTime(CommandSourceStack src, int time) {
        // Only the overworld's time is set here; Minecraft's /time set sets it on every level.
        src.getServer().overworld().setDayTime(time);
        src.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return time;
    }
}
