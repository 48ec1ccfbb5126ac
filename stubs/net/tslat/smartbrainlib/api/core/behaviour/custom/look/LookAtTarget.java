// Stand-in for SmartBrainLib's behaviour that turns a mob to look at its look target.
package net.tslat.smartbrainlib.api.core.behaviour.custom.look;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class LookAtTarget<E extends Mob> extends ExtendedBehaviour<E> {
    @Override
    public void tick(E mob) { mob.getBrain().getMemory(MemoryModuleType.LOOK_TARGET).ifPresent(look -> mob.getLookControl().setLookAt(look.currentPosition())); }
}
