// Stand-in for Minecraft's game renderer: holds the light texture, the hand renderer and the core shaders.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;

public class GameRenderer {
    /**
     * Made at class load; Minecraft loads these from resources, leaving them null until shaders
     * load.
     */
    private static ShaderInstance positionColorShader = new ShaderInstance("position_color");
    private static ShaderInstance rendertypeEntityCutoutNoCullShader = new ShaderInstance("rendertype_entity_cutout_no_cull");
    private static ShaderInstance rendertypeEntityCutoutNoCullZOffsetShader = new ShaderInstance("rendertype_entity_cutout_no_cull_z_offset");
    private static ShaderInstance rendertypeEyesShader = new ShaderInstance("rendertype_eyes");
    private static ShaderInstance rendertypeGuiOverlayShader = new ShaderInstance("rendertype_gui_overlay");

    private final Minecraft minecraft;
    private final LightTexture lightTexture = new LightTexture();
    public final ItemInHandRenderer itemInHandRenderer;

    /**
     * Minecraft's constructor is handed the hand renderer rather than creating it.
     */
    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; this.itemInHandRenderer = new ItemInHandRenderer(minecraft); }

    public LightTexture lightTexture() { return lightTexture; }
    public Minecraft getMinecraft() { return minecraft; }

    public static ShaderInstance getPositionColorShader() { return positionColorShader; }
    public static ShaderInstance getRendertypeEntityCutoutNoCullShader() { return rendertypeEntityCutoutNoCullShader; }
    public static ShaderInstance getRendertypeEntityCutoutNoCullZOffsetShader() { return rendertypeEntityCutoutNoCullZOffsetShader; }
    public static ShaderInstance getRendertypeEyesShader() { return rendertypeEyesShader; }
    public static ShaderInstance getRendertypeGuiOverlayShader() { return rendertypeGuiOverlayShader; }
}
