// Stand-in for Mojang's GL state cache: bindings and viewport are plain state, no GL calls are made.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;

public class GlStateManager {
    private static final Map<Integer, Integer> INTEGERS = new HashMap<>();
    private static final int[] VIEWPORT = new int[4];
    private static boolean scissorTest;

    public static int _getInteger(int pname) { return INTEGERS.getOrDefault(pname, pname == GL13.GL_ACTIVE_TEXTURE ? GL13.GL_TEXTURE0 : 0); }

    public static void _glBindFramebuffer(int target, int framebuffer) {
        if (target == GL30.GL_FRAMEBUFFER || target == GL30.GL_READ_FRAMEBUFFER) INTEGERS.put(GL30.GL_READ_FRAMEBUFFER_BINDING, framebuffer);
        if (target == GL30.GL_FRAMEBUFFER || target == GL30.GL_DRAW_FRAMEBUFFER) INTEGERS.put(GL30.GL_DRAW_FRAMEBUFFER_BINDING, framebuffer);
    }

    public static void _viewport(int x, int y, int width, int height) { VIEWPORT[0] = x; VIEWPORT[1] = y; VIEWPORT[2] = width; VIEWPORT[3] = height; }
    public static int[] getViewport() { return VIEWPORT.clone(); }
    public static void _activeTexture(int texture) { INTEGERS.put(GL13.GL_ACTIVE_TEXTURE, texture); }
    public static void _enableScissorTest() { scissorTest = true; }
    public static void _disableScissorTest() { scissorTest = false; }
    public static boolean isScissorTestEnabled() { return scissorTest; }
    /**
     * Copies nothing here, whereas the real method blits pixels from the read framebuffer to the
     * draw framebuffer.
     */
    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1, int mask, int filter) {}
    /**
     * Clears nothing here, unlike the real GL clear.
     */
    public static void _clear(int mask, boolean checkError) {}
    public static void _depthMask(boolean flag) { INTEGERS.put(GL11.GL_DEPTH_WRITEMASK, flag ? 1 : 0); }
    public static void _depthFunc(int func) { INTEGERS.put(GL11.GL_DEPTH_FUNC, func); }
}
