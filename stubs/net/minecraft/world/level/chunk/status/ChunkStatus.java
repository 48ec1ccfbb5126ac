// Stand-in for Minecraft's chunk generation stages; only FULL is reached here, where all chunks are in memory.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
    public static final ChunkStatus FULL = new ChunkStatus("full", 1);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) { this.name = name; this.index = index; }

    @Override public String toString() { return name; }
}
