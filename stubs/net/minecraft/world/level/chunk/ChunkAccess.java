// Stand-in for Minecraft's chunk: a 16x16 column of its level, read through the level's block map.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess implements BlockGetter {
    protected final Level level;
    protected final ChunkPos pos;

    public ChunkAccess(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }

    public ChunkPos getPos() { return pos; }
    private boolean inside(BlockPos p) { return p.getX() >> 4 == pos.x && p.getZ() >> 4 == pos.z; }
    /**
     * Outside this chunk this gives air, while the game's chunk masks x and z to local coordinates
     * and reads its own blocks.
     */
    @Override public BlockState getBlockState(BlockPos p) { return inside(p) ? level.getBlockState(p) : net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(); }
    @Override public BlockEntity getBlockEntity(BlockPos p) { return inside(p) ? level.getBlockEntity(p) : null; }
}
