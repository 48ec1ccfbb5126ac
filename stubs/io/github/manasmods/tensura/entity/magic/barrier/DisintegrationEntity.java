// Stand-in for Tensura's Disintegration barrier: a column that damages the living entities inside it each second until its life ends.
package io.github.manasmods.tensura.entity.magic.barrier;

import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.util.SubordinateHelper;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public class DisintegrationEntity extends Entity {
    private int size = 1;
    private int height = 1;
    private int life = 100;
    private int damage;
    @Nullable private UUID ownerUUID;
    @Nullable private LivingEntity owner;

    public DisintegrationEntity(EntityType<? extends DisintegrationEntity> type, Level level) { super(type, level); }

    public DisintegrationEntity(Level level, LivingEntity owner) {
        this(TensuraEntityTypes.DISINTEGRATION.get(), level);
        this.owner = owner;
        this.ownerUUID = owner.getUUID();
        setPos(owner.position());
    }

    public void setSize(int size) { this.size = size; }
    public int getSize() { return size; }
    public void setHeight(int height) { this.height = height; }
    public int getHeight() { return height; }
    public void setLife(int life) { this.life = life; }
    public int getLife() { return life; }
    public void setDamage(int damage) { this.damage = damage; }
    public int getDamage() { return damage; }
    public int getAge() { return tickCount; }

    @Nullable
    public LivingEntity getOwner() {
        if (owner == null && ownerUUID != null && level() instanceof ServerLevel level && level.getEntity(ownerUUID) instanceof LivingEntity living) {
            owner = living;
        }
        return owner;
    }

    public AABB getArea() { return new AABB(getX() - size, getY(), getZ() - size, getX() + size, getY() + height, getZ() + size); }

    public List<LivingEntity> getAffectedEntities() {
        LivingEntity caster = getOwner();
        return level().getEntitiesOfClass(LivingEntity.class, getArea(), target -> target.isAlive() && !target.isSpectator()
                && target != caster && (caster == null || !SubordinateHelper.isAlly(caster, target)));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (tickCount >= life) {
            discard();
            return;
        }
        if (tickCount % 20 == 0) {
            for (LivingEntity target : getAffectedEntities()) {
                target.hurt(level().damageSources().indirectMagic(this, getOwner()), damage);
            }
        }
    }
}
