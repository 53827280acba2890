// Stand-in for Minecraft 1.21.1 (not served by any registry we reach): holds the texture atlases (the block atlas stitches block and item textures).
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class ModelManager {
    private final ResourceManager resources;
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();

    public ModelManager(ResourceManager resources) { this.resources = resources; }

    public synchronized TextureAtlas getAtlas(ResourceLocation location) {
        return atlases.computeIfAbsent(location, l -> l.equals(TextureAtlas.LOCATION_BLOCKS)
                ? new TextureAtlas(l, resources, "block", "item") : new TextureAtlas(l, resources));
    }
}
