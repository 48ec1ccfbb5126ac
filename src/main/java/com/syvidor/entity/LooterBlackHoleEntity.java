/*
 * A cosmetic portal entity that has no physics, gravity or vulnerability, and that removes itself
 * on the server once age reaches life (48 ticks by default). Its life, age, radius and owner are
 * saved to NBT and sent once in the spawn payload, so the client starts at the server's age.
 * getAnimationProgress turns age into a fade in and fade out, and radius sets the collision box,
 * the culling box and the dimensions. No synched data is defined, so these values change on the
 * client only through its own ticking of age.
 */
package com.syvidor.entity;

import com.syvidor.registry.ExtrasEntityTypes;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/// Server-synchronized cosmetic portal.
public final class LooterBlackHoleEntity extends Entity implements IEntityWithComplexSpawn {
    public static final int DEFAULT_LIFE = 48;
    public static final float DEFAULT_RADIUS = 1.75F;
    private int life = DEFAULT_LIFE, age;
    private float radius = DEFAULT_RADIUS;
    private UUID ownerId;

    public LooterBlackHoleEntity(EntityType<? extends LooterBlackHoleEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
        setNoGravity(true);
        setInvulnerable(true);
    }

    /**
     * A null player leaves no owner and zero rotation; if the level rejects the entity, it is
     * discarded and null is returned.
     */
    public static LooterBlackHoleEntity spawn(ServerLevel level, Vec3 position, ServerPlayer player) {
        LooterBlackHoleEntity portal = new LooterBlackHoleEntity(ExtrasEntityTypes.LOOTER_BLACK_HOLE.get(), level);
        portal.life = DEFAULT_LIFE;
        portal.radius = DEFAULT_RADIUS;
        portal.ownerId = player == null ? null : player.getUUID();
        portal.setPos(position);
        portal.setYRot(player == null ? 0 : player.getYRot());
        portal.setXRot(player == null ? 0 : player.getXRot());
        if (level.addFreshEntity(portal)) return portal;
        // Ensure cleanup if entity placement fails
        portal.discard();
        return null;
    }

    /**
     * Age counts on both sides, but only the server discards; with the defaults, removal happens
     * on the tick age reaches 48.
     */
    @Override public void tick() { super.tick(); age++; if (!level().isClientSide && age >= life) this.discard(); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putInt("Life", life); tag.putInt("Age", age); tag.putFloat("Radius", radius); if (ownerId != null) tag.putUUID("Owner", ownerId); }
    /**
     * Missing keys read as 0 and are clamped, giving life 1, age 0 and radius 0.1.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { life = Math.max(1, tag.getInt("Life")); age = Math.max(0, tag.getInt("Age")); radius = Math.max(.1F, tag.getFloat("Radius")); ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null; }
    /**
     * Field order must match readSpawnData exactly, with the boolean flag written before the
     * optional UUID.
     */
    @Override public void writeSpawnData(RegistryFriendlyByteBuf buffer) { buffer.writeVarInt(life); buffer.writeVarInt(age); buffer.writeFloat(radius); buffer.writeBoolean(ownerId != null); if (ownerId != null) buffer.writeUUID(ownerId); }
    @Override public void readSpawnData(RegistryFriendlyByteBuf buffer) { life = Math.max(1, buffer.readVarInt()); age = Math.max(0, buffer.readVarInt()); radius = Math.max(.1F, buffer.readFloat()); ownerId = buffer.readBoolean() ? buffer.readUUID() : null; }
    public int getAge() { return age; } public int getLife() { return life; } public float getRadius() { return radius; } public UUID getOwnerId() { return ownerId; }
    /**
     * Opens over the first 10 ticks and closes over the last 12: with life 48, value 5.5 gives
     * opening 0.55, and value 42 gives closing 6/12 = 0.5.
     */
    public float getAnimationProgress(float partial) { float value = age + partial, opening = Math.min(1, value / 10), closing = Math.min(1, Math.max(0, (life - value) / 12)); return Math.max(0, Math.min(opening, closing)); }
    /**
     * Inflates the box by radius plus 0.75 so the effect is not culled while its visuals extend
     * past the box.
     */
    @Override public AABB getBoundingBoxForCulling() { double expansion = radius + .75D; return getBoundingBox().inflate(expansion); }
    /**
     * A cube centred on the position, not resting on it; radius 1.75 makes it 3.5 blocks wide, and
     * it is never smaller than 0.2 per side from the centre.
     */
    @Override protected AABB makeBoundingBox() { double size = Math.max(.2D, radius); return new AABB(getX()-size, getY()-size, getZ()-size, getX()+size, getY()+size, getZ()+size); }
    @Override public EntityDimensions getDimensions(Pose pose) { return getType().getDimensions().scale(Math.max(.1F, radius)); }
    @Override public boolean isAttackable() { return false; }
    @Override public boolean canUsePortal(boolean inPortalAnimation) { return false; }
}
