// Stand-in for Minecraft's block: properties, a default state, its tags and its item.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_ALL = 3;

    private final Set<TagKey<Block>> tags = new HashSet<>();
    private BlockState defaultState;

    /**
     * The default state starts with no properties; the game builds it from the block's state
     * definition.
     */
    public Block(Properties properties) { super(properties); this.defaultState = new BlockState(this, Map.of()); }

    protected final void registerDefaultState(BlockState state) { this.defaultState = state; }
    public final BlockState defaultBlockState() { return defaultState; }
    public Set<TagKey<Block>> getTags() { return tags; }
    @Override public Item asItem() { return Item.byBlock(this); }
    @Override public String toString() { var id = BuiltInRegistries.BLOCK.getResourceKey(this); return "Block{" + (id.isPresent() ? id.get().location() : getClass().getSimpleName()) + "}"; }
}
