/*
 * Runs a timed portal that carries one owning player to a stored destination when they walk
 * through its plane. A portal is made through the static create overloads, which fill in the
 * owner, target dimension, destination and return pose, fix an absolute expiry game time and then
 * add the entity and register it with RealmPortalLifecycle. On the server, each tick recomputes
 * the age from that expiry, and the portal is discarded when it expires or once the owner is
 * offline or no longer current for it. The owner's position from the previous tick is compared
 * with their present position through RealmPortalGeometry to detect a crossing, which hands off to
 * RealmSpearManager.teleport. Extra spawn data gives the client the age, life and travel fields it
 * needs.
 */
package com.syvidor.entity;

import com.syvidor.registry.ExtrasEntityTypes;
import com.syvidor.util.RealmPortalGeometry;
import com.syvidor.util.RealmPortalLifecycle;
import com.syvidor.util.RealmSpearManager;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class RealmPortalEntity extends Entity implements GeoEntity, IEntityWithComplexSpawn {
    public static final float WIDTH = 2.0F;
    public static final float HEIGHT = 3.0F;
    /**
     * Fixed lifespan in ticks, which is 30 seconds at the standard 20 ticks per second; it sets
     * both the default life and the expiry offset in create.
     */
    public static final int LIFETIME_TICKS = 600;
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("animation.warp_portal.start").thenLoop("animation.warp_portal.loop");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlayAndHold("animation.warp_portal.end");
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Switches to the close animation once fewer than 55 ticks remain; with a life of 600 that
     * happens from age 546 onward.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { controllers.add(new AnimationController<>(this, "controller", 0, state -> state.setAndContinue(this.life - this.age < 55 ? CLOSE : OPEN))); }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.animationCache; }

    /**
     * The dimension id is synced to clients as a plain string and parsed back in
     * getTargetDimension.
     */
    private static final EntityDataAccessor<String> TARGET_DIMENSION = SynchedEntityData.defineId(RealmPortalEntity.class, EntityDataSerializers.STRING);

    /**
     * Owner position from the previous server tick, used as the start of the segment tested for a
     * plane crossing; null means the next tick only records a position and cannot trigger travel.
     */
    @Nullable private Vec3 previousOwnerPosition;

    @Nullable
    private UUID ownerUUID;

    private Vec3 destinationFeet = Vec3.ZERO;
    private Vec3 ownerReturnPosition = Vec3.ZERO;
    private float ownerReturnYaw;
    private float ownerReturnPitch;

    private boolean recordedDestination;
    private float destinationYaw;
    private float destinationPitch;

    /**
     * The server derives this from expiresAtGameTime each tick, while the client counts it up from
     * the value received in spawn data.
     */
    private int age;

    public boolean hasRecordedDestination() { return this.recordedDestination; }
    public float getDestinationYaw() { return this.destinationYaw; }
    public float getDestinationPitch() { return this.destinationPitch; }
    private int life = LIFETIME_TICKS;
    /**
     * Stays at Long.MAX_VALUE, so the portal never expires by time, until create or
     * readAdditionalSaveData sets a real game time.
     */
    private long expiresAtGameTime = Long.MAX_VALUE;

    /**
     * The portal has no physics and no gravity and cannot be damaged, so it stays fixed where it
     * was placed.
     */
    public RealmPortalEntity(EntityType<? extends RealmPortalEntity> type, Level level) { super(type, level); this.noPhysics = true; this.setNoGravity(true); this.setInvulnerable(true); }

    @Nullable
    public static RealmPortalEntity create(Level level, ServerPlayer owner, ResourceKey<Level> targetDimension, Vec3 originFeet, float yaw, Vec3 destinationFeet, Vec3 ownerReturnPosition, float ownerReturnYaw, float ownerReturnPitch) {
        // Gives the portal a random UUID; the next overload lets a caller choose the UUID instead.
        return create(level, owner, targetDimension, originFeet, yaw, destinationFeet, ownerReturnPosition, ownerReturnYaw, ownerReturnPitch, UUID.randomUUID());
    }

    @Nullable
    public static RealmPortalEntity create(Level level, ServerPlayer owner, ResourceKey<Level> targetDimension, Vec3 originFeet, float yaw, Vec3 destinationFeet, Vec3 ownerReturnPosition, float ownerReturnYaw, float ownerReturnPitch, UUID portalUUID) {
        // Defaults to no recorded destination, with the destination yaw taken from the portal yaw
        // and the destination pitch taken from the return pitch.
        return create(level, owner, targetDimension, originFeet, yaw, destinationFeet, ownerReturnPosition, ownerReturnYaw, ownerReturnPitch, portalUUID, false, yaw, ownerReturnPitch);
    }

    @Nullable
    public static RealmPortalEntity create(Level level, ServerPlayer owner, ResourceKey<Level> targetDimension, Vec3 originFeet, float yaw, Vec3 destinationFeet, Vec3 ownerReturnPosition, float ownerReturnYaw, float ownerReturnPitch, UUID portalUUID, boolean recordedDestination, float destinationYaw, float destinationPitch) {
        // Returns null when the level refuses the entity or when RealmPortalLifecycle.opened
        // rejects it, and the rejected portal is discarded before null is returned.
        RealmPortalEntity portal = new RealmPortalEntity(ExtrasEntityTypes.REALM_PORTAL.get(), level);
        portal.recordedDestination = recordedDestination;
        portal.destinationYaw = destinationYaw;
        portal.destinationPitch = destinationPitch;
        portal.setUUID(portalUUID);
        portal.ownerUUID = owner.getUUID();
        portal.entityData.set(TARGET_DIMENSION, targetDimension.location().toString());
        portal.destinationFeet = destinationFeet;
        portal.ownerReturnPosition = ownerReturnPosition;
        portal.ownerReturnYaw = ownerReturnYaw;
        portal.ownerReturnPitch = ownerReturnPitch;
        portal.setPos(originFeet);
        portal.setYRot(yaw);
        portal.setXRot(0.0F);
        // Seeding the owner position here lets a crossing be detected on the very first tick.
        portal.previousOwnerPosition = owner.position();
        // The expiry is absolute: a level at game time 1000 gives an expiry of 1600.
        portal.expiresAtGameTime = level.getGameTime() + LIFETIME_TICKS;

        if (!level.addFreshEntity(portal)) {
            return null;
        }

        if (!RealmPortalLifecycle.opened(owner, portal)) {
            portal.discard();
            return null;
        }

        return portal;
    }

    @Nullable public UUID getOwnerUUID() { return this.ownerUUID; }
    /**
     * A stored id that cannot be parsed falls back to the overworld.
     */
    public ResourceKey<Level> getTargetDimension() { ResourceLocation id = ResourceLocation.tryParse(this.entityData.get(TARGET_DIMENSION)); return id == null ? Level.OVERWORLD : ResourceKey.create(Registries.DIMENSION, id); }
    public Vec3 getDestinationFeet() { return this.destinationFeet; }
    public Vec3 getOwnerReturnPosition() { return this.ownerReturnPosition; }
    public float getOwnerReturnYaw() { return this.ownerReturnYaw; }
    public float getOwnerReturnPitch() { return this.ownerReturnPitch; }
    public int getAge() { return this.age; }
    public int getLife() { return this.life; }
    public long getExpiresAtGameTime() { return this.expiresAtGameTime; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(TARGET_DIMENSION, Level.OVERWORLD.location().toString()); }

    @Override
    public void tick() {
        super.tick();
        // Clients only advance the animation age; all expiry and travel logic runs on the server.
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            this.age++;
            return;
        }

        // Age is life minus the remaining ticks, clamped to 0..life. With life 600 and 500 ticks
        // left it is 100, and 100 ticks past expiry it would be 700, capped at 600.
        this.age = (int) Math.max(0L, Math.min(this.life, this.life - (this.expiresAtGameTime - serverLevel.getGameTime())));
        if (serverLevel.getGameTime() >= this.expiresAtGameTime) {
            this.discard();
            return;
        }

        // An owner who is offline or not the current portal holder in RealmPortalLifecycle ends
        // this portal.
        ServerPlayer owner = this.ownerUUID == null ? null : serverLevel.getServer().getPlayerList().getPlayer(this.ownerUUID);
        if (owner == null || !RealmPortalLifecycle.isCurrent(owner, this)) {
            this.discard();
            return;
        }

        // While the owner is in another level, dead or spectating, the tracked position is
        // cleared, so returning does not count as a jump across the plane.
        if (owner.level() != serverLevel || !owner.isAlive() || owner.isSpectator()) {
            this.previousOwnerPosition = null;
            return;
        }

        Vec3 current = owner.position();
        Vec3 previous = this.previousOwnerPosition;
        this.previousOwnerPosition = current;
        // A crossing needs two successive positions, the last tick's and this tick's, both taken
        // while the owner was eligible.
        if (previous != null && crossesPortalPlane(previous, current, this.position(), this.getYRot(), owner.getBbHeight())) {
            // completeTravel runs only when teleport reports success.
            if (RealmSpearManager.teleport(owner, this)) {
                this.completeTravel(owner);
            }
            // After a crossing the tracked point is reset to where the owner now is, or cleared if
            // they left this level, so the same movement is not tested twice.
            this.previousOwnerPosition = owner.level() == serverLevel ? owner.position() : null;
        }
    }

    public static boolean crossesPortalPlane(Vec3 previous, Vec3 current, Vec3 portalFeet, float portalYaw, float playerHeight) {
        return RealmPortalGeometry.crossesPortalPlane(previous, current, portalFeet, portalYaw, playerHeight);
    }

    public void completeTravel(ServerPlayer owner) { RealmPortalLifecycle.completedTravel(owner, this); }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        // The lifecycle is notified after the base removal, on every removal reason, including
        // expiry and discard.
        RealmPortalLifecycle.removed(this);
    }

    /**
     * Portals are not written with the chunk, so one never outlives a reload.
     */
    @Override public boolean shouldBeSaved() { return false; }
    /**
     * The culling box reaches 1.35 blocks (2.0 × 0.675) to each side horizontally and from 0.35
     * below the feet to 3.35 above them.
     */
    @Override public AABB getBoundingBoxForCulling() { return new AABB(this.getX() - WIDTH * 0.675D, this.getY() - 0.35D, this.getZ() - WIDTH * 0.675D, this.getX() + WIDTH * 0.675D, this.getY() + HEIGHT + 0.35D, this.getZ() + WIDTH * 0.675D); }
    @Override public boolean isAttackable() { return false; }
    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean canBeCollidedWith() { return false; }
    @Override public boolean isPushedByFluid() { return false; }
    @Override public boolean canUsePortal(boolean allowPassengers) { return false; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("TargetDimension", this.entityData.get(TARGET_DIMENSION));
        if (this.ownerUUID != null) tag.putUUID("Owner", this.ownerUUID);
        tag.put("DestinationFeet", savePosition(this.destinationFeet));
        tag.put("OwnerReturnPosition", savePosition(this.ownerReturnPosition));
        tag.putFloat("OwnerReturnYaw", this.ownerReturnYaw); tag.putFloat("OwnerReturnPitch", this.ownerReturnPitch);
        tag.putBoolean("RecordedDestination", this.recordedDestination);
        tag.putFloat("DestinationYaw", this.destinationYaw); tag.putFloat("DestinationPitch", this.destinationPitch);
        tag.putInt("Age", this.age); tag.putInt("Life", this.life);
        tag.putLong("ExpiresAtGameTime", this.expiresAtGameTime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("TargetDimension")); this.entityData.set(TARGET_DIMENSION, id == null ? Level.OVERWORLD.location().toString() : id.toString());
        this.ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.destinationFeet = readPosition(tag.getCompound("DestinationFeet")); this.ownerReturnPosition = readPosition(tag.getCompound("OwnerReturnPosition"));
        this.ownerReturnYaw = tag.getFloat("OwnerReturnYaw"); this.ownerReturnPitch = tag.getFloat("OwnerReturnPitch");
        this.recordedDestination = tag.getBoolean("RecordedDestination");
        this.destinationYaw = tag.getFloat("DestinationYaw"); this.destinationPitch = tag.getFloat("DestinationPitch");
        // Life is kept at least 1 when present and otherwise defaults to LIFETIME_TICKS; a
        // negative age becomes 0.
        this.age = Math.max(0, tag.getInt("Age")); this.life = tag.contains("Life") ? Math.max(1, tag.getInt("Life")) : LIFETIME_TICKS;
        // Without a stored expiry it is rebuilt from the remaining ticks: life 600 and age 100
        // give the current game time plus 500.
        this.expiresAtGameTime = tag.contains("ExpiresAtGameTime") ? tag.getLong("ExpiresAtGameTime") : this.level().getGameTime() + this.life - this.age;
        this.previousOwnerPosition = null;
    }

    private static CompoundTag savePosition(Vec3 position) { CompoundTag tag = new CompoundTag(); tag.putDouble("X", position.x); tag.putDouble("Y", position.y); tag.putDouble("Z", position.z); return tag; }
    private static Vec3 readPosition(CompoundTag tag) { return new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z")); }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // readSpawnData reads the fields in exactly this order, and the owner UUID follows a
        // presence flag, so both methods must change together.
        buffer.writeVarInt(this.age); buffer.writeVarInt(this.life); buffer.writeBoolean(this.ownerUUID != null); if (this.ownerUUID != null) buffer.writeUUID(this.ownerUUID); buffer.writeResourceLocation(this.getTargetDimension().location());
        buffer.writeVec3(this.destinationFeet); buffer.writeVec3(this.ownerReturnPosition); buffer.writeFloat(this.ownerReturnYaw); buffer.writeFloat(this.ownerReturnPitch); buffer.writeBoolean(this.recordedDestination);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        this.age = buffer.readVarInt(); this.life = buffer.readVarInt(); this.ownerUUID = buffer.readBoolean() ? buffer.readUUID() : null; this.entityData.set(TARGET_DIMENSION, buffer.readResourceLocation().toString());
        this.destinationFeet = buffer.readVec3(); this.ownerReturnPosition = buffer.readVec3(); this.ownerReturnYaw = buffer.readFloat(); this.ownerReturnPitch = buffer.readFloat(); this.recordedDestination = buffer.readBoolean();
    }
}
