// Stand-in for Minecraft's player inventory: 36 item slots filled by merging, then by the first empty slot, saved as a list of the filled slots.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final Player player;

    public Inventory(Player player) { this.player = player; }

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

    // Each filled slot goes into the list with its slot number.
    public ListTag save(ListTag list) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putByte("Slot", (byte) i);
            list.add(items.get(i).save(player.level().registryAccess(), entry));
        }
        return list;
    }
    // The slots are emptied, then filled from the list.
    public void load(ListTag list) {
        Collections.fill(items, ItemStack.EMPTY);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getByte("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.parseOptional(player.level().registryAccess(), entry));
        }
    }
}
