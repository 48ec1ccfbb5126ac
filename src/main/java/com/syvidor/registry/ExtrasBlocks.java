/*
 * Registers the cargo_in_transit block and its block entity type under the syvidor namespace
 * through two deferred registers, which hold the entries until they are attached to a mod event
 * bus. The block entity type's factory calls CARGO_IN_TRANSIT.get(), so it relies on blocks being
 * registered before block entity types.
 */
package com.syvidor.registry;

import com.syvidor.block.CargoInTransitBlock;
import com.syvidor.block.entity.CargoInTransitBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ExtrasBlocks {

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("syvidor");

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "syvidor");

    /**
     * Strength -1 makes the block unbreakable by mining, and the huge explosion resistance keeps
     * blasts from removing it. The other properties remove collision, face culling, drops and
     * terrain particles, and PushReaction.BLOCK stops pistons from moving it.
     */
    public static final Supplier<CargoInTransitBlock> CARGO_IN_TRANSIT =
            BLOCKS.register("cargo_in_transit", () -> new CargoInTransitBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .noCollission()
                    .noOcclusion()
                    .noLootTable()
                    .noTerrainParticles()
                    .strength(-1.0F, 3600000.8F)
                    .pushReaction(PushReaction.BLOCK)));

    public static final Supplier<BlockEntityType<CargoInTransitBlockEntity>> CARGO_IN_TRANSIT_ENTITY =
            BLOCK_ENTITY_TYPES.register("cargo_in_transit", () -> BlockEntityType.Builder.of(
                    CargoInTransitBlockEntity::new, new Block[]{CARGO_IN_TRANSIT.get()}
            ).build(null));
}
