// Stand-in for Tensura's ability slot: a skill bound with a mode (also the source ability of an effect or summon).
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import org.jetbrains.annotations.Nullable;

public class AbilitySlot {
    @Nullable private ManasSkill skill;
    private int mode;

    public AbilitySlot() {}

    public AbilitySlot(@Nullable ManasSkill skill, int mode) {
        this.skill = skill;
        this.mode = mode;
    }

    @Nullable public ManasSkill getSkill() { return skill; }

    public int getMode() { return mode; }

    public void set(@Nullable ManasSkill skill, int mode) {
        this.skill = skill;
        this.mode = mode;
    }

    public boolean isEmpty() { return skill == null; }
}
