// Stand-in for Mojang's render system: matrices, shader, textures and colour are plain state; GL calls are inert.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.neoforge.client.GlStateBackup;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public class RenderSystem {
    private static Thread renderThread;
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    private static final Matrix4f MODEL_VIEW_MATRIX = new Matrix4f();
    private static ShaderInstance shader;
    private static final int[] SHADER_TEXTURES = new int[12];
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};

    public static void initRenderThread() { renderThread = Thread.currentThread(); }
    /**
     * Before initRenderThread runs, any thread counts as the render thread here, while the real
     * check only accepts the recorded thread.
     */
    public static boolean isOnRenderThread() { return renderThread == null || renderThread == Thread.currentThread(); }
    public static void assertOnRenderThread() { if (!isOnRenderThread()) throw new IllegalStateException("Rendersystem called from wrong thread"); }
    public static void assertOnRenderThreadOrInit() { assertOnRenderThread(); }

    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }
    public static VertexSorting getVertexSorting() { return vertexSorting; }
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) { projectionMatrix = new Matrix4f(matrix); vertexSorting = sorting; }
    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW_STACK; }
    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW_MATRIX; }
    public static void applyModelViewMatrix() { MODEL_VIEW_MATRIX.set(MODEL_VIEW_STACK); }

    public static ShaderInstance getShader() { return shader; }
    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static int getShaderTexture(int unit) { return unit >= 0 && unit < SHADER_TEXTURES.length ? SHADER_TEXTURES[unit] : 0; }
    public static void setShaderTexture(int unit, int textureId) { if (unit >= 0 && unit < SHADER_TEXTURES.length) SHADER_TEXTURES[unit] = textureId; }
    public static float[] getShaderColor() { return SHADER_COLOR; }
    public static void setShaderColor(float red, float green, float blue, float alpha) { SHADER_COLOR[0] = red; SHADER_COLOR[1] = green; SHADER_COLOR[2] = blue; SHADER_COLOR[3] = alpha; }

    /**
     * Saves nothing here, so restoreGlState restores nothing, whereas the NeoForge pair records
     * and later resets blend, depth and similar GL state.
     */
    public static void backupGlState(GlStateBackup state) {}
    public static void restoreGlState(GlStateBackup state) {}
    public static void activeTexture(int texture) { GlStateManager._activeTexture(texture); }
    public static void clear(int mask, boolean checkError) { GlStateManager._clear(mask, checkError); }
    public static void depthMask(boolean flag) { GlStateManager._depthMask(flag); }
    public static void depthFunc(int func) { GlStateManager._depthFunc(func); }
    public static void disableScissor() { GlStateManager._disableScissorTest(); }
    /**
     * These toggles change no state here, unlike the real methods, which forward to
     * GlStateManager.
     */
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {}
}
