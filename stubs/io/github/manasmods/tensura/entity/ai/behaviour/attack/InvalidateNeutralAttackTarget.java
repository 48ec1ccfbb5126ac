// Stand-in for Tensura's behaviour that drops an attack target the mob is neutral to (ally or marked neutral).
package io.github.manasmods.tensura.entity.ai.behaviour.attack;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.SubordinateHelper;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.util.BrainUtils;

public class InvalidateNeutralAttackTarget<E extends Mob> extends ExtendedBehaviour<E> {
    public boolean shouldInvalidate(E entity, LivingEntity target) {
        return !target.isAlive() || SubordinateHelper.isAlly(entity, target)
                || TensuraStorages.getExistenceFrom(target).isTargetNeutral(entity.getUUID());
    }

    // Starts when the attack target should be dropped, and drops it.
    @Override
    public boolean canStart(E entity) { return super.canStart(entity) && entity.getTarget() != null && shouldInvalidate(entity, entity.getTarget()); }
    @Override
    protected void start(E entity) { BrainUtils.setTargetOfEntity(entity, null); }
}
