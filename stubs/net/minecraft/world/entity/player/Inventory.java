// Stand-in for Minecraft's player inventory: 36 item slots filled by merging, then by the first empty slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));

    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (ItemStack slot : items) {
            if (slot.isEmpty() || slot.getItem() != stack.getItem()) continue;
            int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
            if (moved > 0) { slot.grow(moved); stack.shrink(moved); }
            if (stack.isEmpty()) return true;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) { items.set(i, stack.copy()); stack.setCount(0); return true; }
        }
        return false;
    }
}
