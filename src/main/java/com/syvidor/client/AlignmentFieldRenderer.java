package com.syvidor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.syvidor.entity.AlignmentFieldEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Draws the alignment field as a translucent cylindrical wall with wisps rising up it. All sizes
 * follow the entity's interpolated radius and half height.
 */
public class AlignmentFieldRenderer extends EntityRenderer<AlignmentFieldEntity>
{
        private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/misc/white.png");
        private static final float RED = 0.980f;
        private static final float GREEN = 0.340f;
        private static final float BLUE = 0.800f;

        private static final int MIN_SEGMENTS = 32;
        private static final int MAX_SEGMENTS = 128;
        private static final float HEIGHT_MULTIPLIER = 1.5f;

	// Slices stacked up the wall. More bands = a finer vertical gradient.
	private static final int BANDS = 20;
	private static final int WISP_COUNT = 56;
	private static final float WISP_LENGTH = 0.16f;
	private static final float WISP_WIDTH = 0.09f;
	private static final float WISP_RISE_TICKS = 46.0f;

        public AlignmentFieldRenderer(EntityRendererProvider.Context context) {
                super(context);
        }

        @Override
        public ResourceLocation getTextureLocation(AlignmentFieldEntity entity) {
                return TEXTURE;
        }

	@Override
	public boolean shouldRender(AlignmentFieldEntity field, Frustum frustum, double x, double y, double z) {
		// The drawn field is much larger than the entity's bounding box, so the default frustum
		// check would cull it while parts of the wall are still in view. Always render.
		return true;
	}

        @Override
        public void render(AlignmentFieldEntity field, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffer, int packedLight)
        {
		float radius = field.getRenderRadius(partialTick);
		// Halving the fade progress caps the base alpha at 0.5, so rims (up to 1.55x) and wisp
		// heads (1.5x) stay translucent, at about 0.78 and 0.75 at most.
		float fade = 0.5f * field.getFadeProgress(partialTick);
		// Nothing visible would come out at this size or alpha, so no geometry is emitted.
		if (radius <= 0.01f || fade <= 0.002f) return;

		float halfH = field.getRenderHalfHeight(partialTick) * HEIGHT_MULTIPLIER;
                // Ticks including the partial tick keep the scrolling and rising motion smooth
                // between game ticks.
                float time = field.tickCount + partialTick;
		// Roughly four segments per block of radius. A radius of 5 gives 20, raised to 32. A
		// radius of 20 gives 80. A radius of 40 gives 160, capped at 128.
		int segments = Mth.clamp(Mth.ceil(radius * 4.0f), MIN_SEGMENTS, MAX_SEGMENTS);

		// Translucent, depth-tested and double-sided (see ExtrasRenderTypes.ALIGNMENT_FIELD).
		VertexConsumer consumer = buffer.getBuffer(ExtrasRenderTypes.ALIGNMENT_FIELD);
		Matrix4f pose4f = pose.last().pose();

		renderWall(pose4f, consumer, radius, halfH, fade, time, segments);
		renderWisps(pose4f, consumer, radius, halfH, fade, time);

		super.render(field, yaw, partialTick, pose, buffer, packedLight);
	}

	/**
	 * A vertical cylindrical shell around the entity, built from stacked bands. Each band's alpha
	 * comes from {@link #wallAlpha}, which scrolls over time and brightens the top and bottom rims.
	 */
	private static void renderWall(Matrix4f pose4f, VertexConsumer consumer, float radius, float halfH,
			float fade, float time, int segments)
	{
		float height = halfH * 2.0f;

		for (int band = 0; band < BANDS; band++) {
			float v0 = band / (float) BANDS;
			float v1 = (band + 1) / (float) BANDS;

			float y0 = -halfH + height * v0;
			float y1 = -halfH + height * v1;

			float alpha0 = wallAlpha(fade, v0, time);
			float alpha1 = wallAlpha(fade, v1, time);

			for (int segment = 0; segment < segments; segment++) {
				double angle0 = Math.PI * 2.0 * segment / segments;
				double angle1 = Math.PI * 2.0 * (segment + 1) / segments;

				float x0 = (float) (Math.cos(angle0) * radius);
				float z0 = (float) (Math.sin(angle0) * radius);
				float x1 = (float) (Math.cos(angle1) * radius);
				float z1 = (float) (Math.sin(angle1) * radius);

				// The render type draws plain triangles, so each quad is two triangles. Winding
				// does not matter because culling is off.
				vertex(pose4f, consumer, x0, y0, z0, alpha0);
				vertex(pose4f, consumer, x0, y1, z0, alpha1);
				vertex(pose4f, consumer, x1, y1, z1, alpha1);

				vertex(pose4f, consumer, x0, y0, z0, alpha0);
				vertex(pose4f, consumer, x1, y1, z1, alpha1);
				vertex(pose4f, consumer, x1, y0, z1, alpha0);
			}
		}
	}

	/**
	 * v runs from 0 at the bottom to 1 at the top. body stays between 0.62 and 1.0. rim is 1.0 at
	 * v = 0.5 and reaches 1.55 at v = 0 or 1.
	 */
	private static float wallAlpha(float fade, float v, float time) {
		float drift = time * 0.045f;
		float coarse = Mth.sin((v * 3.0f - drift) * Mth.TWO_PI) * 0.5f + 0.5f;
		float fine = Mth.sin((v * 8.0f - drift * 1.7f) * Mth.TWO_PI) * 0.5f + 0.5f;
		float body = 0.62f + 0.26f * coarse + 0.12f * fine;
		// Brighten the top and bottom rims of the wall.
		float rim = 1.0f + 0.55f * (float) Math.pow(Math.abs(v * 2.0f - 1.0f), 6.0);
		return fade * body * rim;
	}

	/**
	 * Short dashes rising along the wall. Each wisp gets its own lane, phase and speed from fixed
	 * multipliers of its index, and is brighter at its top than at its bottom. The dash is a
	 * translucent ribbon that follows the radius.
	 */
	private static void renderWisps(Matrix4f pose4f, VertexConsumer consumer, float radius, float halfH,
			float fade, float time)
	{
		float height = halfH * 2.0f;
		float wispHeight = Math.max(0.6f, height * WISP_LENGTH);
		float wispWidth = Math.max(0.25f, radius * WISP_WIDTH);

		for (int index = 0; index < WISP_COUNT; index++) {
			// Different multipliers so lane, rise-phase and speed are de-correlated.
			float theta = fract(index * 0.6180339f);
			float phase = fract(index * 0.7548777f);
			// Speeds range from 0.72 to 1.28.
			float speed = 0.72f + 0.56f * fract(index * 0.3247180f);

			// t loops from 0 to 1 as the wisp climbs once. At speed 1 one climb takes 46 ticks. At
			// 1.28 it takes about 36.
			float t = fract(phase + time / (WISP_RISE_TICKS / speed));
			// Fades in and out over the climb, brightest halfway up.
			float brightness = Mth.sin(t * Mth.PI);
			// Near the bottom and top of the climb the wisp is almost invisible, so it is skipped.
			if (brightness <= 0.01f) continue;

			float y0 = -halfH + height * t;
			// Capped at the wall top, so dashes near the top get shorter instead of poking out.
			float y1 = Math.min(halfH, y0 + wispHeight);

			double angle = Math.PI * 2.0 * theta;
			// Slight sideways wander as it climbs.
			angle += Math.sin(t * Math.PI * 2.0 + index) * 0.05;
			// Half the angular width in radians is the arc length over the radius. At radius 10
			// the width is 0.9, so half is 0.045. The 0.001 floor guards against dividing by zero.
			double half = (wispWidth / Math.max(radius, 0.001f)) * 0.5;
			float x0 = (float) (Math.cos(angle - half) * radius);
			float z0 = (float) (Math.sin(angle - half) * radius);
			float x1 = (float) (Math.cos(angle + half) * radius);
			float z1 = (float) (Math.sin(angle + half) * radius);

			// Bright head at the top, faint tail at the bottom.
			float alphaTop = fade * brightness * 1.5f;
			float alphaBottom = fade * brightness * 0.15f;

			vertex(pose4f, consumer, x0, y0, z0, alphaBottom);
			vertex(pose4f, consumer, x0, y1, z0, alphaTop);
			vertex(pose4f, consumer, x1, y1, z1, alphaTop);

			vertex(pose4f, consumer, x0, y0, z0, alphaBottom);
			vertex(pose4f, consumer, x1, y1, z1, alphaTop);
			vertex(pose4f, consumer, x1, y0, z1, alphaBottom);
		}
	}

	private static void vertex(Matrix4f pose4f, VertexConsumer consumer, float x, float y, float z, float alpha) {
		// Alpha is clamped to [0, 1] whatever the callers compute.
		consumer.addVertex(pose4f, x, y, z).setColor(RED, GREEN, BLUE, Mth.clamp(alpha, 0.0f, 1.0f));
	}

	private static float fract(float value) {
		return value - Mth.floor(value);
	}
}
