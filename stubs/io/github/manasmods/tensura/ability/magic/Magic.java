// Stand-in for Tensura's magic: a skill with a magic type and a cast time charged while the key is held.
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class Magic extends TensuraSkill {
    public enum MagicType { MISC, ELEMENTAL, ASPECTUAL }

    private final MagicType type;

    public Magic(MagicType type) { this.type = type; }

    public MagicType getType() { return type; }

    public int getDefaultCastTime() { return 0; }

    public boolean isInstantCast(ManasSkillInstance instance, LivingEntity entity) { return getDefaultCastTime() <= 0; }

    public int getCastingTime(ManasSkillInstance instance, LivingEntity entity) {
        return isInstantCast(instance, entity) ? 0 : getDefaultCastTime();
    }

    public boolean isCastingBlocked(ManasSkillInstance instance, LivingEntity entity) {
        return entity.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_MAGIC));
    }

    public void applyCastingVisual(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        int castTime = getCastingTime(instance, entity);
        if (entity instanceof Player player && castTime > 0 && (heldTicks % 4 == 0 || heldTicks >= castTime)) {
            String time = SkillUtils.ROUND_DOUBLE.format(Math.min(heldTicks, castTime) / 20.0D);
            String max = SkillUtils.ROUND_DOUBLE.format(castTime / 20.0D);
            player.displayClientMessage(Component.translatable("tensura.magic.cast_time.max", time, max)
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }
}
