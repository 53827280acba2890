// Part of the start (plays the host's part): boots the mixin class loader, then runs the game inside it.
package launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * {@code launcher.Main [fabric|neoforge] [--game-dir DIR] [--op-level N] [--caxton]}: starts the game with the mod,
 * reads typed lines from standard input until it ends, then disconnects and exits.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        boolean neoforge = List.of(args).contains("neoforge");
        ClassLoader game = MixinHost.boot("CLIENT", mixinConfigs(neoforge).toArray(new String[0]));
        Thread.currentThread().setContextClassLoader(game);
        Class.forName("launcher.Game", true, game).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** The mixin configs the loader's own metadata names: fabric.mod.json's "mixins", or the mods.toml [[mixins]] configs. */
    static List<String> mixinConfigs(boolean neoforge) throws Exception {
        List<String> configs = new ArrayList<>();
        ClassLoader cl = Main.class.getClassLoader();
        if (neoforge) {
            var in = cl.getResourceAsStream("META-INF/neoforge.mods.toml");
            if (in == null) return configs;
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
                if (line.trim().startsWith("config")) configs.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
            return configs;
        }
        try (var r = new InputStreamReader(cl.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
            // Object entries' "environment" is ignored here; Fabric Loader skips configs meant for
            // the other side.
            if (mod.has("mixins"))
                for (JsonElement e : mod.getAsJsonArray("mixins"))
                    configs.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
        }
        return configs;
    }
}
