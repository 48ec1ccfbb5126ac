// Stand-in for Tensura's behaviour that drops an attack target the mob is neutral to (ally or marked neutral).
package io.github.manasmods.tensura.entity.ai.behaviour.attack;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.SubordinateHelper;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class InvalidateNeutralAttackTarget<E extends Mob> extends ExtendedBehaviour<E> {
    public boolean shouldInvalidate(E entity, LivingEntity target) {
        return !target.isAlive() || SubordinateHelper.isAlly(entity, target)
                || TensuraStorages.getExistenceFrom(target).isTargetNeutral(entity.getUUID());
    }
}
