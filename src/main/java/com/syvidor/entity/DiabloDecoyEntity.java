/*
 * Server-side decoy mob that takes its owner's name, walks toward one player, deals no damage, and
 * vanishes in a puff of gray dust. initialize must be called after spawning to bind the owner and
 * target UUIDs. Each server AI step looks both up again by UUID and removes the decoy once its
 * lifetime is up, the owner is gone or dead, the owner may no longer fight the target, or the
 * target is more than 64 blocks away. Dying uses the same removal path, and GeckoLib controllers
 * pick walk or idle loops for body and wings.
 */
package com.syvidor.entity;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class DiabloDecoyEntity extends PathfinderMob implements GeoEntity {
    /**
     * Compared against tickCount, so it counts from spawn: 400 ticks is 20 seconds at the standard
     * 20 ticks per second.
     */
    public static final int LIFETIME_TICKS = 400;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.diablo.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.diablo.walk");
    private static final RawAnimation WINGS_IDLE = RawAnimation.begin().thenLoop("animation.diablo.wings_idle");
    private static final RawAnimation WINGS_WALK = RawAnimation.begin().thenLoop("animation.diablo.wings_walk");
    private static final DustParticleOptions GRAY_DUST = new DustParticleOptions(new Vector3f(0.45F, 0.45F, 0.45F), 1.3F);

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Both UUIDs stay null until initialize, and a null owner makes the next AI step remove the
     * decoy.
     */
    private UUID ownerUuid;
    private UUID targetUuid;

    public DiabloDecoyEntity(EntityType<? extends DiabloDecoyEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setCanPickUpLoot(false);
        // Keeps the decoy from despawning by distance, so the lifetime and owner checks below
        // decide when it goes.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.ATTACK_DAMAGE, 0.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.FOLLOW_RANGE, 64.0D);
    }

    public void initialize(DiabloEntity owner, ServerPlayer target) {
        this.ownerUuid = owner.getUUID();
        this.targetUuid = target.getUUID();
        this.setCustomName(owner.getName());
        // Refills health to the MAX_HEALTH value of 20 set in createAttributes.
        this.setHealth(20.0F);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(this.level() instanceof ServerLevel server)) return;

        Entity owner = this.ownerUuid == null ? null : server.getEntity(this.ownerUuid);
        Entity target = this.targetUuid == null ? null : server.getEntity(this.targetUuid);
        // The checks run in order, so diablo and player are bound only when earlier checks pass.
        // The range is compared squared: 64 blocks becomes 4096.
        if (this.tickCount >= LIFETIME_TICKS
                || !(owner instanceof DiabloEntity diablo)
                || diablo.isAlive() == false
                || !(target instanceof ServerPlayer player)
                || diablo.isAllowedCombatTarget(player) == false
                || this.distanceToSqr(player) > 64D * 64D) {
            this.disappear();
            return;
        }

        this.getLookControl().setLookAt(player, 30.0F, 30.0F);
        // Within 1.4 blocks (1.96 squared) it stops. Otherwise it repaths only on ticks 0, 10, 20
        // and so on, not every tick.
        if (this.distanceToSqr(player) <= 1.4D * 1.4D) {
            this.getNavigation().stop();
        } else if (this.tickCount % 10 == 0) {
            this.getNavigation().moveTo(player, 1.15D);
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Reports every melee attempt as a miss, so the decoy never deals damage.
        return false;
    }

    @Override
    public void die(DamageSource source) {
        // Skips normal death handling and replaces it with the dust burst and discard.
        this.disappear();
    }

    private void disappear() {
        // The isRemoved guard stops a second burst if both die and the AI step reach here.
        if (this.isRemoved() || !(this.level() instanceof ServerLevel server)) return;
        // Spawns 36 motionless particles at mid-height, spread half the width sideways and 0.4 of
        // the height vertically.
        server.sendParticles(GRAY_DUST, this.getX(), this.getY() + this.getBbHeight() * 0.5D, this.getZ(),
                36, this.getBbWidth() * 0.5D, this.getBbHeight() * 0.4D, this.getBbWidth() * 0.5D, 0.0D);
        this.discard();
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Widens the render-culling box by 2.2 sideways and 0.5 vertically, so the model keeps
        // drawing near screen edges.
        return this.getBoundingBox().inflate(2.2D, 0.5D, 2.2D);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The body blends animations over 2 ticks and the wings over 8, so the wings switch more
        // slowly.
        controllers.add(new AnimationController<>(this, "bodyController", 2, state ->
                state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        controllers.add(new AnimationController<>(this, "wingsController", 8, state ->
                state.setAndContinue(state.isMoving() ? WINGS_WALK : WINGS_IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
