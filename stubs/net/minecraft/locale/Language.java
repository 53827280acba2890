// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): en_us translations read from assets/minecraft/lang/en_us.json and assets/howtoguide/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    private Language() {
        // Only the en_us files of these two namespaces are read, and any read or parse failure is
        // dropped silently, whereas the game loads the selected language for every namespace from
        // the resource packs.
        for (String ns : new String[]{"minecraft", "howtoguide"}) {
            try {
                Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (var r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                        o.entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }
}
