// Stand-in for ManasCore's skill type: the per-skill callbacks an instance forwards to, with plain defaults.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class ManasSkill {
    public ManasSkillInstance createDefaultInstance() { return new ManasSkillInstance(this); }

    public ResourceLocation getRegistryName() { return SkillAPI.getSkillRegistry().getId(this); }

    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        return id == null ? null : ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/skill/" + id.getPath() + ".png");
    }

    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return Component.translatable(id == null ? "skill.unknown" : id.getNamespace() + ".skill." + id.getPath());
    }

    public MutableComponent getChatDisplayName(boolean withBrackets) {
        return withBrackets ? Component.literal("[").append(getName()).append("]") : getName();
    }

    public boolean is(TagKey<ManasSkill> tag) { return SkillAPI.getSkillRegistry().isInTag(this, tag); }

    public double getMaxMastery() { return 100.0D; }

    public boolean isMastered(ManasSkillInstance instance, LivingEntity entity) { return instance.getMastery() >= instance.getMaxMastery(); }

    public void addMasteryPoint(ManasSkillInstance instance, LivingEntity entity, double points) {
        instance.setMastery(Math.min(instance.getMaxMastery(), instance.getMastery() + points));
    }

    public int getModes(ManasSkillInstance instance) { return 1; }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        return Math.floorMod(mode + (reverse ? -1 : 1), Math.max(1, instance.getModes()));
    }

    public String getModeId(ManasSkillInstance instance, int mode) { return "default"; }

    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) { return entity.isAlive(); }

    public boolean canIgnoreCoolDown(ManasSkillInstance instance, LivingEntity entity, int mode) { return false; }

    public boolean canLearnSkill(ManasSkillInstance instance, LivingEntity entity) { return true; }

    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {}

    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {}

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return false; }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {}

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return false; }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {}

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {}

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {}

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) { return true; }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {}

    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) { return Integer.MAX_VALUE; }

    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) { return true; }

    public void removeAttributeModifiers(ManasSkillInstance instance, LivingEntity entity, int mode) {}

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, DamageSource source, Changeable<Float> amount) { return true; }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> amount) { return true; }

    public boolean onTouchEntity(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, DamageSource source, Changeable<Float> amount) { return true; }
}
