// Stand-in for Minecraft's local difficulty at a place and time, computed from the difficulty, world age and moon.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculate(base, levelTime, chunkInhabitedTime, moonBrightness);
    }

    public Difficulty getDifficulty() { return base; }
    public float getEffectiveDifficulty() { return effectiveDifficulty; }
    public float getSpecialMultiplier() { return effectiveDifficulty < 2.0F ? 0.0F : effectiveDifficulty > 4.0F ? 1.0F : (effectiveDifficulty - 2.0F) / 2.0F; }

    // Grows with the world's age (over ~63 days), the time spent in the chunk and the moon's brightness.
    private static float calculate(Difficulty difficulty, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        if (difficulty == Difficulty.PEACEFUL) return 0.0F;
        boolean hard = difficulty == Difficulty.HARD;
        float extra = 0.75F;
        float age = Math.max(0, Math.min(1, (levelTime - 72000.0F) / 1440000.0F)) * 0.25F;
        extra += age;
        float local = Math.max(0, Math.min(1, chunkInhabitedTime / 3600000.0F)) * (hard ? 1.0F : 0.75F);
        local += Math.max(0, Math.min(age, moonBrightness * 0.25F));
        if (difficulty == Difficulty.EASY) local *= 0.5F;
        return difficulty.getId() * (extra + local);
    }
}
