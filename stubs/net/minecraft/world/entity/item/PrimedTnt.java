// Stand-in for Minecraft's primed TNT: a fuse and the entity that lit it.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private LivingEntity owner;
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }
    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) { this(EntityType.TNT, level); setPos(x, y, z); this.owner = owner; }

    public LivingEntity getOwner() { return owner; }
    public int getFuse() { return fuse; }
    public void setFuse(int fuse) { this.fuse = fuse; }

    /**
     * When the fuse runs out the entity is only discarded, with no explosion, unlike Minecraft's
     * primed TNT.
     */
    @Override public void tick() { super.tick(); if (--fuse <= 0 && !level().isClientSide()) discard(); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putShort("fuse", (short) fuse); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { fuse = tag.getShort("fuse"); }
}
