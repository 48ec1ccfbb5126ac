/*
 * Chooses and keeps the attack target of a DiabloEntity, putting attackers of the protected Rimuru
 * type ahead of any other enemy. tick drops an invalid target on every call, and on every 20th
 * tick it scans the brain's NEAREST_LIVING_ENTITIES within follow range. The scan records threats,
 * provokes idle rivals into targeting Diablo, and then picks a target. The threats map is shared
 * by rememberThreat, canEngage and tick, and each entry holds a game-time expiry 600 ticks after
 * it was recorded.
 */
package com.syvidor.entity;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.neoforged.neoforge.common.Tags;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.jetbrains.annotations.Nullable;

/// Defense-first enemy selection for Diablo.
public final class DiabloTargeting {
    private static final ResourceLocation PROTECTED_RIMURU = ResourceLocation.fromNamespaceAndPath("tensura_neb", "rimuru_ogre_fight");
    private final DiabloEntity diablo;
    /**
     * Maps attacker UUID to the game time at which it stops counting as a threat; an entry is live
     * only while its value is greater than the current game time.
     */
    private final Map<UUID, Long> threats = new HashMap<>();

    DiabloTargeting(DiabloEntity diablo) { this.diablo = diablo; }

    /**
     * Null-safe, so callers can pass a possibly absent target straight in.
     */
    public static boolean isProtectedRimuru(Entity entity) {
        return entity != null && PROTECTED_RIMURU.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
    }

    /**
     * Rivals are tensura_neb mobs, or tensura mobs tagged as bosses; the protected type is
     * excluded even though it shares the tensura_neb namespace.
     */
    public static boolean isRival(Entity entity) {
        if (!(entity instanceof Mob) || isProtectedRimuru(entity)) return false;
        String namespace = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getNamespace();
        return namespace.equals("tensura_neb") || (namespace.equals("tensura") && entity.getType().is(Tags.EntityTypes.BOSSES));
    }

    /**
     * Returns false for null, which makes canEngage(null) false as well.
     */
    private boolean eligible(LivingEntity target) {
        return target != null && target != diablo && target.isAlive() && !target.isSpectator() && !target.hasInfiniteMaterials()
                && !isProtectedRimuru(target) && !diablo.isAlliedTo(target) && !SubordinateHelper.isAlly(diablo, target)
                && !TensuraStorages.getExistenceFrom(target).isTargetNeutral(diablo.getUUID()) && diablo.canAttack(target);
    }

    /**
     * Any one of these is enough: the target is a rival, it is an unexpired threat, it hurt Diablo
     * within the last 100 ticks (hurt at tick 500 still counts at tick 600 but not at 601), or it
     * targets Diablo or the protected Rimuru.
     */
    boolean canEngage(LivingEntity target) {
        if (!eligible(target)) return false;
        if (isRival(target) || threats.getOrDefault(target.getUUID(), 0L) > diablo.level().getGameTime()) return true;
        if (target == diablo.getLastHurtByMob() && diablo.tickCount - diablo.getLastHurtByMobTimestamp() <= 100) return true;
        // Also engage mobs that are targeting Diablo or the protected Rimuru.
        return target instanceof Mob mob && (getAttackTarget(mob) == diablo || isProtectedRimuru(getAttackTarget(mob)));
    }

    /**
     * Expired entries are pruned first, so the 64-entry cap counts only live threats; a new
     * attacker is dropped at the cap, but a known one is refreshed (at game time 1000 it expires
     * at 1600). The target is switched when protecting, or when the current target, including
     * none, cannot be engaged.
     */
    void rememberThreat(LivingEntity attacker, boolean protectRimuru) {
        if (!eligible(attacker)) return;
        long now = diablo.level().getGameTime();
        threats.entrySet().removeIf(entry -> entry.getValue() <= now);
        if (threats.size() < 64 || threats.containsKey(attacker.getUUID())) threats.put(attacker.getUUID(), now + 600L);
        if (canAct() && (protectRimuru || !canEngage(diablo.getTarget()))) BrainUtils.setTargetOfEntity(diablo, attacker);
    }

    /**
     * A behaviour value of 1 blocks acting.
     */
    private boolean canAct() { return diablo.isAlive() && !diablo.isNoAi() && !diablo.isOrderedToSit() && !diablo.isSleeping() && diablo.getBehaviour() != 1; }

    void clearInvalidTarget() {
        LivingEntity target = diablo.getTarget();
        if (target != null && !canEngage(target)) { SubordinateHelper.removeTarget(diablo); diablo.getNavigation().stop(); }
    }

    void tick() {
        clearInvalidTarget();
        // Invalid targets are cleared on every tick, but the more costly scan runs only once a
        // second.
        if (!canAct() || diablo.tickCount % 20 != 0) return;
        long now = diablo.level().getGameTime(); threats.entrySet().removeIf(entry -> entry.getValue() <= now);
        // A brain without this memory registered yields an empty scan.
        List<LivingEntity> nearby = diablo.getBrain().checkMemory(MemoryModuleType.NEAREST_LIVING_ENTITIES, MemoryStatus.REGISTERED) ? diablo.getBrain().getMemory(MemoryModuleType.NEAREST_LIVING_ENTITIES).orElse(List.of()) : List.of();
        LivingEntity defenderTarget = null; LivingEntity nearestRival = null; double range = diablo.getAttributeValue(Attributes.FOLLOW_RANGE);
        for (LivingEntity entity : nearby) {
            // Compares squared distances, so a follow range of 32 allows up to 1024.
            if (diablo.distanceToSqr(entity) > range * range) continue;
            // An attacker of the protected entity within the last 100 ticks becomes a defender
            // candidate; continue keeps the protected entity itself from being judged as an enemy.
            if (isProtectedRimuru(entity)) { LivingEntity attacker = entity.getLastHurtByMob(); if (entity.tickCount - entity.getLastHurtByMobTimestamp() <= 100 && eligible(attacker)) { rememberThreat(attacker, false); defenderTarget = closer(defenderTarget, attacker); } continue; }
            if (!eligible(entity)) continue;
            if (entity instanceof Mob mob) {
                LivingEntity victim = getAttackTarget(mob); if (isProtectedRimuru(victim)) { rememberThreat(entity, false); defenderTarget = closer(defenderTarget, entity); }
                // Idle rival mobs that can see Diablo take him as their target.
                if (isRival(mob) && !mob.isNoAi() && !mob.isSleeping() && (victim == null || !victim.isAlive()) && mob.canAttack(diablo) && !mob.isAlliedTo(diablo) && mob.getSensing().hasLineOfSight(diablo) && mob.distanceToSqr(diablo) <= Math.pow(mob.getAttributeValue(Attributes.FOLLOW_RANGE), 2)) setAttackTarget(mob, diablo);
            }
            // Only visible, engageable entities compete as the fallback choice.
            if (canEngage(entity) && diablo.getSensing().hasLineOfSight(entity)) nearestRival = closer(nearestRival, entity);
        }
        // A defender target always overrides the current one, while the nearest rival only
        // replaces a target that can no longer be engaged.
        if (defenderTarget != null) BrainUtils.setTargetOfEntity(diablo, defenderTarget);
        else if (!canEngage(diablo.getTarget()) && nearestRival != null) BrainUtils.setTargetOfEntity(diablo, nearestRival);
    }

    /**
     * On equal distance the current entity is kept.
     */
    private LivingEntity closer(LivingEntity current, LivingEntity candidate) { return current == null || diablo.distanceToSqr(candidate) < diablo.distanceToSqr(current) ? candidate : current; }

    /**
     * Brain memory takes precedence, and getTarget covers goal-based mobs; the result can be null.
     */
    @Nullable private static LivingEntity getAttackTarget(Mob mob) {
        if (mob.getBrain().checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED)) {
            LivingEntity remembered = mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
            if (remembered != null) return remembered;
        }
        return mob.getTarget();
    }

    /**
     * Sets both the goal target and the brain memory, so the mob attacks whichever AI system
     * drives it.
     */
    private static void setAttackTarget(Mob mob, LivingEntity target) {
        mob.setTarget(target);
        if (mob.getBrain().checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED)) mob.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target);
    }
}
