// Stand-in for Minecraft's milk bucket: drunk over 32 ticks, it removes the effects milk cures and leaves a bucket.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.EffectCures;

public class MilkBucketItem extends Item {
    public MilkBucketItem(Properties properties) { super(properties); }

    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) { player.startUsingItem(hand); return InteractionResult.CONSUME; }
    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 32; }
    /**
     * The game keeps the milk in creative and shrinks it otherwise; here a bucket always returns.
     */
    @Override public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        entity.removeEffectsCuredBy(EffectCures.MILK);
        return new ItemStack(Items.BUCKET);
    }
}
