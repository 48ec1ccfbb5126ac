// Stand-in for ManasCore's skill instance: mastery, per-mode cooldowns (seconds), toggle, NBT tag; callbacks pass to the skill.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private double mastery;
    private final Map<Integer, Integer> coolDowns = new HashMap<>();
    private boolean toggled;
    private int removeTime = -1;
    private CompoundTag tag;
    private boolean dirty;

    public ManasSkillInstance(ManasSkill skill) { this.skill = skill; }

    public ManasSkill getSkill() { return skill; }

    public ResourceLocation getSkillId() { return skill.getRegistryName(); }

    public boolean is(TagKey<ManasSkill> tag) { return skill.is(tag); }

    public double getMastery() { return mastery; }

    public void setMastery(double mastery) { this.mastery = mastery; markDirty(); }

    public double getMaxMastery() { return skill.getMaxMastery(); }

    public boolean isMastered(LivingEntity entity) { return skill.isMastered(this, entity); }

    public void addMasteryPoint(LivingEntity entity) { addMasteryPoint(entity, 1.0D); }

    public void addMasteryPoint(LivingEntity entity, double points) { skill.addMasteryPoint(this, entity, points); }

    public int getCoolDown(int mode) { return coolDowns.getOrDefault(mode, 0); }

    public boolean onCoolDown(int mode) { return getCoolDown(mode) > 0; }

    public void setCoolDown(int seconds, int mode) {
        if (seconds <= 0) coolDowns.remove(mode);
        else coolDowns.put(mode, seconds);
        markDirty();
    }

    public void setCoolDowns(int seconds) {
        for (int mode = 0; mode < Math.max(1, getModes()); mode++) setCoolDown(seconds, mode);
    }

    public void decreaseCoolDown(int seconds) {
        for (Integer mode : coolDowns.keySet().toArray(new Integer[0])) setCoolDown(getCoolDown(mode) - seconds, mode);
    }

    public boolean canIgnoreCoolDown(LivingEntity entity, int mode) { return skill.canIgnoreCoolDown(this, entity, mode); }

    public boolean isToggled() { return toggled; }

    public void setToggled(boolean toggled) { this.toggled = toggled; markDirty(); }

    public boolean canBeToggled(LivingEntity entity) { return skill.canBeToggled(this, entity); }

    public void onToggleOn(LivingEntity entity) { skill.onToggleOn(this, entity); }

    public void onToggleOff(LivingEntity entity) { skill.onToggleOff(this, entity); }

    public int getRemoveTime() { return removeTime; }

    public void setRemoveTime(int removeTime) { this.removeTime = removeTime; markDirty(); }

    public boolean isTemporarySkill() { return removeTime >= 0; }

    public int getModes() { return skill.getModes(this); }

    public CompoundTag getTag() { return tag; }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void markDirty() { dirty = true; }

    public boolean isDirty() { return dirty; }

    public void resetDirty() { dirty = false; }

    public MutableComponent getChatDisplayName(boolean withBrackets) { return skill.getChatDisplayName(withBrackets); }

    public boolean canInteractSkill(LivingEntity entity) { return skill.canInteractSkill(this, entity); }

    public boolean canTick(LivingEntity entity) { return skill.canTick(this, entity); }

    public void onTick(LivingEntity entity) { skill.onTick(this, entity); }

    public void onPressed(LivingEntity entity, int keyNumber, int mode) { skill.onPressed(this, entity, keyNumber, mode); }

    public boolean onHeld(LivingEntity entity, int heldTicks, int mode) { return skill.onHeld(this, entity, heldTicks, mode); }

    public void onRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode) { skill.onRelease(this, entity, heldTicks, keyNumber, mode); }

    public void onLearnSkill(LivingEntity entity) { skill.onLearnSkill(this, entity); }

    public void onForgetSkill(LivingEntity entity) { skill.onForgetSkill(this, entity); }

    public int getMaxHeldTime(LivingEntity entity) { return skill.getMaxHeldTime(this, entity); }

    public boolean shouldTriggerReleaseOnHeldInterrupt(LivingEntity entity, int keyNumber, int mode) {
        return skill.shouldTriggerReleaseOnHeldInterrupt(this, entity, keyNumber, mode);
    }

    public void removeAttributeModifiers(LivingEntity entity, int mode) { skill.removeAttributeModifiers(this, entity, mode); }

    public boolean onDamageEntity(LivingEntity entity, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        return skill.onDamageEntity(this, entity, target, source, amount);
    }

    public boolean onTakenDamage(LivingEntity entity, DamageSource source, Changeable<Float> amount) {
        return skill.onTakenDamage(this, entity, source, amount);
    }

    public boolean onTouchEntity(LivingEntity entity, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        return skill.onTouchEntity(this, entity, target, source, amount);
    }

    public CompoundTag toNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("skill", String.valueOf(getSkillId()));
        nbt.putDouble("mastery", mastery);
        nbt.putBoolean("toggled", toggled);
        nbt.putInt("removeTime", removeTime);
        CompoundTag cd = new CompoundTag();
        coolDowns.forEach((mode, seconds) -> cd.putInt(String.valueOf(mode), seconds));
        nbt.put("coolDowns", cd);
        if (tag != null) nbt.put("tag", tag.copy());
        return nbt;
    }

    public void deserialize(CompoundTag nbt) {
        mastery = nbt.getDouble("mastery");
        toggled = nbt.getBoolean("toggled");
        removeTime = nbt.contains("removeTime") ? nbt.getInt("removeTime") : -1;
        coolDowns.clear();
        CompoundTag cd = nbt.getCompound("coolDowns");
        for (String key : cd.getAllKeys()) coolDowns.put(Integer.parseInt(key), cd.getInt(key));
        tag = nbt.contains("tag") ? nbt.getCompound("tag").copy() : null;
    }

    public static ManasSkillInstance fromNBT(CompoundTag nbt) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(nbt.getString("skill")));
        if (skill == null) return null;
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.deserialize(nbt);
        return instance;
    }
}
