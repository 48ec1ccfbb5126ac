// Stand-in for SmartBrainLib's group behaviour that runs one randomly picked child.
package net.tslat.smartbrainlib.api.core.behaviour;

import net.minecraft.world.entity.LivingEntity;

/**
 * Only one uniform pick is tried here, where SmartBrainLib tries its weighted, shuffled children
 * in turn.
 */
public class OneRandomBehaviour<E extends LivingEntity> extends GroupBehaviour<E> {
    @SafeVarargs
    public OneRandomBehaviour(ExtendedBehaviour<? super E>... behaviours) { super(behaviours); }

    @Override
    protected ExtendedBehaviour<? super E> startBehaviour(E entity) {
        ExtendedBehaviour<? super E> picked = behaviours.get(entity.getRandom().nextInt(behaviours.size()));
        return picked.tryStart(entity) ? picked : null;
    }
}
