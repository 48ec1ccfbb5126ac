// Stand-in for Minecraft's vanilla blocks the mod and its stand-ins use, registered in the block registry.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable().noLootTable()));
    /**
     * The game's stone also needs the right tool to drop.
     */
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5F)));
    public static final Block FIRE = register("fire", new Block(Properties.of().mapColor(MapColor.FIRE).noCollission().replaceable().instabreak().noLootTable().pushReaction(PushReaction.DESTROY)));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(Properties.of().noCollission().replaceable().instabreak().noLootTable().pushReaction(PushReaction.DESTROY)));
    /**
     * Water and lava are plain blocks here, where the game makes them liquid blocks.
     */
    public static final Block WATER = register("water", new Block(Properties.of().mapColor(MapColor.WATER).noCollission().replaceable().strength(100.0F).noLootTable().fluid(FluidState.WATER)));
    public static final Block LAVA = register("lava", new Block(Properties.of().mapColor(MapColor.FIRE).noCollission().replaceable().strength(100.0F).noLootTable().fluid(FluidState.LAVA)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).noOcclusion()));

    private static <T extends Block> T register(String id, T block) { return Registry.register(BuiltInRegistries.BLOCK, id, block); }
}
