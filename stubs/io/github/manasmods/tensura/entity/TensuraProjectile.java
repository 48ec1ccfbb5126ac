// Stand-in for Tensura's magic projectile: flies by its motion, hits living entities for its damage, keeps its casting skill.
package io.github.manasmods.tensura.entity;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class TensuraProjectile extends Projectile {
    private float damage;
    private float secondaryDamage;
    private int life = 100;
    @Nullable private ManasSkillInstance skill;

    public TensuraProjectile(EntityType<? extends TensuraProjectile> type, Level level) { super(type, level); }

    public float getDamage() { return damage; }
    public void setDamage(float damage) { this.damage = damage; }
    public float getSecondaryDamage() { return secondaryDamage; }
    public void setSecondaryDamage(float damage) { this.secondaryDamage = damage; }
    public int getLife() { return life; }
    public void setLife(int life) { this.life = life; }
    @Nullable public ManasSkillInstance getSkill() { return skill; }
    public void setSkill(@Nullable ManasSkillInstance skill) { this.skill = skill; }

    public void shootAt(Entity target, float speed) {
        Vec3 direction = target.getBoundingBox().getCenter().subtract(getX(), getY(), getZ());
        setDeltaMovement(direction.lengthSqr() < 1.0E-7D ? Vec3.ZERO : direction.normalize().scale(speed));
    }

    protected boolean canHitEntity(Entity target) {
        return target != getOwner() && target.isAlive() && !target.isSpectator();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        Vec3 motion = getDeltaMovement();
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().expandTowards(motion).inflate(0.3D), this::canHitEntity)) {
            onHitEntity(target);
            return;
        }
        move(MoverType.SELF, motion);
        if (tickCount >= life || horizontalCollision) discard();
    }

    protected void onHitEntity(LivingEntity target) {
        DamageSource source = level().damageSources().indirectMagic(this, getOwner());
        target.hurt(source, damage + secondaryDamage);
        discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Damage", damage);
        tag.putFloat("SecondaryDamage", secondaryDamage);
        tag.putInt("Life", life);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        damage = tag.getFloat("Damage");
        secondaryDamage = tag.getFloat("SecondaryDamage");
        life = tag.getInt("Life");
    }
}
