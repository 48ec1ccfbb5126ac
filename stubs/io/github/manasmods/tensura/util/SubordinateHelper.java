// Stand-in for Tensura's subordinate helper: owner lookup, ally test and follow/stay/protect commands.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import org.jetbrains.annotations.Nullable;

/**
 * Finds an owner from ISubordinate, then the temporary then permanent Existence owner, and for the
 * ally test OwnableEntity last. Entities are allies when identical, one owns the other, or they
 * share a non-null owner. Follow and stay store a movement string and set sitting.
 */
public class SubordinateHelper {
    public static final String MOVEMENT = "TensuraMovement";
    public static final String PROTECT = "TensuraProtect";

    @Nullable
    public static UUID getSubordinateOwnerUUID(LivingEntity entity) {
        if (entity instanceof ISubordinate subordinate && subordinate.getOwnerUUID() != null) return subordinate.getOwnerUUID();
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        return existence.getTemporaryOwner() != null ? existence.getTemporaryOwner() : existence.getPermanentOwner();
    }

    @Nullable
    private static UUID ownerOf(LivingEntity entity) {
        UUID owner = getSubordinateOwnerUUID(entity);
        if (owner == null && entity instanceof OwnableEntity ownable) owner = ownable.getOwnerUUID();
        return owner;
    }

    public static boolean isAlly(LivingEntity entity, LivingEntity other) {
        if (entity == other) return true;
        UUID entityOwner = ownerOf(entity);
        UUID otherOwner = ownerOf(other);
        return entityOwner != null && (entityOwner.equals(other.getUUID()) || entityOwner.equals(otherOwner))
                || otherOwner != null && otherOwner.equals(entity.getUUID());
    }

    public static void removeTarget(Mob mob) {
        mob.setTarget(null);
        mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
    }

    public static void setFollow(Mob mob) {
        mob.getPersistentData().putString(MOVEMENT, "follow");
        if (mob instanceof TamableAnimal tamable) {
            tamable.setOrderedToSit(false);
            tamable.setInSittingPose(false);
        }
    }

    public static void setStay(Mob mob) {
        mob.getPersistentData().putString(MOVEMENT, "stay");
        mob.getNavigation().stop();
        if (mob instanceof TamableAnimal tamable) {
            tamable.setOrderedToSit(true);
            tamable.setInSittingPose(true);
        }
    }

    public static void setProtect(Mob mob) {
        if (mob instanceof ISubordinate subordinate) subordinate.setBehaviour(ISubordinate.BEHAVIOUR_PROTECT);
        else mob.getPersistentData().putBoolean(PROTECT, true);
    }
}
