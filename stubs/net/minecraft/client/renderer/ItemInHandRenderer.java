// Stand-in for Minecraft's first-person item renderer: special item renderers are called, drawing is inert.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public class ItemInHandRenderer {
    private final Minecraft minecraft;

    public ItemInHandRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    // An item with a special renderer (a GeckoLib item's, from its render provider) is drawn through it; other item drawing is inert.
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        BlockEntityWithoutLevelRenderer renderer = GeoRenderProvider.of(stack).getGeoItemRenderer();
        if (renderer != null) renderer.renderByItem(stack, context, poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
    }
}
