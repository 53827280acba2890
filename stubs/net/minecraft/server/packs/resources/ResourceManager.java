// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): the loaded resources: every assets/<ns>/... file on the class path, plus a few vanilla textures and fonts.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * The game's ResourceManager also offers getNamespaces, getResourceStack, listResourceStacks and
 * listPacks, which this interface lacks.
 */
public interface ResourceManager {
    /** Every resource whose path lies under {@code path}/ (ids keep the full path, e.g. "howtoguide:font/vault_ui.json"). */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    Optional<Resource> getResource(ResourceLocation location);

    /** The resources of the class path (directories and jars, following manifest Class-Path entries) and the built-in vanilla ones. */
    final class ClassPath implements ResourceManager {
        /** Vanilla resources the game would have from its own jar. */
        private static final String[] VANILLA = {
            "textures/item/apple.png", "textures/item/diamond.png", "textures/item/book.png", "textures/item/compass.png",
            "textures/item/diamond_sword.png", "textures/item/emerald.png", "textures/item/gold_ingot.png",
            "textures/item/iron_ingot.png", "textures/item/map.png", "textures/item/writable_book.png",
            "textures/block/stone.png", "textures/block/dirt.png", "textures/block/grass_block_top.png",
            "textures/block/oak_planks.png", "textures/block/cobblestone.png", "textures/block/glass.png",
            "font/default.json", "font/uniform.json", "font/alt.json", "font/illageralt.json",
        };

        private Map<ResourceLocation, Resource> all;

        @Override public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
            String prefix = path.endsWith("/") ? path : path + "/";
            Map<ResourceLocation, Resource> out = new TreeMap<>();
            scan().forEach((id, r) -> { if (id.getPath().startsWith(prefix) && filter.test(id)) out.put(id, r); });
            return out;
        }

        @Override public Optional<Resource> getResource(ResourceLocation location) { return Optional.ofNullable(scan().get(location)); }

        /**
         * This stub scans once and keeps the map for good, so files added later are never seen,
         * whereas the game builds a new manager on each resource reload.
         */
        private synchronized Map<ResourceLocation, Resource> scan() {
            if (all != null) return all;
            all = new TreeMap<>();
            // Only the paths listed in VANILLA exist under minecraft: here, where the game's
            // vanilla pack supplies every asset, and these Resource objects have no contents to
            // open.
            for (String v : VANILLA) all.put(ResourceLocation.withDefaultNamespace(v), new Resource());
            Set<Path> roots = new LinkedHashSet<>();
            for (String e : System.getProperty("java.class.path", "").split(File.pathSeparator)) addRoot(roots, e.isEmpty() ? null : Paths.get(e));
            for (Path root : roots) {
                try {
                    if (Files.isDirectory(root)) scanDir(root);
                    else scanJar(root);
                } catch (IOException ignored) {}
            }
            return all;
        }

        private static void addRoot(Set<Path> roots, Path p) {
            if (p == null || !Files.exists(p) || !roots.add(p.toAbsolutePath().normalize())) return;
            if (Files.isDirectory(p)) return;
            try (JarFile jar = new JarFile(p.toFile())) {
                Manifest mf = jar.getManifest();
                String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
                if (cp != null)
                    for (String e : cp.trim().split("\\s+")) {
                        try { addRoot(roots, Paths.get(p.toUri().resolve(e))); } catch (Exception ignored) {}
                    }
            } catch (IOException ignored) {}
        }

        private void scanDir(Path root) throws IOException {
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets)) return;
            try (Stream<Path> files = Files.walk(assets)) {
                files.filter(Files::isRegularFile).forEach(f -> add(assets.relativize(f).toString().replace(File.separatorChar, '/')));
            }
        }

        private void scanJar(Path jarPath) throws IOException {
            try (JarFile jar = new JarFile(jarPath.toFile())) {
                for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                    JarEntry e = en.nextElement();
                    if (!e.isDirectory() && e.getName().startsWith("assets/")) add(e.getName().substring(7));
                }
            }
        }

        /** {@code rel} is "<namespace>/<path>" below assets/; ids that are not valid are skipped, as the game does. */
        private void add(String rel) {
            int slash = rel.indexOf('/');
            if (slash <= 0) return;
            ResourceLocation id = ResourceLocation.tryParse(rel.substring(0, slash) + ":" + rel.substring(slash + 1));
            if (id != null && rel.substring(0, slash).equals(id.getNamespace())) all.putIfAbsent(id, new Resource());
        }
    }
}
