// Stand-in for Tensura's follow-owner behaviour, with the rule for teleporting to an owner who is off the ground.
package io.github.manasmods.tensura.entity.ai.behaviour.path;

import java.util.function.Predicate;
import net.minecraft.world.entity.TamableAnimal;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class SubordinateFollowOwner<E extends TamableAnimal> extends ExtendedBehaviour<E> {
    private Predicate<E> canTeleportOffGround = entity -> true;

    public SubordinateFollowOwner<E> canTeleportOffGroundWhen(Predicate<E> predicate) {
        this.canTeleportOffGround = predicate;
        return this;
    }

    public boolean canTeleportOffGround(E entity) { return canTeleportOffGround.test(entity); }
}
