/*
 * Checks RealmPortalGeometry.crossesPortalPlane for a portal whose feet are at (10, 64, 10) and
 * whose height is 1.8. A move counts only when it passes through the plane within the portal's
 * width and height. The plane faces along z at yaw 0 and along x at yaw 90.
 */
package com.syvidor.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RealmPortalGeometryTest {
    private static final Vec3 FEET = new Vec3(10, 64, 10);

    @Test
    void crossingThePlaneIsDetectedAndPassingBesideItIsNot() {
        assertTrue(RealmPortalGeometry.crossesPortalPlane(new Vec3(10.5, 64, 9.5), new Vec3(10.5, 64, 10.5), FEET, 0f, 1.8f));
        assertTrue(RealmPortalGeometry.crossesPortalPlane(new Vec3(9.5, 64, 10.2), new Vec3(10.5, 64, 9.8), FEET, 90f, 1.8f));
        // Cases that miss: at x 12.5 the move passes beside the portal, at y 68 it passes above
        // its 1.8 height, and from z 9.0 to 9.5 it stops before the plane.
        assertFalse(RealmPortalGeometry.crossesPortalPlane(new Vec3(12.5, 64, 9.5), new Vec3(12.5, 64, 10.5), FEET, 0f, 1.8f));
        assertFalse(RealmPortalGeometry.crossesPortalPlane(new Vec3(10.5, 68, 9.5), new Vec3(10.5, 68, 10.5), FEET, 0f, 1.8f));
        assertFalse(RealmPortalGeometry.crossesPortalPlane(new Vec3(10.5, 64, 9.0), new Vec3(10.5, 64, 9.5), FEET, 0f, 1.8f));
    }
}
