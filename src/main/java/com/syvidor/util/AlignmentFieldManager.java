/*
 * Keeps a process-wide set of alignment field entities and uses it to shorten entity movement so
 * that nothing enters a blocking field from outside. Fields join and leave the set through
 * register, unregister and clear, and every lookup also drops any field whose entity has been
 * removed. Each field is treated as a vertical cylinder, widened by the moving entity's half width
 * and half height, so that the centre of the entity's bounding box can be tested as a single
 * point. clipMovement applies every relevant field in turn to a running target, and
 * clipPlayerTarget wraps it for absolute positions.
 */
package com.syvidor.util;

import com.syvidor.entity.AlignmentFieldEntity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Stores live alignment fields and applies their global movement barrier. */
public final class AlignmentFieldManager {
    /**
     * A concurrent key set lets isStale remove entries while a loop over the set is running,
     * without a ConcurrentModificationException.
     */
    private static final Set<AlignmentFieldEntity> ACTIVE_FIELDS = ConcurrentHashMap.newKeySet();
    /**
     * Cut-off below which a squared movement length, a horizontal distance or a radius is treated
     * as zero.
     */
    private static final double MOTION_EPSILON = 1.0E-7D;
    /**
     * Extra gap added when a point is pushed out, or taken off an entry fraction, so that the
     * clipped point lands just outside the widened bounds instead of on them.
     */
    private static final double SURFACE_EPSILON = 1.0E-4D;

    private AlignmentFieldManager() {
    }

    public static void register(AlignmentFieldEntity field) {
        ACTIVE_FIELDS.add(field);
    }

    public static void unregister(AlignmentFieldEntity field) {
        ACTIVE_FIELDS.remove(field);
    }

    public static void clear() {
        ACTIVE_FIELDS.clear();
    }

    /**
     * Tests the raw point with field.contains, not the widened bounds, and only counts blocking
     * fields in the same level.
     */
    public static boolean isInsideField(Level level, Vec3 position) {
        if (ACTIVE_FIELDS.isEmpty()) {
            return false;
        }
        for (AlignmentFieldEntity field : ACTIVE_FIELDS) {
            if (isStale(field)) {
                continue;
            }
            if (field.level() == level && field.isBlocking() && field.contains(position)) {
                return true;
            }
        }
        return false;
    }

    public static Vec3 clipMovement(Entity entity, Vec3 requestedMovement) {
        // Tiny steps pass through unchanged, for example (0.0002, 0, 0) has a squared length of
        // 4e-8, which is below the cut-off.
        if (ACTIVE_FIELDS.isEmpty() || requestedMovement.lengthSqr() < MOTION_EPSILON) {
            return requestedMovement;
        }
        if (entity instanceof AlignmentFieldEntity || entity.isSpectator()) {
            return requestedMovement;
        }
        if (entity instanceof Player player && player.isCreative() && player.getAbilities().flying) {
            return requestedMovement;
        }

        // Works from the box centre rather than the entity's position, and clipAgainstField makes
        // up for the box size by widening each field.
        AABB box = entity.getBoundingBox();
        Vec3 start = box.getCenter();
        Vec3 target = start.add(requestedMovement);
        Vec3 clipped = target;
        // Each field clips the result of the fields before it, so overlapping fields are applied
        // in the set's iteration order.
        for (AlignmentFieldEntity field : ACTIVE_FIELDS) {
            if (isStale(field)) {
                continue;
            }
            // A field never blocks its own owner.
            if (field.level() != entity.level() || !field.isBlocking() || field.getOwner() == entity) {
                continue;
            }
            clipped = clipAgainstField(box, start, clipped, field);
        }
        // The reference check returns the caller's vector untouched when no field changed the
        // target, which avoids rounding from adding and then subtracting start.
        return clipped == target ? requestedMovement : clipped.subtract(start);
    }

    /**
     * Cleans the set lazily, so a removed field that was never unregistered stops blocking the
     * first time it is met.
     */
    private static boolean isStale(AlignmentFieldEntity field) {
        if (field.isRemoved()) {
            ACTIVE_FIELDS.remove(field);
            return true;
        }
        return false;
    }

    public static Vec3 clipPlayerTarget(Player player, Vec3 requestedTarget) {
        if (requestedTarget == null) {
            // A null target means no movement at all.
            return player.position();
        }
        // The step is measured from the feet, but clipMovement measures from the box centre; the
        // offset cancels because only the difference is added back.
        Vec3 requestedMovement = requestedTarget.subtract(player.position());
        return player.position().add(clipMovement(player, requestedMovement));
    }

    private static Vec3 clipAgainstField(AABB box, Vec3 start, Vec3 target,
            AlignmentFieldEntity field) {
        // Widened cylinder, for example a field of radius 3 and half height 2 at y 64 with a 0.6
        // by 1.8 box gives radius 3.3, minY 61.1 and maxY 66.9.
        Vec3 centre = new Vec3(field.getX(), field.getY(), field.getZ());
        double halfHeight = field.getHalfHeight();
        double boxHalfHeight = box.getYsize() * 0.5D;
        double boxHalfWidth = Math.max(box.getXsize(), box.getZsize()) * 0.5D;
        double radius = field.getRadius() + boxHalfWidth;
        double minY = centre.y - halfHeight - boxHalfHeight;
        double maxY = centre.y + halfHeight + boxHalfHeight;
        if (radius <= MOTION_EPSILON) {
            return target;
        }
        // A centre that already starts inside is never clipped, so an entity caught in a field can
        // always move out.
        if (isInside(start, centre, radius, minY, maxY)) {
            return target;
        }
        // The target is outside, but the straight path may still pass through the field.
        if (!isInside(target, centre, radius, minY, maxY)) {
            return clampBeforeEntry(start, target, centre, radius, minY, maxY);
        }

        // The target is inside, so it is pushed out through whichever surface, side, top or
        // bottom, is least deep; the side wins ties.
        double dx = target.x - centre.x;
        double dz = target.z - centre.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double sidePenetration = radius - horizontal;
        double topPenetration = maxY - target.y;
        double bottomPenetration = target.y - minY;

        if (sidePenetration <= topPenetration && sidePenetration <= bottomPenetration) {
            // With the target on the axis the outward direction is undefined, so the point is
            // pushed back against the horizontal part of the step; a purely vertical step is left
            // as is.
            if (horizontal < MOTION_EPSILON) {
                Vec3 outward = target.subtract(start).multiply(1.0D, 0.0D, 1.0D);
                if (outward.lengthSqr() < MOTION_EPSILON) {
                    return target;
                }
                outward = outward.normalize().scale(-(radius + SURFACE_EPSILON));
                return new Vec3(centre.x + outward.x, target.y, centre.z + outward.z);
            }
            // Rescales the offset onto the wall, for example radius 3.3 and dx 1, dz 0 give scale
            // 3.3001, so x becomes centre.x + 3.3001.
            double scale = (radius + SURFACE_EPSILON) / horizontal;
            return new Vec3(centre.x + dx * scale, target.y, centre.z + dz * scale);
        }
        // Top and bottom tie go to the top.
        if (topPenetration <= bottomPenetration) {
            return new Vec3(target.x, maxY + SURFACE_EPSILON, target.z);
        }
        return new Vec3(target.x, minY - SURFACE_EPSILON, target.z);
    }

    /**
     * For a path that starts and ends outside, first finds where it crosses the top (moving down)
     * or bottom (moving up) face inside the radius. Otherwise solves |o + t*m|^2 = r^2 in XZ. The
     * smaller root is the side-wall entry, and it counts only if it lies within the step and at a
     * height inside the field.
     */
    private static Vec3 clampBeforeEntry(Vec3 start, Vec3 target, Vec3 centre, double radius,
            double minY, double maxY) {
        Vec3 movement = target.subtract(start);
        // Uses the top face when moving down and the bottom face otherwise; for example start.y
        // 70, maxY 66.9 and movement.y -5 give 0.62. Zero vertical movement yields an infinite or
        // NaN value that fails the range test below.
        double capEntry = ((movement.y < 0.0D ? maxY : minY) - start.y) / movement.y;
        if (capEntry > 0.0D && capEntry < 1.0D) {
            Vec3 atCap = start.add(movement.scale(capEntry));
            double cx = atCap.x - centre.x;
            double cz = atCap.z - centre.z;
            if (cx * cx + cz * cz < radius * radius) {
                // Backs off by SURFACE_EPSILON as a fraction of the step, never before the start.
                return start.add(movement.scale(Math.max(0.0D, capEntry - SURFACE_EPSILON)));
            }
        }
        // a is the squared horizontal step; a vertical-only step that missed both faces cannot
        // reach the side wall.
        double a = movement.x * movement.x + movement.z * movement.z;
        if (a < MOTION_EPSILON) {
            return target;
        }
        double ox = start.x - centre.x;
        double oz = start.z - centre.z;
        double b = 2.0D * (ox * movement.x + oz * movement.z);
        double c = ox * ox + oz * oz - radius * radius;
        double discriminant = b * b - 4.0D * a * c;
        // A negative or zero discriminant means the path misses the circle or only touches it.
        if (discriminant <= 0.0D) {
            return target;
        }
        double root = Math.sqrt(discriminant);
        // Since a is positive, subtracting the root gives the smaller root, which is the entry
        // point.
        double entry = (-b - root) / (2.0D * a);
        if (entry <= 0.0D || entry >= 1.0D) {
            return target;
        }
        double entryY = start.y + movement.y * entry;
        if (entryY < minY || entryY > maxY) {
            return target;
        }
        double safeProgress = Math.max(0.0D, entry - SURFACE_EPSILON);
        return start.add(movement.scale(safeProgress));
    }

    private static boolean isInside(Vec3 point, Vec3 centre, double radius, double minY,
            double maxY) {
        // Height bounds are inclusive, while the radius test is strict, so a point exactly on the
        // wall counts as outside.
        if (point.y < minY || point.y > maxY) {
            return false;
        }
        double dx = point.x - centre.x;
        double dz = point.z - centre.z;
        return dx * dx + dz * dz < radius * radius;
    }
}
