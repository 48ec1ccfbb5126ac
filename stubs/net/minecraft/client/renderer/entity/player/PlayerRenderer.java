// Stand-in for Minecraft's player renderer: the player model and first-person arm rendering (drawing is inert).
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) { super(context, new PlayerModel<>(PlayerModel.createRoot(), slim), 0.5F); }

    @Override public ResourceLocation getTextureLocation(AbstractClientPlayer player) { return ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"); }

    public void renderRightHand(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player) { resetArm(model.rightArm); }
    public void renderLeftHand(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player) { resetArm(model.leftArm); }

    private static void resetArm(ModelPart arm) { arm.xRot = 0.0F; arm.yRot = 0.0F; arm.zRot = 0.0F; }
}
