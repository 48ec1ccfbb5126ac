package com.syvidor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.syvidor.TensuraExtras;
import com.syvidor.entity.DiabloDecoyEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws the decoy with Diablo's model, textures and animations, plus a glowing eyes layer.
 */
public final class DiabloDecoyRenderer extends GeoEntityRenderer<DiabloDecoyEntity> {

    public DiabloDecoyRenderer(EntityRendererProvider.Context context) {
        super(context, new DiabloDecoyModel());
        // The ground shadow radius is half a block.
        this.shadowRadius = 0.5f;
        // Added after the base setup so the eyes pass is drawn over the main model.
        this.addRenderLayer(new EyesLayer(this));
    }

    /**
     * The eye texture, drawn with {@code RenderType.eyes} at full brightness so it shows in any light.
     *
     * <p>Re-renders the baked model from within the layer with the eyes {@link RenderType}.
     */
    private static final class EyesLayer extends GeoRenderLayer<DiabloDecoyEntity> {

        /**
         * Built once and shared by every decoy.
         */
        private static final RenderType EYES = RenderType.eyes(
                TensuraExtras.id("textures/entity/diablo_eyes.png"));

        private EyesLayer(DiabloDecoyRenderer renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, DiabloDecoyEntity animatable, BakedGeoModel bakedModel,
                           RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                           float partialTick, int packedLight, int packedOverlay) {
            // Without this check the full-bright eyes would still show on an invisible decoy.
            if (animatable.isInvisible()) {
                return;
            }
            // FULL_BRIGHT replaces packedLight. The opaque white tint leaves the texture colours
            // as they are.
            this.getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, EYES,
                    bufferSource.getBuffer(EYES), partialTick,
                    LightTexture.FULL_BRIGHT, packedOverlay, 0xFFFFFFFF);
        }
    }
}
