// Stand-in for Minecraft's map colour of a block.
package net.minecraft.world.level.material;

/**
 * Holds only five map colours, unlike Minecraft's MapColor, which defines many more.
 */
public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    public static final MapColor FIRE = new MapColor(4, 0xFF0000);

    public final int id;
    public final int col;

    private MapColor(int id, int col) { this.id = id; this.col = col; }
}
