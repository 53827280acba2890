// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a player target (@s, @a, @p, @r or a name), resolved against the server's players.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    public static final SimpleCommandExceptionType ERROR_UNKNOWN_SELECTOR = new SimpleCommandExceptionType(new LiteralMessage("Unknown selector type"));
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private static final List<String> SELECTORS = List.of("@a", "@p", "@r", "@s");

    /** A parsed target: a selector such as "@a", or a player name. */
    public record Selector(String text) {}

    public static EntityArgument players() { return new EntityArgument(); }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        CommandSourceStack src = context.getSource();
        String sel = context.getArgument(name, Selector.class).text();
        List<ServerPlayer> all = src.getServer().getPlayers();
        List<ServerPlayer> found = new ArrayList<>();
        switch (sel) {
            case "@a" -> found.addAll(all);
            // @p and @r both give the first player in the list here; Minecraft picks the nearest
            // player for @p and a random one for @r.
            case "@p", "@r" -> { if (!all.isEmpty()) found.add(all.get(0)); }
            case "@s" -> {
                if (src.getPlayer() == null) throw ERROR_NOT_PLAYER.create();
                found.add(src.getPlayer());
            }
            default -> all.stream().filter(p -> p.getScoreboardName().equalsIgnoreCase(sel)).forEach(found::add);
        }
        if (found.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return found;
    }

    @Override public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Only the single character after @ is read, so bracketed selector arguments and @e
            // are not accepted here, unlike Minecraft.
            String s = "@" + (reader.canRead() ? reader.read() : "");
            if (!SELECTORS.contains(s)) {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader);
            }
            return new Selector(s);
        }
        return new Selector(reader.readUnquotedString());
    }

    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> options = new ArrayList<>(SELECTORS);
        if (context.getSource() instanceof CommandSourceStack src)
            src.getServer().getPlayers().forEach(p -> options.add(p.getScoreboardName()));
        for (String o : options)
            if (o.toLowerCase().startsWith(builder.getRemainingLowerCase())) builder.suggest(o);
        return builder.buildFuture();
    }
}
