/*
 * Supplies GeckoLib with the geometry, texture and animation locations for the Diablo entity,
 * returning the same constants for every instance. It also chooses a two-sided cutout render type
 * for the texture it is given.
 */
package com.syvidor.client;

import com.syvidor.TensuraExtras;
import com.syvidor.entity.DiabloEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class DiabloModel extends GeoModel<DiabloEntity> {

    /**
     * These locations are built once with TensuraExtras.id and shared by all instances, so the
     * animatable argument never changes the result.
     */
    private static final ResourceLocation MODEL = TensuraExtras.id("geo/entity/diablo.geo.json");
    private static final ResourceLocation TEXTURE = TensuraExtras.id("textures/entity/diablo.png");
    private static final ResourceLocation ANIMATION = TensuraExtras.id("animations/entity/diablo.animation.json");

    @Override
    public ResourceLocation getModelResource(DiabloEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DiabloEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DiabloEntity animatable) {
        return ANIMATION;
    }

    @Override
    // entityCutoutNoCull rather than entityCutout, so faces are drawn from both sides.
    public RenderType getRenderType(DiabloEntity animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }
}
