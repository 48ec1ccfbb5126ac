// Stand-in for Tensura's damage helper: spiritual damage lowers spiritual health and kills at zero, after the spiritual hurt event.
package io.github.manasmods.tensura.damage;

import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class TensuraDamageHelper {
    public static boolean directSpiritualHurt(LivingEntity target, @Nullable Entity attacker, DamageSource source, float amount) {
        if (target.level().isClientSide() || !target.isAlive() || target.isInvulnerableTo(source)) return false;
        Changeable<Float> resistance = Changeable.of(0.0F);
        Changeable<Float> changedAmount = Changeable.of(amount);
        Changeable<DamageSource> changedSource = Changeable.of(source);
        EventResult result = TensuraEntityEvents.SPIRITUAL_HURT_EVENT.invoker()
                .hurt(target, attacker, amount, resistance, changedAmount, changedSource);
        if (result.isFalse()) return false;
        float dealt = changedAmount.get() * (1.0F - Math.max(0.0F, Math.min(1.0F, resistance.get())));
        if (!(dealt > 0.0F)) return false;
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double left = Math.max(0.0D, existence.getSpiritualHealth() - dealt);
        existence.setSpiritualHealth(left);
        existence.markDirty();
        if (left <= 0.0D) {
            target.setHealth(0.0F);
            target.die(changedSource.get());
        }
        return true;
    }
}
