package com.syvidor.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/**
 * Custom render types for effects.
 *
 * <p>{@code ALIGNMENT_FIELD} is used for the alignment field wall; its detail is drawn as
 * per-vertex alpha on untextured geometry. See {@code AlignmentFieldRenderer}.
 */
public final class ExtrasRenderTypes extends RenderStateShard {

	/**
	 * Translucent, both-sided, depth-tested color geometry. No texturing — the field is flat color
	 * modulated by vertex alpha.
	 */
	public static final RenderType ALIGNMENT_FIELD = RenderType.create(
			"syvidor:alignment_field",
			DefaultVertexFormat.POSITION_COLOR,
			VertexFormat.Mode.TRIANGLES,
			32768, false, true,
			RenderType.CompositeState.builder()
					.setShaderState(new ShaderStateShard(GameRenderer::getPositionColorShader))
					.setLayeringState(NO_LAYERING)
					.setTransparencyState(TRANSLUCENT_TRANSPARENCY)
					.setDepthTestState(LEQUAL_DEPTH_TEST)
					.setCullState(NO_CULL)
					.setWriteMaskState(COLOR_WRITE)
					.createCompositeState(false));

	/**
	 * Never instantiated. The class extends RenderStateShard only to reach its protected shard
	 * constants, so setup and clear are empty.
	 */
	private ExtrasRenderTypes() {
		super("", () -> {
		}, () -> {
		});
	}
}
