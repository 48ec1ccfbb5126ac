// Stand-in for Tensura's Law Manipulation: mode 0 cleanses harmful effects, mode 1 takes over an aimed projectile.
package io.github.manasmods.tensura.ability.skill.extra;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class LawManipulationSkill extends Skill {
    public static final Config CONFIG = new Config();

    public static class Config {
        public double takeoverRange = 20.0D;
    }

    public LawManipulationSkill() { super(SkillType.EXTRA); }

    public static Predicate<Holder<MobEffect>> getCleansingEffect() {
        return effect -> effect.value().getCategory() == MobEffectCategory.HARMFUL;
    }

    @Override
    public int getModes(ManasSkillInstance instance) { return 2; }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || instance.onCoolDown(mode)) return;
        if (mode == 0) {
            TensuraMobEffect.removePredicateEffect(entity, getCleansingEffect());
        } else if (mode == 1) {
            TensuraProjectile projectile = ObjectSelectionHelper.getTargetingEntity(TensuraProjectile.class, entity,
                    CONFIG.takeoverRange, 0.5D, true, false, false);
            if (projectile == null) return;
            projectile.setOwner(entity);
            projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-1.0D));
        }
        instance.addMasteryPoint(entity);
    }
}
