/*
 * Keeps a cylindrical field alive while a caster keeps feeding it, then fades it out and removes
 * it. The server calls keepAlive to refill a ten-tick countdown. When the countdown runs out, the
 * synced FADE counter counts down over FADE_TICKS and the entity is discarded. While active, the
 * server gives anti-magic to living entities inside the cylinder every five ticks and damages
 * undead every twenty ticks. Radius, fade and owner are synced to clients, which ease a separate
 * render radius toward the synced value. The field registers with AlignmentFieldManager on being
 * added to a level and unregisters on removal.
 */
package com.syvidor.entity;

import com.syvidor.util.AlignmentFieldManager;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class AlignmentFieldEntity extends Entity {

    public static final int FADE_TICKS = 30;
    public static final float BASE_ALPHA = 0.50F;

    /**
     * The half-height equals the radius clamped to these bounds: radius 3 gives 6, radius 20 gives
     * 20 and radius 100 gives 64.
     */
    private static final float MAX_HALF_HEIGHT = 64.0F;
    private static final float MIN_HALF_HEIGHT = 6.0F;
    private static final int EFFECT_INTERVAL = 5;
    /**
     * Both intervals are tested against tickCount modulo, so tick 20 is both an effect tick and a
     * damage tick.
     */
    private static final int DAMAGE_INTERVAL = 20;
    /**
     * One hit lands every DAMAGE_INTERVAL of 20 ticks, so this amount is one hit per second at 20
     * ticks per second.
     */
    private static final float UNDEAD_DAMAGE_PER_SECOND = 40.0F;

    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(AlignmentFieldEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> FADE = SynchedEntityData.defineId(AlignmentFieldEntity.class, EntityDataSerializers.INT);
    /**
     * Holds the owner's runtime entity id, with -1 meaning no owner, and it is not written to save
     * data.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.defineId(AlignmentFieldEntity.class, EntityDataSerializers.INT);

    /** Server-side safety timeout: starts a fade when the caster stops feeding it. */
    private int keepAlive;
    /**
     * -1 means the client has not sampled a radius yet, and getRenderRadius falls back to the
     * synced radius until then.
     */
    private float renderRadius = -1.0F;
    private float previousRenderRadius = -1.0F;

    public AlignmentFieldEntity(EntityType<? extends AlignmentFieldEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(RADIUS, 1.0F);
        builder.define(FADE, 0);
        builder.define(OWNER_ID, -1);
    }

    public float getRadius() {
        return this.entityData.get(RADIUS);
    }

    public void setRadius(float radius) {
        this.entityData.set(RADIUS, radius);
    }

    public float getHalfHeight() {
        return halfHeightFor(getRadius());
    }

    private static float halfHeightFor(float radius) {
        return Math.min(MAX_HALF_HEIGHT, Math.max(MIN_HALF_HEIGHT, radius));
    }

    public float getRenderRadius(float partialTick) {
        if (this.previousRenderRadius < 0.0F) {
            return getRadius();
        }
        // Interpolates between the last two client samples: previous 10, current 12 and
        // partialTick 0.5 give 11.
        return this.previousRenderRadius + (this.renderRadius - this.previousRenderRadius) * partialTick;
    }

    public float getRenderHalfHeight(float partialTick) {
        return halfHeightFor(getRenderRadius(partialTick));
    }

    public boolean isFading() {
        return this.entityData.get(FADE) > 0;
    }

    public void startFading() {
        // An existing fade is left alone, so repeated calls do not restart the countdown.
        if (!isFading()) {
            this.entityData.set(FADE, FADE_TICKS);
        }
    }

    /** 1.0 while fully present, falling to 0.0 over the fade window. */
    public float getFadeProgress(float partialTick) {
        int fading = this.entityData.get(FADE);
        if (fading <= 0) {
            return 1.0F;
        }
        // With FADE 30 and partialTick 0.5 this gives 29.5/30 ≈ 0.983, and with FADE 1 and
        // partialTick 1 it reaches 0.
        return Math.max(0.0F, (fading - partialTick) / FADE_TICKS);
    }

    public void setOwner(@Nullable Entity owner) {
        this.entityData.set(OWNER_ID, owner == null ? -1 : owner.getId());
    }

    @Nullable
    public Entity getOwner() {
        int id = this.entityData.get(OWNER_ID);
        // This returns null if no entity with that id is currently loaded in the level.
        return id < 0 ? null : level().getEntity(id);
    }

    public void keepAlive() {
        // Each server tick decrements this count, so the caster must call again within ten ticks
        // to avoid a fade.
        this.keepAlive = 10;
    }

    /** Whether the field is still active: not fading, not removed and with a positive radius. */
    public boolean isBlocking() {
        return !isFading() && !isRemoved() && getRadius() > 0.0F;
    }

    public boolean contains(Vec3 point) {
        double dx = point.x - getX();
        double dz = point.z - getZ();
        float radius = getRadius();
        // The horizontal test compares squared distances: with radius 5, an offset of dx 3 and dz
        // 4 gives 25, which is still inside.
        if (dx * dx + dz * dz > radius * radius) {
            return false;
        }
        float halfHeight = getHalfHeight();
        return point.y >= getY() - halfHeight && point.y <= getY() + halfHeight;
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        AlignmentFieldManager.register(this);
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        AlignmentFieldManager.unregister(this);
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide()) {
            // The client updates the render radius before the fade check, so easing continues
            // during a fade.
            updateRenderRadius();
        }

        int fading = this.entityData.get(FADE);
        if (fading > 0) {
            if (!level().isClientSide()) {
                // Counting down from FADE_TICKS, the server discards the field on the tick it
                // finds 1, which is 30 ticks after the fade starts.
                if (fading <= 1) {
                    discard();
                    return;
                }
                this.entityData.set(FADE, fading - 1);
            }
            // Clients only read the synced FADE value and never change it.
            return;
        }

        if (level().isClientSide()) {
            return;
        }

        // keepAlive starts at 0, so a field that is never fed starts fading on its first server
        // tick.
        if (--this.keepAlive <= 0) {
            startFading();
            return;
        }

        applyFieldEffects();
    }

    private void updateRenderRadius() {
        float target = getRadius();
        if (this.renderRadius < 0.0F) {
            this.renderRadius = target;
            this.previousRenderRadius = target;
            return;
        }
        this.previousRenderRadius = this.renderRadius;
        // Eases 35% of the remaining gap per tick: 10 toward 20 becomes 13.5, then about 16.98.
        this.renderRadius += (target - this.renderRadius) * 0.35F;
    }

    private void applyFieldEffects() {
        boolean effectTick = this.tickCount % EFFECT_INTERVAL == 0;
        boolean damageTick = this.tickCount % DAMAGE_INTERVAL == 0;
        if (!effectTick && !damageTick) {
            return;
        }

        Entity owner = getOwner();
        // The box query is a broad pass, and contains then tests each entity's bounding-box center
        // against the actual cylinder.
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, getAffectedArea())) {
            if (!living.isAlive() || living.isSpectator() || !contains(living.getBoundingBox().getCenter())) {
                continue;
            }
            if (living instanceof Player player && player.isCreative()) {
                continue;
            }

            if (effectTick) {
                // The 10-tick effect outlasts the 5-tick refresh interval, so an entity that stays
                // inside keeps the effect without a gap. The effect is ambient, has no particles
                // and shows its icon.
                living.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_MAGIC),
                        10, 0, true, false, true), owner);
            }
            if (damageTick && living.getType().is(EntityTypeTags.UNDEAD)) {
                // The damage is credited to the field as the direct source and to the owner,
                // possibly null, as the cause.
                living.hurt(level().damageSources().indirectMagic(this, owner),
                        UNDEAD_DAMAGE_PER_SECOND);
            }
        }
    }

    public AABB getAffectedArea() {
        // This box is the square box around the cylinder and is larger than the area that contains
        // accepts.
        float radius = getRadius();
        float halfHeight = getHalfHeight();
        return new AABB(getX() - radius, getY() - halfHeight, getZ() - radius,
                getX() + radius, getY() + halfHeight, getZ() + radius);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Together with noCulling, this keeps the field rendered at any distance.
        return true;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Only radius, fade and keepAlive are restored, so a reloaded field has no owner.
        setRadius(tag.getFloat("Radius"));
        this.entityData.set(FADE, tag.getInt("Fade"));
        this.keepAlive = tag.getInt("KeepAlive");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Radius", getRadius());
        tag.putInt("Fade", this.entityData.get(FADE));
        tag.putInt("KeepAlive", this.keepAlive);
    }
}
