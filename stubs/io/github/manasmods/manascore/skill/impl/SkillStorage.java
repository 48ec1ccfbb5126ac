// Stand-in for ManasCore's per-entity skill storage: learned instances, held skills, ticking, cooldowns, damage hooks, NBT.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class SkillStorage implements Skills {
    private final LivingEntity owner;
    private final Map<ManasSkill, ManasSkillInstance> skills = new LinkedHashMap<>();
    private final List<TickingSkill> heldSkills = new ArrayList<>();
    private boolean dirty;
    private int lastActiveTick = -1;
    private int ticks;

    public SkillStorage(LivingEntity owner) { this.owner = owner; }

    public LivingEntity getOwner() { return owner; }

    @Override
    public Collection<ManasSkillInstance> getLearnedSkills() { return new ArrayList<>(skills.values()); }

    @Override
    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) { return Optional.ofNullable(skills.get(skill)); }

    @Override
    public Optional<ManasSkillInstance> getSkill(ResourceLocation id) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
        return skill == null ? Optional.empty() : getSkill(skill);
    }

    public boolean learnSkill(ManasSkill skill) { return learnSkill(skill.createDefaultInstance(), null); }

    @Override
    public boolean learnSkill(ManasSkillInstance instance, @Nullable Entity teacher) {
        if (instance == null || skills.containsKey(instance.getSkill())) return false;
        skills.put(instance.getSkill(), instance);
        instance.markDirty();
        markDirty();
        instance.onLearnSkill(owner);
        return true;
    }

    // A player's own attempt to learn a skill, which the skill may refuse.
    public boolean tryLearnSkill(ManasSkillInstance instance) { return instance.getSkill().canLearnSkill(instance, owner) && learnSkill(instance, null); }

    @Override
    public boolean forgetSkill(ManasSkill skill) {
        ManasSkillInstance instance = skills.remove(skill);
        if (instance == null) return false;
        heldSkills.removeIf(held -> held.getSkill() == skill);
        markDirty();
        instance.onForgetSkill(owner);
        return true;
    }

    @Override
    public void markDirty() { dirty = true; }

    public boolean isDirty() { return dirty; }

    public void resetDirty() { dirty = false; }

    public void markActiveTick() { lastActiveTick = owner.tickCount; }

    public int getLastActiveTick() { return lastActiveTick; }

    public List<TickingSkill> getHeldSkills() { return heldSkills; }

    public boolean startHoldSkill(ManasSkillInstance instance, int keyNumber, int mode) {
        if (instance == null || skills.get(instance.getSkill()) != instance) return false;
        if (mode < 0 || mode >= instance.getModes() || !instance.canInteractSkill(owner)) return false;
        if (instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(owner, mode)) return false;
        if (TickingSkill.isTickingSkill(owner, instance.getSkill(), mode)) return false;
        instance.onPressed(owner, keyNumber, mode);
        if (skills.get(instance.getSkill()) != instance) return true;
        heldSkills.add(new TickingSkill(instance.getSkill(), keyNumber, mode));
        markDirty();
        return true;
    }

    public void handleSkillRelease(ManasSkillInstance instance, int keyNumber, int mode, boolean interrupted) {
        if (instance == null) return;
        TickingSkill held = null;
        for (TickingSkill entry : heldSkills) {
            if (entry.getSkill() == instance.getSkill() && entry.getMode() == mode) {
                held = entry;
                break;
            }
        }
        if (held != null) heldSkills.remove(held);
        int heldTicks = held == null ? 0 : held.getDuration();
        if (!interrupted || instance.shouldTriggerReleaseOnHeldInterrupt(owner, keyNumber, mode)) {
            instance.onRelease(owner, heldTicks, keyNumber, mode);
        }
        markDirty();
    }

    // The toggle key: a skill that can be toggled flips on or off.
    public boolean handleSkillToggle(ManasSkillInstance instance) {
        if (instance == null || skills.get(instance.getSkill()) != instance || !instance.canBeToggled(owner)) return false;
        instance.setToggled(!instance.isToggled());
        if (instance.isToggled()) instance.onToggleOn(owner); else instance.onToggleOff(owner);
        markDirty();
        return true;
    }

    public void tick() {
        for (ManasSkillInstance instance : getLearnedSkills()) {
            if (skills.get(instance.getSkill()) == instance && instance.canTick(owner)) instance.onTick(owner);
        }
        tickHeldSkills();
        if (++ticks % 20 == 0) tickSecond();
    }

    public void tickHeldSkills() {
        for (TickingSkill held : List.copyOf(heldSkills)) {
            if (!heldSkills.contains(held)) continue;
            ManasSkillInstance instance = skills.get(held.getSkill());
            if (instance == null) {
                heldSkills.remove(held);
                continue;
            }
            boolean keep = instance.canInteractSkill(owner) && instance.onHeld(owner, held.getDuration(), held.getMode());
            held.increaseDuration();
            if (!keep || held.getDuration() >= instance.getMaxHeldTime(owner)) {
                if (heldSkills.remove(held) && instance.shouldTriggerReleaseOnHeldInterrupt(owner, held.getKeyNumber(), held.getMode())) {
                    instance.onRelease(owner, held.getDuration(), held.getKeyNumber(), held.getMode());
                }
                markDirty();
            }
        }
    }

    private void tickSecond() {
        for (ManasSkillInstance instance : getLearnedSkills()) {
            instance.decreaseCoolDown(1);
            if (instance.isTemporarySkill()) {
                instance.setRemoveTime(instance.getRemoveTime() - 1);
                if (instance.getRemoveTime() <= 0) forgetSkill(instance.getSkill());
            }
        }
    }

    public static boolean handleDamage(LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (source.getEntity() instanceof LivingEntity attacker) {
            SkillStorage storage = SkillAPI.getSkillsFrom(attacker);
            for (ManasSkillInstance instance : storage.getLearnedSkills()) {
                if (source.getDirectEntity() == attacker && !instance.onTouchEntity(attacker, target, source, amount)) return false;
                if (!instance.onDamageEntity(attacker, target, source, amount)) return false;
            }
        }
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
            if (!instance.onTakenDamage(target, source, amount)) return false;
        }
        return true;
    }

    public void copyFrom(SkillStorage other) {
        CompoundTag tag = new CompoundTag();
        other.save(tag);
        tag.putBoolean("resetExistingData", true);
        load(tag);
    }

    public void save(CompoundTag tag) {
        ListTag list = new ListTag();
        for (ManasSkillInstance instance : skills.values()) list.add(instance.toNBT());
        tag.put("skills", list);
    }

    public void load(CompoundTag tag) {
        if (tag.getBoolean("resetExistingData")) {
            skills.clear();
            heldSkills.clear();
        }
        for (Tag entry : tag.getList("skills", Tag.TAG_COMPOUND)) {
            ManasSkillInstance instance = ManasSkillInstance.fromNBT((CompoundTag) entry);
            if (instance != null) skills.put(instance.getSkill(), instance);
        }
        markDirty();
    }
}
