// Stand-in for Mojang's vertex sorting: orders primitives by a distance key.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

@FunctionalInterface
public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = v -> -v.lengthSquared();
    VertexSorting ORTHOGRAPHIC_Z = v -> -v.z();

    float key(Vector3f centroid);
}
