// Stand-in for Tensura's entity events (Architectury style): spiritual hurt, force tame, post damage.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class TensuraEntityEvents {
    public static final Event<SpiritualHurt> SPIRITUAL_HURT_EVENT = new Event<>(listeners ->
            (target, attacker, original, resistance, amount, source) -> {
                for (SpiritualHurt listener : listeners) {
                    EventResult result = listener.hurt(target, attacker, original, resistance, amount, source);
                    if (result.interruptsFurtherEvaluation()) return result;
                }
                return EventResult.pass();
            });

    public static final Event<ForceTame> FORCE_TAME_EVENT = new Event<>(listeners -> (subject, owner, temporary) -> {
        for (ForceTame listener : listeners) {
            EventResult result = listener.tame(subject, owner, temporary);
            if (result.interruptsFurtherEvaluation()) return result;
        }
        return EventResult.pass();
    });

    public static final Event<LivingPostDamage> LIVING_POST_DAMAGE = new Event<>(listeners -> (target, source, amount) -> {
        for (LivingPostDamage listener : listeners) listener.postDamage(target, source, amount);
    });

    @FunctionalInterface
    public interface SpiritualHurt {
        EventResult hurt(LivingEntity target, @Nullable Entity attacker, float originalAmount, Changeable<Float> resistance,
                         Changeable<Float> amount, Changeable<DamageSource> source);
    }

    @FunctionalInterface
    public interface ForceTame {
        EventResult tame(LivingEntity subject, @Nullable Entity owner, boolean temporary);
    }

    @FunctionalInterface
    public interface LivingPostDamage {
        void postDamage(LivingEntity target, DamageSource source, float amount);
    }
}
