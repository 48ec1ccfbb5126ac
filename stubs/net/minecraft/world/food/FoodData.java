// Stand-in for Minecraft's player hunger: food level and saturation, filled by eating.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public void eat(int nutrition, float saturation) {
        foodLevel = Math.min(20, foodLevel + nutrition);
        saturationLevel = Math.min(foodLevel, saturationLevel + saturation);
    }
    public int getFoodLevel() { return foodLevel; }
    public boolean needsFood() { return foodLevel < 20; }
}
