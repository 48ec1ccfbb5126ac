// Stand-in for SmartBrainLib's behaviour that picks an attack target or the last attacker, filtered by a predicate.
package net.tslat.smartbrainlib.api.core.behaviour.custom.target;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class TargetOrRetaliate<E extends Mob> extends ExtendedBehaviour<E> {
    private Predicate<LivingEntity> attackablePredicate = LivingEntity::isAlive;

    public TargetOrRetaliate<E> attackablePredicate(Predicate<LivingEntity> predicate) { this.attackablePredicate = predicate; return this; }
    public boolean canAttack(LivingEntity target) { return attackablePredicate.test(target); }
}
