// Stand-in for Minecraft's item helpers: filling a container item (bucket -> filled bucket).
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public class ItemUtils {
    public static ItemStack createFilledResult(ItemStack emptyStack, Player player, ItemStack filledStack) {
        if (player.isCreative()) {
            player.addItem(filledStack);
            return emptyStack;
        }
        emptyStack.shrink(1);
        if (emptyStack.isEmpty()) return filledStack;
        if (!player.addItem(filledStack)) player.drop(filledStack, false);
        return emptyStack;
    }
}
