/*
 * Registers nine skills and magics in the manascore SkillRegistry under the syvidor namespace,
 * each through the register helper. The class exposes each entry both as a RegistrySupplier handle
 * and as a plain string id. The suppliers are created during class initialization, and init has an
 * empty body, so its only effect is to trigger that initialization.
 */
package com.syvidor.registry;

import com.syvidor.magic.AlignmentFieldMagic;
import com.syvidor.magic.DayNightInversionMagic;
import com.syvidor.magic.HolyDemonicInversionMagic;
import com.syvidor.skill.extra.RealmSpearSkill;
import com.syvidor.skill.unique.AllRounderSkill;
import com.syvidor.skill.unique.LooterSkill;
import com.syvidor.skill.unique.OptimistSkill;
import com.syvidor.skill.unique.SeducerSkill;
import com.syvidor.skill.unique.TimeTravelerSkill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class ExtrasSkills {

    /**
     * These ids are written out by hand. Each must equal the namespace plus the name passed to
     * register below, e.g. "syvidor:looter" for "looter". Renaming a skill means
     * editing both.
     */
    public static final String ALL_ROUNDER_ID = "syvidor:all_rounder";
    public static final String OPTIMIST_ID = "syvidor:optimist";
    public static final String TIME_TRAVELER_ID = "syvidor:time_traveler";
    public static final String LOOTER_ID = "syvidor:looter";
    public static final String SEDUCER_ID = "syvidor:seducer";

    public static final String DAY_NIGHT_INVERSION_ID = "syvidor:day_night_inversion";
    public static final String HOLY_DEMONIC_INVERSION_ID = "syvidor:holy_demonic_inversion";
    public static final String ALIGNMENT_FIELD_ID = "syvidor:alignment_field";
    public static final String REALM_SPEAR_ID = "syvidor:realm_spear";

    public static final RegistrySupplier<AllRounderSkill> ALL_ROUNDER =
            register("all_rounder", AllRounderSkill::new);

    public static final RegistrySupplier<OptimistSkill> OPTIMIST =
            register("optimist", OptimistSkill::new);

    public static final RegistrySupplier<TimeTravelerSkill> TIME_TRAVELER =
            register("time_traveler", TimeTravelerSkill::new);

    public static final RegistrySupplier<LooterSkill> LOOTER =
            register("looter", LooterSkill::new);

    public static final RegistrySupplier<SeducerSkill> SEDUCER =
            register("seducer", SeducerSkill::new);

    /**
     * The magic entries go into the same SkillRegistry as the unique and extra skills; only the
     * classes behind them differ.
     */
    public static final RegistrySupplier<DayNightInversionMagic> DAY_NIGHT_INVERSION =
            register("day_night_inversion", DayNightInversionMagic::new);

    public static final RegistrySupplier<HolyDemonicInversionMagic> HOLY_DEMONIC_INVERSION =
            register("holy_demonic_inversion", HolyDemonicInversionMagic::new);

    public static final RegistrySupplier<AlignmentFieldMagic> ALIGNMENT_FIELD =
            register("alignment_field", AlignmentFieldMagic::new);

    public static final RegistrySupplier<RealmSpearSkill> REALM_SPEAR =
            register("realm_spear", RealmSpearSkill::new);

    private ExtrasSkills() {
    }

    private static <T extends ManasSkill> RegistrySupplier<T> register(String name, Supplier<T> supplier) {
        // For the name "looter", fromNamespaceAndPath builds syvidor:looter, the same text as
        // LOOTER_ID. The returned supplier is what the public fields keep.
        return SkillRegistry.SKILLS.register(
                ResourceLocation.fromNamespaceAndPath("syvidor", name),
                supplier
        );
    }

    public static void init() {
    }
}
