package com.syvidor.block;

import com.syvidor.block.entity.CargoInTransitBlockEntity;
import com.syvidor.registry.ExtrasBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The marker block of cargo in transit. It holds a {@link CargoInTransitBlockEntity} and draws
 * nothing itself; CargoInTransitRenderer draws the cargo.
 */
public class CargoInTransitBlock extends Block implements EntityBlock {

    public CargoInTransitBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CargoInTransitBlockEntity(pos, state);
    }

    /** Ticks on both sides: the client's progress drives the rising or sinking animation. */
    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return type == ExtrasBlocks.CARGO_IN_TRANSIT_ENTITY.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<CargoInTransitBlockEntity>) CargoInTransitBlockEntity::tick
                : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /** Removed without a planned delivery, the carried block and its items drop. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CargoInTransitBlockEntity entity) {
            entity.dropUndelivered();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
