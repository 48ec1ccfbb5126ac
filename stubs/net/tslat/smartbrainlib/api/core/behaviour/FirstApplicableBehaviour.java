// Stand-in for SmartBrainLib's group behaviour that runs the first child able to start.
package net.tslat.smartbrainlib.api.core.behaviour;

import net.minecraft.world.entity.LivingEntity;

public class FirstApplicableBehaviour<E extends LivingEntity> extends GroupBehaviour<E> {
    @SafeVarargs
    public FirstApplicableBehaviour(ExtendedBehaviour<? super E>... behaviours) { super(behaviours); }

    @Override
    protected ExtendedBehaviour<? super E> startBehaviour(E entity) {
        for (ExtendedBehaviour<? super E> behaviour : behaviours) if (behaviour.tryStart(entity)) return behaviour;
        return null;
    }
}
