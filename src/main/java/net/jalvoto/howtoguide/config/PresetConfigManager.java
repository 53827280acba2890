/*
 * Keeps the player's custom presets in a static in-memory list and mirrors it to a pretty-printed
 * UTF-8 JSON array that Gson maps to and from CustomPreset objects. load() reads the file under
 * the running client's game directory and replaces the cached list. getAll() and the find methods
 * read only that cached list, so they see nothing until load or save has filled it, and save
 * writes the cache back to disk. loadFromDir reads the same relative path under any given
 * directory and returns a new list without touching the cache.
 */
package net.jalvoto.howtoguide.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Saves/loads the player's custom presets to
 * {minecraft}/config/howtoguide/custom_presets.json
 */
@OnlyIn(Dist.CLIENT)
public final class PresetConfigManager {
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Captures the generic element type so Gson builds CustomPreset objects rather than untyped
     * maps.
     */
    private static final Type  LIST_TYPE = new TypeToken<List<CustomPreset>>(){}.getType();
    private static final String DIR  = "howtoguide";
    private static final String FILE = "custom_presets.json";
    /**
     * Shared by every accessor and replaced wholesale by load and save(List); it starts empty, so
     * lookups before any load return null.
     */
    private static List<CustomPreset> cache = new ArrayList<>();

    private PresetConfigManager() {}

    // ── Path ──────────────────────────────────────────────────────────────────
    @OnlyIn(Dist.CLIENT)
    private static Path configPath() {
        return Minecraft.getInstance().gameDirectory.toPath()
            .resolve("config").resolve(DIR).resolve(FILE);
    }

    // ── Load (game dir — client only) ─────────────────────────────────────────
    @OnlyIn(Dist.CLIENT)
    public static List<CustomPreset> load() {
        Path path = configPath();
        // A missing file is not an error: the cache becomes a new empty list, dropping any presets
        // held in memory.
        if (!Files.exists(path)) { cache = new ArrayList<>(); return cache; }
        try (Reader r = new InputStreamReader(new FileInputStream(path.toFile()), StandardCharsets.UTF_8)) {
            // Gson yields null for an empty file, which falls back to an empty list on the next
            // line.
            List<CustomPreset> list = GSON.fromJson(r, LIST_TYPE);
            cache = list != null ? list : new ArrayList<>();
        } catch (Exception e) {
            // Any read or parse failure leaves an empty cache rather than a partial one.
            cache = new ArrayList<>();
            // Keep the unreadable file: the next save writes over custom_presets.json
            try { Files.copy(path, path.resolveSibling(FILE + ".bak"), StandardCopyOption.REPLACE_EXISTING); } catch (Exception ignored) {}
        }
        return cache;
    }

    /**
     * Returns the cached list itself, so changes made through it are what save() writes.
     */
    public static List<CustomPreset> getAll() { return cache; }

    // ── Save (game dir — client only) ─────────────────────────────────────────
    @OnlyIn(Dist.CLIENT)
    public static void save(List<CustomPreset> presets) {
        // The caller's list becomes the cache before writing, so it stays in memory even if the
        // write below fails.
        cache = presets;
        Path path = configPath();
        try {
            // Creates config/howtoguide on first save, since opening the output stream needs the
            // directory to exist.
            Files.createDirectories(path.getParent());
            try (Writer w = new OutputStreamWriter(new FileOutputStream(path.toFile()), StandardCharsets.UTF_8)) {
                GSON.toJson(presets, LIST_TYPE, w);
            }
        } catch (Exception e) {
            // Errors are reported in chat only while a player exists, with §c colouring the text
            // red; otherwise nothing reports them.
            if (Minecraft.getInstance().player != null)
                Minecraft.getInstance().player.displayClientMessage(Component.literal("§cPresets not saved: " + e.getMessage()), false);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static void save() { save(cache); }

    // ── Find by id or name ────────────────────────────────────────────────────
    public static CustomPreset findById(String id) {
        // Exact, case-sensitive match; entries with a null id are skipped, the first match wins
        // and no match gives null.
        for (CustomPreset p : cache) if (p.id != null && p.id.equals(id)) return p;
        return null;
    }

    public static CustomPreset findByName(String name) {
        // Case-insensitive, so "Mining" finds a preset shown as "mining"; null names are skipped
        // and the first match wins.
        for (CustomPreset p : cache) if (p.displayName != null && p.displayName.equalsIgnoreCase(name)) return p;
        return null;
    }

    // ── Load from a given game directory ─────────────────────────────────────
    public static List<CustomPreset> loadFromDir(Path gameDir) {
        // Same layout as configPath but rooted at the given directory, so no running client
        // instance is needed.
        Path path = gameDir.resolve("config").resolve(DIR).resolve(FILE);
        if (!Files.exists(path)) return new ArrayList<>();
        try (Reader r = new InputStreamReader(new FileInputStream(path.toFile()), StandardCharsets.UTF_8)) {
            List<CustomPreset> list = GSON.fromJson(r, LIST_TYPE);
            return list != null ? list : new ArrayList<>();
        } catch (Exception e) { return new ArrayList<>(); }
    }
}
