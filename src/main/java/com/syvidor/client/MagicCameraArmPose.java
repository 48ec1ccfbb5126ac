package com.syvidor.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/**
 * Arm poses applied to the player renderer while a Magic Camera is held.
 * The two-handed pose raises both arms, the one-handed pose only the camera arm.
 */
public final class MagicCameraArmPose {
    /**
     * The boolean is the ArmPose two-handed flag: true for TWO_HANDED, false for ONE_HANDED.
     */
    public static final EnumProxy<HumanoidModel.ArmPose> TWO_HANDED = new EnumProxy<>(HumanoidModel.ArmPose.class,
            true, (IArmPoseTransformer) MagicCameraArmPose::applyTwoHanded);
    public static final EnumProxy<HumanoidModel.ArmPose> ONE_HANDED = new EnumProxy<>(HumanoidModel.ArmPose.class,
            false, (IArmPoseTransformer) MagicCameraArmPose::applyOneHanded);

    private MagicCameraArmPose() {
    }

    /**
     * Two arms when the other hand is empty, one arm when something else is being carried.
     */
    public static HumanoidModel.ArmPose select(LivingEntity entity, InteractionHand cameraHand) {
        InteractionHand otherHand = cameraHand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND
                : InteractionHand.MAIN_HAND;
        return entity.getItemInHand(otherHand).isEmpty() ? TWO_HANDED.getValue() : ONE_HANDED.getValue();
    }

    private static void applyTwoHanded(HumanoidModel<?> model, LivingEntity entity, HumanoidArm cameraArm) {
        // 0.2617994 rad is 15°, so a crouch raises the arm angle further. With a level head and no
        // crouch, the camera arm sits at -1.75 rad, clamped to [-2.4, 0.5].
        float crouchingOffset = entity.isCrouching() ? 0.2617994F : 0.0F;
        float cameraPitch = Mth.clamp(model.head.xRot - 1.75F - crouchingOffset, -2.4F, 0.5F);
        // The support arm stays 0.2 rad below the camera arm and reaches further inward.
        float supportPitch = Mth.clamp(model.head.xRot - 1.55F - crouchingOffset, -2.4F, 0.5F);
        poseArm(model, cameraArm, cameraPitch, 0.3F, 0.08F);
        poseArm(model, cameraArm.getOpposite(), supportPitch, 0.42F, 0.12F);
    }

    private static void applyOneHanded(HumanoidModel<?> model, LivingEntity entity, HumanoidArm cameraArm) {
        float crouchingOffset = entity.isCrouching() ? 0.2617994F : 0.0F;
        float cameraPitch = Mth.clamp(model.head.xRot - 1.75F - crouchingOffset, -2.4F, 0.5F);
        poseArm(model, cameraArm, cameraPitch, 0.3F, 0.08F);
    }

    private static void poseArm(HumanoidModel<?> model, HumanoidArm arm, float pitch, float inwardYaw, float roll) {
        // The same formula for both arms, mirrored by ±inwardYaw and ±roll.
        boolean right = arm == HumanoidArm.RIGHT;
        ModelPart modelArm = right ? model.rightArm : model.leftArm;
        modelArm.xRot = pitch;
        // Arms turn with the head. The right arm takes -inwardYaw and the left arm +inwardYaw, so
        // both arms point toward the middle.
        modelArm.yRot = model.head.yRot + (right ? -inwardYaw : inwardYaw);
        modelArm.zRot = right ? roll : -roll;
    }
}
