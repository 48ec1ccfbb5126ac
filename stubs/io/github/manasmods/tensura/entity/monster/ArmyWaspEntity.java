// Stand-in for Tensura's Army Wasp: a tamable subordinate that sleeps and keeps a persistent anger target.
package io.github.manasmods.tensura.entity.monster;

import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class ArmyWaspEntity extends TamableAnimal implements ISubordinate {
    private boolean sleeping;
    @Nullable private UUID persistentAngerTarget;
    private int remainingPersistentAngerTime;

    public ArmyWaspEntity(EntityType<? extends ArmyWaspEntity> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder setAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0D).add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D).add(Attributes.FLYING_SPEED, 0.6D)
                .add(TensuraAttributes.MAX_MAGICULE, 500.0D).add(TensuraAttributes.MAX_AURA, 500.0D)
                .add(TensuraAttributes.MAX_SPIRITUAL_HEALTH, 20.0D);
    }

    @Override
    public boolean isSleeping() { return sleeping; }

    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }

    @Nullable public UUID getPersistentAngerTarget() { return persistentAngerTarget; }

    public void setPersistentAngerTarget(@Nullable UUID target) { this.persistentAngerTarget = target; }

    public int getRemainingPersistentAngerTime() { return remainingPersistentAngerTime; }

    public void startPersistentAngerTimer() { remainingPersistentAngerTime = 400 + getRandom().nextInt(400); }

    private int behaviour;

    @Override
    public int getBehaviour() { return behaviour; }

    @Override
    public void setBehaviour(int behaviour) { this.behaviour = behaviour; }

    @Override
    public void resetOwner(@Nullable UUID owner) {
        setOwnerUUID(owner);
        setTame(owner != null, false);
    }

    @Override
    public void tick() {
        super.tick();
        if (remainingPersistentAngerTime > 0 && --remainingPersistentAngerTime == 0) persistentAngerTarget = null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Behaviour", behaviour);
        tag.putBoolean("Sleeping", sleeping);
        tag.putInt("AngerTime", remainingPersistentAngerTime);
        if (persistentAngerTarget != null) tag.putUUID("AngryAt", persistentAngerTarget);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        behaviour = tag.getInt("Behaviour");
        sleeping = tag.getBoolean("Sleeping");
        remainingPersistentAngerTime = tag.getInt("AngerTime");
        persistentAngerTarget = tag.hasUUID("AngryAt") ? tag.getUUID("AngryAt") : null;
    }
}
