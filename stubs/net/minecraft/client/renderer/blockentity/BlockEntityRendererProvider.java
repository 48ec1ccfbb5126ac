// Stand-in for Minecraft's block entity renderer factory and its context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /**
     * Carries only the block render dispatcher and font here; Minecraft's context also supplies
     * other renderers and the model set.
     */
    class Context {
        private final BlockRenderDispatcher blockRenderDispatcher;
        private final Font font;

        public Context(BlockRenderDispatcher blockRenderDispatcher, Font font) { this.blockRenderDispatcher = blockRenderDispatcher; this.font = font; }

        public BlockRenderDispatcher getBlockRenderDispatcher() { return blockRenderDispatcher; }
        public Font getFont() { return font; }
    }
}
