// Stand-in for Tensura's intrinsic skill config (Charm: range, EP multiplier, cooldown in seconds).
package io.github.manasmods.tensura.config.ability.skill;

public class IntrinsicSkillConfig {
    public Charm Charm = new Charm();

    public static class Charm {
        public double range = 10.0D;
        public double neutralMultiplier = 1.0D;
        public int cooldown = 3;
    }
}
