/*
 * Runs the melee, spell, block, decoy and dodge behaviour for one DiabloEntity on the server, with
 * all timing kept as absolute game-time deadlines in the fields. The entity calls tick() each
 * update. tick() picks one branch in a fixed priority order: a pending counter, an ongoing dodge,
 * a new dodge, then a melee swing or a spell cast in progress, and finally a decision to start
 * one. After that it repositions the entity every 8 ticks. tryBlock is called from outside when
 * damage arrives and can schedule a counter. getDodgeMotion supplies the movement for a dodge.
 * save and load carry the block and decoy cooldowns across reloads as remaining ticks.
 */
package com.syvidor.entity;

import com.mojang.datafixers.util.Pair;
import com.syvidor.event.DiabloCombatEvents;
import com.syvidor.registry.ExtrasEntityTypes;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the whole combat state for a single entity. Only that entity drives it, through tick,
 * tryBlock, stop, save and load.
 */
final class DiabloCombatController {
    private final DiabloEntity diablo;
    @Nullable
    private LivingEntity actionTarget;
    /**
     * Non-null while a melee swing plays. tryBlock, tickMelee and isBusy read it to tell whether a
     * swing is in progress.
     */
    @Nullable
    private DiabloAttackAnimation attack;
    /**
     * Non-null while a spell is being charged. It is cleared when the spell fires or is cancelled.
     */
    @Nullable
    private Spell spell;
    /**
     * The visual circle spawned for the current cast. It is discarded by cancelAction so it cannot
     * outlive an aborted spell.
     */
    @Nullable
    private MagicCircle circle;
    /**
     * Non-null exactly while dodging. isDodging and getDodgeMotion both key off it.
     */
    @Nullable
    private Vec3 dodgeDestination;
    /**
     * Ticks elapsed in the current swing or cast. It is compared against the attack's hit ticks
     * and duration, or against castDelay.
     */
    private int actionTick;
    private int castDelay;
    private int meleeCount;
    private int spellCursor;
    private int combatTicks;
    /**
     * The long fields below are absolute game times: an action is allowed once the current time
     * reaches them. A value of 0 means already allowed, and for counterAt it means no counter is
     * pending.
     */
    private long nextBlock;
    private long counterAt;
    private long nextDecoy;
    private boolean comboHitLanded;
    private long nextMelee;
    private long nextSpell;
    private long nextDodge;
    private long dodgeEnds;
    private long retreatUntil;
    private long nextMove;
    /**
     * Either 1 or -1. It picks which side of the target the entity strafes to, and it flips when
     * the strafe point is unusable.
     */
    private int strafeSide = 1;

    /**
     * The declaration order is the rotation order that startSpell walks from spellCursor. range is
     * in blocks and is compared squared. id is the path under the "tensura" namespace used to look
     * up the skill.
     */
    private enum Spell {
        FIRE("fire_ball", MagicCircleVariant.FLAME, 40.0, 4),
        ICE("ice_breaker", MagicCircleVariant.ICE, 40.0, 5),
        WIND("tornado_blade", MagicCircleVariant.WIND, 40.0, 5),
        ACID("acid_shell", MagicCircleVariant.WATER, 40.0, 5),
        MUD("mud_spears", MagicCircleVariant.EARTH, 32.0, 5),
        THUNDER("thunder_orb", MagicCircleVariant.LIGHTNING, 32.0, 10),
        WATER("water_jail", MagicCircleVariant.WATER, 10.0, 8),
        STONE("stone_shot", MagicCircleVariant.EARTH, 12.0, 6),
        BARRIER("reinforced_barrier", MagicCircleVariant.BARRIER, 32.0, 20);

        final String id;
        final MagicCircleVariant circle;
        final double range;
        final int cooldownSeconds;

        Spell(String id, MagicCircleVariant circle, double range, int cooldownSeconds) {
            this.id = id;
            this.circle = circle;
            this.range = range;
            this.cooldownSeconds = cooldownSeconds;
        }
    }

    DiabloCombatController(DiabloEntity diablo) {
        this.diablo = diablo;
    }

    void tick() {
        LivingEntity target = this.diablo.getTarget();
        // Any failed condition, including an invalid target, routes to stop(), which wipes the
        // action state.
        if (this.diablo.isAlive() && !this.diablo.isNoAi() && !this.diablo.isOrderedToSit() && !this.diablo.isSleeping() && !this.diablo.isPassenger() && this.diablo.isAllowedCombatTarget(target)) {
            if (this.diablo.isSkillChanneling()) {
                // Skill channeling takes over the entity, so any swing, spell, counter and dodge
                // is dropped for this tick.
                this.cancelAction();
                this.dodgeDestination = null;
            } else {
                long now = this.diablo.level().getGameTime();
                ++this.combatTicks;
                // A successful block schedules a counter attack on the blocked player.
                if (this.counterAt != 0L) {
                    // The counter is only kept while the blocked player is still the target. A
                    // target switch cancels it and falls through to normal behaviour.
                    if (this.actionTarget == target) {
                        this.clearWalk();
                        this.face(target);
                        if (now >= this.counterAt) {
                            this.counterAt = 0L;
                            this.beginMelee(target, DiabloAttackAnimation.CROSS);
                        }

                        return;
                    }

                    this.cancelAction();
                }

                if (this.dodgeDestination != null) {
                    // The dodge ends at dodgeEnds or once within 0.3 blocks of the destination
                    // (0.09 is 0.3 squared), whichever comes first.
                    if (now < this.dodgeEnds && !(this.diablo.position().distanceToSqr(this.dodgeDestination) < 0.09)) {
                        this.clearWalk();
                        this.face(target);
                        return;
                    }

                    this.dodgeDestination = null;
                    // Zeroing nextMove makes spacing run again right after a dodge instead of
                    // waiting up to 8 ticks.
                    this.nextMove = 0L;
                }

                // The projectile scan runs only on every fifth entity tick to limit the entity
                // search cost.
                if (now >= this.nextDodge && this.diablo.tickCount % 5 == 0 && this.tryDodge(now)) {
                    return;
                }

                this.face(target);
                // A melee or spell aimed at a previous target is abandoned when the target
                // changes.
                if (this.actionTarget != null && this.actionTarget != target) {
                    this.cancelAction();
                }

                if (this.attack != null) {
                    this.tickMelee(now);
                } else if (this.spell != null) {
                    this.tickSpell(now);
                } else if (!this.diablo.isAnalyzingMagic()) {
                    boolean close = this.diablo.isWithinMeleeAttackRange(target);
                    if (target instanceof ServerPlayer player) {
                        // A decoy needs at least 80 ticks of continuous combat, a player within 12
                        // blocks (144 is 12 squared) and line of sight.
                        if (this.combatTicks >= 80 && now >= this.nextDecoy && this.diablo.distanceToSqr(player) <= 144.0 && this.diablo.hasLineOfSight(player) && this.tryDecoy(player, now)) {
                            return;
                        }
                    }

                    // Spells are skipped while on cooldown, and also when the target is in melee
                    // range and no retreat is running. In those cases melee is tried instead.
                    // Melee also needs its own cooldown and either a finished retreat or a blocked
                    // path.
                    if (now < this.nextSpell || close && now >= this.retreatUntil || !this.startSpell(target)) {
                        if (close && now >= this.nextMelee && (now >= this.retreatUntil || this.diablo.isCombatPathBlocked())) {
                            this.startMelee(target);
                        }
                    }
                }

                // Movement decisions are refreshed every 8 ticks, not every tick, and are left
                // alone during a dodge so the walk target does not fight the dodge motion.
                if (now >= this.nextMove && !this.isDodging()) {
                    this.updateSpacing(target, now);
                    this.nextMove = now + 8L;
                }

            }
        } else {
            this.stop();
        }
    }

    /**
     * Height and distance override the rotation. A target more than 0.7 above gets UPPERCUT, and
     * beyond 2 blocks (4 is 2 squared) gets THRUST. Otherwise meleeCount picks the move. For
     * example, 6 gives HEAVY (6 % 7 = 6), 4 gives COMBO, 5 gives CROSS (5 % 3 = 2), 0 gives
     * SLASH_RIGHT and 1 gives SLASH_LEFT.
     */
    private void startMelee(LivingEntity target) {
        double distance = this.diablo.distanceToSqr(target);
        if (target.getY() > this.diablo.getY() + 0.7) {
            this.attack = DiabloAttackAnimation.UPPERCUT;
        } else if (distance > 4.0) {
            this.attack = DiabloAttackAnimation.THRUST;
        } else if (this.meleeCount % 7 == 6) {
            this.attack = DiabloAttackAnimation.HEAVY;
        } else if (this.meleeCount % 5 == 4) {
            this.attack = DiabloAttackAnimation.COMBO;
        } else if (this.meleeCount % 3 == 2) {
            this.attack = DiabloAttackAnimation.CROSS;
        } else {
            this.attack = this.meleeCount % 2 == 0 ? DiabloAttackAnimation.SLASH_RIGHT : DiabloAttackAnimation.SLASH_LEFT;
        }

        this.beginMelee(target, this.attack);
    }

    /**
     * This is the shared entry for normal swings, block counters and decoy thrusts. It resets the
     * tick counter and the combo flag so hit timing starts fresh.
     */
    private void beginMelee(LivingEntity target, DiabloAttackAnimation animation) {
        this.attack = animation;
        this.actionTarget = target;
        this.actionTick = 0;
        this.comboHitLanded = false;
        this.diablo.playCombatAnimation(this.attack.animation);
    }

    /**
     * Returns true when the hit is blocked. A block needs a direct melee hit by a player, an idle
     * entity (no spell, dodge or pending counter), line of sight, melee range and the player in
     * front. After a block, a CROSS counter starts in 6 ticks, and the next block is possible
     * after 100 ticks.
     */
    boolean tryBlock(DamageSource source) {
        if (source.getDirectEntity() instanceof ServerPlayer player) {
            if (source.is(DamageTypes.PLAYER_ATTACK) && !this.diablo.isNoAi() && !this.diablo.isOrderedToSit() && !this.diablo.isSleeping() && !this.diablo.isPassenger() && !this.diablo.isSkillChanneling() && !this.diablo.isAnalyzingMagic() && this.spell == null && !this.isDodging() && this.counterAt == 0L && this.diablo.isAllowedCombatTarget(player) && this.diablo.isWithinMeleeAttackRange(player) && this.diablo.hasLineOfSight(player)) {
                long now = this.diablo.level().getGameTime();
                if (now < this.nextBlock) {
                    return false;
                } else if (this.attack != null && this.actionTick <= this.attack.hitTicks[this.attack.hitTicks.length - 1]) {
                    return false;
                } else {
                    // Only the horizontal offset is used, so players above or below are judged by
                    // bearing alone.
                    Vec3 towards = player.position().subtract(this.diablo.position()).multiply(1.0, 0.0, 1.0);
                    if (!inFront(this.diablo.getLookAngle(), towards)) {
                        return false;
                    } else {
                        this.cancelAction();
                        BrainUtils.setTargetOfEntity(this.diablo, player);
                        this.actionTarget = player;
                        this.counterAt = now + 6L;
                        this.nextBlock = now + 100L;
                        // Clearing the retreat lets the counter and the following melee run
                        // immediately.
                        this.retreatUntil = 0L;
                        this.clearWalk();
                        this.face(player);
                        this.diablo.playCombatAnimation("claw_block");
                        this.diablo.playSound(SoundEvents.SHIELD_BLOCK, 1.0F, 1.0F);
                        return true;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A dot product of at least 0.5 between the normalized horizontal vectors means the offset
     * lies within 60 degrees of either side of the facing. A vector with no horizontal part fails
     * the 0.01 length check.
     */
    static boolean inFront(Vec3 facing, Vec3 offset) {
        Vec3 horizontalFacing = facing.multiply(1.0, 0.0, 1.0).normalize();
        Vec3 horizontalOffset = offset.multiply(1.0, 0.0, 1.0).normalize();
        return horizontalFacing.lengthSqr() > 0.01 && horizontalOffset.lengthSqr() > 0.01 && horizontalFacing.dot(horizontalOffset) >= 0.5;
    }

    /**
     * The 40-tick cooldown is set before any check, so a failed attempt retries two seconds later.
     * Success raises it to 400. The decoy is placed at the pre-blink spot and is only added to the
     * world if the blink succeeds.
     */
    private boolean tryDecoy(ServerPlayer target, long now) {
        DiabloDecoyEntity decoy = ExtrasEntityTypes.DIABLO_DECOY.get().create(this.diablo.level());
        this.nextDecoy = now + 40L;
        if (decoy == null) {
            return false;
        } else {
            decoy.moveTo(this.diablo.getX(), this.diablo.getY(), this.diablo.getZ(), this.diablo.getYRot(), this.diablo.getXRot());
            decoy.initialize(this.diablo, target);
            if (!this.diablo.blinkBehind(target)) {
                return false;
            } else {
                this.diablo.level().addFreshEntity(decoy);
                this.nextDecoy = now + 400L;
                this.retreatUntil = 0L;
                this.clearWalk();
                this.face(target);
                this.beginMelee(target, DiabloAttackAnimation.THRUST);
                return true;
            }
        }
    }

    /**
     * Each hit tick deals damage only if the target is still valid, in range and visible. A missed
     * hit tick is skipped, not retried.
     */
    private void tickMelee(long now) {
        ++this.actionTick;
        if (this.attack.hitsAt(this.actionTick) && this.diablo.isAllowedCombatTarget(this.actionTarget) && this.diablo.isWithinMeleeAttackRange(this.actionTarget) && this.diablo.hasLineOfSight(this.actionTarget)) {
            int previousInvulnerability = this.actionTarget.invulnerableTime;
            // Later combo hits bypass the invulnerability frames left by the earlier hit.
            boolean followUp = this.attack == DiabloAttackAnimation.COMBO && this.comboHitLanded && this.actionTarget.getLastHurtByMob() == this.diablo;
            if (followUp) {
                this.actionTarget.invulnerableTime = 0;
            }

            boolean landed;
            try {
                landed = this.diablo.strike(this.actionTarget, this.attack);
            } finally {
                if (followUp) {
                    this.actionTarget.invulnerableTime = Math.max(previousInvulnerability, this.actionTarget.invulnerableTime);
                }

            }

            // This becomes true after the first landed hit, and stays true, which enables the
            // follow-up bypass for the rest of the COMBO.
            this.comboHitLanded |= landed;
        }

        if (this.actionTick >= this.attack.duration) {
            this.attack = null;
            this.actionTarget = null;
            // The one-tick gap lets the next swing start almost immediately unless a retreat
            // begins.
            this.nextMelee = now + 1L;
            ++this.meleeCount;
            // Every second finished swing starts a 70-tick retreat and, if the dodge cooldown
            // allows, a dodge directly away from the target.
            if (this.meleeCount % 2 == 0) {
                this.retreatUntil = now + 70L;
                this.nextMove = 0L;
                Vec3 away = this.diablo.position().subtract(this.diablo.getTarget().position()).multiply(1.0, 0.0, 1.0).normalize();
                if (now >= this.nextDodge) {
                    this.startDodge(away, now);
                }
            }
        }

    }

    /**
     * Looks up the skill by its Spell id. It returns it only when the entity can use it and it is
     * off cooldown in mode 0, and returns null otherwise.
     */
    @Nullable
    private ManasSkillInstance ready(Spell choice) {
        return SkillAPI.getSkillsFrom(this.diablo).getSkill(ResourceLocation.fromNamespaceAndPath("tensura", choice.id)).filter((instance) -> instance.canInteractSkill(this.diablo) && !instance.onCoolDown(0)).orElse(null);
    }

    /**
     * Scans the rotation once, starting at spellCursor. It skips spells whose range is too short,
     * MUD and WATER against airborne targets, and BARRIER above 75% health or while the barrier
     * effect is active. The first ready spell decides the outcome: if energy is lacking, the whole
     * attempt fails without trying later spells. For example, with the cursor at 7, STONE is
     * checked first, and choosing it moves the cursor to 8.
     */
    private boolean startSpell(LivingEntity target) {
        if (this.diablo.canCastMagics(this.diablo) && this.diablo.hasLineOfSight(target)) {
            double distance = this.diablo.distanceToSqr(target);
            Spell[] choices = Spell.values();

            for(int offset = 0; offset < choices.length; ++offset) {
                int index = (this.spellCursor + offset) % choices.length;
                Spell choice = choices[index];
                if (!(distance > choice.range * choice.range) && (choice != Spell.MUD && choice != Spell.WATER || target.onGround()) && (choice != Spell.BARRIER || !(this.diablo.getHealth() > this.diablo.getMaxHealth() * 0.75F) && !this.diablo.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER)))) {
                    ManasSkillInstance instance = this.ready(choice);
                    if (instance != null) {
                        if (EnergyHelper.isOutOfEnergy(this.diablo, instance, 0)) {
                            return false;
                        }

                        this.spell = choice;
                        this.spellCursor = (index + 1) % choices.length;
                        this.actionTarget = target;
                        this.actionTick = 0;
                        boolean instant = SkillAPI.getSkillsFrom(this.diablo).getSkill(ResourceLocation.fromNamespaceAndPath("tensura", "chant_annulment")).filter((skill) -> skill.isToggled() && skill.canInteractSkill(this.diablo)).isPresent();
                        // With chant annulment toggled, the cast fires after 5 ticks instead of
                        // 12. The circle lives 20 ticks past that so it is still alive when the
                        // spell fires.
                        this.castDelay = instant ? 5 : 12;
                        this.circle = MagicCircle.castMagicCircle(2.5F, this.castDelay + 20, choice.circle, this.diablo, new CompoundTag(), 1.8F, Vec3.ZERO, instance, 0, Pair.of(0.0, 0.0));
                        this.diablo.playCombatAnimation("attack");
                        return true;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    private void tickSpell(long now) {
        // The cast continues only while the target stays valid, visible and in range, and while
        // the circle is alive. Otherwise it is aborted with a short 10-tick spell retry.
        if (this.diablo.isAllowedCombatTarget(this.actionTarget) && this.diablo.canCastMagics(this.diablo) && this.diablo.hasLineOfSight(this.actionTarget) && !(this.diablo.distanceToSqr(this.actionTarget) > this.spell.range * this.spell.range) && (this.circle == null || this.circle.isAlive())) {
            ++this.actionTick;
            if (this.actionTick < this.castDelay) {
                return;
            }

            // Readiness is checked again at release. If the skill became unavailable during the
            // charge, nothing fires, but the cast still ends and the cooldowns below still apply.
            ManasSkillInstance instance = this.ready(this.spell);
            if (instance != null) {
                switch (this.spell) {
                    case FIRE -> this.diablo.shootFireBall(this.actionTarget, 1.5F);
                    case ICE -> this.diablo.shootIceBreaker(this.actionTarget, 1.5F);
                    case WIND -> this.diablo.shootTornadoBlade(this.actionTarget, 1.2F);
                    case ACID -> this.diablo.shootAcidShell(this.actionTarget, 2.0F);
                    case MUD -> this.diablo.spawnMudSpears(this.actionTarget);
                    case THUNDER -> this.diablo.castThunderOrb();
                    case WATER -> this.diablo.spawnWaterJail(this.actionTarget);
                    case STONE -> this.diablo.burstStoneShot(this.diablo::isAllowedCombatTarget);
                    case BARRIER -> this.diablo.activateBarrier();
                }

                // The cooldown is set only after a successful release, using the per-spell seconds
                // from the enum.
                instance.setCoolDown(this.spell.cooldownSeconds, 0);
                SkillAPI.getSkillsFrom(this.diablo).markActiveTick();
                SkillAPI.getSkillsFrom(this.diablo).markDirty();
            }

            this.spell = null;
            this.circle = null;
            this.actionTarget = null;
            // After a cast, spells wait 35 ticks and melee only 3, which favours a melee
            // follow-up.
            this.nextSpell = now + 35L;
            this.nextMelee = now + 3L;
        } else {
            this.cancelAction();
            this.nextSpell = now + 10L;
        }
    }

    /**
     * Retreat walks 4 blocks away plus 2 blocks sideways. For example, with away = (1,0,0) and
     * strafeSide 1, the point is the position plus (4,0,-2). If that point is unusable, the
     * retreat is ended early. Otherwise the entity chases the target, or strafes 2.5 blocks
     * sideways while casting or retreating within 14 blocks.
     */
    private void updateSpacing(LivingEntity target, long now) {
        Vec3 away = this.diablo.position().subtract(target.position()).multiply(1.0, 0.0, 1.0).normalize();
        double distance = this.diablo.distanceTo(target);
        Vec3 point;
        if (now < this.retreatUntil && distance < 8.0 && away.lengthSqr() > 0.01) {
            point = this.diablo.position().add(away.scale(4.0)).add(away.z * this.strafeSide * 2.0, 0.0, -away.x * this.strafeSide * 2.0);
            if (this.safeGroundPoint(point)) {
                this.walkTo(point, 1.5F);
                return;
            }

            // Setting retreatUntil to now ends the retreat, so the next branch chases instead of
            // repeating an unusable retreat.
            this.retreatUntil = now;
        }

        if (this.spell == null && (now >= this.retreatUntil || !(distance <= 14.0))) {
            this.diablo.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(new EntityTracker(target, false), this.attack == null ? 1.35F : 0.9F, 0));
        } else {
            point = new Vec3(away.z * this.strafeSide, 0.0, -away.x * this.strafeSide).scale(2.5);
            Vec3 strafe = this.diablo.position().add(point);
            if (this.safeGroundPoint(strafe)) {
                this.walkTo(strafe, 1.1F);
            } else {
                // The flipped side is used on the next spacing update, 8 ticks later.
                this.strafeSide = -this.strafeSide;
            }

        }
    }

    /**
     * Checks projectiles within 12 blocks whose owner resolves to an allowed combat target.
     * Circles are excluded. A moving projectile (speed squared above 0.0025) must pass within 1.1
     * blocks plus half its width, capped at 3, and the dodge goes perpendicular to its path. A
     * near-still projectile counts only if it is a damaging TensuraProjectile within 1.5 blocks,
     * and the dodge goes straight away from it. Each direction is tried, then its opposite.
     */
    private boolean tryDodge(long now) {
        for(Projectile projectile : this.diablo.level().getEntitiesOfClass(Projectile.class, this.diablo.getBoundingBox().inflate(12.0))) {
            LivingEntity owner = DiabloCombatEvents.findAttacker(projectile.getOwner());
            if (projectile.isAlive() && this.diablo.isAllowedCombatTarget(owner) && !((Object) projectile instanceof MagicCircle)) {
                Vec3 velocity = projectile.getDeltaMovement();
                Vec3 offset = this.diablo.getBoundingBox().getCenter().subtract(projectile.getBoundingBox().getCenter());
                Vec3 away;
                if (velocity.lengthSqr() > 0.0025) {
                    double radius = 1.1 + Math.min(3.0, projectile.getBbWidth() * 0.5);
                    if (!incomingTrajectory(offset, velocity, radius)) {
                        continue;
                    }

                    // This is the velocity rotated 90 degrees in the horizontal plane. A purely
                    // vertical projectile yields a zero vector, which startDodge rejects.
                    away = new Vec3(-velocity.z, 0.0, velocity.x).normalize();
                } else {
                    if (!((Object) projectile instanceof TensuraProjectile magic) || (magic.getDamage() <= 0.0F && magic.getSecondaryDamage() <= 0.0F || !projectile.getBoundingBox().inflate(1.5).intersects(this.diablo.getBoundingBox()))) {
                        continue;
                    }

                    away = offset.multiply(1.0, 0.0, 1.0).normalize();
                }

                if (this.startDodge(away, now) || this.startDodge(away.scale(-1.0), now)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Targets a point 3 blocks along the direction. The entity box is swept in 8 steps of 0.375
     * blocks, and any collision rejects the dodge. Success cancels the current action, gives 9
     * ticks to arrive, delays melee by 9 ticks and the next dodge by 30.
     */
    private boolean startDodge(Vec3 direction, long now) {
        if (direction.lengthSqr() < 0.01) {
            return false;
        } else {
            Vec3 point = this.diablo.position().add(direction.normalize().scale(3.0));
            if (!this.safeGroundPoint(point)) {
                return false;
            } else {
                Vec3 offset = point.subtract(this.diablo.position());

                for(int i = 1; i <= 8; ++i) {
                    if (!this.diablo.level().noCollision(this.diablo, this.diablo.getBoundingBox().move(offset.scale(i / 8.0)))) {
                        return false;
                    }
                }

                this.cancelAction();
                this.dodgeDestination = point;
                this.dodgeEnds = now + 9L;
                this.nextDodge = now + 30L;
                this.nextMelee = now + 9L;
                this.clearWalk();
                this.face(this.diablo.getTarget());
                return true;
            }
        }
    }

    /**
     * A point qualifies if its chunk is loaded and it is inside the world border. The moved box
     * must have no collision and no liquid, and there must be a motion-blocking block beneath
     * unless the entity is flying.
     */
    private boolean safeGroundPoint(Vec3 point) {
        AABB box = this.diablo.getBoundingBox().move(point.subtract(this.diablo.position()));
        BlockPos pos = BlockPos.containing(point);
        return this.diablo.level().hasChunkAt(pos) && this.diablo.level().getWorldBorder().isWithinBounds(box) && this.diablo.level().noCollision(this.diablo, box) && !this.diablo.level().containsAnyLiquid(box) && (this.diablo.isFlying() || this.diablo.level().getBlockState(pos.below()).blocksMotion());
    }

    /**
     * Measures the gap between the two boxes on each axis, with zero when they overlap. It accepts
     * a horizontal gap up to 1.6 blocks (2.56 is 1.6 squared) and a vertical gap up to 0.75.
     */
    static boolean withinClawRange(AABB own, AABB other) {
        double dx = Math.max(0.0, Math.max(own.minX - other.maxX, other.minX - own.maxX));
        double dz = Math.max(0.0, Math.max(own.minZ - other.maxZ, other.minZ - own.maxZ));
        double dy = Math.max(0.0, Math.max(own.minY - other.maxY, other.minY - own.maxY));
        return dx * dx + dz * dz <= 2.5600000000000005 && dy <= 0.75;
    }

    // Checks whether the closest approach of the projectile path, within 12 ticks, passes inside the radius.
    static boolean incomingTrajectory(Vec3 offset, Vec3 velocity, double radius) {
        double speed = velocity.lengthSqr();
        if (speed <= 0.0025) {
            return false;
        } else {
            // time is the tick of closest approach, and offset minus velocity times time is the
            // miss distance. For example, an offset of (6,0,0) and a velocity of (1,0,0) give time
            // 6 and a miss of 0, so the path counts as incoming for any positive radius. Negative
            // time means the projectile is moving away.
            double time = offset.dot(velocity) / speed;
            return time >= 0.0 && time <= 12.0 && offset.subtract(velocity.scale(time)).lengthSqr() <= radius * radius;
        }
    }

    private void walkTo(Vec3 point, float speed) {
        this.diablo.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(point, speed, 0));
    }

    /**
     * Turns the head immediately and also sets the look memory, so the brain keeps tracking the
     * target afterwards.
     */
    private void face(LivingEntity target) {
        this.diablo.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        this.diablo.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
    }

    /**
     * Stopping navigation alone is not enough. The walk target and path memories are erased too,
     * so the brain does not resume the old movement.
     */
    private void clearWalk() {
        this.diablo.getNavigation().stop();
        this.diablo.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        this.diablo.getBrain().eraseMemory(MemoryModuleType.PATH);
    }

    boolean isBusy() {
        return this.attack != null || this.spell != null || this.counterAt != 0L || this.isDodging();
    }

    boolean isCastingMagic() {
        return this.spell != null;
    }

    boolean isDodging() {
        return this.dodgeDestination != null;
    }

    /**
     * Returns a horizontal step toward the dodge destination, capped at 0.4 blocks. At that rate,
     * a 3-block dodge needs 8 steps, which fits within the 9-tick window if applied once per tick.
     * Within 0.1 blocks it returns zero.
     */
    Vec3 getDodgeMotion() {
        if (this.dodgeDestination == null) {
            return Vec3.ZERO;
        } else {
            Vec3 delta = this.dodgeDestination.subtract(this.diablo.position()).multiply(1.0, 0.0, 1.0);
            return delta.lengthSqr() < 0.01 ? Vec3.ZERO : delta.normalize().scale(Math.min(0.4, delta.length()));
        }
    }

    /**
     * The triggered animation is stopped only when an action was actually running. The dodge state
     * is left untouched, so callers clear it themselves.
     */
    private void cancelAction() {
        if (this.attack != null || this.spell != null || this.counterAt != 0L) {
            this.diablo.stopTriggeredAnim("bodyController", null);
        }

        this.counterAt = 0L;
        this.attack = null;
        this.spell = null;
        this.actionTarget = null;
        if (this.circle != null && this.circle.isAlive()) {
            this.circle.discard();
        }

        this.circle = null;
    }

    /**
     * Resets combat progress, so the 80-tick decoy warm-up and the melee rotation restart. The
     * cooldown deadlines are kept.
     */
    void stop() {
        this.cancelAction();
        this.dodgeDestination = null;
        this.retreatUntil = 0L;
        this.meleeCount = 0;
        this.combatTicks = 0;
    }

    void save(CompoundTag tag) {
        long now = this.diablo.level().getGameTime();
        // Stores remaining ticks, floored at zero, rather than absolute times, so the cooldowns
        // resume correctly relative to the game time at load.
        tag.putLong("DiabloBlockCooldown", Math.max(0L, this.nextBlock - now));
        tag.putLong("DiabloDecoyCooldown", Math.max(0L, this.nextDecoy - now));
    }

    void load(CompoundTag tag) {
        long now = this.diablo.level().getGameTime();
        // Values are clamped to the full cooldown lengths. A missing key reads as 0, which makes
        // the action available immediately.
        this.nextBlock = now + Math.clamp(tag.getLong("DiabloBlockCooldown"), 0L, 100L);
        this.nextDecoy = now + Math.clamp(tag.getLong("DiabloDecoyCooldown"), 0L, 400L);
    }
}
