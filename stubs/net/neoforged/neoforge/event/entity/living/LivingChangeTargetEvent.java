// Stand-in for NeoForge's event fired when a mob is about to change its attack target (cancellable, target changeable).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import org.jetbrains.annotations.Nullable;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    public enum LivingTargetType { MOB_TARGET, BEHAVIOR_TARGET }

    private final LivingTargetType targetType;
    @Nullable private final LivingEntity originalAboutToBeSetTarget;
    @Nullable private LivingEntity newAboutToBeSetTarget;

    public LivingChangeTargetEvent(LivingEntity entity, @Nullable LivingEntity originalTarget, LivingTargetType targetType) {
        super(entity);
        this.originalAboutToBeSetTarget = originalTarget;
        this.newAboutToBeSetTarget = originalTarget;
        this.targetType = targetType;
    }

    @Nullable public LivingEntity getNewAboutToBeSetTarget() { return newAboutToBeSetTarget; }
    public void setNewAboutToBeSetTarget(@Nullable LivingEntity target) { this.newAboutToBeSetTarget = target; }
    @Nullable public LivingEntity getOriginalAboutToBeSetTarget() { return originalAboutToBeSetTarget; }
    public LivingTargetType getTargetType() { return targetType; }
}
