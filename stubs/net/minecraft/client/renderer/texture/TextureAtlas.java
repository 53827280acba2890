// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): a texture atlas, holding a sprite per texture of its directories.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();
    private final TextureAtlasSprite missing;

    /** Stitches a sprite for every textures/<dir>/**.png of the resources, named "<ns>:<dir>/...". */
    public TextureAtlas(ResourceLocation location, ResourceManager resources, String... directories) {
        this.location = location;
        this.missing = new TextureAtlasSprite(location, new SpriteContents(MISSING, 16, 16));
        for (String dir : directories)
            resources.listResources("textures/" + dir, id -> id.getPath().endsWith(".png")).keySet().forEach(id -> {
                String p = id.getPath();
                ResourceLocation name = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), p.substring(9, p.length() - 4));
                sprites.put(name, new TextureAtlasSprite(location, new SpriteContents(name, 16, 16)));
            });
    }

    public ResourceLocation location() { return location; }

    /** The sprite of that name, or the missing sprite (named minecraft:missingno). */
    public TextureAtlasSprite getSprite(ResourceLocation name) { return sprites.getOrDefault(name, missing); }
}
