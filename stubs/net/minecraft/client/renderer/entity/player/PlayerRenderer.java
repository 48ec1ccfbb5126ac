// Stand-in for Minecraft's player renderer: the player model and first-person arm rendering (drawing is inert).
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) { super(context, new PlayerModel<>(PlayerModel.createRoot(), slim), 0.5F); }

    /**
     * Always the default wide skin here, while Minecraft returns the player's own skin texture.
     */
    @Override public ResourceLocation getTextureLocation(AbstractClientPlayer player) { return ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"); }

    // Before drawing, the model takes the player's crouch, the arm poses of the held items (an item's client extension may give one) and the head's look.
    @Override
    public void render(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        model.crouching = player.isCrouching();
        HumanoidModel.ArmPose main = armPose(player, InteractionHand.MAIN_HAND), off = armPose(player, InteractionHand.OFF_HAND);
        if (main.isTwoHanded()) off = player.getOffhandItem().isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        boolean rightHanded = player.getMainArm() == HumanoidArm.RIGHT;
        model.rightArmPose = rightHanded ? main : off;
        model.leftArmPose = rightHanded ? off : main;
        model.setupAnim(player, 0.0F, 0.0F, player.tickCount + partialTick, player.getYHeadRot() - player.yBodyRot, player.getXRot());
        super.render(player, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private static HumanoidModel.ArmPose armPose(AbstractClientPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return HumanoidModel.ArmPose.EMPTY;
        // Only the item's client extension can choose a pose here, while Minecraft also derives
        // poses from use animations such as blocking, bow or crossbow.
        HumanoidModel.ArmPose pose = IClientItemExtensions.of(stack).getArmPose(player, hand, stack);
        return pose != null ? pose : HumanoidModel.ArmPose.ITEM;
    }

    /**
     * Draws nothing and only zeroes rotations, while Minecraft also poses the model and renders
     * the arm and sleeve.
     */
    public void renderRightHand(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player) { resetArm(model.rightArm); }
    public void renderLeftHand(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player) { resetArm(model.leftArm); }

    private static void resetArm(ModelPart arm) { arm.xRot = 0.0F; arm.yRot = 0.0F; arm.zRot = 0.0F; }
}
