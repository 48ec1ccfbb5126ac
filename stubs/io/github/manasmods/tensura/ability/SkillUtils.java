// Stand-in for Tensura's skill utilities: number format and plain checks on an entity's skills and effects.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import java.text.DecimalFormat;
import net.minecraft.world.entity.LivingEntity;

public class SkillUtils {
    public static final DecimalFormat ROUND_DOUBLE = new DecimalFormat("0.##");

    public static boolean isSkillMastered(LivingEntity entity, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(entity).getSkill(skill).map(instance -> instance.isMastered(entity)).orElse(false);
    }

    public static boolean isSkillToggled(LivingEntity entity, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(entity).getSkill(skill).map(ManasSkillInstance::isToggled).orElse(false);
    }

    public static boolean shouldCancelTeleportation(LivingEntity entity) {
        return entity.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE));
    }
}
