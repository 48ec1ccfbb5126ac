/*
 * Draws the realm portal entity with RealmPortalModel through GeckoLib, with no shadow and block
 * light fixed at 15. Its rotation override replaces the base placement: the model is raised 1.5,
 * turned by the negative of the entity's yaw, and scaled to 0.8 tall and about 0.533 wide
 * (0.8/1.5) at full depth.
 */
package com.syvidor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.syvidor.entity.RealmPortalEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class RealmPortalRenderer extends GeoEntityRenderer<RealmPortalEntity> {
    public RealmPortalRenderer(EntityRendererProvider.Context context) {
        super(context, new RealmPortalModel());
    }

    @Override
    protected float getShadowRadius(RealmPortalEntity entity) {
        return 0F;
    }

    @Override
    protected int getBlockLightLevel(RealmPortalEntity entity, BlockPos pos) {
        return 15;
    }

    @Override
    protected void applyRotations(RealmPortalEntity portal, PoseStack pose, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        pose.translate(0F, 1.5F, 0F);
        pose.mulPose(Axis.YP.rotationDegrees(-portal.getYRot()));
        pose.scale(0.8F / 1.5F, 0.8F, 1.0F);
    }
}
