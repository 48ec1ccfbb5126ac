/*
 * Defines a drinkable item whose base consumption is done by the parent class. On the logical
 * server it then removes harmful and selected debuff effects and resets the entity's storage
 * effect state. After that it restores 5% of maximum magicule and aura and grants regeneration.
 */
package com.syvidor.item;

import io.github.manasmods.tensura.data.TensuraTags;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class HighQualityHoneyItem extends Item {
    /**
     * Fraction of each maximum that is restored; for example, a maximum magicule of 10000 gives
     * back 500.
     */
    private static final double ENERGY_RESTORE_MULTIPLIER = 0.05D;
    /**
     * Measured in ticks, so 120 ticks is 6 seconds at the standard 20 ticks per second.
     */
    private static final int REGENERATION_DURATION = 120;
    /**
     * Amplifiers are zero-based, so 2 gives Regeneration III.
     */
    private static final int REGENERATION_AMPLIFIER = 2;

    public HighQualityHoneyItem(Properties properties) {
        super(properties);
    }

    @Override
    public @NotNull ItemStack finishUsingItem(ItemStack stack, @NotNull Level level, @NotNull LivingEntity livingEntity) {
        // The parent class handles the normal consumption first, and the stack it returns is
        // handed back to the caller unchanged.
        ItemStack result = super.finishUsingItem(stack, level, livingEntity);

        // State changes run only on the server, so the client never applies effects or energy on
        // its own.
        if (!level.isClientSide()) {
            // Debuffs are stripped before regeneration is added, so the filter only ever sees what
            // the entity already had.
            TensuraMobEffect.removePredicateEffect(livingEntity, HighQualityHoneyItem::isNegativeEffect);
            TensuraStorages.resetEffect(livingEntity);
            EnergyHelper.gainMagicule(livingEntity, EnergyHelper.getMaxMagicule(livingEntity) * ENERGY_RESTORE_MULTIPLIER, EnergyHelper.GainType.NORMAL);
            EnergyHelper.gainAura(livingEntity, EnergyHelper.getMaxAura(livingEntity) * ENERGY_RESTORE_MULTIPLIER, EnergyHelper.GainType.NORMAL);
            livingEntity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, REGENERATION_DURATION, REGENERATION_AMPLIFIER));
        }

        return result;
    }

    /**
     * Matches any effect in the HARMFUL category, and also matches the omen effects, the
     * skill-debuff tag and the listed Tensura effects by identity, whatever their category.
     */
    private static boolean isNegativeEffect(Holder<MobEffect> effect) {
        return effect.value().getCategory() == MobEffectCategory.HARMFUL
                || effect.is(MobEffects.BAD_OMEN)
                || effect.is(MobEffects.TRIAL_OMEN)
                || effect.is(MobEffects.RAID_OMEN)
                || effect.is(TensuraTags.MobEffects.SKILL_DEBUFF)
                || effect.is(TensuraMobEffects.MAGICULE_POISON)
                || effect.is(TensuraMobEffects.HOLY_DAMAGE)
                || effect.is(TensuraMobEffects.RAMPAGE)
                || effect.is(TensuraMobEffects.LUST_EMBRACEMENT);
    }

    @Override
    public @NotNull UseAnim getUseAnimation(@NotNull ItemStack stack) {
        // Gives the item the drinking animation while it is used.
        return UseAnim.DRINK;
    }
}
