/*
 * Keeps one shared Dev Mode settings object and copies it to and from a pretty-printed UTF-8 JSON
 * file in the game directory's config folder. load replaces the shared object, falling back to
 * defaults when the file is absent, unreadable or empty; get returns whatever the last load, or
 * class initialisation, left; save writes that object back. Callers edit fields on get()'s result
 * and then call save; I/O and JSON errors are swallowed both ways.
 */
package net.jalvoto.howtoguide.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Dev Mode screen settings, saved to
 * {minecraft}/config/howtoguide/dev_gui.json
 */
@OnlyIn(Dist.CLIENT)
public final class DevGuiConfig {
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting().disableHtmlEscaping().create();
    private static final String DIR  = "howtoguide";
    private static final String FILE = "dev_gui.json";
    private static DevGuiConfig instance = new DevGuiConfig();

    /** Where the Dev Mode header sits: "TOP" or "BOTTOM". */
    public String headerPosition = "TOP";

    // ── Path ──────────────────────────────────────────────────────────────────
    private static Path configPath() {
        return Minecraft.getInstance().gameDirectory.toPath()
            .resolve("config").resolve(DIR).resolve(FILE);
    }

    // ── Load / get / save ─────────────────────────────────────────────────────
    public static DevGuiConfig load() {
        Path path = configPath();
        // Reset before reading, so a read that throws leaves defaults instead of earlier values.
        instance = new DevGuiConfig();
        if (!Files.exists(path)) return instance;
        try (Reader r = new InputStreamReader(new FileInputStream(path.toFile()), StandardCharsets.UTF_8)) {
            DevGuiConfig read = GSON.fromJson(r, DevGuiConfig.class);
            // Gson returns null for an empty file; fields absent from the JSON keep their initial
            // values, since Gson builds the object through the no-argument constructor.
            if (read != null) instance = read;
        } catch (Exception ignored) {}
        return instance;
    }

    public static DevGuiConfig get() { return instance; }

    public static void save() {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            try (Writer w = new OutputStreamWriter(new FileOutputStream(path.toFile()), StandardCharsets.UTF_8)) {
                GSON.toJson(instance, w);
            }
        } catch (Exception ignored) {}
    }
}
