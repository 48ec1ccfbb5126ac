// Stand-in for Minecraft's chest block entity: 27 item slots and a lid.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity implements LidBlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
    private float openness;

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.CHEST, pos, state); }
    protected ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override protected NonNullList<ItemStack> getItems() { return items; }
    /**
     * Ignores partialTick and returns a field never set, so zero; the game interpolates the lid's
     * opening.
     */
    @Override public float getOpenNess(float partialTick) { return openness; }
}
