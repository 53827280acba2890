// Part of the start (plays the host's part): the loader's entry points, the integrated server with one player, and the typed lines.
package launcher;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.Level;

public final class Game {
    final boolean neoforge;
    final Path gameDir;
    final int opLevel;
    final boolean caxton;
    MinecraftServer server;
    ServerPlayer player;
    CommandSourceStack source;

    private Game(String[] args) {
        List<String> a = List.of(args);
        neoforge = a.contains("neoforge");
        caxton = a.contains("--caxton");
        gameDir = Path.of(option(a, "--game-dir", "run")).toAbsolutePath();
        opLevel = Integer.parseInt(option(a, "--op-level", "4"));
    }

    private static String option(List<String> args, String name, String def) {
        int i = args.indexOf(name);
        return i >= 0 && i + 1 < args.size() ? args.get(i + 1) : def;
    }

    public static void main(String[] args) throws Exception {
        // Netty would look for a log4j implementation; the game logs through the JDK here.
        io.netty.util.internal.logging.InternalLoggerFactory.setDefaultFactory(io.netty.util.internal.logging.JdkLoggerFactory.INSTANCE);
        Game game = new Game(args);
        game.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.stripLeading().replace("\r", "");
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                game.input(line);
            } catch (RuntimeException e) {
                System.out.println("[error] " + e);
            }
        }
        game.stop();
        System.out.flush();
    }

    void start() throws Exception {
        Files.createDirectories(gameDir);
        JsonObject mod;
        try (var r = new InputStreamReader(Game.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(r).getAsJsonObject();
        }
        // As Fabric Loader: build each "main" entry point and call it, before the server starts.
        for (var e : mod.getAsJsonObject("entrypoints").getAsJsonArray("main"))
            ((net.fabricmc.api.ModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitialize();
        server = new MinecraftServer(gameDir, new Level());
        player = new ServerPlayer(server, "Player", new Inventory(), opLevel);
        server.getPlayers().add(player);
        source = new CommandSourceStack(server, player, opLevel);
        System.out.println("[start] " + mod.get("name").getAsString() + " " + mod.get("version").getAsString()
                + " on fabric, game directory " + gameDir + ", player Player (op level " + opLevel + ")");
    }

    void input(String line) {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(source, line);
        } else if (line.startsWith("tab ")) {
            String typed = line.substring(4).replaceFirst("^/", "");
            ParseResults<CommandSourceStack> parse = server.getCommands().getDispatcher().parse(typed, source);
            List<Suggestion> list = server.getCommands().getDispatcher().getCompletionSuggestions(parse, typed.length()).join().getList();
            System.out.println("[suggestions] " + (list.isEmpty() ? "(none)" : list.stream().map(Suggestion::getText).collect(Collectors.joining(" "))));
        } else {
            System.out.println("[error] unknown input: " + line);
        }
    }

    void stop() {
        System.out.println("[stop] disconnected");
    }
}
