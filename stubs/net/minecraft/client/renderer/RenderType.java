// Stand-in for Minecraft's render types: a name, a vertex format, a primitive mode and a composite of state shards.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHED = new HashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return entityType("entity_cutout_no_cull", texture, RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER, NO_LAYERING, COLOR_DEPTH_WRITE); }
    public static RenderType entityCutoutNoCullZOffset(ResourceLocation texture) { return entityType("entity_cutout_no_cull_z_offset", texture, RENDERTYPE_ENTITY_CUTOUT_NO_CULL_Z_OFFSET_SHADER, VIEW_OFFSET_Z_LAYERING, COLOR_DEPTH_WRITE); }
    public static RenderType eyes(ResourceLocation texture) { return entityType("eyes", texture, RENDERTYPE_EYES_SHADER, NO_LAYERING, COLOR_WRITE); }

    public static RenderType gui() {
        return CACHED.computeIfAbsent("gui", key -> create(key, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 786432, false, false,
                CompositeState.builder().setShaderState(POSITION_COLOR_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setDepthTestState(LEQUAL_DEPTH_TEST).createCompositeState(false)));
    }

    public static RenderType guiOverlay() {
        return CACHED.computeIfAbsent("gui_overlay", key -> create(key, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, false,
                CompositeState.builder().setShaderState(RENDERTYPE_GUI_OVERLAY_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setDepthTestState(NO_DEPTH_TEST).setWriteMaskState(COLOR_WRITE).createCompositeState(false)));
    }

    /**
     * Every entity type built here gets TRANSLUCENT_TRANSPARENCY, while in Minecraft the cutout
     * types use no transparency and eyes uses additive blending.
     */
    private static RenderType entityType(String name, ResourceLocation texture, ShaderStateShard shader, LayeringStateShard layering, WriteMaskStateShard writeMask) {
        return CACHED.computeIfAbsent(name + ":" + texture, key -> create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, false,
                CompositeState.builder().setShaderState(shader).setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setCullState(NO_CULL).setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY).setLayeringState(layering).setWriteMaskState(writeMask).createCompositeState(true)));
    }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    public int bufferSize() { return bufferSize; }
    public boolean affectsCrumbling() { return affectsCrumbling; }
    public boolean sortOnUpload() { return sortOnUpload; }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.shards().forEach(RenderStateShard::setupRenderState), () -> state.shards().forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        public CompositeState state() { return state; }
        @Override public String toString() { return "RenderType[" + name + ":" + state + "]"; }
    }

    public static final class CompositeState {
        public final ShaderStateShard shaderState;
        public final TextureStateShard textureState;
        public final TransparencyStateShard transparencyState;
        public final DepthTestStateShard depthTestState;
        public final CullStateShard cullState;
        public final LightmapStateShard lightmapState;
        public final OverlayStateShard overlayState;
        public final LayeringStateShard layeringState;
        public final WriteMaskStateShard writeMaskState;
        public final boolean outline;

        private CompositeState(CompositeStateBuilder b, boolean outline) {
            this.shaderState = b.shaderState;
            this.textureState = b.textureState;
            this.transparencyState = b.transparencyState;
            this.depthTestState = b.depthTestState;
            this.cullState = b.cullState;
            this.lightmapState = b.lightmapState;
            this.overlayState = b.overlayState;
            this.layeringState = b.layeringState;
            this.writeMaskState = b.writeMaskState;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public java.util.List<RenderStateShard> shards() { return java.util.List.of(shaderState, textureState, transparencyState, depthTestState, cullState, lightmapState, overlayState, layeringState, writeMaskState); }
        @Override public String toString() { return shards().toString(); }

        public static final class CompositeStateBuilder {
            private ShaderStateShard shaderState = NO_SHADER;
            private TextureStateShard textureState = NO_TEXTURE;
            private TransparencyStateShard transparencyState = NO_TRANSPARENCY;
            private DepthTestStateShard depthTestState = LEQUAL_DEPTH_TEST;
            private CullStateShard cullState = CULL;
            private LightmapStateShard lightmapState = NO_LIGHTMAP;
            private OverlayStateShard overlayState = NO_OVERLAY;
            private LayeringStateShard layeringState = NO_LAYERING;
            private WriteMaskStateShard writeMaskState = COLOR_DEPTH_WRITE;

            public CompositeStateBuilder setShaderState(ShaderStateShard state) { this.shaderState = state; return this; }
            public CompositeStateBuilder setTextureState(TextureStateShard state) { this.textureState = state; return this; }
            public CompositeStateBuilder setTransparencyState(TransparencyStateShard state) { this.transparencyState = state; return this; }
            public CompositeStateBuilder setDepthTestState(DepthTestStateShard state) { this.depthTestState = state; return this; }
            public CompositeStateBuilder setCullState(CullStateShard state) { this.cullState = state; return this; }
            public CompositeStateBuilder setLightmapState(LightmapStateShard state) { this.lightmapState = state; return this; }
            public CompositeStateBuilder setOverlayState(OverlayStateShard state) { this.overlayState = state; return this; }
            public CompositeStateBuilder setLayeringState(LayeringStateShard state) { this.layeringState = state; return this; }
            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard state) { this.writeMaskState = state; return this; }
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(this, outline); }
        }
    }
}
