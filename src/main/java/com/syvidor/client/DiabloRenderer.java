/*
 * Draws the Diablo entity through GeckoLib with DiabloModel and adds a second eyes pass. The
 * EyesLayer registered in the constructor re-renders the same baked model with an emissive eyes
 * render type at full brightness. An invisible entity skips the eyes pass.
 */
package com.syvidor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.syvidor.entity.DiabloEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class DiabloRenderer extends GeoEntityRenderer<DiabloEntity> {

    public DiabloRenderer(EntityRendererProvider.Context context) {
        super(context, new DiabloModel());
        // The ground shadow covers half a block.
        this.shadowRadius = 0.5f;
        // The layer gets this renderer so that its render method can call reRender on it.
        this.addRenderLayer(new EyesLayer(this));
    }

    /**
     * The eye texture, drawn with {@code RenderType.eyes} at full brightness so it shows in any light.
     *
     * <p>Re-renders the baked model from within the layer with the eyes {@link RenderType}.
     */
    private static final class EyesLayer extends GeoRenderLayer<DiabloEntity> {

        /**
         * This location is built from the namespace string directly, not through TensuraExtras.id.
         */
        private static final RenderType EYES = RenderType.eyes(
                ResourceLocation.fromNamespaceAndPath("syvidor", "textures/entity/diablo_eyes.png"));

        private EyesLayer(DiabloRenderer renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, DiabloEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {
            // Without this check the glowing eyes would still show on an entity whose body is
            // hidden.
            if (animatable.isInvisible()) {
                return;
            }
            // The incoming render type and buffer go unused; a buffer for EYES is fetched instead.
            // Full-bright light and the opaque white colour 0xFFFFFFFF draw the eye texture unlit
            // and untinted.
            this.getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, EYES,
                    bufferSource.getBuffer(EYES), partialTick,
                    LightTexture.FULL_BRIGHT, packedOverlay, 0xFFFFFFFF);
        }
    }
}
