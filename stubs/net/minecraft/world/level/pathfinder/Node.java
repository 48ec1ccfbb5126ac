// Stand-in for Minecraft's path node: one block position along a path.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/**
 * Keeps only coordinates; Minecraft's Node also carries path search costs, a path type and a
 * closed flag.
 */
public class Node {
    public final int x;
    public final int y;
    public final int z;

    public Node(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public BlockPos asBlockPos() { return new BlockPos(x, y, z); }
    public float distanceTo(BlockPos pos) { float dx = pos.getX() - x, dy = pos.getY() - y, dz = pos.getZ() - z; return (float) Math.sqrt(dx * dx + dy * dy + dz * dz); }
    @Override public boolean equals(Object o) { return o instanceof Node n && n.x == x && n.y == y && n.z == z; }
    @Override public int hashCode() { return (y * 31 + z) * 31 + x; }
}
