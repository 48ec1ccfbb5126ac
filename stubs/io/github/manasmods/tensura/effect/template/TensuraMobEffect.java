// Stand-in for Tensura's mob effect base: applying an effect with its source ability, and removing effects by predicate.
package io.github.manasmods.tensura.effect.template;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class TensuraMobEffect extends MobEffect {
    public TensuraMobEffect(MobEffectCategory category, int color) { super(category, color); }

    public static boolean addEffect(LivingEntity target, MobEffectInstance instance, @Nullable LivingEntity source,
                                    @Nullable ManasSkill skill, int mode) {
        if (instance instanceof TensuraMobEffectInstance data) {
            data.tensura$setSource(source == null ? null : source.getUUID());
            data.tensura$setSourceAbility(skill == null ? null : new AbilitySlot(skill, mode));
        }
        return target.addEffect(instance, source);
    }

    public static void removePredicateEffect(LivingEntity entity, Predicate<Holder<MobEffect>> predicate) {
        List<Holder<MobEffect>> matching = entity.getActiveEffects().stream().map(MobEffectInstance::getEffect).filter(predicate).toList();
        for (Holder<MobEffect> effect : matching) entity.removeEffect(effect);
    }
}
