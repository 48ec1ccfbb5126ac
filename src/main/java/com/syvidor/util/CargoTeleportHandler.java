/*
 * Moves the chest bound to an item stack, together with its paired half, to the block where that
 * item entity now lies, and returns true only when the whole move is carried out. deliver chooses
 * and checks the target space and the protection rules for each half, loads the source chunk,
 * checks the chest again, and copies its block-entity data. It then places in-transit blocks at
 * the target, taking the lower one back if the second half cannot be placed. Only after that are
 * the source chests emptied, removed and replaced by sinking in-transit blocks, with portals and
 * sounds at both ends. Each failed check before placement returns false with both worlds
 * unchanged, and a source that is no longer a cargo chest also loses its binding on the stack.
 */
package com.syvidor.util;

import com.syvidor.block.entity.CargoInTransitBlockEntity;
import com.syvidor.compat.ProtectionCompat;
import com.syvidor.data.BoundCargo;
import com.syvidor.entity.TeleportPortalEntity;
import com.syvidor.registry.ExtrasDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.LidBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Moves a bound chest (and its paired half, if any) from its world position to where the bound
 * item lands.
 */
public final class CargoTeleportHandler {
    /**
     * Block tag used by isCargoChest to leave Lootr containers alone.
     */
    private static final TagKey<Block> LOOTR_CONTAINERS = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("lootr", "containers"));
    private static final int PORTAL_LIFE = 160;
    /**
     * The delay and travel values go to both place and sink, so both ends share the same timing.
     */
    private static final int PORTAL_OPEN_DELAY = 40;
    private static final int TRAVEL_DURATION = 60;

    private CargoTeleportHandler() {
    }

    public static boolean deliver(ItemEntity itemEntity, ItemStack stack) {
        // Runs only on the server side, because it needs ServerLevel and the server's level list.
        if (!(itemEntity.level() instanceof ServerLevel targetLevel)) {
            return false;
        }
        BoundCargo bound = stack.get(ExtrasDataComponents.BOUND_CARGO.get());
        if (bound == null) {
            return false;
        }

        MinecraftServer server = targetLevel.getServer();
        if (server == null) {
            return false;
        }
        ServerLevel sourceLevel = server.getLevel(bound.dimension());
        if (sourceLevel == null) {
            return false;
        }
        // The target is worked out from the item's current block before any source state is read.
        BlockPos targetLowerPos = resolveTarget(targetLevel, itemEntity);
        if (!hasRoom(targetLevel, targetLowerPos)) {
            return false;
        }
        // Covers the lower half only; the partner pair is checked once the pairing is known.
        boolean permittedToRemove = ProtectionCompat.mayRelocate(server, bound.binder(),
                bound.dimension(), bound.pos(), targetLevel.dimension(), targetLowerPos);
        if (!permittedToRemove) {
            return false;
        }

        BlockPos sourceLowerPos = bound.pos();
        // Shifting right by 4 turns a block coordinate into a chunk coordinate and rounds down for
        // negatives, for example x -1 gives -1 and x 37 gives 2.
        int sourceChunkX = sourceLowerPos.getX() >> 4;
        int sourceChunkZ = sourceLowerPos.getZ() >> 4;
        if (!sourceLevel.hasChunk(sourceChunkX, sourceChunkZ)) {
            // Loads the chunk to FULL status so that the block state and block entity below can be
            // read.
            sourceLevel.getChunk(sourceChunkX, sourceChunkZ, ChunkStatus.FULL, true);
        }

        BlockState sourceLowerState = sourceLevel.getBlockState(sourceLowerPos);
        if (!isCargoChest(sourceLevel, sourceLowerPos)
                || !(sourceLevel.getBlockEntity(sourceLowerPos)
                instanceof RandomizableContainerBlockEntity sourceLowerChest)) {
            // Dropping the binding means later calls for this stack stop at the null check near
            // the top.
            stack.remove(ExtrasDataComponents.BOUND_CARGO.get());
            return false;
        }

        Direction chestDirection = pairingDirection(sourceLevel, sourceLowerPos, sourceLowerState);
        // "Upper" is the partner half beside the lower one, at the direction pairingDirection
        // returned, not the block above.
        BlockPos sourceUpperPos = chestDirection == null ? null : sourceLowerPos.relative(chestDirection);
        // The target partner uses the same offset, so the two halves stay next to each other.
        BlockPos targetUpperPos = chestDirection == null ? null : targetLowerPos.relative(chestDirection);
        if (targetUpperPos != null && !hasRoom(targetLevel, targetUpperPos)) {
            return false;
        }
        if (targetUpperPos != null && !ProtectionCompat.mayRelocate(server, bound.binder(),
                bound.dimension(), sourceUpperPos, targetLevel.dimension(), targetUpperPos)) {
            return false;
        }

        ChestBlockEntity sourceUpperChest = sourceUpperPos != null
                && sourceLevel.getBlockEntity(sourceUpperPos) instanceof ChestBlockEntity upper
                ? upper : null;
        // Contents are saved with full metadata before anything is removed, so the placed copies
        // carry them.
        CompoundTag lowerData = sourceLowerChest.saveWithFullMetadata(sourceLevel.registryAccess());
        CompoundTag upperData = sourceUpperChest == null ? null
                : sourceUpperChest.saveWithFullMetadata(sourceLevel.registryAccess());
        CargoInTransitBlockEntity targetLower = CargoInTransitBlockEntity.place(targetLevel,
                targetLowerPos, deliveredState(sourceLowerState, chestDirection != null),
                lowerData, PORTAL_OPEN_DELAY, TRAVEL_DURATION);
        if (targetLower == null) {
            return false;
        }
        if (sourceUpperChest != null) {
            BlockState targetUpperState = deliveredState(sourceLevel.getBlockState(sourceUpperPos), true);
            CargoInTransitBlockEntity targetUpper = CargoInTransitBlockEntity.place(targetLevel,
                    targetUpperPos, targetUpperState, upperData, PORTAL_OPEN_DELAY, TRAVEL_DURATION);
            if (targetUpper == null) {
                // Undoes the lower placement so a failed second half leaves no partial delivery,
                // with the source still intact.
                targetLower.cancelBeforeDeparture();
                targetLevel.removeBlock(targetLowerPos, false);
                return false;
            }
        }

        // No failure path follows from here, so the source side is changed only after both targets
        // exist.
        spawnPortal(sourceLevel, sourceLowerPos, sourceUpperPos, PORTAL_LIFE);
        BlockState sourceLowerDeparture = sourceLowerState;
        // The partner's state is read before clearAndRemove takes the block away.
        BlockState sourceUpperDeparture = sourceUpperPos == null ? null : sourceLevel.getBlockState(sourceUpperPos);
        // Emptying first means removing the block cannot spill items that were already copied to
        // the target.
        clearAndRemove(sourceLevel, sourceLowerPos, sourceLowerChest);
        if (sourceUpperChest != null) {
            clearAndRemove(sourceLevel, sourceUpperPos, sourceUpperChest);
        }
        CargoInTransitBlockEntity.sink(sourceLevel, sourceLowerPos, sourceLowerDeparture,
                PORTAL_OPEN_DELAY, TRAVEL_DURATION);
        if (sourceUpperDeparture != null) {
            CargoInTransitBlockEntity.sink(sourceLevel, sourceUpperPos, sourceUpperDeparture,
                    PORTAL_OPEN_DELAY, TRAVEL_DURATION);
        }
        sourceLevel.playSound(null, sourceLowerPos, SoundEvents.PLAYER_TELEPORT, SoundSource.BLOCKS, 1.0F, 1.0F);

        spawnPortal(targetLevel, targetLowerPos, targetUpperPos, PORTAL_LIFE);
        targetLevel.playSound(null, targetLowerPos, SoundEvents.PLAYER_TELEPORT, SoundSource.BLOCKS, 1.0F, 1.0F);
        return true;
    }

    /** Lidded randomizable containers, excluding Lootr containers. */
    public static boolean isCargoChest(BlockGetter level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof RandomizableContainerBlockEntity)
                || !(blockEntity instanceof LidBlockEntity)) {
            return false;
        }
        return !level.getBlockState(pos).is(LOOTR_CONTAINERS);
    }

    @Nullable
    private static Direction pairingDirection(ServerLevel level, BlockPos pos, BlockState state) {
        if (!state.hasProperty(ChestBlock.TYPE) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) {
            return null;
        }
        Direction connected = ChestBlock.getConnectedDirection(state);
        BlockPos partnerPos = pos.relative(connected);
        BlockState partnerState = level.getBlockState(partnerPos);
        boolean paired = partnerState.is(state.getBlock())
                && partnerState.hasProperty(ChestBlock.TYPE)
                && partnerState.getValue(ChestBlock.TYPE) == state.getValue(ChestBlock.TYPE).getOpposite()
                && partnerState.getValue(ChestBlock.FACING) == state.getValue(ChestBlock.FACING)
                && level.getBlockEntity(partnerPos) instanceof ChestBlockEntity;
        return paired ? connected : null;
    }

    /**
     * A half moved alone is placed as a single chest, and every delivered state has waterlogging
     * removed.
     */
    private static BlockState deliveredState(BlockState state, boolean paired) {
        BlockState result = state;
        if (!paired && result.hasProperty(ChestBlock.TYPE)) {
            result = result.setValue(ChestBlock.TYPE, ChestType.SINGLE);
        }
        if (result.hasProperty(ChestBlock.WATERLOGGED)) {
            result = result.setValue(ChestBlock.WATERLOGGED, false);
        }
        return result;
    }

    private static void clearAndRemove(ServerLevel level, BlockPos pos,
            RandomizableContainerBlockEntity chest) {
        // The loot table is cleared along with the items, so the emptied source block keeps
        // neither.
        chest.setLootTable(null);
        chest.clearContent();
        level.removeBlock(pos, false);
    }

    /**
     * For a pair, the portal sits midway between the halves, for example lower (10, 64, 20) and
     * upper (11, 64, 20) give x 11.0 and z 20.5.
     */
    private static void spawnPortal(ServerLevel level, BlockPos lower, @Nullable BlockPos upper,
            int life) {
        double centreX = lower.getX() + 0.5D;
        double centreZ = lower.getZ() + 0.5D;
        if (upper != null) {
            centreX = (centreX + upper.getX() + 0.5D) / 2.0D;
            centreZ = (centreZ + upper.getZ() + 0.5D) / 2.0D;
        }
        TeleportPortalEntity.spawn(level, centreX, lower.getY(), centreZ, life);
    }

    private static BlockPos resolveTarget(ServerLevel level, ItemEntity itemEntity) {
        BlockPos pos = itemEntity.blockPosition();
        // When the item rests above its block's floor in a block that is not free, for example at
        // y 64.5 in block 64, the block above is used.
        if (!isFree(level, pos) && itemEntity.getY() - pos.getY() > 1.0E-4D) {
            return pos.above();
        }
        return pos;
    }

    /**
     * Needs a two-block-tall space inside build height, with no hanging entity, armor stand or
     * display entity in that 1 by 2 by 1 box; other entities do not block it.
     */
    private static boolean hasRoom(ServerLevel level, BlockPos pos) {
        if (level.isOutsideBuildHeight(pos)) {
            return false;
        }
        if (!isFree(level, pos) || !isFree(level, pos.above())) {
            return false;
        }
        AABB area = new AABB(pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + 1, pos.getY() + 2, pos.getZ() + 1);
        return level.getEntities((Entity) null, area, CargoTeleportHandler::blocksDelivery).isEmpty();
    }

    private static boolean isFree(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return true;
        }
        // Any fluid counts as occupied, even inside a block that could be replaced.
        if (!state.getFluidState().isEmpty()) {
            return false;
        }
        return state.canBeReplaced() || state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS)
                || state.is(BlockTags.CROPS);
    }

    private static boolean blocksDelivery(Entity entity) {
        return entity instanceof HangingEntity
                || entity instanceof ArmorStand
                || entity instanceof Display;
    }
}
