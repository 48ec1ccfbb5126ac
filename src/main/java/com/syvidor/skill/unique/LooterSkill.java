/*
 * Gives a unique skill whose only action is a mode-0 press, which opens LooterManager's selection
 * for a server-side player. Apart from its icon and a single "default" mode id, every other
 * behavior comes from the Skill base class.
 */
package com.syvidor.skill.unique;

import com.syvidor.util.LooterManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class LooterSkill extends Skill {
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "syvidor",
            "textures/skill/unique/looter.png");

    public LooterSkill() {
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
        // Non-player entities and client-side calls do nothing; there is no cost or cooldown here.
        if (mode == 0 && entity instanceof ServerPlayer player && !entity.level().isClientSide()) {
            LooterManager.openSelection(player);
        }
    }
}
