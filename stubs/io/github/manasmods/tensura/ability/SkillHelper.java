// Stand-in for Tensura's skill helper: learning a skill (optionally temporary) into an entity's storage.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class SkillHelper {
    public static boolean learnSkill(LivingEntity entity, ManasSkill skill) {
        return learnSkill(entity, skill.createDefaultInstance());
    }

    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance) {
        boolean learned = SkillAPI.getSkillsFrom(entity).learnSkill(instance, null);
        if (learned && entity instanceof Player player) {
            player.displayClientMessage(Component.translatable("tensura.skill.acquire", instance.getChatDisplayName(true)), false);
        }
        return learned;
    }

    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance, int removeTime) {
        instance.setRemoveTime(removeTime);
        return learnSkill(entity, instance);
    }
}
