// Stand-in for Minecraft's block entity holding a fixed number of item slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity {
    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    protected abstract NonNullList<ItemStack> getItems();

    public int getContainerSize() { return getItems().size(); }
    public boolean isEmpty() { return getItems().stream().allMatch(ItemStack::isEmpty); }
    public ItemStack getItem(int slot) { return getItems().get(slot); }
    /**
     * Unlike the game, this does not cap the stack to its maximum stack size before storing it.
     */
    public void setItem(int slot, ItemStack stack) { getItems().set(slot, stack); setChanged(); }
    public ItemStack removeItemNoUpdate(int slot) { ItemStack s = getItems().get(slot); getItems().set(slot, ItemStack.EMPTY); return s; }
    public void clearContent() { getItems().clear(); }

    // Items are saved as a list of compounds with their slot, item id and count.
    protected void saveItems(CompoundTag tag) {
        // Writes only each stack's id and count, so item components are lost on a save and load,
        // unlike the game, which saves the whole stack.
        ListTag list = new ListTag();
        NonNullList<ItemStack> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putByte("Slot", (byte) i);
            entry.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            entry.putInt("count", stack.getCount());
            list.add(entry);
        }
        tag.put("Items", list);
    }
    protected void loadItems(CompoundTag tag, HolderLookup.Provider registries) {
        NonNullList<ItemStack> items = getItems();
        items.clear();
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getByte("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.parse(registries, entry).orElse(ItemStack.EMPTY));
        }
    }
}
