/*
 * Draws a translucent dark aura around a living entity in the entity's own model space: six
 * twisting ribbons climb the body, seven camera-facing motes orbit it, and four larger
 * camera-facing patches float above its head. All of these go into one vertex consumer from the
 * shared AURA render type. Sizes come from the entity's clamped bounding box, and every motion is
 * driven by tickCount plus partialTick, so nothing is stored between frames. Separately,
 * tickParticles runs on the client tick and spawns world particles on a schedule staggered by
 * entity id. It shares only the constants with the drawing path.
 */
package com.syvidor.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import io.github.manasmods.tensura.particle.option.SimpleAuraParticleOptions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class LooterAuraRenderer {
	/**
	 * The render type takes position and color quads with translucent blending and no culling, so
	 * ribbons show from both sides. It writes color but not depth, so overlapping aura layers
	 * still blend instead of hiding one another, while the LEQUAL test still hides them behind
	 * solid geometry.
	 */
	private static final RenderType AURA = RenderType.create("tno_looter_dark_aura", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 8192, false, true,
			RenderType.CompositeState.builder()
					.setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
					.setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
					.setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
					.setCullState(RenderStateShard.NO_CULL)
					.setWriteMaskState(RenderStateShard.COLOR_WRITE)
					.createCompositeState(false));
	private static final float TAU = (float) (Math.PI * 2.0D);
	/**
	 * The three particle presets are used only by tickParticles. DARK_AURA is the regular swirl,
	 * DARK_AURA_DEEP is the occasional variant and the head plume, and DARK_AURA_PURPLE is the
	 * rare outer swirl.
	 */
	private static final SimpleAuraParticleOptions DARK_AURA = new SimpleAuraParticleOptions(0.17F, 0.03F, 0.26F, 0.7F, 3.10F, -0.52F, 32);
	private static final SimpleAuraParticleOptions DARK_AURA_DEEP = new SimpleAuraParticleOptions(0.11F, 0.016F, 0.19F, 0.62F, 3.65F, -0.46F, 38);
	private static final SimpleAuraParticleOptions DARK_AURA_PURPLE = new SimpleAuraParticleOptions(0.34F, 0.075F, 0.52F, 0.48F, 1.90F, -0.58F, 25);

	private LooterAuraRenderer() {
	}

	/**
	 * Assumes the pose stack is already at the entity's origin at its feet, because every height
	 * below is measured upward from y = 0 as a fraction of the entity's height.
	 */
	public static void render(PoseStack poseStack, MultiBufferSource buffer, LivingEntity entity, float partialTick, int packedLight, int packedOverlay) {
		if (entity.isInvisible()) {
			return;
		}

		// Tick count plus the partial tick gives a time that moves smoothly between ticks, so the
		// rotation and wobble do not step once per tick.
		float time = entity.tickCount + partialTick;
		float height = Mth.clamp(entity.getBbHeight(), 0.65F, 4.0F);
		float width = Mth.clamp(entity.getBbWidth(), 0.3F, 2.5F);
		// Example: a 0.6-wide entity gets radius 0.6 × 0.62 = 0.372. A 0.2-wide entity is clamped
		// to 0.3, giving 0.186, which the 0.23 floor then raises.
		float radius = Math.max(0.23F, width * 0.62F);
		VertexConsumer consumer = buffer.getBuffer(AURA);

		// drawRibbons reads the matrix once, while the billboard passes push and pop per quad, so
		// this outer push and pop keeps the caller's stack balanced.
		poseStack.pushPose();
		drawRibbons(poseStack.last().pose(), consumer, time, height, radius);
		drawMotes(poseStack, consumer, time, height, radius);
		drawPlume(poseStack, consumer, time, height, radius);
		poseStack.popPose();
	}

	/**
	 * Each ribbon is a strip of six stacked quads from 14% to 94% of the height. Its angle grows
	 * with t, so the strip winds about 2.45 radians or more around the body.
	 */
	private static void drawRibbons(Matrix4f matrix, VertexConsumer consumer, float time, float height, float radius) {
		int ribbonCount = 6;
		int segments = 6;

		for (int ribbon = 0; ribbon < ribbonCount; ribbon++) {
			float direction = (ribbon & 1) == 0 ? 1.0F : -1.0F;
			// Ribbons start 60° apart and spin at 0.075, 0.088 or 0.101 rad per tick, depending on
			// ribbon % 3, with even and odd ribbons turning opposite ways.
			float phase = ribbon * TAU / ribbonCount + time * (0.075F + (ribbon % 3) * 0.013F) * direction;

			for (int segment = 0; segment < segments; segment++) {
				float t0 = segment / (float) segments;
				float t1 = (segment + 1) / (float) segments;
				float y0 = height * (0.14F + t0 * 0.80F);
				float y1 = height * (0.14F + t1 * 0.80F);
				// Both ends of a segment use the same formula, and segment k's t1 equals segment
				// k+1's t0, so neighbouring quads share edge positions and the strip has no gaps.
				float wobble0 = Mth.sin(time * 0.11F + ribbon * 1.71F + t0 * 4.2F) * 0.12F;
				float wobble1 = Mth.sin(time * 0.11F + ribbon * 1.71F + t1 * 4.2F) * 0.12F;
				float angle0 = phase + t0 * (2.45F + ribbon * 0.08F) + wobble0;
				float angle1 = phase + t1 * (2.45F + ribbon * 0.08F) + wobble1;
				// The radius breathes between 0.89 and 1.15 of the base radius along the ribbon
				// and over time.
				float r0 = radius * (1.02F + Mth.sin(time * 0.17F + ribbon * 2.4F + t0 * 3.0F) * 0.13F);
				float r1 = radius * (1.02F + Mth.sin(time * 0.17F + ribbon * 2.4F + t1 * 3.0F) * 0.13F);

				float x0 = Mth.cos(angle0) * r0;
				float z0 = Mth.sin(angle0) * r0;
				float x1 = Mth.cos(angle1) * r1;
				float z1 = Mth.sin(angle1) * r1;
				// (nx, nz) is the horizontal tangent to the circle at that angle, so the ribbon's
				// width lies along the circumference rather than pointing outward.
				float nx0 = -Mth.sin(angle0);
				float nz0 = Mth.cos(angle0);
				float nx1 = -Mth.sin(angle1);
				float nz1 = Mth.cos(angle1);
				float halfWidth = radius * (0.16F + (ribbon % 3) * 0.024F);
				float segmentFade = Mth.sin(t0 * (float) Math.PI);
				// Alpha is scaled by 0.55 at both ends of the ribbon and by 1.0 at mid-height. For
				// ribbon 0 (base 0.15), that gives 0.0825 at the bottom and top and 0.15 in the
				// middle.
				float alpha0 = (0.15F + (ribbon % 3) * 0.026F) * (0.55F + segmentFade * 0.45F);
				float alpha1 = (0.15F + (ribbon % 3) * 0.026F) * (0.55F + Mth.sin(t1 * (float) Math.PI) * 0.45F);

				addRibbonQuad(matrix, consumer,
						x0 - nx0 * halfWidth, y0, z0 - nz0 * halfWidth,
						x0 + nx0 * halfWidth, y0, z0 + nz0 * halfWidth,
						x1 + nx1 * halfWidth, y1, z1 + nz1 * halfWidth,
						x1 - nx1 * halfWidth, y1, z1 - nz1 * halfWidth,
						alpha0, alpha1);
			}
		}
	}

	/**
	 * Each mote is moved to its orbit point and then turned to face the camera, so the flat quad
	 * from addBillboard always faces the viewer.
	 */
	private static void drawMotes(PoseStack poseStack, VertexConsumer consumer, float time, float height, float radius) {
		Quaternionf cameraOrientation = Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation();
		int moteCount = 7;

		for (int mote = 0; mote < moteCount; mote++) {
			float seed = mote * 2.173F;
			float phase = seed + time * (0.10F + (mote % 3) * 0.018F);
			// The sine is remapped to 0 to 1, so motes bob between 16% and 92% of the height.
			float y = height * (0.16F + 0.76F * (0.5F + 0.5F * Mth.sin(time * 0.075F + seed)));
			float r = radius * (1.08F + 0.24F * Mth.sin(time * 0.13F + seed * 1.7F));
			float x = Mth.cos(phase) * r;
			float z = Mth.sin(phase) * r;
			// The pulse runs from 0.44 to 1.0 and scales size and alpha together, so a mote dims
			// as it shrinks.
			float pulse = 0.72F + 0.28F * Mth.sin(time * 0.19F + seed * 2.0F);
			float size = radius * (0.11F + (mote % 3) * 0.026F) * pulse;
			float alpha = (0.19F + (mote % 3) * 0.026F) * pulse;

			poseStack.pushPose();
			poseStack.translate(x, y, z);
			// After the camera rotation, the billboard's local Z points along the view axis, which
			// is the axis the layer offsets in addBillboard use.
			poseStack.mulPose(cameraOrientation);
			poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));

			Matrix4f matrix = poseStack.last().pose();
			addBillboard(matrix, consumer, size, alpha);

			poseStack.popPose();
		}
	}

	/**
	 * Four larger, non-pulsing patches sit above the head. Unlike the motes, their orbit radius
	 * depends only on the seed, so each patch keeps a fixed distance from the axis.
	 */
	private static void drawPlume(PoseStack poseStack, VertexConsumer consumer, float time, float height, float radius) {
		Quaternionf cameraOrientation = Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation();
		int plumeCount = 4;

		for (int plume = 0; plume < plumeCount; plume++) {
			float seed = plume * 2.71F;
			float phase = seed + time * (0.045F + plume * 0.009F);
			// The height runs from 76% to 114% of the entity's height, so part of the plume rises
			// above the head.
			float y = height * (0.76F + 0.38F * (0.5F + 0.5F * Mth.sin(time * 0.07F + seed)));
			float r = radius * (0.25F + 0.30F * (0.5F + 0.5F * Mth.sin(seed * 1.7F)));
			float x = Mth.cos(phase) * r;
			float z = Mth.sin(phase) * r;
			// Size is 0.38, 0.465 or 0.55 times the radius, depending on plume % 3.
			float size = radius * (0.38F + (plume % 3) * 0.085F);
			float alpha = 0.14F + (plume % 3) * 0.026F;

			poseStack.pushPose();
			poseStack.translate(x, y, z);
			poseStack.mulPose(cameraOrientation);
			poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
			// Passes explicit colors, a darker outer shade and a lighter core, instead of the
			// default palette.
			addBillboard(poseStack.last().pose(), consumer, size, alpha, 0.075F, 0.016F, 0.115F, 0.16F, 0.036F, 0.25F);
			poseStack.popPose();
		}
	}

	/**
	 * Does nothing on the server, for invisible entities, or when
	 * LooterClientEvents.isShadowClient rejects the entity.
	 */
	public static void tickParticles(LivingEntity entity) {
		if (!entity.level().isClientSide() || entity.isInvisible() || !LooterClientEvents.isShadowClient(entity)) {
			return;
		}

		int tick = entity.tickCount;
		// Adding the entity id staggers the schedule so entities spawn on different ticks.
		// floorMod keeps the remainder non-negative. Example: with id 3, spawning happens on ticks
		// 1, 5, 9 and so on.
		if (Math.floorMod(tick + entity.getId(), 4) != 0) {
			return;
		}

		float height = Mth.clamp(entity.getBbHeight(), 0.65F, 4.0F);
		// Uses a slightly wider factor and floor than render, so the particles spread a little
		// outside the drawn ribbons.
		float radius = Math.max(0.28F, Mth.clamp(entity.getBbWidth(), 0.3F, 2.5F) * 0.68F);
		RandomSource random = entity.getRandom();
		// Two particles when the staggered tick is a multiple of 16, otherwise one.
		int count = (tick + entity.getId()) % 16 == 0 ? 2 : 1;

		for (int i = 0; i < count; i++) {
			// Adding tick × 0.075 to the random angle slowly turns the whole spawn pattern over
			// time.
			float angle = random.nextFloat() * TAU + tick * 0.075F;
			double ring = radius * (0.55D + random.nextDouble() * 0.80D);
			double y = entity.getY() + height * (0.22D + random.nextDouble() * 0.62D);
			double x = entity.getX() + Mth.cos(angle) * ring;
			double z = entity.getZ() + Mth.sin(angle) * ring;
			// The velocity is the tangent (−sin, cos) times 0.018 to 0.036, plus ±0.004 jitter,
			// and the particles rise at 0.018 to 0.036. They therefore swirl around the body while
			// drifting up.
			double tangent = 0.018D + random.nextDouble() * 0.018D;
			double vx = -Mth.sin(angle) * tangent + (random.nextDouble() - 0.5D) * 0.008D;
			double vy = 0.018D + random.nextDouble() * 0.018D;
			double vz = Mth.cos(angle) * tangent + (random.nextDouble() - 0.5D) * 0.008D;
			// This point is only reached when the staggered tick is a multiple of 4, so the % 6
			// test passes only on multiples of 12 (12, 24, …). On those ticks, the first particle
			// uses the deep preset.
			entity.level().addParticle(i == 0 && (tick + entity.getId()) % 6 == 0 ? DARK_AURA_DEEP : DARK_AURA, x, y, z, vx, vy, vz);
		}

		// Every 16th staggered tick adds one deep particle close to the axis, between 78% and 102%
		// of the height, rising at 0.024.
		if ((tick + entity.getId()) % 16 == 0) {
			double angle = random.nextFloat() * TAU;
			double ring = radius * (random.nextDouble() * 0.55D);
			double x = entity.getX() + Mth.cos((float) angle) * ring;
			double z = entity.getZ() + Mth.sin((float) angle) * ring;
			double y = entity.getY() + height * (0.78D + random.nextDouble() * 0.24D);
			entity.level().addParticle(DARK_AURA_DEEP, x, y, z, (random.nextDouble() - 0.5D) * 0.012D, 0.024D, (random.nextDouble() - 0.5D) * 0.012D);
		}

		// Every 24th staggered tick adds one purple particle on a wide ring, 0.75 to 1.6 times the
		// radius, moving tangentially at 0.025. On multiples of 48, this and the 16-tick extra
		// both fire.
		if ((tick + entity.getId()) % 24 == 0) {
			double angle = random.nextFloat() * TAU;
			double ring = radius * (0.75D + random.nextDouble() * 0.85D);
			double x = entity.getX() + Mth.cos((float) angle) * ring;
			double z = entity.getZ() + Mth.sin((float) angle) * ring;
			double y = entity.getY() + height * (0.30D + random.nextDouble() * 0.62D);
			entity.level().addParticle(DARK_AURA_PURPLE, x, y, z, -Mth.sin((float) angle) * 0.025D, 0.026D, Mth.cos((float) angle) * 0.025D);
		}
	}

	/**
	 * Vertices 0 and 1 form the lower edge at y0 with alpha0, and vertices 2 and 3 form the upper
	 * edge at y1 with alpha1. The color shades across the width from the darker side (vertices 0
	 * and 3) to the lighter side (vertices 1 and 2).
	 */
	private static void addRibbonQuad(Matrix4f matrix, VertexConsumer consumer,
			float x0, float y0, float z0,
			float x1, float y1, float z1,
			float x2, float y2, float z2,
			float x3, float y3, float z3,
			float alpha0, float alpha1) {
		consumer.addVertex(matrix, x0, y0, z0).setColor(0.10F, 0.022F, 0.150F, alpha0);
		consumer.addVertex(matrix, x1, y0, z1).setColor(0.180F, 0.040F, 0.270F, alpha0 * 0.92F);
		consumer.addVertex(matrix, x2, y1, z2).setColor(0.180F, 0.040F, 0.270F, alpha1 * 0.92F);
		consumer.addVertex(matrix, x3, y1, z3).setColor(0.10F, 0.022F, 0.150F, alpha1);
	}

	private static void addBillboard(Matrix4f matrix, VertexConsumer consumer, float size, float alpha) {
		addBillboard(matrix, consumer, size, alpha, 0.070F, 0.015F, 0.100F, 0.150F, 0.034F, 0.220F);
	}

	/**
	 * Emits three concentric squares: the full size at 30% alpha, 0.72 of the size at 52% alpha
	 * with slightly brightened color, and 0.42 of the size at full alpha in the inner color. Each
	 * is stepped 0.001 further along Z so the layers do not z-fight. Example: size 0.1 gives
	 * half-widths of 0.1, 0.072 and 0.042.
	 */
	private static void addBillboard(Matrix4f matrix, VertexConsumer consumer, float size, float alpha,
			float outerRed, float outerGreen, float outerBlue, float innerRed, float innerGreen, float innerBlue) {
		float edge = size;
		float middle = size * 0.72F;
		float inner = size * 0.42F;

		consumer.addVertex(matrix, -edge, -edge, 0.0F).setColor(outerRed, outerGreen, outerBlue, alpha * 0.30F);
		consumer.addVertex(matrix, edge, -edge, 0.0F).setColor(outerRed, outerGreen, outerBlue, alpha * 0.30F);
		consumer.addVertex(matrix, edge, edge, 0.0F).setColor(outerRed, outerGreen, outerBlue, alpha * 0.30F);
		consumer.addVertex(matrix, -edge, edge, 0.0F).setColor(outerRed, outerGreen, outerBlue, alpha * 0.30F);

		consumer.addVertex(matrix, -middle, -middle, -0.001F).setColor(outerRed * 1.12F, outerGreen * 1.08F, outerBlue * 1.12F, alpha * 0.52F);
		consumer.addVertex(matrix, middle, -middle, -0.001F).setColor(outerRed * 1.12F, outerGreen * 1.08F, outerBlue * 1.12F, alpha * 0.52F);
		consumer.addVertex(matrix, middle, middle, -0.001F).setColor(outerRed * 1.12F, outerGreen * 1.08F, outerBlue * 1.12F, alpha * 0.52F);
		consumer.addVertex(matrix, -middle, middle, -0.001F).setColor(outerRed * 1.12F, outerGreen * 1.08F, outerBlue * 1.12F, alpha * 0.52F);

		consumer.addVertex(matrix, -inner, -inner, -0.002F).setColor(innerRed, innerGreen, innerBlue, alpha);
		consumer.addVertex(matrix, inner, -inner, -0.002F).setColor(innerRed, innerGreen, innerBlue, alpha);
		consumer.addVertex(matrix, inner, inner, -0.002F).setColor(innerRed, innerGreen, innerBlue, alpha);
		consumer.addVertex(matrix, -inner, inner, -0.002F).setColor(innerRed, innerGreen, innerBlue, alpha);
	}
}
