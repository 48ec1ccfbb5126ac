// Stand-in for Mojang's framebuffer: its size, ids, clear colour and filter kept as plain state.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.GlStateManager;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public abstract class RenderTarget {
    private static int nextId = 1;

    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;
    public int frameBufferId = -1;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    public int filterMode = GL11.GL_NEAREST;
    private final float[] clearChannels = {1.0F, 1.0F, 1.0F, 0.0F};

    public RenderTarget(boolean useDepth) { this.useDepth = useDepth; }

    public void resize(int width, int height, boolean clearError) { destroyBuffers(); createBuffers(width, height, clearError); }

    /**
     * Ids here come from a shared counter and no GL framebuffer, texture or depth buffer is
     * created, whereas the real class allocates these objects on the GPU.
     */
    public void createBuffers(int width, int height, boolean clearError) {
        this.width = this.viewWidth = width;
        this.height = this.viewHeight = height;
        this.frameBufferId = nextId++;
        this.colorTextureId = nextId++;
        this.depthBufferId = useDepth ? nextId++ : -1;
    }

    public void destroyBuffers() { frameBufferId = colorTextureId = depthBufferId = -1; }

    public void setFilterMode(int filterMode) { this.filterMode = filterMode; }
    public void setClearColor(float red, float green, float blue, float alpha) { clearChannels[0] = red; clearChannels[1] = green; clearChannels[2] = blue; clearChannels[3] = alpha; }
    public float[] getClearColor() { return clearChannels.clone(); }
    /**
     * Only binds the target and sets its viewport here, whereas the real method also clears the
     * colour and, when present, depth buffers.
     */
    public void clear(boolean clearError) { bindWrite(true); }

    public void bindWrite(boolean setViewport) {
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        if (setViewport) GlStateManager._viewport(0, 0, viewWidth, viewHeight);
    }

    public void unbindWrite() { GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0); }
    public int getColorTextureId() { return colorTextureId; }
    public int getDepthTextureId() { return depthBufferId; }
}
