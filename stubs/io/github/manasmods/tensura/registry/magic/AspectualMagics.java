// Stand-in for Tensura's aspectual magic registry entries.
package io.github.manasmods.tensura.registry.magic;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;
import io.github.manasmods.tensura.registry.skill.TensuraSkills;

/**
 * Aliases the anti-magic area entry from TensuraSkills.
 */
public class AspectualMagics {
    public static final RegistrySupplier<AspectualMagic> ANTI_MAGIC_AREA = TensuraSkills.ANTI_MAGIC_AREA;
}
