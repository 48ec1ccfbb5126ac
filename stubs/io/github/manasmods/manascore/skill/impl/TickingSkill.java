// Stand-in for ManasCore's held-skill record: which skill and mode is held, by which key, and for how many ticks.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.LivingEntity;

public class TickingSkill {
    private final ManasSkill skill;
    private final int keyNumber;
    private final int mode;
    private int duration;

    public TickingSkill(ManasSkill skill, int keyNumber, int mode) {
        this.skill = skill;
        this.keyNumber = keyNumber;
        this.mode = mode;
    }

    public ManasSkill getSkill() { return skill; }

    public int getKeyNumber() { return keyNumber; }

    public int getMode() { return mode; }

    public int getDuration() { return duration; }

    void increaseDuration() { duration++; }

    public static boolean isTickingSkill(LivingEntity entity, ManasSkill skill, int mode) {
        return SkillAPI.getSkillsFrom(entity).getHeldSkills().stream()
                .anyMatch(held -> held.skill == skill && held.mode == mode);
    }
}
