/*
 * Supplies GeckoLib with fixed geometry, texture and animation locations for the decoy entity, and
 * every instance gets the same three resources. It also picks a cutout render type that draws
 * faces from both sides, passing through whatever texture GeckoLib hands it.
 */
package com.syvidor.client;

import com.syvidor.TensuraExtras;
import com.syvidor.entity.DiabloDecoyEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class DiabloDecoyModel extends GeoModel<DiabloDecoyEntity> {

    /**
     * The model and texture paths match DiabloModel's, so the decoy is drawn with the same
     * geometry and skin as the Diablo entity.
     */
    private static final ResourceLocation MODEL = TensuraExtras.id("geo/entity/diablo.geo.json");
    private static final ResourceLocation TEXTURE = TensuraExtras.id("textures/entity/diablo.png");
    // Same character rig, so it shares the Diablo animation file.
    private static final ResourceLocation ANIMATION = TensuraExtras.id("animations/entity/diablo.animation.json");

    @Override
    public ResourceLocation getModelResource(DiabloDecoyEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DiabloDecoyEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DiabloDecoyEntity animatable) {
        return ANIMATION;
    }

    @Override
    public RenderType getRenderType(DiabloDecoyEntity animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }
}
