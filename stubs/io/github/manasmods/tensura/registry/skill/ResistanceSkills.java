// Stand-in for Tensura's resistance skill registry entries.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.ability.skill.Skill;

/**
 * Aliases TensuraSkills' spiritual attack nullification entry.
 */
public class ResistanceSkills {
    public static final RegistrySupplier<Skill> SPIRITUAL_ATTACK_NULLIFICATION = TensuraSkills.SPIRITUAL_ATTACK_NULLIFICATION;
}
