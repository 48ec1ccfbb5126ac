/*
 * Defines the upgraded form of the alignment inversion magic, with its own icon and a shorter
 * cooldown of 600 instead of 1800. It always resets the alignment to DEFAULT when it is forgotten.
 */
package com.syvidor.magic;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class HolyDemonicInversionMagic extends DayNightInversionMagic {

    private static final int COOLDOWN_SECONDS = 600;
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "syvidor", "textures/magic/holy_demonic_inversion.png");

    @Override
    public ResourceLocation getSkillIcon() {
        return ICON;
    }

    @Override
    protected int getInversionCooldown() {
        return COOLDOWN_SECONDS;
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // The parent's onForgetSkill skips the reset when Reverser is mastered, which is always
        // true for holders of this upgrade, so the reset is called explicitly here.
        resetAlignment(entity);
    }
}
