/*
 * Drains aura passively on touch, and when pressed tries to copy a battlewill from the targeted
 * entity. onPressed gets the entity being targeted within COPY_RANGE, rejects protected targets,
 * and builds the candidates from the target's learned skills through canCopy. It then checks
 * energy, sets the cooldown, rolls the success chance and picks a random candidate for copySkill.
 * copySkill fires the plunder event, which may veto or replace the skill, and then either learns a
 * new instance or raises an existing one, both at half of maximum mastery.
 */
package com.syvidor.skill.unique;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class AllRounderSkill extends Skill {
    private static final double MAGICULE_COST = 1_000D;
    private static final double AURA_DRAIN = 0.01D;
    /**
     * A fraction of maximum mastery: with a maximum of 100, a copied skill gets 50.
     */
    private static final double COPY_MASTERY = 0.5D;
    private static final double COPY_RANGE = 10D;
    /**
     * The roll succeeds when nextFloat is below the chance: 25 percent normally, 50 percent once
     * mastered.
     */
    private static final float COPY_CHANCE = 0.25F;
    private static final float MASTERED_COPY_CHANCE = 0.5F;
    private static final int COOLDOWN_SECONDS = 10;

    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "syvidor",
            "textures/skill/unique/all_rounder.png");

    public AllRounderSkill() {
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
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Only mode 0 costs magicules; any other mode is free.
        return mode == 0 ? MAGICULE_COST : 0D;
    }

    @Override
    public boolean onTouchEntity(ManasSkillInstance instance, LivingEntity entity,
                                 LivingEntity target, DamageSource source,
                                 Changeable<Float> amount) {
        // The drain is tried only while the skill sits in a slot, and only on a coin flip that
        // succeeds half the time. The notify sound plays only when the drain succeeds and the user
        // is a player.
        if (isInSlot(entity, instance) && entity.getRandom().nextBoolean()
                && EnergyHelper.drainEnergy(target, entity, AURA_DRAIN, true,
                EnergyHelper.DrainType.AURA, EnergyHelper.GainType.NORMAL)
                && entity instanceof Player player) {
            player.playNotifySound(TensuraSoundEvents.ENERGY_DRAIN.get(),
                    SoundSource.PLAYERS, 0.5F, 1F);
        }
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Runs only on the server, in mode 0, and while the cooldown has expired.
        if (mode != 0 || entity.level().isClientSide() || instance.onCoolDown(mode)) return;

        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, COPY_RANGE, false);
        // Silently ignores a missing or dead target and players whose abilities mark them
        // invulnerable, with no cost or cooldown.
        if (target == null || !target.isAlive()
                || target instanceof Player player && player.getAbilities().invulnerable) return;

        ServerLevel level = (ServerLevel) entity.level();
        // Targets with a tagged entity type, or with Anti-Skill toggled or in their active preset,
        // get a message and the failure sound but cost nothing and start no cooldown.
        if (cannotCopyFrom(target)) {
            entity.sendSystemMessage(Component.translatable("tensura.targeting.not_allowed")
                    .withStyle(ChatFormatting.RED));
            playFailure(level, entity);
            return;
        }

        List<ManasSkillInstance> skills = SkillAPI.getSkillsFrom(target).getLearnedSkills().stream()
                .filter(this::canCopy)
                .toList();
        if (skills.isEmpty()) {
            entity.sendSystemMessage(Component.translatable(
                    "tensura.ability.activation_failed.plunder.empty")
                    .withStyle(ChatFormatting.RED));
            playFailure(level, entity);
            return;
        }
        // Energy is checked only once candidates exist. If it reports the user out of energy, the
        // press ends before any cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        // The cooldown starts before the success roll, so a failed roll still uses it up.
        instance.setCoolDown(COOLDOWN_SECONDS, mode);
        entity.swing(InteractionHand.MAIN_HAND, true);

        float chance = instance.isMastered(entity) ? MASTERED_COPY_CHANCE : COPY_CHANCE;
        // For example, a roll of 0.3 fails when unmastered (0.3 >= 0.25) but goes on when mastered
        // (0.3 < 0.5).
        if (entity.getRandom().nextFloat() >= chance) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("tensura.ability.activation_failed")
                        .withStyle(ChatFormatting.RED), true);
            }
            playFailure(level, entity);
            return;
        }

        // Every candidate has the same chance of being picked.
        ManasSkillInstance selected = skills.get(entity.getRandom().nextInt(skills.size()));
        // Mastery is gained only when the copy actually changed the user's skills.
        if (copySkill(instance, entity, target, selected.getSkill())) {
            instance.addMasteryPoint(entity);
        }
    }

    private boolean copySkill(ManasSkillInstance sourceInstance, LivingEntity entity,
                              LivingEntity target, ManasSkill selectedSkill) {
        Changeable<ManasSkill> plunderedSkill = Changeable.of(selectedSkill);
        // Listeners may veto the plunder or swap in another skill through the Changeable. A veto,
        // or a result that isn't a Battlewill, ends the copy with no message.
        if (TensuraSkillEvents.SKILL_PLUNDER.invoker().plunder(target, entity, false, plunderedSkill).isFalse()
                || !(plunderedSkill.get() instanceof Battlewill)) return false;

        ManasSkill copiedSkill = plunderedSkill.get();
        Skills learnedSkills = SkillAPI.getSkillsFrom(entity);
        ManasSkillInstance existing = learnedSkills.getSkill(copiedSkill).orElse(null);
        if (existing == null) {
            TensuraSkillInstance copy = new TensuraSkillInstance(copiedSkill);
            copy.setMastery(copy.getMaxMastery() * COPY_MASTERY);
            // The new instance takes this skill instance's remove time. If learning fails, the
            // user gets a message and the fail sound.
            if (!SkillHelper.learnSkill(entity, copy, sourceInstance.getRemoveTime())) {
                entity.sendSystemMessage(Component.translatable(
                        "tensura.ability.activation_failed.plunder",
                        copy.getChatDisplayName(true))
                        .withStyle(ChatFormatting.RED));
                entity.playSound(TensuraSoundEvents.GENERIC_CAST_FAIL.get(), 1F, 1F);
                return false;
            }
        } else {
            double copiedMastery = existing.getMaxMastery() * COPY_MASTERY;
            // An existing skill is only raised, never lowered. With a maximum of 100, mastery 60
            // is refused (60 >= 50) and mastery 20 is set to 50.
            if (existing.getMastery() >= copiedMastery) {
                entity.sendSystemMessage(Component.translatable(
                        "tensura.ability.activation_failed.plunder",
                        existing.getChatDisplayName(true))
                        .withStyle(ChatFormatting.RED));
                entity.playSound(TensuraSoundEvents.GENERIC_CAST_FAIL.get(), 1F, 1F);
                return false;
            }
            existing.setMastery(copiedMastery);
        }
        // Passing a null player makes the level play the level-up sound to everyone nearby, the
        // user included.
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1F, 1F);
        return true;
    }

    private boolean canCopy(ManasSkillInstance instance) {
        // Only permanent battlewills with non-negative mastery that are not tagged against
        // plundering can be copied.
        return instance.getSkill() instanceof Battlewill
                && !instance.isTemporarySkill()
                && instance.getMastery() >= 0D
                && !instance.is(TensuraSkillTags.NO_PLUNDERING);
    }

    private boolean cannotCopyFrom(LivingEntity target) {
        // Any one of the entity tag, a toggled Anti-Skill or Anti-Skill in the active preset
        // blocks copying.
        return target.getType().is(TensuraEntityTags.NO_SKILL_PLUNDER)
                || SkillUtils.isSkillToggled(target, UniqueSkills.ANTI_SKILL.get())
                || TensuraStorages.getAbilityFrom(target).isAbilityInActivePreset(
                UniqueSkills.ANTI_SKILL.get());
    }

    private static void playFailure(ServerLevel level, LivingEntity entity) {
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.GENERIC_CAST_FAIL.get(), SoundSource.PLAYERS, 1F, 1F);
    }
}
