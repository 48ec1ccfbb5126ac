// Stand-in for Tensura's storages: each living entity's existence (energies, alignment, owners), kept with its saved data, and ability presets.
package io.github.manasmods.tensura.storage;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps one Existence and one Ability per living entity in synchronized weak-keyed maps, creating
 * each on first lookup; a new Existence starts magicule and aura at the entity's current maxima,
 * with EP their sum. copy overwrites the target's energies, souls, alignments, owners and summoned
 * ability but merges neutral targets, and copies nine presets of four slots plus the active
 * preset. saveExistence and loadExistence round-trip energies, souls, alignments, owners and
 * summoner only; a missing or unknown alignment name makes valueOf throw. setActivePreset wraps
 * with floorMod, so -1 becomes 8 and 9 becomes 0, while getSlot throws outside 0–8 and 0–3.
 */
public class TensuraStorages {
    private static final Map<LivingEntity, Existence> EXISTENCES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<LivingEntity, Ability> ABILITIES = Collections.synchronizedMap(new WeakHashMap<>());

    public static IExistence getExistenceFrom(LivingEntity entity) { return EXISTENCES.computeIfAbsent(entity, Existence::new); }

    public static IAbility getAbilityFrom(LivingEntity entity) { return ABILITIES.computeIfAbsent(entity, e -> new Ability()); }

    public static void copy(LivingEntity from, LivingEntity to) {
        Existence source = (Existence) getExistenceFrom(from), target = (Existence) getExistenceFrom(to);
        target.magicule = source.magicule;
        target.aura = source.aura;
        target.ep = source.ep;
        target.spiritualHealth = source.spiritualHealth;
        target.souls = source.souls;
        target.alignment = source.alignment;
        target.originalAlignment = source.originalAlignment;
        target.permanentOwner = source.permanentOwner;
        target.temporaryOwner = source.temporaryOwner;
        target.summoner = source.summoner;
        target.summonedAbility = source.summonedAbility;
        target.neutralTargets.addAll(source.neutralTargets);
        target.markDirty();
        Ability sourceAbility = (Ability) getAbilityFrom(from), targetAbility = (Ability) getAbilityFrom(to);
        for (int p = 0; p < Ability.PRESETS; p++) {
            for (int i = 0; i < Ability.SLOTS; i++) {
                AbilitySlot slot = sourceAbility.getSlot(p, i);
                targetAbility.getSlot(p, i).set(slot.getSkill(), slot.getMode());
            }
        }
        targetAbility.setActivePreset(sourceAbility.getActivePreset());
    }

    // The existence's energies, souls, alignments, owners and summoner, written with its living entity's saved data.
    public static CompoundTag saveExistence(LivingEntity entity) {
        Existence existence = (Existence) getExistenceFrom(entity);
        CompoundTag tag = new CompoundTag();
        tag.putDouble("magicule", existence.magicule);
        tag.putDouble("aura", existence.aura);
        tag.putDouble("ep", existence.ep);
        tag.putDouble("spiritual_health", existence.spiritualHealth);
        tag.putInt("souls", existence.souls);
        tag.putString("alignment", existence.alignment.name());
        tag.putString("original_alignment", existence.originalAlignment.name());
        if (existence.permanentOwner != null) tag.putUUID("permanent_owner", existence.permanentOwner);
        if (existence.temporaryOwner != null) tag.putUUID("temporary_owner", existence.temporaryOwner);
        if (existence.summoner != null) tag.putUUID("summoner", existence.summoner);
        return tag;
    }

    // Read back when the living entity loads.
    public static void loadExistence(LivingEntity entity, CompoundTag tag) {
        Existence existence = (Existence) getExistenceFrom(entity);
        existence.magicule = tag.getDouble("magicule");
        existence.aura = tag.getDouble("aura");
        existence.ep = tag.getDouble("ep");
        existence.spiritualHealth = tag.getDouble("spiritual_health");
        existence.souls = tag.getInt("souls");
        existence.alignment = Alignment.valueOf(tag.getString("alignment"));
        existence.originalAlignment = Alignment.valueOf(tag.getString("original_alignment"));
        existence.permanentOwner = tag.hasUUID("permanent_owner") ? tag.getUUID("permanent_owner") : null;
        existence.temporaryOwner = tag.hasUUID("temporary_owner") ? tag.getUUID("temporary_owner") : null;
        existence.summoner = tag.hasUUID("summoner") ? tag.getUUID("summoner") : null;
    }

    public static void resetEffect(LivingEntity entity) {
        Existence existence = (Existence) getExistenceFrom(entity);
        existence.neutralTargets.clear();
        existence.markDirty();
    }

    public static class Existence implements IExistence {
        private double magicule, aura, ep, spiritualHealth;
        private Alignment alignment = Alignment.DEFAULT, originalAlignment = Alignment.DEFAULT;
        private UUID permanentOwner, temporaryOwner, summoner;
        private AbilitySlot summonedAbility;
        private int summonedSecond;
        private int souls;
        private boolean skippingEPDrop, dirty;
        private final Set<UUID> neutralTargets = new HashSet<>();

        public Existence(LivingEntity entity) {
            this.magicule = EnergyHelper.getMaxMagicule(entity);
            this.aura = EnergyHelper.getMaxAura(entity);
            this.ep = magicule + aura;
            AttributeInstance shp = entity.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
            this.spiritualHealth = shp == null ? 0.0D : shp.getValue();
        }

        @Override public double getMagicule() { return magicule; }
        @Override public void setMagicule(double value) { magicule = value; }
        @Override public double getAura() { return aura; }
        @Override public void setAura(double value) { aura = value; }
        @Override public double getEP() { return ep; }
        @Override public void setEP(double value) { ep = value; }
        @Override public double getSpiritualHealth() { return spiritualHealth; }
        @Override public void setSpiritualHealth(double value) { spiritualHealth = value; }
        @Override public int getSouls() { return souls; }
        @Override public void setSouls(int value) { souls = value; }
        @Override public Alignment getAlignment() { return alignment; }
        @Override public void setAlignment(Alignment value) { alignment = value; }
        @Override public Alignment getOriginalAlignment() { return originalAlignment; }
        @Override public void setOriginalAlignment(Alignment value) { originalAlignment = value; }
        @Override public @Nullable UUID getPermanentOwner() { return permanentOwner; }
        @Override public void setPermanentOwner(@Nullable UUID owner) { permanentOwner = owner; }
        @Override public @Nullable UUID getTemporaryOwner() { return temporaryOwner; }
        @Override public void setTemporaryOwner(@Nullable UUID owner) { temporaryOwner = owner; }
        @Override public @Nullable UUID getSummoner() { return summoner; }
        @Override public void setSummoner(@Nullable UUID value) { summoner = value; }
        @Override public @Nullable AbilitySlot getSummonedAbility() { return summonedAbility; }
        @Override public void setSummonedAbility(@Nullable ManasSkill skill, int mode) { summonedAbility = skill == null ? null : new AbilitySlot(skill, mode); }
        @Override public int getSummonedSecond() { return summonedSecond; }
        @Override public void setSummonedSecond(int seconds) { summonedSecond = seconds; }
        @Override public boolean isSkippingEPDrop() { return skippingEPDrop; }
        @Override public void setSkippingEPDrop(boolean skipping) { skippingEPDrop = skipping; }
        @Override public boolean isTargetNeutral(UUID target) { return neutralTargets.contains(target); }
        @Override public void addNeutralTarget(UUID target) { neutralTargets.add(target); }
        @Override public void removeNeutralTarget(UUID target) { neutralTargets.remove(target); }
        @Override public void markDirty() { dirty = true; }
        public boolean isDirty() { return dirty; }
    }

    public static class Ability implements IAbility {
        public static final int PRESETS = 9;
        public static final int SLOTS = 4;
        private final List<List<AbilitySlot>> presets = new ArrayList<>();
        private int activePreset;
        private boolean dirty;

        public Ability() {
            for (int p = 0; p < PRESETS; p++) {
                List<AbilitySlot> slots = new ArrayList<>();
                for (int s = 0; s < SLOTS; s++) slots.add(new AbilitySlot());
                presets.add(slots);
            }
        }

        @Override public List<AbilitySlot> getAbilitySlots() { return presets.get(activePreset); }
        @Override public int getActivePreset() { return activePreset; }
        @Override public void setActivePreset(int preset) { activePreset = Math.floorMod(preset, PRESETS); }
        @Override public AbilitySlot getSlot(int preset, int index) { return presets.get(preset).get(index); }

        @Override
        public boolean isAbilityInActivePreset(ManasSkill skill) {
            return skill != null && getAbilitySlots().stream().anyMatch(slot -> slot.getSkill() == skill);
        }

        @Override public void markDirty() { dirty = true; }
        public boolean isDirty() { return dirty; }
    }
}
