/*
 * Merges this mod's skill ids into the reincarnation config's starting skill list, either one id
 * at a time or all five at once. Each path reads the registered config and returns silently if the
 * config, its Skills section or the list is null. It adds only the ids that are missing, on a new
 * ArrayList that then replaces the field. Configs are saved only when an id was added, so repeated
 * calls at startup are harmless and cause no needless writes.
 */
package com.syvidor.config;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.util.ArrayList;

/**
 * Owns our contributions to TenSura's reincarnation skill pool.
 *
 * <p>Our skill ids are appended to {@code ReincarnationConfig.Skills#startingSkills}
 * when missing, and the configs are saved only if something changed.
 */
public final class ExtrasConfig {
    /**
     * Matching against the list is by exact string, so an entry spelled any other way counts as
     * missing and the id is appended.
     */
    private static final String ALL_ROUNDER_ID = "syvidor:all_rounder";
    private static final String OPTIMIST_ID = "syvidor:optimist";
    private static final String LOOTER_ID = "syvidor:looter";
    private static final String TIME_TRAVELER_ID = "syvidor:time_traveler";
    private static final String SEDUCER_ID = "syvidor:seducer";

    private ExtrasConfig() {
    }

    /** Adds Optimist to the baseline reincarnation pool. */
    public static void addOptimistToReincarnationPool() {
        addToReincarnationPool(OPTIMIST_ID);
    }

    /** Adds Looter to the baseline reincarnation pool. */
    public static void addLooterToReincarnationPool() {
        addToReincarnationPool(LOOTER_ID);
    }

    /** Adds all of our unique skills to the baseline reincarnation pool. */
    public static void addUniqueSkillsToReincarnationPool() {
        ReincarnationConfig config = ConfigRegistry.getConfig(ReincarnationConfig.class);
        if (config == null || config.Skills == null || config.Skills.startingSkills == null) {
            return;
        }

        // Missing ids are appended after the existing entries in a fixed order: a list of
        // [optimist, looter] becomes [optimist, looter, all_rounder, time_traveler, seducer].
        ArrayList<String> skills = new ArrayList<>(config.Skills.startingSkills);
        boolean changed = false;
        if (!skills.contains(ALL_ROUNDER_ID)) {
            skills.add(ALL_ROUNDER_ID);
            changed = true;
        }
        if (!skills.contains(OPTIMIST_ID)) {
            skills.add(OPTIMIST_ID);
            changed = true;
        }
        if (!skills.contains(LOOTER_ID)) {
            skills.add(LOOTER_ID);
            changed = true;
        }
        if (!skills.contains(TIME_TRAVELER_ID)) {
            skills.add(TIME_TRAVELER_ID);
            changed = true;
        }
        if (!skills.contains(SEDUCER_ID)) {
            skills.add(SEDUCER_ID);
            changed = true;
        }
        // When all five are already present, the stored list is left as it was and nothing is
        // saved.
        if (!changed) {
            return;
        }

        config.Skills.startingSkills = skills;
        ConfigRegistry.saveAllConfigs();
    }

    private static void addToReincarnationPool(String id) {
        ReincarnationConfig config = ConfigRegistry.getConfig(ReincarnationConfig.class);
        if (config == null || config.Skills == null || config.Skills.startingSkills == null) {
            return;
        }

        // Membership is checked on the stored list before copying, so an id that is already
        // present costs no copy and no save.
        if (config.Skills.startingSkills.contains(id)) {
            return;
        }

        ArrayList<String> skills = new ArrayList<>(config.Skills.startingSkills);
        skills.add(id);
        config.Skills.startingSkills = skills;
        ConfigRegistry.saveAllConfigs();
    }
}
