// Stand-in for SmartBrainLib's behaviour that picks an attack target or the last attacker, filtered by a predicate.
package net.tslat.smartbrainlib.api.core.behaviour.custom.target;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.util.BrainUtils;

public class TargetOrRetaliate<E extends Mob> extends ExtendedBehaviour<E> {
    private Predicate<LivingEntity> attackablePredicate = LivingEntity::isAlive;
    private LivingEntity toTarget;

    public TargetOrRetaliate<E> attackablePredicate(Predicate<LivingEntity> predicate) { this.attackablePredicate = predicate; return this; }
    public boolean canAttack(LivingEntity target) { return attackablePredicate.test(target); }

    // Starts with the last attacker, else the nearest sensed living entity, that it may attack.
    @Override
    public boolean canStart(E entity) {
        toTarget = entity.getBrain().getMemory(MemoryModuleType.HURT_BY_ENTITY).filter(this::canAttack).orElseGet(() -> entity.getBrain()
                .getMemory(MemoryModuleType.NEAREST_LIVING_ENTITIES).orElse(List.of()).stream().filter(this::canAttack).findFirst().orElse(null));
        return super.canStart(entity) && toTarget != null;
    }
    @Override
    protected void start(E entity) { BrainUtils.setTargetOfEntity(entity, toTarget); }
}
