// Stand-in for Tensura's targeting helper: entity picked along the look ray, ground search, player POV block hit.
package io.github.manasmods.tensura.util;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * Picks the living candidate whose inflated box the look ray enters first, by a slab test over the
 * segment from the eye to the range end, cut at the first block collider unless throughBlocks.
 * Candidates exclude the caster, dead entities, spectators unless includeSpectators, and its own
 * projectiles unless includeOwned. getNearestGround scans down at most depth blocks for a passable
 * block above a solid one, otherwise returning pos unchanged.
 */
public class ObjectSelectionHelper {
    @Nullable
    public static LivingEntity getTargetingEntity(LivingEntity entity, double range, boolean throughBlocks) {
        return getTargetingEntity(LivingEntity.class, entity, range, 0.0D, throughBlocks, false, false);
    }

    @Nullable
    public static <T extends Entity> T getTargetingEntity(Class<T> type, LivingEntity entity, double range, double inflate,
                                                          boolean throughBlocks, boolean includeOwned, boolean includeSpectators) {
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getViewVector(1.0F).scale(range));
        if (!throughBlocks) {
            BlockHitResult hit = entity.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
            if (hit.getType() != HitResult.Type.MISS) end = hit.getLocation();
        }
        Vec3 rayEnd = end;
        List<T> candidates = entity.level().getEntitiesOfClass(type, new AABB(eye, rayEnd).inflate(1.0D + inflate), candidate ->
                candidate != entity && candidate.isAlive() && (includeSpectators || !candidate.isSpectator())
                        && (includeOwned || !isOwnedBy(candidate, entity)));
        T best = null;
        double bestT = Double.MAX_VALUE;
        for (T candidate : candidates) {
            double t = rayHit(candidate.getBoundingBox().inflate(inflate), eye, rayEnd);
            if (t >= 0.0D && t < bestT) {
                bestT = t;
                best = candidate;
            }
        }
        return best;
    }

    private static boolean isOwnedBy(Entity candidate, LivingEntity entity) {
        return candidate instanceof net.minecraft.world.entity.projectile.Projectile projectile && projectile.getOwner() == entity;
    }

    private static double rayHit(AABB box, Vec3 from, Vec3 to) {
        double[] min = {box.minX, box.minY, box.minZ}, max = {box.maxX, box.maxY, box.maxZ};
        double[] origin = {from.x, from.y, from.z}, dir = {to.x - from.x, to.y - from.y, to.z - from.z};
        double tMin = 0.0D, tMax = 1.0D;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(dir[axis]) < 1.0E-9D) {
                if (origin[axis] < min[axis] || origin[axis] > max[axis]) return -1.0D;
                continue;
            }
            double t1 = (min[axis] - origin[axis]) / dir[axis], t2 = (max[axis] - origin[axis]) / dir[axis];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return -1.0D;
        }
        return tMin;
    }

    public static Vec3 getNearestGround(Vec3 pos, Level level, int depth, @Nullable Entity entity) {
        BlockPos start = BlockPos.containing(pos);
        for (int i = 0; i <= depth; i++) {
            BlockPos at = start.below(i);
            if (!level.getBlockState(at).blocksMotion() && level.getBlockState(at.below()).blocksMotion()) {
                return new Vec3(pos.x, at.getY(), pos.z);
            }
        }
        return pos;
    }

    public static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluid, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(range));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluid, player));
    }
}
