/*
 * Runs a four-mode unique skill: contract and command are handed to SeducerManager, fear puts a
 * strong fear effect on nearby living entities, and soul plunder deals spiritual damage just above
 * a surrendered target's full spiritual health. Players reach the modes through onPressed, while
 * mobs go through tryCombatMode, which only runs fear and soul plunder and adds NPC targeting
 * checks. getFearTargets and canFrighten decide who may be frightened, and applyFear checks each
 * target again before adding an effect tagged with this skill and the fear mode. A kill by soul
 * plunder spreads fear around the death position, and onPostDamage adds a short passive fear to
 * targets the owner hits.
 */
package com.syvidor.skill.unique;

import com.syvidor.entity.DiabloEntity;
import com.syvidor.registry.ExtrasSkills;
import com.syvidor.util.SeducerManager;
import com.syvidor.util.SeducerSoulHarvest;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SeducerSkill extends Skill {
    /**
     * Mode indices must stay contiguous from 0 to MODE_COUNT - 1, because nextMode cycles them
     * with floorMod and onPressed rejects anything outside that range.
     */
    public static final int CONTRACT = 0;
    public static final int FEAR = 1;
    public static final int SOUL_PLUNDER = 2;
    public static final int COMMAND = 3;

    private static final int MODE_COUNT = 4;
    /**
     * Every fear this skill applies uses amplifier 4, which shows as level V. canFrighten compares
     * any existing fear's amplifier against this value.
     */
    private static final int FEAR_AMPLIFIER = 4;
    /**
     * tryCombatMode also uses SOUL_PLUNDER_RANGE as the owner-to-target limit for fear, so both
     * ranges are 12 blocks.
     */
    private static final double FEAR_RANGE = 12.0D;
    /**
     * In ticks, so 100 is five seconds. It is used for the passive fear applied on hit.
     */
    private static final int PASSIVE_FEAR_DURATION = 100;
    private static final double SOUL_PLUNDER_RANGE = 12.0D;

    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "syvidor",
            "textures/skill/unique/seducer.png"
    );

    public SeducerSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ICON;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Toggling switches on the passive fear in onPostDamage, and it is only offered once the
        // skill is mastered.
        return instance.isMastered(entity);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODE_COUNT;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // floorMod keeps the result in 0..3 in both directions: reversing from 0 gives
        // floorMod(-1, 4) = 3, and going forward from 3 gives 0.
        return Math.floorMod(mode + (reverse ? -1 : 1), MODE_COUNT);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case CONTRACT -> "seducer.contract";
            case FEAR -> "seducer.fear";
            case SOUL_PLUNDER -> "seducer.soul_plunder";
            case COMMAND -> "seducer.command";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // COMMAND and any unknown mode fall through to the default cost of zero.
        return switch (mode) {
            case CONTRACT -> 500.0D;
            case FEAR -> 1000.0D;
            case SOUL_PLUNDER -> 2000.0D;
            default -> 0.0D;
        };
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Mobs skip the player checks and go to the combat path with their current attack target.
        // For CONTRACT or COMMAND, tryCombatMode returns false, so mobs never use those modes.
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            this.tryCombatMode(instance, mob, mob.getTarget(), mode);
            return;
        }
        // The rest of the method runs only server-side, for a living non-spectator player, with a
        // mode in range that is not cooling down.
        if (!(entity instanceof ServerPlayer player)
                || entity.level().isClientSide()
                || !player.isAlive()
                || player.isSpectator()
                || instance == null
                || mode < 0
                || mode >= MODE_COUNT
                || instance.onCoolDown(mode)) {
            return;
        }

        switch (mode) {
            // Contract and command are delegated completely; this class sets no cooldown and adds
            // no mastery for them.
            case CONTRACT -> SeducerManager.contract(instance, player, mode);
            case COMMAND -> SeducerManager.command(instance, player, mode);
            case FEAR -> this.frighten(instance, player);
            case SOUL_PLUNDER -> this.plunderSoul(instance, player);
            default -> {
            }
        }
    }

    /**
     * Returns false for any rejected check made before the cooldown is set. After that point it
     * always swings, adds a mastery point and returns true, even if the soul-plunder damage call
     * reports no hit.
     */
    public boolean tryCombatMode(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, int mode) {
        // For both modes the given target must be visible and within 12 blocks, compared as
        // squared distance against 144. Fear then picks its own targets around the owner.
        if (!(owner instanceof net.minecraft.world.entity.Mob) || !(owner.level() instanceof ServerLevel level)
                || instance == null
                || instance.getSkill() != this
                || !instance.canInteractSkill(owner)
                || mode != FEAR && mode != SOUL_PLUNDER
                || instance.onCoolDown(mode)
                || target == null
                || !canHarmFromNpc(owner, target)
                || owner.distanceToSqr(target) > SOUL_PLUNDER_RANGE * SOUL_PLUNDER_RANGE
                || !owner.hasLineOfSight(target)) {
            return false;
        }

        boolean mastered = instance.isMastered(owner);
        // Fear lasts 300 ticks (15 s) when mastered and 200 ticks (10 s) otherwise.
        int duration = mastered ? 300 : 200;
        if (mode == FEAR) {
            List<LivingEntity> targets = this.getFearTargets(owner, owner.position(), FEAR_RANGE, duration);
            // Energy is checked only after at least one eligible target has been found.
            if (targets.isEmpty() || EnergyHelper.isOutOfEnergy(owner, instance, mode)) {
                return false;
            }

            instance.setCoolDown(mastered ? 10 : 15, mode);
            this.applyFear(owner, targets, duration);
            playSoulEffect(level, owner.position());
        } else {
            // Soul plunder needs a target that is not tagged as immune to spiritual damage and
            // that SeducerManager reports as surrendered to this owner.
            if (target.getType().is(TensuraEntityTags.NO_SPIRITUAL_DAMAGE)
                    || !SeducerManager.isSurrendered(owner, target)) {
                return false;
            }
            double spiritualHealth = TensuraStorages.getExistenceFrom(target).getSpiritualHealth();
            // Narrowing to float can round below the stored double, so nextUp moves one step above
            // it. For example, a spiritual health of 100.0 becomes a damage just over 100.
            float damage = Math.nextUp((float) spiritualHealth);
            // A huge spiritual health narrows to float infinity, and the isFinite check on damage
            // catches it. NaN and non-positive values are caught on the double.
            if (!Double.isFinite(spiritualHealth)
                    || spiritualHealth <= 0.0D
                    || !Float.isFinite(damage)
                    || damage <= 0.0F
                    || EnergyHelper.isOutOfEnergy(owner, instance, mode)) {
                return false;
            }

            instance.setCoolDown(mastered ? 10 : 20, mode);
            // The position is captured before the hit so that particles and the follow-up fear use
            // the spot where the target stood, even if it dies.
            Vec3 position = target.position();
            if (TensuraDamageHelper.directSpiritualHurt(
                    target,
                    owner,
                    createSource(instance, owner, TensuraDamageTypes.SOUL_CONSUMED, mode),
                    damage
            )) {
                playSoulEffect(level, position);
                // This counts as a kill only when the target is dead, has zero health and was not
                // simply removed by changing dimension. Fear then spreads 12 blocks from that spot
                // when mastered, and 8 blocks otherwise.
                if (!target.isAlive()
                        && target.getHealth() <= 0.0F
                        && target.getRemovalReason() != Entity.RemovalReason.CHANGED_DIMENSION) {
                    this.applyFear(
                            owner,
                            this.getFearTargets(
                                    owner,
                                    position,
                                    mastered ? FEAR_RANGE : 8.0D,
                                    duration
                            ),
                            duration
                    );
                }
            }
        }
        owner.swing(InteractionHand.MAIN_HAND, true);
        instance.addMasteryPoint(owner);
        // Flags the owner's skill storage as active and dirty after its cooldown and mastery have
        // changed.
        SkillAPI.getSkillsFrom(owner).markActiveTick();
        SkillAPI.getSkillsFrom(owner).markDirty();
        return true;
    }

    /**
     * Rejects spectators, removed targets and targets SeducerManager forbids harming. A
     * DiabloEntity owner also enforces its own target rules. Targets with Anti-Skill toggled or in
     * their active preset, or with Spiritual Attack Nullification toggled, are rejected too.
     */
    private static boolean canHarmFromNpc(LivingEntity owner, LivingEntity target) {
        if (owner.isSpectator()
                || target.isRemoved()
                || target.isSpectator()
                || !SeducerManager.canHarm(owner, target)) {
            return false;
        }
        if (owner instanceof DiabloEntity diablo
                && !diablo.isAllowedCombatTarget(target)) {
            return false;
        }
        return !SkillUtils.isSkillToggled(target, UniqueSkills.ANTI_SKILL.get())
                && !TensuraStorages.getAbilityFrom(target).isAbilityInActivePreset(UniqueSkills.ANTI_SKILL.get())
                && !SkillUtils.isSkillToggled(target, ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get());
    }

    /**
     * With no targets the player gets a message. An energy shortfall returns without one. The
     * cooldown is set before the fear is applied, so it still stands when applyFear adds nothing
     * and the failure message is shown.
     */
    private void frighten(ManasSkillInstance instance, ServerPlayer player) {
        boolean mastered = instance.isMastered(player);
        int duration = mastered ? 300 : 200;
        List<LivingEntity> targets = this.getFearTargets(player, player.position(), FEAR_RANGE, duration);
        if (targets.isEmpty()) {
            fail(player, "tensura.targeting.not_targeted");
            return;
        }
        if (EnergyHelper.isOutOfEnergy(player, instance, FEAR)) {
            return;
        }

        instance.setCoolDown(mastered ? 10 : 15, FEAR);
        player.swing(InteractionHand.MAIN_HAND, true);
        if (this.applyFear(player, targets, duration)) {
            instance.addMasteryPoint(player);
            playSoulEffect(player.serverLevel(), player.position());
        } else {
            fail(player, "tensura.ability.activation_failed");
        }
    }

    /**
     * Adds a 100-tick fear when an owner that is a player or mob hits a living target with
     * positive damage, either directly or through a projectile. Fear, soul-consumed and thorns
     * damage are excluded, so the skill's own damage and reflected damage never trigger it.
     */
    public static void onPostDamage(LivingEntity target, DamageSource source, float amount) {
        if (target.level().isClientSide() || amount <= 0.0F || !target.isAlive()
                || !(source.getEntity() instanceof LivingEntity owner)
                || !(owner instanceof ServerPlayer || owner instanceof Mob)
                || !owner.isAlive()
                || owner.isSpectator()
                || source.is(TensuraDamageTypes.FEAR)
                || source.is(TensuraDamageTypes.SOUL_CONSUMED)
                || source.is(DamageTypes.THORNS)
                || source.getDirectEntity() != owner && !(source.getDirectEntity() instanceof Projectile)) {
            return;
        }

        // The passive effect needs the attacker to hold this skill mastered, toggled on and
        // currently usable.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(owner).getSkill(ExtrasSkills.SEDUCER.get()).orElse(null);
        if (instance != null
                && instance.isMastered(owner)
                && instance.isToggled()
                && instance.canInteractSkill(owner)
                && instance.getSkill() instanceof SeducerSkill skill) {
            skill.applyFear(owner, List.of(target), PASSIVE_FEAR_DURATION);
        }
    }

    private void plunderSoul(ManasSkillInstance instance, ServerPlayer player) {
        // Targeting uses the same 12-block range. The distance and line-of-sight checks are
        // repeated on the result.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(player, SOUL_PLUNDER_RANGE, false);
        if (target == null
                || !target.isAlive()
                || player.distanceToSqr(target) > SOUL_PLUNDER_RANGE * SOUL_PLUNDER_RANGE
                || !player.hasLineOfSight(target)) {
            fail(player, "tensura.targeting.not_targeted");
            return;
        }
        if (!SeducerManager.canHarm(player, target)
                || target.getType().is(TensuraEntityTags.NO_SPIRITUAL_DAMAGE)) {
            fail(player, "tensura.ability.activation_failed");
            return;
        }
        if (!SeducerManager.isSurrendered(player, target)) {
            fail(player, "syvidor.seducer.not_surrendered");
            return;
        }

        // The damage is derived exactly as in tryCombatMode: the stored spiritual health, raised
        // one float step.
        double spiritualHealth = TensuraStorages.getExistenceFrom(target).getSpiritualHealth();
        if (!Double.isFinite(spiritualHealth) || spiritualHealth <= 0.0D) {
            fail(player, "tensura.ability.activation_failed");
            return;
        }
        float amount = Math.nextUp((float) spiritualHealth);
        if (!Float.isFinite(amount) || amount <= 0.0F) {
            fail(player, "tensura.ability.activation_failed");
            return;
        }
        if (EnergyHelper.isOutOfEnergy(player, instance, SOUL_PLUNDER)) {
            return;
        }

        boolean mastered = instance.isMastered(player);
        instance.setCoolDown(mastered ? 10 : 20, SOUL_PLUNDER);
        player.swing(InteractionHand.MAIN_HAND, true);
        Vec3 deathPosition = target.position();
        // Unclaimed souls are captured before the hit, while the target is still alive. They are
        // awarded only if the hit actually kills it, so a failed or non-lethal hit awards nothing.
        int unclaimedSouls = SeducerSoulHarvest.captureUnclaimedSouls(player, target);

        boolean damaged = TensuraDamageHelper.directSpiritualHurt(
                target,
                player,
                createSource(instance, player, TensuraDamageTypes.SOUL_CONSUMED, SOUL_PLUNDER),
                amount
        );
        if (!damaged) {
            fail(player, "tensura.ability.activation_failed");
            return;
        }
        if (!target.isAlive()
                && target.getHealth() <= 0.0F
                && target.getRemovalReason() != Entity.RemovalReason.CHANGED_DIMENSION) {
            SeducerSoulHarvest.awardUnclaimedSouls(player, unclaimedSouls);
            instance.addMasteryPoint(player);
            int duration = mastered ? 300 : 200;
            this.applyFear(
                    player,
                    this.getFearTargets(player, deathPosition, mastered ? FEAR_RANGE : 8.0D, duration),
                    duration
            );
            playSoulEffect(player.serverLevel(), deathPosition);
        }
    }

    /**
     * The box query returns a cube, and the squared-distance filter trims it to a sphere. For
     * example, radius 12 gives a box 24 blocks wide and keeps only entities with distance squared
     * of 144 or less.
     */
    private List<LivingEntity> getFearTargets(LivingEntity owner, Vec3 center, double radius, int duration) {
        ServerLevel level = (ServerLevel) owner.level();
        double radiusSquared = radius * radius;
        return level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(center, center).inflate(radius),
                target -> target.distanceToSqr(center) <= radiusSquared
                        && this.canFrighten(owner, target, duration)
        );
    }

    /**
     * A player target is skipped if invulnerable. When the owner is a player, PvP must also be
     * allowed and canHarmPlayer must agree. Non-player owners also need the NPC harm rules and
     * line of sight.
     */
    private boolean canFrighten(LivingEntity owner, LivingEntity target, int duration) {
        if (target == owner
                || !owner.isAlive()
                || !target.isAlive()
                || target.isRemoved()
                || target.level() != owner.level()
                || target.isSpectator()
                || target.getType().is(TensuraEntityTags.NO_FEAR)
                || target instanceof Player player
                && (player.getAbilities().invulnerable
                || owner instanceof ServerPlayer serverPlayer
                && (!serverPlayer.server.isPvpAllowed() || !serverPlayer.canHarmPlayer(player)))) {
            return false;
        }
        if (!(owner instanceof ServerPlayer)
                && (!canHarmFromNpc(owner, target)
                || !owner.hasLineOfSight(target))) {
            return false;
        }
        // Examples against amplifier 4 and a 200-tick duration: no current fear is eligible;
        // amplifier 4 with 150 ticks left goes on to the owner check; amplifier 4 with 250 ticks
        // left, or any higher amplifier, is refused.
        MobEffectInstance current = target.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FEAR));
        if (current == null) {
            return true;
        }
        // An existing fear is only overridden when it is weaker, or equal but shorter
        if (current.getAmplifier() > FEAR_AMPLIFIER
                || current.getAmplifier() == FEAR_AMPLIFIER
                && (current.isInfiniteDuration()
                || current.getDuration() >= duration)) {
            return false;
        }
        // ...and only when it was applied by this owner's own fear mode
        TensuraMobEffectInstance metadata = (TensuraMobEffectInstance) current;
        AbilitySlot sourceAbility = metadata.tensura$getSourceAbility();
        return owner.getUUID().equals(metadata.tensura$getSource())
                && sourceAbility != null
                && sourceAbility.getSkill() == this
                && sourceAbility.getMode() == FEAR;
    }

    /**
     * Each target is checked again because onPostDamage passes its target without going through
     * getFearTargets. Returns true if at least one effect was added.
     */
    private boolean applyFear(LivingEntity owner, List<LivingEntity> targets, int duration) {
        boolean applied = false;
        for (LivingEntity target : targets) {
            if (!canFrighten(owner, target, duration)) {
                continue;
            }
            // The arguments are duration in ticks, amplifier 4, not ambient, particles visible and
            // icon shown.
            MobEffectInstance fear = new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.FEAR),
                    duration,
                    FEAR_AMPLIFIER,
                    false,
                    true,
                    true
            );
            // Recording the owner, this skill and FEAR as the source is what lets canFrighten
            // allow this owner to refresh the effect later.
            if (TensuraMobEffect.addEffect(target, fear, owner, this, FEAR)) {
                applied = true;
            }
        }
        return applied;
    }

    /**
     * Spawns 12 soul particles spread around a point 0.8 blocks above the position. The sound is
     * played with a null player, so no nearby player is excluded from hearing it.
     */
    private static void playSoulEffect(ServerLevel level, Vec3 position) {
        level.sendParticles(ParticleTypes.SOUL, position.x, position.y + 0.8D, position.z,
                12, 0.35D, 0.5D, 0.35D, 0.02D);
        level.playSound(null, position.x, position.y, position.z, SoundEvents.SOUL_ESCAPE,
                SoundSource.PLAYERS, 0.8F, 1.0F);
    }

    private static void fail(ServerPlayer player, String key) {
        // Passing true shows the red message in the action bar instead of the chat.
        player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
    }
}
