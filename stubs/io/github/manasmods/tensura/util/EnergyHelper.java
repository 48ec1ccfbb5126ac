// Stand-in for Tensura's energy helper: max energies from attributes, gaining, draining and paying skill costs.
package io.github.manasmods.tensura.util;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

/**
 * Reads max magicule and aura from attributes, counting a missing attribute as 0, and keeps
 * current energy in the entity's Existence. Gains clamp between 0 and the current max. drainEnergy
 * takes a fraction of the current pool, so 0.25 of 80 aura removes 20, and returns false when that
 * amount is not positive, NaN included. isOutOfEnergy both checks and deducts, skipping creative
 * players and naming magicule first when short; the skill overloads charge magicule only.
 */
public class EnergyHelper {
    public enum DrainType { AURA, MAGICULE }

    public enum GainType { NORMAL }

    private static double attribute(LivingEntity entity, Holder<Attribute> attribute, boolean base) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? 0.0D : base ? instance.getBaseValue() : instance.getValue();
    }

    public static double getMaxMagicule(LivingEntity entity) { return attribute(entity, TensuraAttributes.MAX_MAGICULE, false); }

    public static double getMaxAura(LivingEntity entity) { return attribute(entity, TensuraAttributes.MAX_AURA, false); }

    public static double getBaseMaxMagicule(LivingEntity entity) { return attribute(entity, TensuraAttributes.MAX_MAGICULE, true); }

    public static double getBaseMaxAura(LivingEntity entity) { return attribute(entity, TensuraAttributes.MAX_AURA, true); }

    public static double getMaxEP(LivingEntity entity) { return getMaxMagicule(entity) + getMaxAura(entity); }

    public static void gainMagicule(LivingEntity entity, double amount, GainType type) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setMagicule(Math.max(0.0D, Math.min(getMaxMagicule(entity), existence.getMagicule() + amount)));
        existence.markDirty();
    }

    public static void gainAura(LivingEntity entity, double amount, GainType type) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setAura(Math.max(0.0D, Math.min(getMaxAura(entity), existence.getAura() + amount)));
        existence.markDirty();
    }

    public static boolean drainEnergy(LivingEntity target, LivingEntity drainer, double fraction, boolean gainDrained,
                                      DrainType drainType, GainType gainType) {
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double current = drainType == DrainType.AURA ? existence.getAura() : existence.getMagicule();
        double amount = current * fraction;
        if (!(amount > 0.0D)) return false;
        if (drainType == DrainType.AURA) existence.setAura(current - amount);
        else existence.setMagicule(current - amount);
        existence.markDirty();
        if (gainDrained && drainer != null) {
            if (drainType == DrainType.AURA) gainAura(drainer, amount, gainType);
            else gainMagicule(drainer, amount, gainType);
        }
        return true;
    }

    public static boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return isOutOfEnergy(entity, instance, mode, 1.0F);
    }

    public static boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, int mode, float multiplier) {
        double cost = instance.getSkill() instanceof TensuraSkill skill ? skill.getMagiculeCost(entity, instance, mode) * multiplier : 0.0D;
        return isOutOfEnergy(entity, 0.0D, cost);
    }

    public static boolean isOutOfEnergy(LivingEntity entity, double auraCost, double magiculeCost) {
        if (entity instanceof Player player && player.getAbilities().instabuild) return false;
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (existence.getMagicule() < magiculeCost || existence.getAura() < auraCost) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable(existence.getMagicule() < magiculeCost
                        ? "tensura.skill.lack_magicule" : "tensura.skill.lack_aura"), true);
            }
            return true;
        }
        existence.setMagicule(existence.getMagicule() - magiculeCost);
        existence.setAura(existence.getAura() - auraCost);
        existence.markDirty();
        return false;
    }
}
