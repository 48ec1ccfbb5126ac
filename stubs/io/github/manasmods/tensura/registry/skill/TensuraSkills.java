// Stand-in for Tensura's skill and magic registrations under "tensura" (the skills other Tensura classes and the mod look up), with their skill tags.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.common.ThoughtCommunicationSkill;
import io.github.manasmods.tensura.ability.skill.extra.LawManipulationSkill;
import io.github.manasmods.tensura.ability.skill.intrinsic.CharmSkill;
import io.github.manasmods.tensura.ability.skill.unique.SeekerSkill;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers each skill, magic and battlewill under the tensura namespace through
 * SkillRegistry.SKILLS when the class first loads, so init does nothing itself beyond forcing that
 * load. Entries made in the static block are not kept in fields. The eight elemental spells get
 * the MAGIC and COPIABLE_MAGIC tags, the two barriers only MAGIC, and anti_skill NO_PLUNDERING.
 */
public class TensuraSkills {
    public static final RegistrySupplier<Skill> ANTI_SKILL = skill("anti_skill", Skill.SkillType.UNIQUE);
    public static final RegistrySupplier<Skill> REVERSER = skill("reverser", Skill.SkillType.UNIQUE);
    public static final RegistrySupplier<SeekerSkill> SEEKER = register("seeker", SeekerSkill::new);
    public static final RegistrySupplier<LawManipulationSkill> LAW_MANIPULATION = register("law_manipulation", LawManipulationSkill::new);
    public static final RegistrySupplier<CharmSkill> CHARM = register("charm", CharmSkill::new);
    public static final RegistrySupplier<ThoughtCommunicationSkill> THOUGHT_COMMUNICATION = register("thought_communication", ThoughtCommunicationSkill::new);
    public static final RegistrySupplier<Skill> SPIRITUAL_ATTACK_NULLIFICATION = skill("spiritual_attack_nullification", Skill.SkillType.RESISTANCE);
    public static final RegistrySupplier<AspectualMagic> ANTI_MAGIC_AREA = register("anti_magic_area", () -> new AspectualMagic(AspectualMagic.AspectualType.BARRIER));
    public static final RegistrySupplier<AspectualMagic> REINFORCED_BARRIER = register("reinforced_barrier", () -> new AspectualMagic(AspectualMagic.AspectualType.BARRIER));

    static {
        for (String name : List.of("magic_resistance", "abnormal_condition_nullification", "pain_nullification", "physical_attack_nullification")) {
            skill(name, Skill.SkillType.RESISTANCE);
        }
        for (String name : List.of("thought_acceleration", "chant_annulment", "universal_perception", "spatial_motion", "multilayer_barrier", "infinite_regeneration")) {
            skill(name, Skill.SkillType.EXTRA);
        }
        skill("demon_lord_haki", Skill.SkillType.INTRINSIC);
        for (String name : List.of("aura_sword", "earthshatter_kick", "ogre_sword_guillotine")) register(name, Battlewill::new);
        List<String> spells = List.of("fire_ball", "ice_breaker", "tornado_blade", "acid_shell", "mud_spears", "thunder_orb", "water_jail", "stone_shot");
        for (String name : spells) register(name, () -> new Magic(Magic.MagicType.ELEMENTAL));
        for (String name : spells) {
            SkillRegistry.SKILLS.bindTag(TensuraSkillTags.MAGIC, id(name));
            SkillRegistry.SKILLS.bindTag(TensuraSkillTags.COPIABLE_MAGIC, id(name));
        }
        SkillRegistry.SKILLS.bindTag(TensuraSkillTags.MAGIC, id("anti_magic_area"), id("reinforced_barrier"));
        SkillRegistry.SKILLS.bindTag(TensuraSkillTags.NO_PLUNDERING, id("anti_skill"));
    }

    public static void init() {}

    private static ResourceLocation id(String name) { return ResourceLocation.fromNamespaceAndPath("tensura", name); }

    private static RegistrySupplier<Skill> skill(String name, Skill.SkillType type) { return register(name, () -> new Skill(type)); }

    private static <T extends ManasSkill> RegistrySupplier<T> register(String name, Supplier<T> factory) {
        return SkillRegistry.SKILLS.register(id(name), factory);
    }
}
