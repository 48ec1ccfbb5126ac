// Stand-in for Tensura's extra skill config (Spatial Motion blink ranges and cooldowns in seconds).
package io.github.manasmods.tensura.config.ability.skill;

public class ExtraSkillConfig {
    public SpatialMotion SpatialMotion = new SpatialMotion();

    public static class SpatialMotion {
        public double blinkRange = 16.0D;
        public double blinkRangeMastered = 32.0D;
        public int blinkCooldown = 3;
        public int blinkCooldownMastered = 1;
    }
}
