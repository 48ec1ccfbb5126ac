// Stand-in for Tensura's spatial movement: warping an entity to a position.
package io.github.manasmods.tensura.ability.subclass;

import net.minecraft.world.entity.LivingEntity;

public interface ISpatialMovement {
    static void warp(LivingEntity entity, double x, double y, double z) {
        entity.teleportTo(x, y, z);
        entity.fallDistance = 0.0F;
    }
}
