// Stand-in for Tensura's follow-owner behaviour, with the rule for teleporting to an owner who is off the ground.
package io.github.manasmods.tensura.entity.ai.behaviour.path;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class SubordinateFollowOwner<E extends TamableAnimal> extends ExtendedBehaviour<E> {
    private Predicate<E> canTeleportOffGround = entity -> true;

    public SubordinateFollowOwner<E> canTeleportOffGroundWhen(Predicate<E> predicate) {
        this.canTeleportOffGround = predicate;
        return this;
    }

    public boolean canTeleportOffGround(E entity) { return canTeleportOffGround.test(entity); }

    // A tamed mob not ordered to sit follows its owner once more than 5 blocks away, until within 2.
    @Override
    public boolean canStart(E entity) { return super.canStart(entity) && !shouldStop(entity) && entity.distanceToSqr(entity.getOwner()) > 25.0; }
    @Override
    public boolean shouldStop(E entity) {
        LivingEntity owner = entity.getOwner();
        return super.shouldStop(entity) || !entity.isTame() || entity.isOrderedToSit() || owner == null || !owner.isAlive()
                || owner.isSpectator() || entity.distanceToSqr(owner) <= 4.0;
    }

    // Walks to the owner; more than 12 blocks away, it teleports to a free spot 2 to 3 blocks from the owner instead.
    @Override
    public void tick(E entity) {
        LivingEntity owner = entity.getOwner();
        if (entity.distanceToSqr(owner) > 144.0 && (owner.onGround() || canTeleportOffGround(entity))) {
            for (int tries = 0; tries < 10; tries++) {
                int dx = entity.getRandom().nextInt(7) - 3, dz = entity.getRandom().nextInt(7) - 3;
                double x = owner.blockPosition().getX() + dx + 0.5, z = owner.blockPosition().getZ() + dz + 0.5;
                if (Math.max(Math.abs(dx), Math.abs(dz)) < 2
                        || !entity.level().noCollision(entity.getBoundingBox().move(x - entity.getX(), owner.getY() - entity.getY(), z - entity.getZ()))) continue;
                entity.moveTo(x, owner.getY(), z, entity.getYRot(), entity.getXRot());
                entity.getNavigation().stop();
                return;
            }
        }
        entity.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(owner, 1.0F, 2));
    }
    @Override
    protected void stop(E entity) { entity.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET); }
}
