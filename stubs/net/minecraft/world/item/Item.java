// Stand-in for Minecraft's item type: stack size and food from its properties, eating and use animation.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    /**
     * Food is fixed per item here; Minecraft reads it from each stack's food component, so stacks
     * of one item can differ.
     */
    private final FoodProperties food;

    public Item(Properties properties) { this.maxStackSize = properties.maxStackSize; this.food = properties.food; }

    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

    @Override public Item asItem() { return this; }
    public int getDefaultMaxStackSize() { return maxStackSize; }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity) {
        if (food == null) return stack;
        if (livingEntity instanceof Player player) player.getFoodData().eat(food.nutrition(), food.saturation());
        // Shrinks even for a creative player; Minecraft's eating leaves the stack whole when the
        // eater has infinite materials.
        stack.shrink(1);
        if (stack.isEmpty() && food.usingConvertsTo().isPresent()) return food.usingConvertsTo().get().copy();
        return stack;
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    // A right click with the item: food starts being eaten if the player may eat it.
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (food == null) return InteractionResult.PASS;
        if (!player.canEat(food.canAlwaysEat())) return InteractionResult.FAIL;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return food != null ? 32 : 0; }
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) { return false; }

    public UseAnim getUseAnimation(ItemStack stack) { return food != null ? UseAnim.EAT : UseAnim.NONE; }

    public static class Properties {
        private int maxStackSize = 64;
        private FoodProperties food;

        public Properties stacksTo(int maxStackSize) { this.maxStackSize = maxStackSize; return this; }
        public Properties food(FoodProperties food) { this.food = food; return this; }
    }
}
