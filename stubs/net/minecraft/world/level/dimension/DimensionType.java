// Stand-in for Minecraft's dimension type: the build range, coordinate scale and ceiling of a dimension.
package net.minecraft.world.level.dimension;

public record DimensionType(double coordinateScale, boolean hasCeiling, boolean hasSkyLight, int minY, int height, int logicalHeight, boolean natural) {
    public static final DimensionType OVERWORLD = new DimensionType(1.0, false, true, -64, 384, 384, true);
    public static final DimensionType NETHER = new DimensionType(8.0, true, false, 0, 256, 128, false);
    public static final DimensionType END = new DimensionType(1.0, false, false, 0, 256, 256, false);
}
