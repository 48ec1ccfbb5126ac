// Stand-in for Tensura's existence storage: energies as plain numbers, alignment, owners, summon data.
package io.github.manasmods.tensura.storage.ep;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import java.util.UUID;
import org.jetbrains.annotations.Nullable;

/**
 * Declares an entity's stored energies, souls, alignments, owners, summon data, EP-drop flag and
 * neutral targets; TensuraStorages.Existence implements it with plain fields.
 */
public interface IExistence {
    double getMagicule();
    void setMagicule(double value);
    double getAura();
    void setAura(double value);
    double getEP();
    void setEP(double value);
    double getSpiritualHealth();
    void setSpiritualHealth(double value);
    int getSouls();
    void setSouls(int souls);

    Alignment getAlignment();
    void setAlignment(Alignment alignment);
    Alignment getOriginalAlignment();
    void setOriginalAlignment(Alignment alignment);

    @Nullable UUID getPermanentOwner();
    void setPermanentOwner(@Nullable UUID owner);
    @Nullable UUID getTemporaryOwner();
    void setTemporaryOwner(@Nullable UUID owner);
    @Nullable UUID getSummoner();
    void setSummoner(@Nullable UUID summoner);
    @Nullable AbilitySlot getSummonedAbility();
    void setSummonedAbility(@Nullable ManasSkill skill, int mode);
    int getSummonedSecond();
    void setSummonedSecond(int seconds);
    boolean isSkippingEPDrop();
    void setSkippingEPDrop(boolean skipping);

    boolean isTargetNeutral(UUID target);
    void addNeutralTarget(UUID target);
    void removeNeutralTarget(UUID target);

    void markDirty();
}
