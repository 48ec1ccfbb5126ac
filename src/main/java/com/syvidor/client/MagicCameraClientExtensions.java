/*
 * Registers client item behaviour for the magic camera item. Whenever a humanoid holds it,
 * MagicCameraArmPose.select chooses a two-handed or one-handed arm pose based on whether the other
 * hand is empty.
 */
package com.syvidor.client;

import com.syvidor.registry.ExtrasItems;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

public final class MagicCameraClientExtensions {
    private MagicCameraClientExtensions() {
    }

    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        // Only getArmPose is overridden. Everything else keeps the IClientItemExtensions defaults.
        event.registerItem(new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                return MagicCameraArmPose.select(entity, hand);
            }
        }, ExtrasItems.MAGIC_CAMERA.get());
    }
}
