// Stand-in for Tensura's unique skill registry entries.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.ability.skill.Skill;

/**
 * Aliases two entries from TensuraSkills.
 */
public class UniqueSkills {
    public static final RegistrySupplier<Skill> ANTI_SKILL = TensuraSkills.ANTI_SKILL;
    public static final RegistrySupplier<Skill> REVERSER = TensuraSkills.REVERSER;
}
