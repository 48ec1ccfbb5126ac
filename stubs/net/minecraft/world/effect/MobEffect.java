// Stand-in for Minecraft's mob effect: category, colour and the per-tick hooks an effect overrides.
package net.minecraft.world.effect;

import java.util.Set;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.EffectCure;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }
    public void onEffectAdded(LivingEntity entity, int amplifier) {}
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effectInstance) { cures.add(net.neoforged.neoforge.common.EffectCures.MILK); }
}
