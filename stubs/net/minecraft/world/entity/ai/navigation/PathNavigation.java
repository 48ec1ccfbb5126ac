// Stand-in for Minecraft's path navigation: walks the mob straight toward a target point at its movement speed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    private Vec3 target;
    private Entity targetEntity;
    private double speedModifier;
    private boolean stuck;
    private Vec3 lastPosition;
    private int stillTicks;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }

    /**
     * Always returns true and builds no path; Minecraft's returns false when no path is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) { target = new Vec3(x, y, z); targetEntity = null; return start(speed); }
    public boolean moveTo(Entity entity, double speed) { targetEntity = entity; target = entity.position(); return start(speed); }
    /**
     * The given path's nodes are not walked; ticks keep heading for whatever target an earlier
     * call set.
     */
    public boolean moveTo(Path path, double speed) { this.path = path; return path != null && start(speed); }
    private boolean start(double speed) { speedModifier = speed; stuck = false; stillTicks = 0; lastPosition = mob.position(); return true; }
    public Path getPath() { return path; }
    public Vec3 getTargetPos() { return target; }
    public double getSpeedModifier() { return speedModifier; }
    public boolean isDone() { return target == null; }
    public boolean isStuck() { return stuck; }
    public void stop() { target = null; targetEntity = null; path = null; }

    public void tick() {
        if (target == null) return;
        if (targetEntity != null) { if (targetEntity.isRemoved()) { stop(); return; } target = targetEntity.position(); }
        Vec3 offset = new Vec3(target.x - mob.getX(), 0.0, target.z - mob.getZ());
        double distance = offset.length();
        if (distance < 0.5) { stop(); return; }
        double step = Math.min(distance, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier);
        mob.move(net.minecraft.world.entity.MoverType.SELF, offset.scale(step / distance));
        mob.setYRot((float) (Math.atan2(offset.z, offset.x) * 180.0 / Math.PI) - 90.0F);
        if (mob.position().distanceToSqr(lastPosition) < 1.0E-4) { if (++stillTicks > 60) stuck = true; } else { stillTicks = 0; stuck = false; }
        lastPosition = mob.position();
    }
}
