package com.syvidor.entity;

/**
 * A melee attack move: its animation, duration, the ticks on which the swing
 * lands on a target, and its damage multiplier.
 */
/* default */ enum DiabloAttackAnimation {
    /**
     * Arguments are animation name, duration in ticks, damage multiplier, then one or more hit
     * ticks. COMBO hits at 7, 14 and 22, each at 0.6x.
     */
    SLASH_RIGHT("attack_slash_right", 16, 0.8D, 7),
    SLASH_LEFT("attack_slash_left", 18, 1.0D, 8),
    CROSS("attack_cross", 22, 1.3D, 10),
    THRUST("attack_thrust", 19, 1.1D, 8),
    UPPERCUT("attack_uppercut", 21, 1.2D, 9),
    HEAVY("attack_heavy", 30, 1.6D, 14),
    COMBO("attack_combo", 36, 0.6D, 7, 14, 22);

    final String animation;
    final int duration;
    final double damageMultiplier;
    final int[] hitTicks;

    DiabloAttackAnimation(String animation, int duration, double damageMultiplier, int... hitTicks) {
        this.animation = animation;
        this.duration = duration;
        this.damageMultiplier = damageMultiplier;
        this.hitTicks = hitTicks;
    }

    /**
     * Only an exact tick match lands a hit, so a tick that is skipped never hits.
     */
    boolean hitsAt(int tick) {
        for (int hitTick : this.hitTicks) {
            if (hitTick == tick) {
                return true;
            }
        }
        return false;
    }
}
