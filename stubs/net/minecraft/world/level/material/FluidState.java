// Stand-in for Minecraft's fluid in a block space: none, water or lava, source or flowing.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState("empty", false);
    public static final FluidState WATER = new FluidState("water", true);
    public static final FluidState LAVA = new FluidState("lava", true);

    private final String fluid;
    private final boolean source;

    private FluidState(String fluid, boolean source) { this.fluid = fluid; this.source = source; }

    public boolean isEmpty() { return this == EMPTY; }
    public boolean isSource() { return source; }
    public boolean isWater() { return fluid.equals("water"); }
    @Override public String toString() { return fluid; }
}
