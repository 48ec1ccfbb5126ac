/*
 * Marks a living entity as unable to use magic skills while the effect lasts. The effect runs on
 * every tick, and each server tick strips any held skill that counts as magic from the entity's
 * skill storage. The static blocks check is also public, so other code can reject magic skills for
 * an entity under the effect.
 */
package com.syvidor.effect;

import com.syvidor.registry.ExtrasMobEffects;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.skill.impl.TickingSkill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.data.TensuraSkillTags;

import java.util.List;
import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.EffectCure;

/**
 * Blocks every magic skill of the affected target for the duration, and
 * cancels any held magic skill they already have running. It cannot be cured.
 */
public final class DespairTimeEffect extends MobEffect {

    /**
     * 2400 ticks, which is 120 seconds at the game's standard 20 ticks per second.
     */
    public static final int DURATION_TICKS = 20 * 120;
    /**
     * 6000 ticks, which is 300 seconds at 20 ticks per second.
     */
    public static final int COOLDOWN_TICKS = 20 * 300;

    public DespairTimeEffect() {
        super(MobEffectCategory.HARMFUL, 0x443B52);
    }

    /**
     * A skill counts as magic if its class is Magic or it carries the magic tag, and it is blocked
     * only while the entity has this effect.
     */
    public static boolean blocks(LivingEntity entity, ManasSkillInstance instance) {
        return entity.hasEffect(ExtrasMobEffects.DESPAIR_TIME)
                && (instance.getSkill() instanceof Magic || instance.is(TensuraSkillTags.MAGIC));
    }

    /**
     * Cancels any magic skill the target is currently holding. Called on the
     * server every tick the effect is active.
     */
    public static void interruptMagic(LivingEntity entity) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        // The loop walks a copy because it removes entries from the live held-skill collection,
        // which would otherwise break iteration.
        for (TickingSkill held : List.copyOf(storage.getHeldSkills())) {
            // A held entry with no matching skill instance in storage is skipped.
            ManasSkillInstance instance = storage.getSkill(held.getSkill()).orElse(null);
            if (instance != null && blocks(entity, instance)) {
                // The held mode's attribute modifiers are removed before the entry is dropped, so
                // the bonuses granted while holding do not remain.
                instance.removeAttributeModifiers(entity, held.getMode());
                storage.getHeldSkills().remove(held);
                storage.markDirty();
            }
        }
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (!entity.level().isClientSide()) {
            interruptMagic(entity);
        }
        // Returning true keeps the effect active instead of removing it after the tick.
        return true;
    }

    /**
     * Leaving the cure set empty means no cure can remove the effect.
     */
    @Override
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effectInstance) {
    }
}
