/*
 * Shows a short-lived portal effect whose visible behaviour is an opening animation and then a
 * closing one. spawn places it just above the given point with a life of at least 56 ticks, and
 * each tick advances the age on both sides until the server discards it once the age reaches the
 * life. The animation controller compares the remaining ticks with CLOSE_TICKS, so the close
 * animation plays for the final 55 ticks; life and age travel in the save data and the spawn data.
 */
package com.syvidor.entity;

import com.syvidor.registry.ExtrasEntityTypes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TeleportPortalEntity extends Entity implements GeoEntity, IEntityWithComplexSpawn {
    public static final int CLOSE_TICKS = 55;
    public static final double GROUND_OFFSET = 0.05D;
    private static final RawAnimation OPEN = RawAnimation.begin().then("animation.warp_portal.start", Animation.LoopType.PLAY_ONCE).thenLoop("animation.warp_portal.loop");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlayAndHold("animation.warp_portal.end");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Default life of 160 ticks, used only when spawn does not set one.
     */
    private int life = 160;
    private int age;

    public TeleportPortalEntity(EntityType<? extends TeleportPortalEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
    }

    public static TeleportPortalEntity spawn(Level level, double x, double y, double z, int life) {
        TeleportPortalEntity entity = new TeleportPortalEntity(ExtrasEntityTypes.TELEPORT_PORTAL.get(), level);
        // A requested life is clamped to at least CLOSE_TICKS + 1, so 56: ages 0 and 1 still show
        // the opening animation before closing starts.
        entity.life = Math.max(CLOSE_TICKS + 1, life);
        // GROUND_OFFSET lifts the portal 0.05 blocks above the given y.
        entity.setPos(x, y + GROUND_OFFSET, z);
        entity.setYRot(0.0F);
        entity.setXRot(0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    public int getLife() { return this.life; }
    public int getAge() { return this.age; }

    @Override
    public void tick() {
        age++;
        // Both sides count ages, but only the server discards; with life 160 the close animation
        // starts at age 106 and removal happens at age 160.
        if (!level().isClientSide() && age >= life) discard();
    }

    /**
     * Culling uses the bounding box grown by 2 blocks on every side.
     */
    @Override public AABB getBoundingBoxForCulling() { return getBoundingBox().inflate(2.0D); }
    @Override public boolean isAttackable() { return false; }
    @Override public boolean canUsePortal(boolean allowPassengers) { return false; }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void addAdditionalSaveData(CompoundTag compound) { compound.putInt("Life", life); compound.putInt("Age", age); }
    @Override protected void readAdditionalSaveData(CompoundTag compound) { life = compound.getInt("Life"); age = compound.getInt("Age"); }
    /**
     * readSpawnData reads life and then age in this same order.
     */
    @Override public void writeSpawnData(RegistryFriendlyByteBuf buffer) { buffer.writeVarInt(life); buffer.writeVarInt(age); }
    @Override public void readSpawnData(RegistryFriendlyByteBuf buffer) { life = buffer.readVarInt(); age = buffer.readVarInt(); }
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { controllers.add(new AnimationController<>(this, "controller", 0, state -> state.setAndContinue(life - age < CLOSE_TICKS ? CLOSE : OPEN))); }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
