/*
 * Draws the teleport portal entity with TeleportPortalModel through GeckoLib, with no shadow and
 * block light fixed at 15. Its rotation override replaces the base placement with a single quarter
 * turn about X, so the entity's yaw and the other rotation arguments go unused.
 */
package com.syvidor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.syvidor.entity.TeleportPortalEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TeleportPortalRenderer extends GeoEntityRenderer<TeleportPortalEntity> {

    public TeleportPortalRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new TeleportPortalModel());
    }

    @Override
    protected float getShadowRadius(TeleportPortalEntity animatable) {
        return 0F;
    }

    @Override
    protected int getBlockLightLevel(TeleportPortalEntity animatable, BlockPos pos) {
        return 15;
    }

    @Override
    protected void applyRotations(TeleportPortalEntity animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
    }
}
