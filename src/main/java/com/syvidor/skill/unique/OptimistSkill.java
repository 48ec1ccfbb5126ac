/*
 * Gives a unique skill that, once pressed, opens a 60-second window in which damage dealt to
 * entities with lower max EP is multiplied and damage taken from such entities is divided. The
 * window keeps no state of its own: onPressed sets one 180-second cooldown, and isActive treats
 * remaining time above 120 seconds as active. The skill must also sit in a slot to act. The factor
 * is 3, or 3.5 once mastered.
 */
package com.syvidor.skill.unique;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class OptimistSkill extends Skill {
    /**
     * 60 s active, followed by 120 s of plain cooldown. Cooldowns count in seconds.
     */
    private static final int ACTIVE_SECONDS = 60;
    private static final int COOLDOWN_SECONDS = 120;
    private static final float BASE_MULTIPLIER = 3F;
    private static final float MASTERED_MULTIPLIER = 3.5F;

    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "syvidor",
            "textures/skill/unique/optimist.png");

    public OptimistSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ICON;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return "default";
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (mode == 0 && !instance.onCoolDown(mode)) {
            // Mastery is gained on every activation, whatever happens in the window.
            instance.addMasteryPoint(entity);
            // One combined cooldown of 180 seconds. Its first 60 seconds are the active window that
            // isActive reads back.
            instance.setCoolDown(ACTIVE_SECONDS + COOLDOWN_SECONDS, mode);
        }
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity,
                                  LivingEntity target, DamageSource source,
                                  Changeable<Float> amount) {
        // While inactive, or when the entity damages itself, the amount is left unchanged.
        if (!isActive(instance, entity) || target == entity) return true;
        // Only strictly weaker targets are affected: a 10-damage hit becomes 30, or 35 when
        // mastered. A target with equal max EP takes the normal amount.
        if (EnergyHelper.getMaxEP(target) < EnergyHelper.getMaxEP(entity)) {
            amount.set(amount.get() * getMultiplier(instance, entity));
        }
        return true;
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity,
                                 DamageSource source, Changeable<Float> amount) {
        if (!isActive(instance, entity)) return true;

        Entity sourceEntity = source.getEntity();
        // Only living attackers other than the entity itself, with strictly lower max EP, are
        // reduced: 12 damage becomes 4 at factor 3.
        if (sourceEntity instanceof LivingEntity sourceLiving && sourceLiving != entity
                && EnergyHelper.getMaxEP(sourceLiving) < EnergyHelper.getMaxEP(entity)) {
            amount.set(amount.get() / getMultiplier(instance, entity));
        }
        return true;
    }

    // Active while the remaining cooldown is still within the first ACTIVE_SECONDS after pressing
    private boolean isActive(ManasSkillInstance instance, LivingEntity entity) {
        // Reads the mode-0 cooldown. For example, 30 seconds after a press 150 seconds remain,
        // which is above 120, so the skill is active; at exactly 60 seconds 120 remain and it is
        // not.
        return instance.getCoolDown(0) > COOLDOWN_SECONDS && isInSlot(entity, instance);
    }

    private float getMultiplier(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isMastered(entity) ? MASTERED_MULTIPLIER : BASE_MULTIPLIER;
    }
}
