// Stand-in for Minecraft's animal: a pathfinding mob with food and mating checks.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends PathfinderMob {
    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }
    public boolean isFood(ItemStack stack) { return false; }
    public boolean canMate(Animal partner) { return partner != this && partner.getClass() == getClass(); }
}
