// Stand-in for Tensura's Seeker (analysis) unique skill and its config.
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.tensura.ability.skill.Skill;

public class SeekerSkill extends Skill {
    public static final Config CONFIG = new Config();

    public static class Config {
        public double analyzeRange = 20.0D;
    }

    public SeekerSkill() { super(SkillType.UNIQUE); }
}
