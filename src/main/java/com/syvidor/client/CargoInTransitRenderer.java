/*
 * Draws a block entity's carried block state as an ordinary block model, raised or lowered by an
 * offset that is sampled each frame. The renderer keeps only the block render dispatcher taken
 * from the provider context. Each call pushes a pose, translates, turns chest-like states to their
 * facing, draws, then pops, so no transform carries into later renderers.
 */
package com.syvidor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.syvidor.block.entity.CargoInTransitBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Renders the carried block state, shifted vertically by the block entity's current offset.
 */
public class CargoInTransitRenderer implements BlockEntityRenderer<CargoInTransitBlockEntity> {

    private final BlockRenderDispatcher blockRenderer;

    public CargoInTransitRenderer(BlockEntityRendererProvider.Context context) {
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(CargoInTransitBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource source, int packedLight, int packedOverlay) {
        BlockState state = be.getCargoState();
        // Air, invisible render shapes and a block entity that reports itself hidden draw nothing.
        // This return comes before pushPose, so no pop is needed.
        if (state.isAir() || state.getRenderShape() == RenderShape.INVISIBLE || !be.isVisible()) {
            return;
        }

        pose.pushPose();
        // The offset is sampled with partialTick so the motion stays smooth between ticks, and it
        // moves the block only on Y.
        pose.translate(0.0, be.getOffset(partialTick), 0.0);

        // Animated entity blocks such as chests are drawn without their facing, so rotate them
        // around the block centre to match the state's facing.
        if (state.getRenderShape() == RenderShape.ENTITYBLOCK_ANIMATED
                && state.hasProperty(ChestBlock.FACING)) {
            Direction facing = state.getValue(ChestBlock.FACING);
            // Moving to the block centre before rotating and back afterwards turns the block about
            // the middle of its cell, not its corner.
            pose.translate(0.5, 0.0, 0.5);
            pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
            pose.translate(-0.5, 0.0, -0.5);
        }

        // The state is drawn with the light and overlay passed in, and with no extra model data.
        blockRenderer.renderSingleBlock(state, pose, source, packedLight, packedOverlay,
                ModelData.EMPTY, null);
        // This pairs with the push above and must come after the draw.
        pose.popPose();
    }
}
