// Stand-in for SmartBrainLib's behaviour that paths a mob to its walk target memory (conditions test a tamable mob).
package net.tslat.smartbrainlib.api.core.behaviour.custom.move;

import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.phys.Vec3;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class MoveToWalkTarget extends ExtendedBehaviour<TamableAnimal> {
    // Paths toward the walk target (again once it moved a block); close enough, the walk target is dropped.
    @Override
    public void tick(TamableAnimal mob) {
        mob.getBrain().getMemory(MemoryModuleType.WALK_TARGET).ifPresent(walk -> {
            Vec3 to = walk.getTarget().currentPosition();
            if (mob.position().distanceTo(to) <= walk.getCloseEnoughDist() + 0.5) { mob.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET); mob.getNavigation().stop(); }
            else if (mob.getNavigation().isDone() || mob.getNavigation().getTargetPos().distanceToSqr(to) > 1.0) mob.getNavigation().moveTo(to.x, to.y, to.z, walk.getSpeedModifier());
        });
    }
    // Its stop halts the mob where it is.
    @Override
    protected void stop(TamableAnimal mob) { mob.getNavigation().stop(); }
}
