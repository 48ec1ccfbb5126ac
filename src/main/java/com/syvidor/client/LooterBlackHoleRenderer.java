/*
 * Renders the black hole entity as a flat, spinning shape laid horizontally just above the
 * entity's position. The shape has three stacked fan disks that darken toward the centre, two full
 * rings, two dashed arcs and twelve radial streaks. Everything scales with the entity's animation
 * progress and a gentle pulse, and nothing is drawn while the progress is near zero. The disks use
 * a triangle render type, while the rings and streaks use quad render types.
 */
package com.syvidor.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.syvidor.entity.LooterBlackHoleEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public final class LooterBlackHoleRenderer extends EntityRenderer<LooterBlackHoleEntity> {
	private static final ResourceLocation WHITE_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");

	/**
	 * Uses TRIANGLES mode because drawGradientDisk emits each fan slice as three separate
	 * vertices, not as quads.
	 */
	private static final RenderType DISK = RenderType.create("tno_looter_black_hole_disk", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.TRIANGLES, 4096, false, false,
			RenderType.CompositeState.builder()
					.setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
					.setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
					.setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
					.setCullState(RenderStateShard.NO_CULL)
					.setWriteMaskState(RenderStateShard.COLOR_WRITE)
					.createCompositeState(false));

	private static final RenderType RING = RenderType.create("tno_looter_black_hole_ring", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 4096, false, false,
			RenderType.CompositeState.builder()
					.setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
					.setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
					.setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
					.setCullState(RenderStateShard.NO_CULL)
					.setWriteMaskState(RenderStateShard.COLOR_WRITE)
					.createCompositeState(false));

	private static final RenderType STREAK = RenderType.create("tno_looter_black_hole_streak", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 2048, false, false,
			RenderType.CompositeState.builder()
					.setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
					.setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
					.setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
					.setCullState(RenderStateShard.NO_CULL)
					.setWriteMaskState(RenderStateShard.COLOR_WRITE)
					.createCompositeState(false));

	public LooterBlackHoleRenderer(EntityRendererProvider.Context context) {
		super(context);
		// Turns off the ground shadow for this entity.
		this.shadowRadius = 0.0F;
	}

	@Override
	public void render(LooterBlackHoleEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		float progress = entity.getAnimationProgress(partialTick);
		// A progress of 0.001 or less skips all drawing, so the effect vanishes at the start or
		// end of its animation.
		if (progress <= 0.001F) {
			return;
		}

		float time = entity.tickCount + partialTick;
		float pulse = 0.94F + Mth.sin(time * 0.16F) * 0.06F;
		// The pulse ranges from 0.88 to 1.0. Example: a radius of 3 at progress 0.5 and full pulse
		// draws at 1.5.
		float radius = entity.getRadius() * progress * pulse;

		poseStack.pushPose();
		// Lifts the shape slightly so it does not sit exactly in the plane of the entity's feet.
		poseStack.translate(0.0D, 0.025D, 0.0D);
		poseStack.mulPose(Axis.YP.rotationDegrees(time * 4.5F));
		// All shapes are drawn in the local XY plane. Tilting −90° about X lays that plane flat,
		// and the earlier Y rotation then spins it about the vertical at 4.5° per tick.
		poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));

		VertexConsumer disk = buffer.getBuffer(DISK);
		// The layers are drawn from largest to smallest: a faint purple halo at 1.12r, the main
		// near-black disk, and a nearly opaque black core at 0.74r. Each inner layer blends over
		// the ones beneath it.
		drawGradientDisk(poseStack, disk, radius * 1.12F, 64, 0.24F * progress, 0.03F * progress, 0.10F, 0.010F, 0.160F);
		drawGradientDisk(poseStack, disk, radius, 64, 0.97F * progress, 0.82F * progress, 0.005F, 0.002F, 0.012F);
		drawGradientDisk(poseStack, disk, radius * 0.74F, 48, 0.99F * progress, 0.94F * progress, 0.0F, 0.0F, 0.002F);

		VertexConsumer rings = buffer.getBuffer(RING);
		// The two rings counter-rotate at different speeds, and their small Z offsets keep them
		// from z-fighting with the disks.
		drawRing(poseStack, rings, radius * 1.09F, 96, time * 0.075F, 0.72F * progress, 0.200F, 0.015F, 0.300F, 0.009F);
		drawRing(poseStack, rings, radius * 0.88F, 80, -time * 0.12F, 0.46F * progress, 0.340F, 0.020F, 0.460F, 0.007F);
		drawArc(poseStack, rings, radius * 0.98F, 72, time * 0.20F, 0.42F * progress, 0.460F, 0.025F, 0.580F, 0.012F);
		drawArc(poseStack, rings, radius * 0.66F, 56, -time * 0.26F, 0.34F * progress, 0.250F, 0.010F, 0.380F, 0.014F);

		VertexConsumer streaks = buffer.getBuffer(STREAK);
		drawStreaks(poseStack, streaks, radius, time, progress);

		poseStack.popPose();
	}

	/**
	 * Builds a fan from separate triangles, each with a black centre vertex at centerAlpha and two
	 * rim vertices in the edge color at edgeAlpha, so the shading blends from centre to rim. For
	 * example, 64 segments emit 192 vertices.
	 */
	private static void drawGradientDisk(PoseStack poseStack, VertexConsumer consumer, float radius, int segments,
			float centerAlpha, float edgeAlpha, float edgeRed, float edgeGreen, float edgeBlue) {
		Matrix4f matrix = poseStack.last().pose();
		for (int i = 0; i < segments; i++) {
			double angle0 = Math.PI * 2.0D * i / segments;
			double angle1 = Math.PI * 2.0D * (i + 1) / segments;
			float x0 = (float) Math.cos(angle0) * radius;
			float y0 = (float) Math.sin(angle0) * radius;
			float x1 = (float) Math.cos(angle1) * radius;
			float y1 = (float) Math.sin(angle1) * radius;

			consumer.addVertex(matrix, 0.0F, 0.0F, 0.0F).setColor(0.0F, 0.0F, 0.0F, centerAlpha);
			consumer.addVertex(matrix, x0, y0, 0.0F).setColor(edgeRed, edgeGreen, edgeBlue, edgeAlpha);
			consumer.addVertex(matrix, x1, y1, 0.0F).setColor(edgeRed, edgeGreen, edgeBlue, edgeAlpha);
		}
	}

	/**
	 * Draws an annulus 9% of the radius wide. The rotation shifts every angle, so animating it
	 * spins the ring without moving the pose.
	 */
	private static void drawRing(PoseStack poseStack, VertexConsumer consumer, float radius, int segments, float rotation, float alpha, float red, float green, float blue, float z) {
		Matrix4f matrix = poseStack.last().pose();
		float inner = radius * 0.91F;

		for (int i = 0; i < segments; i++) {
			double a0 = rotation + Math.PI * 2.0D * i / segments;
			double a1 = rotation + Math.PI * 2.0D * (i + 1) / segments;
			addQuad(matrix, consumer,
					(float) Math.cos(a0) * inner, (float) Math.sin(a0) * inner,
					(float) Math.cos(a0) * radius, (float) Math.sin(a0) * radius,
					(float) Math.cos(a1) * radius, (float) Math.sin(a1) * radius,
					(float) Math.cos(a1) * inner, (float) Math.sin(a1) * inner,
					z, red, green, blue, alpha);
		}
	}

	private static void drawArc(PoseStack poseStack, VertexConsumer consumer, float radius, int segments, float rotation, float alpha, float red, float green, float blue, float z) {
		Matrix4f matrix = poseStack.last().pose();
		float inner = radius * 0.90F;

		for (int i = 0; i < segments; i++) {
			// Skip every other group of four segments to get a dashed arc.
			if ((i / 4) % 2 == 1) {
				continue;
			}
			// With 72 segments this keeps segments 0 to 3, 8 to 11 and so on, giving 9 dashes.
			// With 56 segments it gives 7.
			double a0 = rotation + Math.PI * 2.0D * i / segments;
			double a1 = rotation + Math.PI * 2.0D * (i + 1) / segments;
			addQuad(matrix, consumer,
					(float) Math.cos(a0) * inner, (float) Math.sin(a0) * inner,
					(float) Math.cos(a0) * radius, (float) Math.sin(a0) * radius,
					(float) Math.cos(a1) * radius, (float) Math.sin(a1) * radius,
					(float) Math.cos(a1) * inner, (float) Math.sin(a1) * inner,
					z, red, green, blue, alpha);
		}
	}

	/**
	 * Twelve spokes turn together at 0.09 rad per tick. Each runs from 0.78 to 0.85 of the radius
	 * out to 1.02 or 1.10 of it, so they cross the disk's rim.
	 */
	private static void drawStreaks(PoseStack poseStack, VertexConsumer consumer, float radius, float time, float progress) {
		Matrix4f matrix = poseStack.last().pose();
		int streakCount = 12;

		for (int i = 0; i < streakCount; i++) {
			double angle = time * 0.09D + Math.PI * 2.0D * i / streakCount;
			float inner = radius * (0.78F + (i % 3) * 0.035F);
			float outer = radius * (1.02F + (i % 2) * 0.08F);
			float width = radius * (0.012F + (i % 3) * 0.004F);
			float x0 = (float) Math.cos(angle) * inner;
			float y0 = (float) Math.sin(angle) * inner;
			float x1 = (float) Math.cos(angle) * outer;
			float y1 = (float) Math.sin(angle) * outer;
			// (nx, ny) is the tangent direction scaled to the half-width, so each streak is
			// widened sideways rather than along its length.
			float nx = (float) -Math.sin(angle) * width;
			float ny = (float) Math.cos(angle) * width;
			// Alpha cycles through four steps, 0.20 to 0.305, by i % 4. The lift of −0.006 in Z
			// places the streaks on the opposite side of the disk plane from the rings.
			float alpha = (0.20F + (i % 4) * 0.035F) * progress;

			addQuad(matrix, consumer,
					x0 - nx, y0 - ny,
					x0 + nx, y0 + ny,
					x1 + nx, y1 + ny,
					x1 - nx, y1 - ny,
					-0.006F, 0.220F, 0.015F, 0.340F, alpha);
		}
	}

	/**
	 * Emits the four corners in the order given, all at one Z height and in a single flat color.
	 */
	private static void addQuad(Matrix4f matrix, VertexConsumer consumer,
			float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3,
			float z, float red, float green, float blue, float alpha) {
		consumer.addVertex(matrix, x0, y0, z).setColor(red, green, blue, alpha);
		consumer.addVertex(matrix, x1, y1, z).setColor(red, green, blue, alpha);
		consumer.addVertex(matrix, x2, y2, z).setColor(red, green, blue, alpha);
		consumer.addVertex(matrix, x3, y3, z).setColor(red, green, blue, alpha);
	}

	@Override
	public ResourceLocation getTextureLocation(LooterBlackHoleEntity entity) {
		return WHITE_TEXTURE;
	}
}
