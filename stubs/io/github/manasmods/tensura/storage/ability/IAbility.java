// Stand-in for Tensura's ability storage: presets of key slots and the active preset.
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import java.util.List;

public interface IAbility {
    List<AbilitySlot> getAbilitySlots();

    int getActivePreset();

    void setActivePreset(int preset);

    AbilitySlot getSlot(int preset, int index);

    boolean isAbilityInActivePreset(ManasSkill skill);

    void markDirty();
}
