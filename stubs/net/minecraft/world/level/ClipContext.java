// Stand-in for Minecraft's ray-cast context: the segment and which blocks and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity; }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Entity getEntity() { return entity; }
    public boolean hits(BlockState state) {
        // The game tests each mode's own shape; here the last three modes all take any non-air
        // block without a fluid source.
        boolean solid = switch (block) { case COLLIDER -> state.blocksMotion(); case OUTLINE, VISUAL, FALLDAMAGE_RESETTING -> !state.isAir() && !state.getFluidState().isSource(); };
        return solid || fluid.canPick(state);
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;
        public boolean canPick(BlockState state) {
            var f = state.getFluidState();
            return switch (this) { case NONE -> false; case SOURCE_ONLY -> f.isSource(); case ANY -> !f.isEmpty(); case WATER -> f.isWater(); };
        }
    }
}
