/*
 * Drives a boss mob built on ArchDaemonEntity. Each server AI step runs targeting, skills, the
 * flight decision and ranged-path tracking in a fixed order around the inherited AI step, then the
 * combat controller, then updates a red boss bar from health. Movement in travel is replaced by
 * scripted skill motion or dodge motion when those controllers ask for it. Flight starts when the
 * target stays high above or ground paths stay blocked, and ends when the target is grounded and
 * in claw reach, followed by a 60-tick ground preference. On the client, a smoothed horizontal
 * speed picks the walk, run or idle clips and scales their playback so the stride matches the real
 * movement.
 */
package com.syvidor.entity;

import com.syvidor.event.DiabloCombatEvents;

import io.github.manasmods.tensura.entity.ai.behaviour.attack.InvalidateNeutralAttackTarget;
import io.github.manasmods.tensura.entity.ai.behaviour.path.SubordinateFollowOwner;
import io.github.manasmods.tensura.entity.monster.ArchDaemonEntity;
import io.github.manasmods.tensura.entity.variant.DaemonVariant;
import io.github.manasmods.tensura.util.SubordinateHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.tslat.smartbrainlib.api.core.BrainActivityGroup;
import net.tslat.smartbrainlib.api.core.behaviour.FirstApplicableBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.OneRandomBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.custom.look.LookAtTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.misc.Idle;
import net.tslat.smartbrainlib.api.core.behaviour.custom.move.MoveToWalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetRandomWalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.TargetOrRetaliate;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Native implementation of Diablo.
 *
 * Combat flight, targeting, skills and blocking are delegated to the Diablo
 * controllers; the boss bar is managed here.
 */
public final class DiabloEntity extends ArchDaemonEntity {
    /**
     * Id of the transient damage modifier that strike adds and then removes by this same id.
     */
    private static final ResourceLocation STRIKE_DAMAGE = ResourceLocation.fromNamespaceAndPath(
            "syvidor", "diablo_strike_damage");

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.diablo.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.diablo.walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.diablo.run");
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.diablo.fly");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.diablo.attack");
    private static final RawAnimation WINGS_IDLE = RawAnimation.begin().thenLoop("animation.diablo.wings_idle");
    private static final RawAnimation WINGS_WALK = RawAnimation.begin().thenLoop("animation.diablo.wings_walk");
    private static final RawAnimation WINGS_FLY = RawAnimation.begin().thenLoop("animation.diablo.wings_fly");

    /**
     * The name follows the display name, viewers are added and removed with entity visibility, and
     * progress is refreshed on each server AI step.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            this.getDisplayName(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Each controller is built with this entity and is driven from customServerAiStep, travel,
     * hurt, save/load and remove.
     */
    private final DiabloSkillController skillController = new DiabloSkillController(this);
    private final DiabloCombatController combatController = new DiabloCombatController(this);
    private final DiabloTargeting targeting = new DiabloTargeting(this);

    /**
     * Target seen at the last updateCombatFlight call. When getTarget returns a different entity,
     * all flight and path counters restart at zero.
     */
    @Nullable
    private LivingEntity flightTarget;
    /**
     * Consecutive grounded ticks with no usable path to the target; reaching 60 triggers take-off.
     */
    private int blockedGroundTicks;
    /**
     * Consecutive ticks the target was airborne and more than 3 blocks above; reaching 20 triggers
     * take-off.
     */
    private int airborneTargetTicks;
    /**
     * Set to 60 on landing and decremented once per non-channeling updateCombatFlight call; while
     * it is positive, take-off is suppressed.
     */
    private int groundPreferenceTicks;
    /**
     * Capped at 60; isCombatPathBlocked reports true only at the cap.
     */
    private int rangedBlockedTicks;
    // Smoothed client-side horizontal movement per tick; drives the walk/run animations.
    private double visualMovementSpeed;
    /**
     * These two flags use hysteresis thresholds in tick so the clips do not flicker when speed
     * hovers near a boundary.
     */
    private boolean walkingAnimation;
    private boolean runningAnimation;

    /**
     * The navigator flag here is true, which matches setCombatFlying passing !airborne, so the
     * entity starts on the ground navigator.
     */
    public DiabloEntity(EntityType<? extends DiabloEntity> entityType, Level level) {
        super(entityType, level);
        this.setVariant(DaemonVariant.Linage.BLACK);
        this.setPersistenceRequired();
        this.setCanPickUpLoot(false);
        this.switchNavigator(this, true);
    }

    /**
     * The reach and armor values here are also the targets of the migration in
     * readAdditionalSaveData.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return ArchDaemonEntity.setAttributes().add(Attributes.MAX_HEALTH, 9000.0)
                .add(Attributes.ATTACK_DAMAGE, 150.0)
                .add(Attributes.ARMOR, 60.0)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 1.6)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8);
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // Returning null for ambient, hurt and death sounds makes the entity silent.
        return null;
    }

    @Nullable
    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return null;
    }

    @Nullable
    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }

    @Override
    public void tick() {
        super.tick();
        // On the server, the controllers are stopped while AI is off or the entity is dead;
        // otherwise the skill controller updates the look on every tick.
        if (!this.level().isClientSide() && (this.isNoAi() || !this.isAlive())) {
            this.skillController.stop();
            this.combatController.stop();
        } else if (!this.level().isClientSide()) {
            this.skillController.updateLook();
        }
        if (this.level().isClientSide()) {
            // Horizontal distance moved since the previous tick. A jump larger than 2 blocks is
            // treated as a teleport and resets the smoothed speed to 0 instead of spiking it.
            double movementDelta = Math.hypot(this.getX() - this.xo, this.getZ() - this.zo);
            if (movementDelta > 2.0 || this.isFlying() || this.isInSittingPose() || this.isPassenger() || !this.isAlive()) {
                this.visualMovementSpeed = 0.0;
            } else {
                // This averages the old speed and the new sample equally; for example, 0.1 and 0.2
                // give 0.15.
                this.visualMovementSpeed = Mth.lerp(0.5, this.visualMovementSpeed, movementDelta);
            }

            // Walking starts above 0.008 and continues until the speed drops to 0.004. Running
            // needs walking, starts above 0.14 and continues above 0.1, so a speed of 0.12 keeps
            // an existing run but does not start one.
            this.walkingAnimation = this.visualMovementSpeed > (this.walkingAnimation ? 0.004 : 0.008);
            this.runningAnimation = this.walkingAnimation && this.visualMovementSpeed > (this.runningAnimation ? 0.1 : 0.14);
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Widens the culling box by 2.2 blocks horizontally and 0.5 vertically, so rendering
        // continues while the hitbox itself is just out of view.
        return this.getBoundingBox().inflate(2.2, 0.5, 2.2);
    }

    @Override
    public void travel(Vec3 travelVector) {
        // While casting or dodging, the motion is fully scripted.
        if (!this.level().isClientSide() && this.skillController.isControllingFlight()) {
            // Zeroing the velocity after the move means no scripted momentum carries into the next
            // tick, and the inherited gravity and friction are skipped.
            Vec3 motion = this.skillController.getCastingMotion();
            this.setDeltaMovement(motion);
            this.move(MoverType.SELF, motion);
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }
        // On the ground, the existing vertical velocity is added to the dodge so a fall keeps
        // going. Afterwards, vertical speed decays as (y - 0.08) * 0.98 only when the entity is
        // neither flying nor on the ground; for example, y = 0 becomes -0.0784.
        if (!this.level().isClientSide() && this.combatController.isDodging()) {
            Vec3 motion = this.combatController.getDodgeMotion()
                    .add(0.0, this.isFlying() ? 0.0 : this.getDeltaMovement().y, 0.0);
            this.move(MoverType.SELF, motion);
            this.setDeltaMovement(0.0, !this.isFlying() && !this.onGround()
                    ? (motion.y - 0.08) * 0.98 : 0.0, 0.0);
            return;
        }
        super.travel(travelVector);
    }

    @Override
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        // A null target is never in reach; the distance test uses both bounding boxes rather than
        // the attribute reach.
        return target != null
                && DiabloCombatController.withinClawRange(this.getBoundingBox(), target.getBoundingBox());
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // The checks short-circuit, so the inherited hit runs only for an allowed living target
        // that is in claw reach and in line of sight.
        return target instanceof LivingEntity livingTarget
                && this.isAllowedCombatTarget(livingTarget)
                && this.isWithinMeleeAttackRange(livingTarget)
                && this.hasLineOfSight(livingTarget)
                && super.doHurtTarget(target);
    }

    /**
     * Temporarily scales attack damage by the attack's multiplier. ADD_MULTIPLIED_TOTAL with
     * multiplier - 1 means 1.5 adds 0.5, turning a base of 150 into 225 if no other modifiers
     * apply. The finally block removes the modifier even if the hit throws, so it never persists;
     * without the attribute the method returns false.
     */
    boolean strike(LivingEntity target, DiabloAttackAnimation attack) {
        AttributeInstance attackDamage = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage == null) return false;
        AttributeModifier tempoModifier = new AttributeModifier(STRIKE_DAMAGE,
                attack.damageMultiplier - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        attackDamage.addTransientModifier(tempoModifier);
        try {
            return this.doHurtTarget(target);
        } finally {
            attackDamage.removeModifier(STRIKE_DAMAGE);
        }
    }

    @Override
    protected boolean canRandomizeSpawnData(MobSpawnType type) {
        return false;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public boolean canMate(Animal partner) {
        return false;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Entities passing DiabloTargeting.isProtectedRimuru are always allies. While untamed, a
        // rival that SubordinateHelper does not mark as an ally is never an ally, whatever the
        // inherited rule says.
        if (DiabloTargeting.isProtectedRimuru(other)) {
            return true;
        }
        if (!this.isTame() && DiabloTargeting.isRival(other)
                && other instanceof LivingEntity living && !SubordinateHelper.isAlly(this, living)) {
            return false;
        }
        return super.isAlliedTo(other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !DiabloTargeting.isProtectedRimuru(target) && super.canAttack(target);
    }

    @Override
    public boolean shouldAttack(TamableAnimal pet, LivingEntity target) {
        // Pet-defence targeting uses the same engage rule as every other target path.
        return this.isAllowedCombatTarget(target);
    }

    public boolean isAllowedCombatTarget(@Nullable LivingEntity target) {
        // targeting is null until field initialisers run, so a call made during superclass
        // construction returns false instead of failing.
        return this.targeting != null && this.targeting.canEngage(target);
    }

    public void respondToThreat(LivingEntity attacker, boolean erraticSubordinate) {
        this.targeting.rememberThreat(attacker, erraticSubordinate);
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Every target assignment passes through the engage rule; a rejected target clears the
        // current target instead of leaving the old one.
        if (target != null && !this.isAllowedCombatTarget(target)) {
            target = null;
        }
        super.setTarget(target);
    }

    @Override
    public BrainActivityGroup<ArchDaemonEntity> getCoreTasks() {
        // Brain walking is blocked and stopped while sitting, sleeping, channeling or dodging, so
        // it never competes with the scripted motion in travel.
        return BrainActivityGroup.coreTasks(new LookAtTarget(),
                new MoveToWalkTarget()
                        .startCondition(entity -> !entity.isOrderedToSit()
                                && !entity.isSleeping()
                                && !this.skillController.isChanneling()
                                && !this.combatController.isDodging())
                        .stopIf(entity -> entity.isOrderedToSit() || entity.isSleeping()
                                || this.skillController.isChanneling() || this.combatController.isDodging()));
    }

    @Override
    public BrainActivityGroup<ArchDaemonEntity> getIdleTasks() {
        // Edits the inherited idle group in place. Inside a FirstApplicableBehaviour, retaliation
        // is limited to allowed targets and following the owner never teleports off the ground.
        BrainActivityGroup<ArchDaemonEntity> idleTasks = super.getIdleTasks();
        idleTasks.getBehaviours().replaceAll(task -> {
            if (task instanceof FirstApplicableBehaviour<?> priorities) {
                priorities.getBehaviours().forEachRemaining(nested -> {
                    if (nested instanceof TargetOrRetaliate<?> target) {
                        target.attackablePredicate(this::isAllowedCombatTarget);
                    }
                    if (nested instanceof SubordinateFollowOwner<?> follow) {
                        follow.canTeleportOffGroundWhen(entity -> false);
                    }
                });
            }

            // Any random-idle behaviour is swapped for wandering within 10 blocks or idling for 30
            // to 60 ticks, and neither starts while sitting or sleeping.
            if (task instanceof OneRandomBehaviour) {
                return (OneRandomBehaviour<ArchDaemonEntity>) new OneRandomBehaviour<>(
                        new SetRandomWalkTarget().setRadius(10.0),
                        new Idle<ArchDaemonEntity>().runForBetween(30, 60))
                        .startCondition(entity -> !entity.isOrderedToSit() && !entity.isSleeping());
            }

            return task;
        });
        return idleTasks;
    }

    @Override
    public BrainActivityGroup<ArchDaemonEntity> getFightTasks() {
        // Only InvalidateNeutralAttackTarget is kept, so the inherited fight behaviours do not
        // act; the remaining combat work comes from the steps run in customServerAiStep.
        BrainActivityGroup<ArchDaemonEntity> fightTasks = super.getFightTasks();

        fightTasks.getBehaviours().removeIf(task -> !(task instanceof InvalidateNeutralAttackTarget));
        return fightTasks;
    }

    /**
     * Counts ticks where a ground path to a target outside melee reach is failing. A path ending
     * within 2 blocks of the target (squared distance of 4 or less) that can reach it and is not
     * stuck resets the count. Being stuck, a partial path to the target or the can't-reach memory
     * adds one, up to 60; any other case resets the count to 0.
     */
    private void updateRangedAttackPreference() {
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive() || this.isOrderedToSit()
                || this.isSleeping() || this.isPassenger() || this.isWithinMeleeAttackRange(target)) {
            this.rangedBlockedTicks = 0;
            return;
        }

        Path path = this.getNavigation().getPath();
        boolean pathTargetsCurrentEnemy = path != null
                && path.getTarget().distSqr(target.blockPosition()) <= 4.0;
        if (pathTargetsCurrentEnemy && path.canReach() && !this.getNavigation().isStuck()) {
            this.rangedBlockedTicks = 0;
            return;
        }

        boolean cliffBlocked = this.getNavigation().isStuck()
                || (pathTargetsCurrentEnemy && !path.canReach())
                || this.getBrain().hasMemoryValue(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        this.rangedBlockedTicks = cliffBlocked ? Math.min(this.rangedBlockedTicks + 1, 60) : 0;
    }

    private void updateCombatFlight() {
        // Returning early also freezes groundPreferenceTicks and every counter for the whole
        // channel.
        if (this.skillController.isChanneling()) return; // casting takes priority
        LivingEntity currentTarget = this.getTarget();
        if (currentTarget != this.flightTarget) {
            this.flightTarget = currentTarget;
            this.blockedGroundTicks = 0;
            this.airborneTargetTicks = 0;
            this.rangedBlockedTicks = 0;
        }
        if (this.groundPreferenceTicks > 0) {
            this.groundPreferenceTicks--;
        }
        // With no valid target, or while sitting, sleeping or riding, the entity lands.
        if (currentTarget == null || !currentTarget.isAlive() || this.isOrderedToSit()
                || this.isSleeping() || this.isPassenger()) {
            this.setCombatFlying(false);
            this.blockedGroundTicks = 0;
            this.airborneTargetTicks = 0;
            return;
        }

        // Reach alone is not a sufficient landing condition.
        boolean targetIsGrounded = currentTarget.onGround() || currentTarget.isInWaterOrBubble()
                || currentTarget.isInLava();
        // Landing also needs the target grounded, visible and within 1.5 blocks vertically, so an
        // enemy on a ledge just above does not make the entity drop.
        if (targetIsGrounded && this.isWithinMeleeAttackRange(currentTarget)
                && this.getSensing().hasLineOfSight(currentTarget)
                && Math.abs(currentTarget.getY() - this.getY()) <= 1.5) {
            this.setCombatFlying(false);
            this.blockedGroundTicks = 0;
            this.airborneTargetTicks = 0;
            return;
        }
        // These cases return before the counters advance, so take-off counting only happens while
        // grounded and free to fly.
        if (this.isFlying() || this.groundPreferenceTicks > 0 || shouldStopFlying(this)) {
            return;
        }

        boolean pathUnavailable = this.getBrain().hasMemoryValue(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE)
                || this.getNavigation().isStuck();
        // Both counters need consecutive qualifying ticks, because one clear tick resets them. For
        // example, a target 4 blocks up in the air for 20 calls in a row causes take-off.
        this.blockedGroundTicks = pathUnavailable ? this.blockedGroundTicks + 1 : 0;
        this.airborneTargetTicks = !targetIsGrounded && currentTarget.getY() - this.getY() > 3.0
                ? this.airborneTargetTicks + 1 : 0;
        if (this.canFly()
                && (this.airborneTargetTicks >= 20 || this.blockedGroundTicks >= 60)) {
            this.setCombatFlying(true);
        }
    }

    /**
     * Does nothing if already in the requested state. Otherwise it swaps the navigator, toggles
     * gravity and erases walk-target, path and can't-reach memories so a stale ground path is not
     * reused after the switch.
     */
    void setCombatFlying(boolean airborne) {
        if (this.isFlying() == airborne) return;
        this.getNavigation().stop();
        this.setFlying(airborne);
        this.setFlyingTick(0);
        this.switchNavigator(this, !airborne);
        this.setNoGravity(airborne);
        this.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        this.getBrain().eraseMemory(MemoryModuleType.PATH);
        this.getBrain().eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        this.blockedGroundTicks = 0;
        this.airborneTargetTicks = 0;
        if (!airborne) {
            this.groundPreferenceTicks = 60;
        }
    }

    @Override
    protected void customServerAiStep() {
        // Targeting and skills run first so the flight decision sees the current channel state.
        // clearInvalidTarget runs after the inherited step so anything it targeted is checked
        // before the combat controller ticks.
        this.targeting.tick();
        this.skillController.tick();
        this.updateCombatFlight();
        this.updateRangedAttackPreference();
        super.customServerAiStep();
        this.targeting.clearInvalidTarget();
        this.combatController.tick();
        // For example, 4500 of 9000 health shows a half-full bar; the bar is hidden once tamed.
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        this.bossEvent.setVisible(this.isAlive() && !this.isTame());
    }

    boolean isCombatPathBlocked() {
        // Matches the cap of 60 applied in updateRangedAttackPreference.
        return this.rangedBlockedTicks >= 60;
    }

    boolean isCastingMagic() {
        return this.combatController.isCastingMagic();
    }

    boolean hasCommittedCombatAction() {
        return this.combatController.isBusy();
    }

    boolean isSkillChanneling() {
        return this.skillController.isChanneling();
    }

    boolean isAnalyzingMagic() {
        return this.skillController.isAnalyzing();
    }

    boolean blinkBehind(LivingEntity target) {
        return this.skillController.blinkBehind(target);
    }

    void castThunderOrb() {
        // Exposes the inherited thunder orb to this package.
        super.thunderOrb();
    }

    void playCombatAnimation(String id) {
        // Stopping the running triggered clip first lets the same id restart from the beginning.
        this.stopTriggeredAnim("bodyController", null);
        this.triggerAnim("bodyController", id);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The attacker comes from the source entity, or from the direct entity as a fallback. The
        // threat is recorded before the block check, so a blocked hit still marks its attacker; a
        // successful block returns false and skips the inherited damage.
        if (!this.level().isClientSide() && amount > 0.0F && this.isAlive()) {
            LivingEntity attacker = DiabloCombatEvents.findAttacker(source.getEntity());
            if (attacker == null) {
                attacker = DiabloCombatEvents.findAttacker(source.getDirectEntity());
            }
            if (attacker != null) {
                this.respondToThreat(attacker, false);
            }
            if (this.combatController.tryBlock(source)) {
                return false;
            }
        }
        return super.hurt(source, amount);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag nbt) {
        super.addAdditionalSaveData(nbt);
        // Controller data is written after the inherited data; the load order mirrors it.
        this.skillController.save(nbt);
        this.combatController.save(nbt);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag nbt) {
        super.readAdditionalSaveData(nbt);

        // Migrate old base values (4-block reach / 25 armor); any other value is left untouched.
        AttributeInstance reach = this.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        // The comparison is exact, so a base value changed by anything else is not migrated.
        if (reach != null && reach.getBaseValue() == 4.0) {
            reach.setBaseValue(1.6);
        }
        AttributeInstance armor = this.getAttribute(Attributes.ARMOR);
        if (armor != null && armor.getBaseValue() == 25.0) {
            armor.setBaseValue(60.0);
        }
        this.skillController.load(nbt);
        this.combatController.load(nbt);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // The boss bar may not exist yet while the entity is being constructed.
        if (this.bossEvent != null) {
            this.bossEvent.setName(this.getDisplayName());
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Viewer membership of the boss bar follows entity visibility for each player.
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void remove(RemovalReason reason) {
        // Controllers are stopped only on the server, but the boss bar's viewers are cleared
        // before every removal.
        if (!this.level().isClientSide()) {
            this.skillController.stop();
            this.combatController.stop();
        }
        this.bossEvent.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The body controller blends over 2 ticks and the wings controller over 8. Each attack
        // animation value is registered under its own name, with the clip id animation.diablo.
        // followed by that name.
        AnimationController<DiabloEntity> body = new MovementAnimationController(this, "bodyController", 2, this::bodyAnimation)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("claw_block", RawAnimation.begin().thenPlay("animation.diablo.claw_block"));
        for (DiabloAttackAnimation attackAnimation : DiabloAttackAnimation.values()) {
            body.triggerableAnim(attackAnimation.animation,
                    RawAnimation.begin().thenPlay("animation.diablo." + attackAnimation.animation));
        }
        controllers.add(body);
        controllers.add(new MovementAnimationController(this, "wingsController", 8, this::wingsAnimation));
    }

    @Override
    public void triggerAnim(@Nullable String controllerName, String animationName) {
        // Generic attack/misc animation requests are redirected to the body's attack clip.
        if ("attackController".equals(controllerName) || "miscController".equals(controllerName)) {
            // Generic requests are dropped while the combat controller is busy, so they cannot cut
            // off a committed attack clip.
            if (!this.combatController.isBusy()) {
                super.triggerAnim("bodyController", "attack");
            }
            return;
        }
        super.triggerAnim(controllerName, animationName);
    }

    private PlayState bodyAnimation(AnimationState<DiabloEntity> state) {
        if (this.isFlying()) return state.setAndContinue(FLY);
        // Sitting forces idle even while moving; flight overrides both clips.
        return state.setAndContinue(!this.walkingAnimation || this.isInSittingPose() ? IDLE
                : this.runningAnimation ? RUN : WALK);
    }

    private PlayState wingsAnimation(AnimationState<DiabloEntity> state) {
        if (this.isFlying()) return state.setAndContinue(WINGS_FLY);
        return state.setAndContinue(this.walkingAnimation && !this.isInSittingPose()
                ? WINGS_WALK : WINGS_IDLE);
    }

    private static final class MovementAnimationController
            extends AnimationController<DiabloEntity> {
        /**
         * Reference movement per tick at which playback speed is 1.0: about 0.0488 for walking and
         * 0.1475 for running.
         */
        private static final double WALK_DISTANCE_PER_TICK = 3.0 * Math.sin(Math.toRadians(23.0)) / 24.0;
        private static final double RUN_DISTANCE_PER_TICK = 3.0 * Math.sin(Math.toRadians(39.0)) / 12.8;
        private double previousTick = Double.NaN;
        private double elapsedAnimationTicks;

        private MovementAnimationController(DiabloEntity entity, String name, int transitionTicks,
                                            AnimationStateHandler<DiabloEntity> handler) {
            super(entity, name, transitionTicks, handler);
            // Triggered clips, non-running states and clips other than walk, run and wings-walk
            // play at normal speed. Wings-walk uses the walk stride. For example, a smoothed speed
            // of 0.0976 on WALK gives about 2.0x, limited to the range 0.05 to 6.0.
            this.setAnimationSpeedHandler(animatable -> {
                if (this.getTriggeredAnimation() != null
                        || this.getAnimationState() != State.RUNNING) {
                    return 1.0;
                }
                RawAnimation animation = this.getCurrentRawAnimation();
                if (animation != WALK && animation != RUN && animation != WINGS_WALK) {
                    return 1.0;
                }
                double stride = animation == RUN ? RUN_DISTANCE_PER_TICK : WALK_DISTANCE_PER_TICK;
                // Scale playback so the stride matches the sampled movement speed.
                return Mth.clamp(animatable.visualMovementSpeed / stride, 0.05, 6.0);
            });
        }

        @Override
        protected double adjustTick(double tickOffset) {
            // On a reset or the first call, the elapsed time restarts from the inherited tick.
            // After that, each positive tick delta is scaled by the current speed and added up, so
            // a speed change alters the rate without jumping the clip position; backward deltas
            // add nothing.
            if (this.shouldResetTick || Double.isNaN(this.previousTick)) {
                this.previousTick = tickOffset;
                this.elapsedAnimationTicks = 0.0;
                return super.adjustTick(tickOffset);
            }
            this.elapsedAnimationTicks += Math.max(0.0, tickOffset - this.previousTick)
                    * this.getAnimationSpeed();
            this.previousTick = tickOffset;
            return this.elapsedAnimationTicks;
        }
    }
}
