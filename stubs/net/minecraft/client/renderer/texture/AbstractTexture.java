// Stand-in for Minecraft's texture base: a texture id and load/release hooks (no GL).
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;

    public int getId() { return id; }
    public void releaseId() { id = -1; }
    public abstract void load(ResourceManager resourceManager) throws IOException;
    @Override public void close() {}
}
