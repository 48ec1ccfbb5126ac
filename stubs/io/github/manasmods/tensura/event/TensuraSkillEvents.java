// Stand-in for Tensura's skill events (Architectury style): skill plunder.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import net.minecraft.world.entity.LivingEntity;

public class TensuraSkillEvents {
    public static final Event<SkillPlunder> SKILL_PLUNDER = new Event<>(listeners -> (target, plunderer, removeFromTarget, skill) -> {
        for (SkillPlunder listener : listeners) {
            EventResult result = listener.plunder(target, plunderer, removeFromTarget, skill);
            if (result.interruptsFurtherEvaluation()) return result;
        }
        return EventResult.pass();
    });

    @FunctionalInterface
    public interface SkillPlunder {
        EventResult plunder(LivingEntity target, LivingEntity plunderer, boolean removeFromTarget, Changeable<ManasSkill> skill);
    }
}
