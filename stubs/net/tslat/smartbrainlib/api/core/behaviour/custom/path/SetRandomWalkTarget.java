// Stand-in for SmartBrainLib's behaviour that picks a random walk target within a radius.
package net.tslat.smartbrainlib.api.core.behaviour.custom.path;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class SetRandomWalkTarget extends ExtendedBehaviour<PathfinderMob> {
    private double radius = 10;

    public SetRandomWalkTarget setRadius(double radius) { this.radius = radius; return this; }

    // Walks to a spot at a random angle and distance within the radius, at the mob's height.
    @Override
    protected void start(PathfinderMob mob) {
        double angle = mob.getRandom().nextDouble() * 2.0 * Math.PI, distance = mob.getRandom().nextDouble() * radius;
        mob.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(mob.position().add(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance), 1.0F, 0));
    }
}
