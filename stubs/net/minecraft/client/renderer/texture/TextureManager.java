// Stand-in for Minecraft's texture manager: a map of texture ids to textures.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) old.close();
    }

    /**
     * An unknown path gives null here, while Minecraft creates, loads and registers a
     * SimpleTexture for it.
     */
    public AbstractTexture getTexture(ResourceLocation path) { return byPath.get(path); }
    public void release(ResourceLocation path) { AbstractTexture old = byPath.remove(path); if (old != null) old.close(); }
}
