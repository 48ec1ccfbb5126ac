// Stand-in for Tensura's skill base: energy costs, slot check, damage sources, learning and acquiring rules.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class TensuraSkill extends ManasSkill {
    public static final BaseConfig BASE_CONFIG = new BaseConfig();

    public static class BaseConfig {
        public Learning Learning = new Learning();

        public static class Learning {
            public int learningFailCooldown = 60;
        }
    }

    @Override
    public ManasSkillInstance createDefaultInstance() { return new TensuraSkillInstance(this); }

    public TensuraSkillInstance createLearningInstance(LivingEntity entity) {
        TensuraSkillInstance instance = new TensuraSkillInstance(this);
        instance.setMastery(getAcquirementMastery(entity));
        return instance;
    }

    public double getAcquirementMastery(LivingEntity entity) { return 0.0D; }

    public double getDefaultAcquiringMagiculeCost() { return 0.0D; }

    public boolean checkAcquiringRequirement(Player player, double newEP) { return newEP >= getDefaultAcquiringMagiculeCost(); }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0.0D; }

    public boolean canActivateSkill(ManasSkillInstance instance, LivingEntity entity, int mode) { return canInteractSkill(instance, entity); }

    public boolean isInSlot(LivingEntity entity, ManasSkillInstance instance) {
        return TensuraStorages.getAbilityFrom(entity).isAbilityInActivePreset(instance.getSkill());
    }

    protected boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, double auraCost, double magiculeCost) {
        return EnergyHelper.isOutOfEnergy(entity, auraCost, magiculeCost);
    }

    public DamageSource createSource(ManasSkillInstance instance, LivingEntity entity, ResourceKey<DamageType> type, int mode) {
        return TensuraDamageTypes.getEntityDamageSource(entity.level(), type, entity);
    }
}
