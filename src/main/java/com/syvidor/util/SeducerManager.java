/*
 * Runs a skill-driven contract system: a player binds surrendered mobs or consenting players as
 * subjects, then commands, shields and punishes them. Contracts live in SeducerContractData,
 * fetched per server through get(server). Pending player offers, punishment timestamps and
 * in-progress punishments are static in-memory state that is cleared when the server stops.
 * contract() creates or releases bonds; a player target gets a clickable chat offer, which the
 * registered /tensuraextras command answers through answer() and then bind(). Event hooks block
 * harm and retargeting between partners, keep subjects from despawning or being tamed by others,
 * reinstall the follow goal on load, and drop contracts when mobs are killed or discarded.
 */
package com.syvidor.util;

import com.syvidor.data.SeducerContractData;
import com.syvidor.registry.ExtrasSkills;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.intrinsic.CharmSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobDespawnEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.jetbrains.annotations.Nullable;

public final class SeducerManager {
    /**
     * Reach in blocks for picking a contract target. answer() reuses it squared (144) to check
     * that the owner is still near the accepting player.
     */
    private static final double CONTRACT_RANGE = 12.0;
    /**
     * Bound mobs are first gathered from the bounding box inflated by this amount, then trimmed to
     * a sphere by comparing squared distance against 1024.
     */
    private static final double COMMAND_RANGE = 32.0;
    /**
     * Passed to setCoolDown after an offer is sent and after a successful bind; releases and
     * commands use 1 instead.
     */
    private static final int CONTRACT_COOLDOWN_SECONDS = 5;
    /**
     * Pending player offers, created with the subject's UUID, the owner's UUID and a game-time
     * stamp. They are cancelled on logout or player clone, expired once per second, and wiped on
     * server stop.
     */
    private static final SeducerContractOffers OFFERS = new SeducerContractOffers();
    /**
     * Game time of each subject's last punishment. A new punishment within 20 ticks is skipped,
     * and entries at least 20 ticks old are pruned in onServerTick.
     */
    private static final Map<UUID, Long> LAST_PUNISHMENT = new HashMap<>();
    /**
     * Subjects whose punishment is currently running. The spiritual damage dealt in punish()
     * passes through the damage hooks again, so this set both lets that damage through and stops
     * re-entry.
     */
    private static final Set<UUID> PUNISHING = new HashSet<>();

    private SeducerManager() {
    }

    /**
     * Skill activation for making or breaking a contract with the entity the owner looks at within
     * 12 blocks. Sneaking releases an existing contract. Otherwise a player target receives an
     * offer, and a mob target is bound directly once it has surrendered.
     */
    public static void contract(ManasSkillInstance instance, ServerPlayer owner, int mode) {
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(owner, CONTRACT_RANGE, false);
        if (target == null || !target.isAlive() || !owner.hasLineOfSight(target)) {
            feedback(owner, "tensura.targeting.not_targeted");
            return;
        }

        SeducerContractData data = SeducerContractData.get(owner.server);
        // Sneaking releases an existing contract instead of offering a new one
        if (owner.isShiftKeyDown()) {
            if (!data.release(owner.getUUID(), target.getUUID())) {
                feedback(owner, "syvidor.seducer.not_contracted");
                return;
            }
            // Only mobs carry ownership, goal and tame state to undo; a released player just gets
            // the message.
            if (target instanceof Mob mob)
                releaseMob(mob, owner.getUUID());
            // Also drops any offer still pending for this target, so an old chat link cannot
            // rebuild the released contract.
            OFFERS.remove(target.getUUID());
            feedback(owner, "syvidor.seducer.released");
            if (target instanceof ServerPlayer subject)
                feedback(subject, "syvidor.seducer.released");
            instance.setCoolDown(1, mode);
            return;
        }

        // Passing notify = true shows the owner the failure reason, such as the contract limit.
        if (!canMakeContract(owner, target, instance, true))
            return;

        if (target instanceof ServerPlayer subject) {
            // The offer's token is embedded in both clickable commands. A null result is reported
            // to the owner as an offer already pending.
            SeducerContractOffers.Offer offer = OFFERS.create(subject.getUUID(), owner.getUUID(), gameTime(owner.server));
            if (offer == null) {
                feedback(owner, "syvidor.seducer.offer_pending");
                return;
            }
            // Clicking either label runs the command registered in onRegisterCommands, with this
            // offer's token as the UUID argument.
            Component accept = Component.translatable("syvidor.seducer.accept").withStyle(style -> style
                    .withColor(ChatFormatting.GREEN)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                            "/tensuraextras contract accept " + offer.token())));
            Component reject = Component.translatable("syvidor.seducer.reject").withStyle(style -> style
                    .withColor(ChatFormatting.RED)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                            "/tensuraextras contract reject " + offer.token())));
            subject.sendSystemMessage(
                    Component.translatable("syvidor.seducer.offer", owner.getDisplayName())
                            .append(" ").append(accept).append(" ").append(reject));
            feedback(owner, "syvidor.seducer.offer_sent");
            // The cooldown starts when the offer is sent, not on acceptance. bind() later sets its
            // own cooldown on mode 0.
            instance.setCoolDown(CONTRACT_COOLDOWN_SECONDS, mode);
        } else if (target instanceof Mob mob) {
            // Mobs have no consent step: they must meet isSurrendered, which requires heavy fear
            // from this owner's own Seducer.
            if (!isSurrendered(owner, mob)) {
                feedback(owner, "syvidor.seducer.not_surrendered");
                return;
            }
            // The result is not needed here, because bind() reports its own failures to the owner.
            bind(owner, mob, instance);
        }
    }

    /**
     * Registers /tensuraextras contract accept|reject <uuid>. getPlayerOrException makes the
     * command fail for non-player sources such as the console.
     */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("tensuraextras")
                .then(Commands.literal("contract")
                        .then(Commands.literal("accept")
                                .then(Commands.argument("offer", UuidArgument.uuid())
                                        .executes(context -> answer(
                                                context.getSource().getPlayerOrException(),
                                                UuidArgument.getUuid(context, "offer"), true))))
                        .then(Commands.literal("reject")
                                .then(Commands.argument("offer", UuidArgument.uuid())
                                        .executes(context -> answer(
                                                context.getSource().getPlayerOrException(),
                                                UuidArgument.getUuid(context, "offer"), false))))));
    }

    /**
     * Runs a clicked accept or reject and returns the command result: 1 for success or a handled
     * rejection, 0 when the offer is gone or binding fails.
     */
    private static int answer(ServerPlayer subject, UUID token, boolean accept) {
        // The offer is consumed before the accept flag is read, so rejecting also uses it up. A
        // null offer is reported to the subject as expired.
        SeducerContractOffers.Offer offer = OFFERS.consume(subject.getUUID(), token, gameTime(subject.server));
        if (offer == null) {
            feedback(subject, "syvidor.seducer.offer_expired");
            return 0;
        }
        if (!accept) {
            feedback(subject, "syvidor.seducer.rejected");
            return 1;
        }

        // The owner must still be online and still able to use Seducer. activeSkill() returns null
        // if the skill is unlearned, not slotted or not interactable.
        ServerPlayer owner = subject.server.getPlayerList().getPlayer(offer.owner());
        ManasSkillInstance instance = owner == null ? null : activeSkill(owner);
        // Everything is checked again at acceptance time, because the players may have moved apart
        // since the offer. The offer must not have reached its expiry tick, both players must be
        // alive in the same level, and the owner must be within 12 blocks (squared 144) with line
        // of sight.
        if (offer.expiresAt() <= gameTime(subject.server) || owner == null || instance == null
                || !owner.isAlive() || !subject.isAlive() || owner.level() != subject.level()
                || owner.distanceToSqr(subject) > CONTRACT_RANGE * CONTRACT_RANGE
                || !owner.hasLineOfSight(subject)) {
            feedback(subject, "syvidor.seducer.offer_expired");
            return 0;
        }

        // canMakeContract tells the owner the specific reason, while the subject only sees a
        // generic activation failure.
        if (!canMakeContract(owner, subject, instance, true) || !bind(owner, subject, instance)) {
            feedback(subject, "tensura.ability.activation_failed");
            return 0;
        }
        return 1;
    }

    /**
     * Checks eligibility in three tiers and keeps only the first failure's message key. The tiers
     * are: the target cannot be contracted at all, the owner is at the limit, or the mob resists
     * mind control. Returns true only when no tier failed.
     */
    private static boolean canMakeContract(ServerPlayer owner, LivingEntity target, ManasSkillInstance instance, boolean notify) {
        String failure = null;
        SeducerContractData data = SeducerContractData.get(owner.server);
        // Rejects self-targeting and anything other than a Mob or server player. It also rejects
        // spectator or invulnerable players, a different level, dead targets, Anti-Skill users,
        // entities that already have any kind of owner, and pairs the contract data refuses.
        if (target == owner || (!(target instanceof Mob) && !(target instanceof ServerPlayer))
                || target instanceof Player player && (player.isSpectator() || player.getAbilities().invulnerable)
                || target.level() != owner.level() || !target.isAlive() || hasAntiSkill(target)
                || hasExistingOwner(target) || !data.canBind(owner.getUUID(), target.getUUID())) {
            failure = "syvidor.seducer.contract_unavailable";
        } else if (data.countOwnedBy(owner.getUUID()) >= (instance.isMastered(owner) ? 16 : 8)) {
            failure = "syvidor.seducer.contract_limit";
        } else if (target instanceof Mob && (!CharmSkill.canMindControl(target, target.level(), false, false)
                || target.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.RAMPAGE))
                || SkillUtils.isSkillToggled(target, ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get()))) {
            failure = "tensura.ability.activation_failed";
        }
        if (failure != null && notify)
            feedback(owner, failure);
        return failure == null;
    }

    /**
     * Forms the contract in a fixed order: the force-tame event may veto, energy is checked, and
     * the record is stored. Ownership and effects are applied only after the store succeeds, so an
     * early false leaves the subject unchanged.
     */
    private static boolean bind(ServerPlayer owner, LivingEntity subject, ManasSkillInstance instance) {
        // A false result from the force-tame event aborts the bind. onForceTame returns that
        // result when the subject is already contracted to a different owner.
        if (TensuraEntityEvents.FORCE_TAME_EVENT.invoker().tame(subject, owner, false).isFalse()) {
            feedback(owner, "tensura.ability.activation_failed");
            return false;
        }
        if (EnergyHelper.isOutOfEnergy(owner, instance, 0)) return false;
        SeducerContractData data = SeducerContractData.get(owner.server);
        // The third argument records whether the mob already required persistence before binding;
        // players always pass false. A refused store ends the bind with nothing applied.
        if (!data.bind(owner.getUUID(), subject.getUUID(),
                subject instanceof Mob mob && mob.isPersistenceRequired())) return false;

        // Sets ownership through the mechanisms hasExistingOwner inspects: permanent owner,
        // ISubordinate tame and TamableAnimal. It then lifts this owner's fear, clears the old
        // target, sets follow and protect, and adds the contract goal.
        if (subject instanceof Mob mob) {
            IExistence existence = TensuraStorages.getExistenceFrom(mob);
            existence.setPermanentOwner(owner.getUUID());
            existence.markDirty();
            if (mob instanceof ISubordinate subordinate) subordinate.tame(owner);
            if (mob instanceof TamableAnimal tamable) {
                tamable.setOwnerUUID(owner.getUUID());
                tamable.setTame(true, true);
            }
            removeOwnFear(owner, mob);
            SubordinateHelper.removeTarget(mob);
            SubordinateHelper.setFollow(mob);
            SubordinateHelper.setProtect(mob);
            installGoal(mob);
        } else {
            // Bound players only lose the fear this owner's Seducer applied.
            removeOwnFear(owner, subject);
        }

        instance.addMasteryPoint(owner);
        // Mode 0 is used whatever mode triggered the bind, including binds reached through
        // answer().
        instance.setCoolDown(CONTRACT_COOLDOWN_SECONDS, 0);
        owner.swing(InteractionHand.MAIN_HAND, true);
        // Draws 12 enchant particles around the subject's chest height and plays the enchanting
        // sound for nearby players.
        owner.serverLevel().sendParticles(ParticleTypes.ENCHANT, subject.getX(),
                subject.getY() + 1.0, subject.getZ(), 12, 0.4, 0.4, 0.4, 0.0);
        owner.serverLevel().playSound(null, subject.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE,
                SoundSource.PLAYERS, 0.7f, 0.8f);
        feedback(owner, "syvidor.seducer.bound");
        if (subject instanceof ServerPlayer player) feedback(player, "syvidor.seducer.bound");
        return true;
    }

    /**
     * Skill activation for ordering subjects. Sneaking toggles follow or stay for every bound mob
     * nearby. Aiming at one's own subject toggles that subject. Aiming at anything else sends
     * every nearby subject to attack it.
     */
    public static void command(ManasSkillInstance instance, ServerPlayer owner, int mode) {
        SeducerContractData data = SeducerContractData.get(owner.server);
        // Only living mobs bound to this owner within 32 blocks are gathered; bound players are
        // never commanded.
        List<Mob> subjects = owner.level().getEntitiesOfClass(Mob.class, owner.getBoundingBox().inflate(COMMAND_RANGE),
                candidate -> candidate.isAlive() && owner.distanceToSqr(candidate) <= COMMAND_RANGE * COMMAND_RANGE
                        && data.isBoundTo(candidate.getUUID(), owner.getUUID()));
        if (subjects.isEmpty()) {
            feedback(owner, "syvidor.seducer.not_contracted");
            return;
        }

        if (owner.isShiftKeyDown()) {
            // Toggle all nearby subjects: follow if any of them is staying
            boolean follow = subjects.stream().anyMatch(candidate -> !data.getContract(candidate.getUUID()).following());
            subjects.forEach(candidate -> setFollowing(owner, candidate, follow));
            feedback(owner, follow ? "syvidor.seducer.follow" : "syvidor.seducer.stay");
        } else {
            LivingEntity target = ObjectSelectionHelper.getTargetingEntity(owner, COMMAND_RANGE, false);
            if (target == null || !owner.hasLineOfSight(target)) {
                feedback(owner, "tensura.targeting.not_targeted");
                return;
            }
            // Aiming at one's own bound mob flips only that subject's stored following flag.
            if (target instanceof Mob mob && data.isBoundTo(mob.getUUID(), owner.getUUID())) {
                boolean follow = !data.getContract(mob.getUUID()).following();
                setFollowing(owner, mob, follow);
                feedback(owner, follow ? "syvidor.seducer.follow" : "syvidor.seducer.stay");
            } else {
                // canHarm refuses allies, contract partners, protected players and PvP the server
                // forbids, before any subject is changed.
                if (!canHarm(owner, target)) {
                    feedback(owner, "tensura.targeting.not_allowed");
                    return;
                }
                boolean accepted = false;
                // Each subject is switched to following first, because a staying subject has its
                // target cleared every tick by onEntityTick. setTarget can be refused, for example
                // by onLivingChangeTarget cancelling an ally target, so the target is read back
                // before the brain memory is set.
                for (Mob mob : subjects) {
                    setFollowing(owner, mob, true);
                    mob.setTarget(target);
                    if (mob.getTarget() == target) {
                        BrainUtils.setMemory(mob, MemoryModuleType.ATTACK_TARGET, target);
                        accepted = true;
                    }
                }
                // Fails only if no subject kept the target. Subjects that refused are still left
                // following.
                if (!accepted) {
                    feedback(owner, "tensura.targeting.not_allowed");
                    return;
                }
                feedback(owner, "syvidor.seducer.attack");
            }
        }

        // The swing and the 1-second cooldown happen only when a branch completes; every failure
        // returns earlier.
        owner.swing(InteractionHand.MAIN_HAND, true);
        instance.setCoolDown(1, mode);
    }

    /**
     * Stores the following flag and clears the current target either way. Staying additionally
     * halts navigation so the mob stops where it stands.
     */
    private static void setFollowing(ServerPlayer owner, Mob mob, boolean following) {
        SeducerContractData.get(owner.server).setFollowing(owner.getUUID(), mob.getUUID(), following);
        SubordinateHelper.removeTarget(mob);
        if (following) SubordinateHelper.setFollow(mob);
        else {
            SubordinateHelper.setStay(mob);
            mob.getNavigation().stop();
        }
    }

    /**
     * True for the same entity, team alliance in either direction, Tensura subordinate alliance,
     * or any contract relation between the two UUIDs. With no server, such as on the client, the
     * contract check is skipped.
     */
    public static boolean areAllies(LivingEntity owner, LivingEntity target) {
        if (owner == target || owner.isAlliedTo(target) || target.isAlliedTo(owner)
                || SubordinateHelper.isAlly(owner, target)) return true;
        var server = owner.level().getServer();
        return server != null && SeducerContractData.get(server).areRelated(owner.getUUID(), target.getUUID());
    }

    /**
     * Blocks harm between dead entities, different levels, allies, and spectator or invulnerable
     * player targets.
     */
    public static boolean canHarm(LivingEntity owner, LivingEntity target) {
        if (!owner.isAlive() || !target.isAlive() || owner.level() != target.level() || areAllies(owner, target)
                || target instanceof Player player && (player.isSpectator() || player.getAbilities().invulnerable))
            return false;
        // Only a server player attacking a player has the extra check: the server must allow PvP
        // and the attacker must be able to harm that victim. Every other pair passes once the
        // checks above do.
        return !(owner instanceof ServerPlayer player && target instanceof Player victim)
                || player.server.isPvpAllowed() && player.canHarmPlayer(victim);
    }

    /**
     * A mob counts as surrendered when several conditions all hold. Its health must be at most a
     * quarter of its maximum (for example 5 of 20 passes, 6 fails), and its max EP must not exceed
     * the owner's. It must not be tagged NO_FEAR, have Anti-Skill, or have Spiritual Attack
     * Nullification toggled.
     */
    public static boolean isSurrendered(LivingEntity owner, LivingEntity target) {
        if (!target.isAlive() || target.getHealth() > target.getMaxHealth() * 0.25f
                || EnergyHelper.getMaxEP(target) > EnergyHelper.getMaxEP(owner)
                || target.getType().is(TensuraEntityTags.NO_FEAR) || hasAntiSkill(target)
                || SkillUtils.isSkillToggled(target, ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get()))
            return false;
        // Requires strong fear that was applied by this owner's Seducer skill
        MobEffectInstance fear = target.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FEAR));
        // Fear needs amplifier 4 or higher, and only fear this owner applied through Seducer
        // counts; fear from other sources does not.
        return fear != null && fear.getAmplifier() >= 4 && isOwnFear(owner, fear);
    }

    /**
     * Compares the source UUID recorded on the effect with the owner's UUID, and requires the
     * recorded source ability to be Seducer. A missing ability slot makes it false.
     */
    private static boolean isOwnFear(LivingEntity owner, MobEffectInstance fear) {
        TensuraMobEffectInstance source = (TensuraMobEffectInstance) fear;
        AbilitySlot ability = source.tensura$getSourceAbility();
        return owner.getUUID().equals(source.tensura$getSource()) && ability != null
                && ability.getSkill() == ExtrasSkills.SEDUCER.get();
    }

    /**
     * Removes fear only when it came from this owner's Seducer, so fear from other sources stays
     * on the subject.
     */
    private static void removeOwnFear(LivingEntity owner, LivingEntity subject) {
        MobEffectInstance fear = subject.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FEAR));
        if (fear != null && isOwnFear(owner, fear))
            subject.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.FEAR));
    }

    /**
     * Anti-Skill counts when it is toggled on or merely sits in the target's active preset.
     */
    private static boolean hasAntiSkill(LivingEntity target) {
        return SkillUtils.isSkillToggled(target, UniqueSkills.ANTI_SKILL.get())
                || TensuraStorages.getAbilityFrom(target).isAbilityInActivePreset(UniqueSkills.ANTI_SKILL.get());
    }

    /**
     * True if any ownership mechanism is set: permanent, temporary, summoner, subordinate owner,
     * an OwnableEntity owner UUID, or a tamed TamableAnimal.
     */
    private static boolean hasExistingOwner(LivingEntity subject) {
        IExistence existence = TensuraStorages.getExistenceFrom(subject);
        return existence.getPermanentOwner() != null || existence.getTemporaryOwner() != null
                || existence.getSummoner() != null || SubordinateHelper.getSubordinateOwnerUUID(subject) != null
                || (subject instanceof OwnableEntity ownable && ownable.getOwnerUUID() != null)
                || subject instanceof TamableAnimal tamable && tamable.isTame();
    }

    /**
     * Returns the owner's Seducer instance only if it is learned (mastery at least 0), the owner
     * is not a spectator, the skill is slotted and it can be interacted with; otherwise null.
     */
    @Nullable
    private static ManasSkillInstance activeSkill(ServerPlayer owner) {
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(owner)
                .getSkill(ExtrasSkills.SEDUCER.get()).orElse(null);
        return instance != null && instance.getMastery() >= 0 && !owner.isSpectator()
                && ExtrasSkills.SEDUCER.get().isInSlot(owner, instance)
                && instance.canInteractSkill(owner) ? instance : null;
    }

    /**
     * Cancels a player's melee swing before any damage is calculated when the contract rules
     * forbid the hit.
     */
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer attacker
                && event.getTarget() instanceof LivingEntity target && blockContractDamage(attacker, target))
            event.setCanceled(true);
    }

    /**
     * Resolves the attacker from the causing entity first, then from the direct entity.
     * Client-side events and zero-amount hits are ignored.
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide() || event.getOriginalAmount() <= 0) return;
        LivingEntity attacker = findAttacker(event.getSource().getEntity());
        if (attacker == null) attacker = findAttacker(event.getSource().getDirectEntity());
        if (attacker != null && blockContractDamage(attacker, event.getEntity()))
            event.setCanceled(true);
    }

    /**
     * Spiritual damage uses its own hook. interruptFalse cancels it and pass lets it continue.
     */
    public static EventResult onSpiritualHurt(LivingEntity target, @Nullable Entity attacker, float originalAmount,
                                              Changeable<Float> resistance, Changeable<Float> amount,
                                              Changeable<DamageSource> source) {
        if (target.level().isClientSide() || amount.get() <= 0.0f) return EventResult.pass();
        LivingEntity living = findAttacker(attacker);
        // The attacker parameter takes priority; the damage source's causing and direct entities
        // are tried only when it resolves to no living entity.
        if (living == null && source.get() != null) {
            living = findAttacker(source.get().getEntity());
            if (living == null) living = findAttacker(source.get().getDirectEntity());
        }
        if (living != null && blockContractDamage(living, target)) return EventResult.interruptFalse();
        return EventResult.pass();
    }

    /**
     * Walks up the attacker's ownership chain; damage between contract partners is blocked,
     * and a bound subject (or its owner) attacking its contract owner is punished.
     */
    private static boolean blockContractDamage(LivingEntity attacker, LivingEntity target) {
        // Damage the server cannot see, and self-damage, are never blocked.
        var server = target.level().getServer();
        if (server == null || attacker == target) return false;
        SeducerContractData data = SeducerContractData.get(server);
        // Lets punish()'s own damage through: while a subject is being punished, a hit on it from
        // the entity it is bound to is not cancelled.
        if (PUNISHING.contains(target.getUUID()) && data.isBoundTo(target.getUUID(), attacker.getUUID()))
            return false;

        // Walks up to 8 ownership levels. At each level a bound attacker is punished and blocked,
        // and a related one is blocked. For example, a wolf owned by a subject bites the subject's
        // contract owner. At depth 0 the wolf is not bound, so the walk moves to its owner; that
        // owner is bound to the target and is punished.
        LivingEntity responsible = attacker;
        for (int depth = 0; depth < 8 && responsible != null; depth++) {
            if (data.isBoundTo(responsible.getUUID(), target.getUUID())) {
                punish(responsible, target);
                return true;
            }
            if (data.areRelated(responsible.getUUID(), target.getUUID())) return true;
            UUID ownerUUID = SubordinateHelper.getSubordinateOwnerUUID(responsible);
            if (ownerUUID == null && responsible instanceof OwnableEntity ownable)
                ownerUUID = ownable.getOwnerUUID();
            // Stops when there is no owner or the entity owns itself; the depth limit of 8 bounds
            // longer loops.
            if (ownerUUID == null || ownerUUID.equals(responsible.getUUID())) break;
            responsible = findLiving(server, ownerUUID);
            if (data.isBoundTo(ownerUUID, target.getUUID())) {
                // The owner may be offline or unloaded, so responsible can be null. The damage is
                // then still blocked, only unpunished, and the loop ends on the next check.
                if (responsible != null) punish(responsible, target);
                return true;
            }
            if (data.areRelated(ownerUUID, target.getUUID())) return true;
        }
        return false;
    }

    /**
     * Hurts a subject that attacked its contract owner by 10% of its spiritual health, at least 1
     * and capped to the float range. For example, health 250 gives 25 and health 4 gives 1. Each
     * subject is punished at most once per 20 ticks.
     */
    private static void punish(LivingEntity subject, LivingEntity owner) {
        long now = gameTime(Objects.requireNonNull(owner.level().getServer()));
        Long last = LAST_PUNISHMENT.get(subject.getUUID());
        // && binds tighter than ||, so this returns when the last punishment was under 20 ticks
        // ago or when the subject is already being punished.
        if (last != null && now - last < 20 || !PUNISHING.add(subject.getUUID())) return;
        // The timestamp is recorded even if no damage is dealt because spiritual health is zero or
        // not finite.
        LAST_PUNISHMENT.put(subject.getUUID(), now);
        try {
            double health = TensuraStorages.getExistenceFrom(subject).getSpiritualHealth();
            if (Double.isFinite(health) && health > 0.0) {
                DamageSource source = TensuraDamageTypes.getEntityDamageSource(
                        subject.level(), TensuraDamageTypes.SOUL_CONSUMED, owner);
                TensuraDamageHelper.directSpiritualHurt(subject, owner, source,
                        (float) Math.min(Float.MAX_VALUE, Math.max(1.0, health * 0.1)));
            }
            feedback(subject, "syvidor.seducer.breach");
        } finally {
            // Clearing in finally keeps a thrown exception from leaving the subject marked as
            // punishing, which would make its later hits on the owner pass.
            PUNISHING.remove(subject.getUUID());
        }
    }

    /**
     * Follows projectile, primed TNT and ownable owners for up to 8 hops and returns the first
     * living entity. Any other non-living entity, or a longer chain, gives null.
     */
    @Nullable
    private static LivingEntity findAttacker(@Nullable Entity entity) {
        for (int depth = 0; entity != null && depth < 8; depth++) {
            if (entity instanceof LivingEntity living) return living;
            if (entity instanceof Projectile projectile) entity = projectile.getOwner();
            else if (entity instanceof PrimedTnt tnt) entity = tnt.getOwner();
            else if (entity instanceof OwnableEntity ownable) entity = ownable.getOwner();
            else return null;
        }
        return null;
    }

    @Nullable
    private static LivingEntity findLiving(MinecraftServer server, UUID id) {
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        if (player != null) return player;
        for (ServerLevel level : server.getAllLevels())
            if (level.getEntity(id) instanceof LivingEntity living) return living;
        return null;
    }

    /**
     * Applies only to mobs that hold a contract as subjects, and cancels any new target that
     * areAllies reports as an ally or contract partner.
     */
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity entity = event.getEntity();
        LivingEntity target = event.getNewAboutToBeSetTarget();
        if (!entity.level().isClientSide() && target != null
                && SeducerContractData.get(Objects.requireNonNull(entity.level().getServer()))
                .getContract(entity.getUUID()) != null && areAllies(entity, target))
            event.setCanceled(true);
    }

    /**
     * A contracted subject can be force-tamed only by its own contract owner; a null owner is
     * refused. Uncontracted subjects pass.
     */
    public static EventResult onForceTame(LivingEntity subject, @Nullable Entity owner, boolean temporary) {
        var server = subject.level().getServer();
        if (server != null) {
            SeducerContractData.Contract contract = SeducerContractData.get(server).getContract(subject.getUUID());
            if (contract != null && (owner == null || !contract.owner().equals(owner.getUUID())))
                return EventResult.interruptFalse();
        }
        return EventResult.pass();
    }

    /**
     * A mob's goals are rebuilt when it is created, so the contract goal is added again every time
     * a bound mob joins a level.
     */
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof Mob mob
                && SeducerContractData.get(level.getServer()).getContract(mob.getUUID()) != null)
            installGoal(mob);
    }

    /**
     * Only killed or discarded mobs lose their contract; chunk unloads and level changes keep it.
     */
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof Mob mob
                && (mob.getRemovalReason() == Entity.RemovalReason.KILLED
                || mob.getRemovalReason() == Entity.RemovalReason.DISCARDED))
            SeducerContractData.get(level.getServer()).remove(mob.getUUID());
    }

    /**
     * Bound mobs are never allowed to despawn.
     */
    public static void onMobDespawn(MobDespawnEvent event) {
        Mob mob = event.getEntity();
        var server = mob.level().getServer();
        if (server != null && SeducerContractData.get(server).getContract(mob.getUUID()) != null)
            event.setResult(MobDespawnEvent.Result.DENY);
    }

    /**
     * Staying subjects are held in place every tick: their target, walk target and path are
     * cleared. Following subjects are handled every 10th tick only.
     */
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)) return;
        SeducerContractData.Contract contract = SeducerContractData.get(level.getServer()).getContract(mob.getUUID());
        if (contract == null) return;

        LivingEntity target = mob.getTarget();
        if (!contract.following()) {
            if (target != null) SubordinateHelper.removeTarget(mob);
            BrainUtils.clearMemory(mob, MemoryModuleType.WALK_TARGET);
            mob.getNavigation().stop();
            return;
        }
        // For example, tick counts 20 and 30 run the update, while 21 to 29 return here.
        if (mob.tickCount % 10 != 0) return;
        if (target != null && areAllies(mob, target))
            SubordinateHelper.removeTarget(mob);
        // Shares the movement logic with ContractGoal, so subjects still move if the goal has been
        // removed or does not run.
        moveSubject(mob, contract);
    }

    /**
     * An idle following subject walks toward its online owner at speed 1.1 when farther than 3
     * blocks (9 squared) and stops once within that distance. It also stops if the owner is
     * offline, dead, in another level or spectating.
     */
    private static void moveSubject(Mob mob, SeducerContractData.Contract contract) {
        if (!contract.following()) {
            mob.getNavigation().stop();
            return;
        }
        // A live target leaves movement to the mob's combat behaviour.
        if (mob.getTarget() != null && mob.getTarget().isAlive()) return;
        ServerPlayer owner = Objects.requireNonNull(mob.level().getServer()).getPlayerList().getPlayer(contract.owner());
        if (owner == null || !owner.isAlive() || owner.level() != mob.level() || owner.isSpectator()) {
            mob.getNavigation().stop();
            return;
        }
        if (mob.distanceToSqr(owner) > 9.0) mob.getNavigation().moveTo(owner, 1.1);
        else mob.getNavigation().stop();
    }

    /**
     * Adds the goal at priority 1 only when none is present, so repeated joins and binds never
     * stack copies.
     */
    private static void installGoal(Mob mob) {
        if (mob.goalSelector.getAvailableGoals().stream()
                .noneMatch(wrapped -> wrapped.getGoal() instanceof ContractGoal))
            mob.goalSelector.addGoal(1, new ContractGoal(mob));
    }

    /**
     * Undoes bind(), but clears each ownership field only while it still names this owner, so
     * ownership set by someone else is left alone.
     */
    private static void releaseMob(Mob mob, UUID owner) {
        mob.goalSelector.removeAllGoals(goal -> goal instanceof ContractGoal);
        SubordinateHelper.removeTarget(mob);
        SubordinateHelper.setFollow(mob);
        IExistence existence = TensuraStorages.getExistenceFrom(mob);
        if (owner.equals(existence.getPermanentOwner())) {
            existence.setPermanentOwner(null);
            existence.markDirty();
        }
        if (mob instanceof ISubordinate subordinate && owner.equals(subordinate.getOwnerUUID()))
            subordinate.resetOwner(null);
        if (mob instanceof TamableAnimal tamable && owner.equals(tamable.getOwnerUUID())) {
            tamable.setOwnerUUID(null);
            tamable.setTame(false, true);
            tamable.setOrderedToSit(false);
        }
    }

    /**
     * A logging-out player's offers are cancelled so stale chat links cannot be accepted later.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        OFFERS.cancel(event.getEntity().getUUID());
    }

    /**
     * Clone fires on respawn, so offers made before the player's death or return are cancelled
     * too.
     */
    public static void onPlayerClone(PlayerEvent.Clone event) {
        OFFERS.cancel(event.getEntity().getUUID());
    }

    /**
     * Runs once per second (every 20 server ticks): expires offers and prunes punishment
     * timestamps at least 20 ticks old.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % 20 != 0) return;
        long now = gameTime(event.getServer());
        OFFERS.expire(now);
        LAST_PUNISHMENT.entrySet().removeIf(entry -> now - entry.getValue() >= 20);
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        OFFERS.clear();
        LAST_PUNISHMENT.clear();
        PUNISHING.clear();
    }

    /**
     * Overworld game time serves as the single clock for every level, so offer and punishment
     * timestamps compare consistently.
     */
    private static long gameTime(MinecraftServer server) {
        return server.overworld().getGameTime();
    }

    /**
     * Shows an action-bar message; non-players are ignored silently.
     */
    private static void feedback(LivingEntity entity, String key) {
        if (entity instanceof ServerPlayer player)
            player.displayClientMessage(Component.translatable(key), true);
    }

    /**
     * Goal that keeps a contracted mob near its owner. The MOVE and LOOK flags block conflicting
     * goals while it runs. It runs when the mob is staying, or following without a target, and
     * steers through moveSubject.
     */
    private static final class ContractGoal extends Goal {
        private final Mob mob;

        private ContractGoal(Mob mob) {
            this.mob = mob;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            SeducerContractData.Contract contract = SeducerContractData.get(Objects.requireNonNull(mob.level()
                    .getServer())).getContract(mob.getUUID());
            // A staying subject keeps this goal active even while it has a target, which holds it
            // in place.
            return contract != null && (!contract.following() || mob.getTarget() == null);
        }

        @Override
        public void tick() {
            SeducerContractData.Contract contract = SeducerContractData.get(Objects.requireNonNull(mob.level()
                    .getServer())).getContract(mob.getUUID());
            if (contract != null) moveSubject(mob, contract);
        }

        /**
         * Halting navigation when the goal ends stops the mob from continuing a stale path toward
         * the owner.
         */
        @Override
        public void stop() {
            mob.getNavigation().stop();
        }
    }
}
