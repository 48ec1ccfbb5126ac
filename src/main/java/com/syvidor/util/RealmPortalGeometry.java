/*
 * Decides whether a step from one position to the next passes through a portal's vertical plane
 * inside its 2 by 3 opening. The portal yaw gives the plane's normal and its sideways axis. The
 * signed distances of both end points along the normal locate the crossing, and the crossing point
 * is then tested against the width and against a height measured at the player's middle.
 */
package com.syvidor.util;

import net.minecraft.world.phys.Vec3;

/** Tests whether a movement passes through a realm portal's plane. */
public final class RealmPortalGeometry {
    public static final float WIDTH = 2.0F;
    public static final float HEIGHT = 3.0F;

    private static final double EPSILON = 1.0E-7D;

    private RealmPortalGeometry() {
    }

    public static boolean crossesPortalPlane(Vec3 previous, Vec3 current, Vec3 portalFeet,
            float portalYaw, float playerHeight) {
        double yaw = Math.toRadians(portalYaw);
        Vec3 normal = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        Vec3 right = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
        Vec3 previousLocal = previous.subtract(portalFeet);
        Vec3 currentLocal = current.subtract(portalFeet);
        double start = previousLocal.dot(normal);
        double end = currentLocal.dot(normal);

        if (Math.abs(start) < EPSILON) {
            start = 0.0D;
        }
        if (Math.abs(end) < EPSILON) {
            end = 0.0D;
        }
        double normalMovement = start - end;
        // A step that touches the plane at one end still counts; both ends strictly on one side,
        // or no movement along the normal, do not.
        if (Math.abs(normalMovement) < EPSILON || start * end > 0.0D) {
            return false;
        }
        double fraction = start / normalMovement;
        if (fraction < 0.0D || fraction > 1.0D) {
            return false;
        }
        Vec3 intersection = previousLocal.lerp(currentLocal, fraction);
        // Height is taken at the player's middle, for example feet at -0.9 with height 1.8 give 0,
        // which is just inside.
        double centerHeight = intersection.y + playerHeight * 0.5D;
        return Math.abs(intersection.dot(right)) <= WIDTH * 0.5D + EPSILON
                && centerHeight >= -EPSILON
                && centerHeight <= HEIGHT + EPSILON;
    }
}
