package com.syvidor.block.entity;

import com.syvidor.registry.ExtrasBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A marker block carrying another block state (and optionally its block-entity data).
 * After an optional delay it rises into place over {@code duration} ticks and is then
 * replaced by the carried block, or, in sinking mode, sinks away and is removed.
 */
public class CargoInTransitBlockEntity extends BlockEntity {
    private BlockState cargoState = Blocks.AIR.defaultBlockState();
    @Nullable private CompoundTag cargoData;
    private int delay;
    /**
     * Only a fallback. put() always sets duration, and loading forces it to at least 1.
     */
    private int duration = 60;
    /**
     * Ticks since placement, including the delay. It also advances on the client so the animation
     * moves between syncs.
     */
    private int progress;
    /**
     * Once true, the cargo is neither placed nor dropped again.
     */
    private boolean delivered;
    /** Exit mode: the cargo block sinks over {@code duration}, then is removed without delivery. */
    private boolean sinking;

    public CargoInTransitBlockEntity(BlockPos pos, BlockState state) {
        super(ExtrasBlocks.CARGO_IN_TRANSIT_ENTITY.get(), pos, state);
    }

    /**
     * Seeds the marker block and the cargo's block-entity data, which is loaded into the
     * placed block on delivery. Any existing block at the position is destroyed first.
     */
    @Nullable
    public static CargoInTransitBlockEntity place(ServerLevel level, BlockPos pos, BlockState cargoState,
            CompoundTag cargoData, int delay, int duration) {
        // destroyBlock with drops on, so the block being replaced leaves its items behind.
        if (!level.getBlockState(pos).isAir()) {
            level.destroyBlock(pos, true);
        }
        CargoInTransitBlockEntity entity = put(level, pos, cargoState, delay, duration);
        if (entity == null) {
            return null;
        }
        // Stored after put() has synced. This is harmless because getUpdateTag never sends
        // cargoData.
        entity.cargoData = cargoData;
        entity.setChanged();
        return entity;
    }

    /**
     * Exit mode: the block sinks out of sight over {@code duration}, then vanishes.
     * No block-entity data is carried, and nothing is dropped or delivered.
     */
    public static void sink(ServerLevel level, BlockPos pos, BlockState cargoState, int delay, int duration) {
        // Unlike place(), this does not destroy the existing block, so it leaves no drops.
        CargoInTransitBlockEntity entity = put(level, pos, cargoState, delay, duration);
        if (entity != null) {
            entity.sinking = true;
            entity.setChanged();
            // Sync the sinking flag to clients right away.
            level.sendBlockUpdated(pos, entity.getBlockState(), entity.getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Nullable
    private static CargoInTransitBlockEntity put(ServerLevel level, BlockPos pos, BlockState cargoState, int delay,
            int duration) {
        // setBlock can refuse the change. Callers then receive null.
        if (!level.setBlock(pos, ExtrasBlocks.CARGO_IN_TRANSIT.get().defaultBlockState(), Block.UPDATE_ALL)) {
            return null;
        }
        // Without the expected block entity, the marker is removed so no bare marker block
        // remains.
        if (!(level.getBlockEntity(pos) instanceof CargoInTransitBlockEntity entity)) {
            level.removeBlock(pos, false);
            return null;
        }
        entity.cargoState = cargoState;
        entity.delay = Math.max(0, delay);
        // Keeps getOffset from dividing by zero. A negative delay becomes 0.
        entity.duration = Math.max(1, duration);
        entity.setChanged();
        level.sendBlockUpdated(pos, entity.getBlockState(), entity.getBlockState(), Block.UPDATE_ALL);
        return entity;
    }

    /** Marks the cargo as handled so it is neither delivered nor dropped. */
    public void cancelBeforeDeparture() {
        this.delivered = true;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, CargoInTransitBlockEntity entity) {
        entity.progress++;
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Example: delay 20, duration 60 finishes on progress 80. While deliver fails, this
        // repeats every tick.
        if (entity.progress >= entity.delay + entity.duration) {
            if (entity.sinking) {
                // Sinking finished: remove the marker without placing the cargo.
                entity.delivered = true;
                serverLevel.removeBlock(pos, false);
            } else {
                entity.deliver(serverLevel, pos);
            }
        }
    }

    private void deliver(ServerLevel level, BlockPos pos) {
        if (delivered) {
            return;
        }
        if (cargoState.isAir()) {
            delivered = true;
            level.removeBlock(pos, false);
            return;
        }
        // Marked handled before setBlock replaces this block entity. It is reset on failure so the
        // next tick retries.
        delivered = true;
        if (!level.setBlock(pos, cargoState, Block.UPDATE_ALL)) {
            delivered = false;
            return;
        }
        BlockEntity placed = level.getBlockEntity(pos);
        if (cargoData != null && placed != null) {
            // Copied so the loaded block entity never shares the tag held here.
            placed.loadWithComponents(cargoData.copy(), level.registryAccess());
            placed.setChanged();
        }
        // A null player means no nearby listener is excluded.
        level.playSound(null, pos, cargoState.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1f, 1f);
    }

    /** Drops the carried block and any stored container items if the cargo was never delivered. */
    public void dropUndelivered() {
        Level level = this.level;
        // Sinking cargo is never dropped, and neither is air. Only the server drops.
        if (!delivered && !sinking && level != null && !level.isClientSide() && !cargoState.isAir()) {
            delivered = true;
            BlockPos pos = getBlockPos();
            double x = pos.getX() + 0.5;
            double y = pos.getY() + 0.5;
            double z = pos.getZ() + 0.5;
            Containers.dropItemStack(level, x, y, z, new ItemStack(cargoState.getBlock()));
            if (cargoData == null) {
                return;
            }
            // Only a compound list under "Items" is read. A missing key drops nothing, and entries
            // that fail to parse are skipped.
            ListTag items = cargoData.getList("Items", Tag.TAG_COMPOUND);
            for (int i = 0; i < items.size(); i++) {
                ItemStack.parse(level.registryAccess(), items.getCompound(i))
                        .ifPresent(stack -> Containers.dropItemStack(level, x, y, z, stack));
            }
        }
    }

    /**
     * Vertical render offset in blocks: rises from {@code -1} to {@code 0} when arriving,
     * and falls from {@code 0} to {@code -1} when sinking.
     */
    public float getOffset(float partialTick) {
        // Example: delay 20, duration 40, progress 40, partialTick 0 gives 0.5, so the offset is
        // -0.5 in both modes. Before the delay ends, the value clamps to 0.
        float travelled = Mth.clamp((progress - delay + partialTick) / duration, 0f, 1f);
        return sinking ? -travelled : travelled - 1f;
    }

    /** @return whether the carried block is currently drawn (false for the whole arrival delay) */
    public boolean isVisible() {
        // Sinking cargo is visible from the start, even during its delay.
        return sinking || progress >= delay;
    }

    public BlockState getCargoState() {
        return cargoState;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("CargoState", NbtUtils.writeBlockState(cargoState));
        if (cargoData != null) {
            // The tag is put by reference, not copied.
            tag.put("CargoData", cargoData);
        }
        tag.putInt("Delay", delay);
        tag.putInt("Duration", duration);
        tag.putInt("Progress", progress);
        tag.putBoolean("Delivered", delivered);
        tag.putBoolean("Sinking", sinking);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing entry keeps the current state, which is air on a fresh entity.
        if (tag.contains("CargoState", Tag.TAG_COMPOUND)) {
            this.cargoState = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound("CargoState"));
        }
        this.cargoData = tag.contains("CargoData", Tag.TAG_COMPOUND) ? tag.getCompound("CargoData") : null;
        this.delay = tag.getInt("Delay");
        // Clamped as in put(), so a missing "Duration" cannot cause division by zero.
        this.duration = Math.max(1, tag.getInt("Duration"));
        this.progress = tag.getInt("Progress");
        this.delivered = tag.getBoolean("Delivered");
        this.sinking = tag.getBoolean("Sinking");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Holds only what rendering needs. cargoData and delivered stay server-side, so on the
        // client cargoData loads as null.
        CompoundTag tag = new CompoundTag();
        tag.put("CargoState", NbtUtils.writeBlockState(cargoState));
        tag.putInt("Delay", delay);
        tag.putInt("Duration", duration);
        tag.putInt("Progress", progress);
        tag.putBoolean("Sinking", sinking);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the contents of getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
