// Stand-in for Minecraft's active effect: effect, duration, amplifier and display flags, counting down per tick.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance {
    private java.util.UUID tensura$source;
    private io.github.manasmods.tensura.storage.ability.AbilitySlot tensura$sourceAbility;
    @Override public java.util.UUID tensura$getSource() { return tensura$source; }
    @Override public void tensura$setSource(java.util.UUID source) { this.tensura$source = source; }
    @Override public io.github.manasmods.tensura.storage.ability.AbilitySlot tensura$getSourceAbility() { return tensura$sourceAbility; }
    @Override public void tensura$setSourceAbility(io.github.manasmods.tensura.storage.ability.AbilitySlot ability) { this.tensura$sourceAbility = ability; }
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient, visible, showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) { this(effect, 0, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance other) { this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon); }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }

    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // A longer but weaker effect is dropped here; Minecraft keeps it as a hidden effect that
        // resumes when the stronger one ends.
        if (other.amplifier > amplifier) { amplifier = other.amplifier; duration = other.duration; changed = true; }
        else if (other.amplifier == amplifier && isShorterDurationThan(other)) { duration = other.duration; changed = true; }
        if (other.ambient != ambient && (!other.ambient || changed)) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }
    private boolean isShorterDurationThan(MobEffectInstance other) { return !isInfiniteDuration() && (duration < other.duration || other.isInfiniteDuration()); }

    public boolean tick(LivingEntity entity) {
        if (!hasRemainingDuration()) return false;
        // Passes the duration even when infinite (-1), where Minecraft passes the entity's tick
        // count, so interval checks such as regeneration's at amplifier 0 (-1 % 50 is -1) never
        // fire here.
        if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier) && !effect.value().applyEffectTick(entity, amplifier)) return false;
        if (!isInfiniteDuration()) duration--;
        return hasRemainingDuration();
    }
    private boolean hasRemainingDuration() { return isInfiniteDuration() || duration > 0; }

    @Override public String toString() { return effect.getRegisteredName() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
