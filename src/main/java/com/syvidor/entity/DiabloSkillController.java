/*
 * Runs the skill-based combat of a DiabloEntity; the entity calls tick() once per tick. On first
 * use it learns a fixed skill set, several magics and the Seducer skill, masters some of them, and
 * then keeps the passive skills toggled on. While a hostile target exists, every tenth tick it
 * tries Seducer, Despair Time, Charm and Disintegration in that order, stopping at the first that
 * succeeds, and then considers blinking, haki and reacting to projectiles. Disintegration runs in
 * phases: tryDisintegration sets a retreat destination and takes over flight, the entity moves by
 * getCastingMotion, updateDisintegrationRetreat summons the spell on arrival, and
 * cancelDisintegration or finishCastingFlight give flight back. Cooldowns are either tick counters
 * or absolute game-time deadlines, and save/load persist only the setup flags, two cooldowns, the
 * flight flags and the spell id.
 */
package com.syvidor.entity;

import com.syvidor.effect.DespairTimeEffect;
import com.syvidor.registry.ExtrasMobEffects;
import com.syvidor.registry.ExtrasSkills;
import com.syvidor.skill.unique.SeducerSkill;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.skill.impl.TickingSkill;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.common.ThoughtCommunicationSkill;
import io.github.manasmods.tensura.ability.skill.extra.LawManipulationSkill;
import io.github.manasmods.tensura.ability.skill.intrinsic.CharmSkill;
import io.github.manasmods.tensura.ability.skill.unique.SeekerSkill;
import io.github.manasmods.tensura.ability.subclass.ISpatialMovement;
import io.github.manasmods.tensura.config.ability.skill.ExtraSkillConfig;
import io.github.manasmods.tensura.config.ability.skill.IntrinsicSkillConfig;
import io.github.manasmods.tensura.data.TensuraBlockTags;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.entity.magic.barrier.DisintegrationEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

final class DiabloSkillController {
    /**
     * Paths in the tensura namespace that initializeSkills learns when they are absent; any path
     * the registry does not know is skipped without error.
     */
    private static final List<String> SKILLS = List.of("seeker", "thought_acceleration", "chant_annulment",
            "law_manipulation", "charm", "demon_lord_haki", "universal_perception", "spatial_motion",
            "multilayer_barrier", "thought_communication", "magic_resistance", "abnormal_condition_nullification",
            "pain_nullification", "physical_attack_nullification", "spiritual_attack_nullification",
            "infinite_regeneration");

    /**
     * Subset of SKILLS that stays toggled on, refreshed at setup and every 20 ticks; the other
     * skills are pressed, held or toggled only when a condition calls for it.
     */
    private static final List<String> PASSIVES = List.of("seeker", "thought_acceleration", "chant_annulment",
            "law_manipulation", "universal_perception", "magic_resistance", "abnormal_condition_nullification",
            "pain_nullification", "physical_attack_nullification", "spiritual_attack_nullification");

    /**
     * Modifier id looked for on the MULTILAYER_BARRIER attribute; when it is missing, the barrier
     * skill is pressed again.
     */
    private static final ResourceLocation BARRIER = id("multilayer_barrier");

    private final DiabloEntity diablo;

    /**
     * One-time setup flags; they are saved so each setup step runs once per entity, even across
     * reloads.
     */
    private boolean initialized;
    private boolean combatSkillsMastered;
    private boolean magicLoadoutInitialized;
    private boolean seducerInitialized;
    /**
     * Tick counter, counted down in tick() and set to 6000 after a successful Despair Time.
     */
    private int despairCooldown;
    /**
     * The long next* fields are absolute deadlines compared with the level's game time, while
     * combatTicks counts consecutive ticks with a hostile target and gates blink (60), haki (20),
     * Despair Time (100) and Disintegration (200).
     */
    private long nextSeducer;
    private int combatTicks;
    private int disintegrationCooldown;
    private long nextCharm;
    private long nextHaki;
    private long nextAnalysis;
    private long nextTakeover;
    private long nextCommand;
    private long nextBlink;
    @Nullable
    private TensuraProjectile analyzing;
    @Nullable
    private UUID disintegrationId;
    @Nullable
    private DisintegrationEntity disintegration;
    /**
     * Non-null only during the retreat phase before the spell is summoned.
     */
    @Nullable
    private Vec3 retreatDestination;
    @Nullable
    private UUID retreatTargetId;
    private int retreatTicks;
    /**
     * True from the start of a retreat until finishCastingFlight; flyingBeforeCast remembers the
     * earlier flying state so it can be restored.
     */
    private boolean controllingFlight;
    private boolean flyingBeforeCast;
    /**
     * Counts ticks spent failing to find the saved spell entity in the level.
     */
    private int unresolvedSpellTicks;

    DiabloSkillController(DiabloEntity diablo) {
        this.diablo = diablo;
    }

    /**
     * Runs one tick of skill behaviour, with passive upkeep first, then target checks, then the
     * spell phases, and the action choices last.
     */
    void tick() {
        // Both cooldowns run down before the idle check, so a sitting or sleeping entity still
        // recovers them.
        if (disintegrationCooldown > 0) disintegrationCooldown--;
        if (despairCooldown > 0) despairCooldown--;
        // Any inactive state releases held skills and aborts a running Disintegration.
        if (!diablo.isAlive() || diablo.isNoAi() || diablo.isOrderedToSit() || diablo.isSleeping()
                || diablo.isPassenger()) {
            stop();
            return;
        }
        if (!initialized) {
            initializeSkills();
        }
        if (!combatSkillsMastered) {
            prepareCombatSkills();
        }
        if (!magicLoadoutInitialized) {
            initializeMagics();
        }
        if (!seducerInitialized) {
            initializeSeducer();
        }
        // Once per second, it re-enables the passives and Seducer and decides whether regeneration
        // is needed.
        if (diablo.tickCount % 20 == 0) {
            for (String skill : PASSIVES) toggle(skill, true);
            toggle(SkillAPI.getSkillsFrom(diablo).getSkill(ExtrasSkills.SEDUCER.get()).orElse(null), true);
            // Counts as damaged when either health or spiritual health is below its maximum;
            // otherwise infinite_regeneration is toggled off.
            boolean damaged = diablo.getHealth() < diablo.getMaxHealth()
                    || TensuraStorages.getExistenceFrom(diablo).getSpiritualHealth()
                            < diablo.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
            toggle("infinite_regeneration", damaged);
            // When any active effect matches law manipulation's cleansing predicate, mode 0 is
            // pressed to remove it.
            if (diablo.getActiveEffects().stream().anyMatch(effect ->
                    LawManipulationSkill.getCleansingEffect().test(effect.getEffect()))) {
                press("law_manipulation", 0);
            }
        }
        LivingEntity target = diablo.getTarget();
        // A missing target, or one that is no longer allowed, ends combat, resets combatTicks and
        // releases everything.
        if (target == null || !hostile(target)) {
            if (target != null) SubordinateHelper.removeTarget(diablo);
            combatTicks = 0;
            stop();
            return;
        }
        combatTicks++;
        // During a Disintegration cast, losing flight or the ability to cast aborts the cast and
        // ends this tick.
        if (controllingFlight && (!diablo.isFlying() || !diablo.canCastMagics(diablo))) {
            cancelDisintegration();
            return;
        }
        updateDisintegration();
        updateHeldSkills();
        // The retreat phase takes over the whole tick until the spell is summoned or the cast is
        // cancelled.
        if (retreatDestination != null) {
            updateDisintegrationRetreat(target);
            return;
        }
        // While the spell is alive and younger than 250 ticks, the entity stays still and faces
        // the target.
        if (isChanneling()) {
            stopWalking();
            diablo.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
            return;
        }
        // Reaching this point means nothing is being channelled, so any flight takeover ends here.
        finishCastingFlight();
        if (analyzing != null) diablo.lookAt(EntityAnchorArgument.Anchor.EYES, analyzing.getBoundingBox().getCenter());
        // New actions are chosen only every 10 ticks, and only when the entity has no combat
        // action committed.
        if (diablo.hasCommittedCombatAction() || diablo.tickCount % 10 != 0) return;
        long now = diablo.level().getGameTime();
        AttributeInstance barrier = diablo.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
        // Re-presses the barrier when its modifier is gone, and presses haki mode 1 when the haki
        // coat effect is missing.
        if (barrier != null && !barrier.hasModifier(BARRIER)) press("multilayer_barrier", 0);
        if (!diablo.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.HAKI_COAT))) press("demon_lord_haki", 1);
        // Issues an attack command toward the target at most once every 100 ticks, with 32 passed
        // as the range.
        if (now >= nextCommand && ready("thought_communication", 0) != null) {
            ThoughtCommunicationSkill.attackCommand(diablo, diablo, target, 32);
            nextCommand = now + 100;
        }
        // Short-circuit order sets priority, so a success ends the tick and later options wait for
        // the next window.
        if (trySeducer(target, now) || tryDespairTime(target) || tryCharm(target, now) || tryDisintegration(target)) return;
        // Blinks only after 60 combat ticks and outside melee range, when the path is blocked or
        // the target is more than 16 blocks away (256 = 16²), at most once every 100 ticks.
        if (analyzing == null && now >= nextBlink && combatTicks >= 60 && !diablo.isWithinMeleeAttackRange(target)
                && (diablo.isCombatPathBlocked() || diablo.distanceToSqr(target) > 256)) {
            nextBlink = now + 100;
            blinkTowards(target);
        }
        // Holds haki mode 0 within 8 blocks (64 = 8²); updateHeldSkills releases it after 40
        // ticks, and the next attempt waits 200 ticks.
        if (now >= nextHaki && combatTicks >= 20 && diablo.distanceToSqr(target) <= 64 && hold("demon_lord_haki", 0)) {
            nextHaki = now + 200;
        }
        // Projectiles are handled only at range and only when no analysis is already running.
        if (analyzing == null && !diablo.isWithinMeleeAttackRange(target)) reactToProjectiles(now);
    }

    /**
     * Learns each SKILLS entry that is absent, using its default instance.
     */
    private void initializeSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(diablo);
        for (String path : SKILLS) {
            ResourceLocation id = id(path);
            if (skills.getSkill(id).isPresent()) continue;
            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
            if (skill != null) skills.learnSkill(skill.createDefaultInstance(), null);
        }
        initialized = true;
        // Toggles the passives right after learning, so they work before the next 20-tick refresh.
        for (String skill : PASSIVES) toggle(skill, true);
    }

    /**
     * Raises law_manipulation, seeker and chant_annulment to full mastery; missing or already
     * mastered skills are skipped, and the flag is set either way, so this is not retried.
     */
    private void prepareCombatSkills() {
        for (String skillId : List.of("law_manipulation", "seeker", "chant_annulment")) {
            ManasSkillInstance skill = skill(skillId);
            if (skill == null || skill.isMastered(diablo)) continue;
            // Mastery is changed while toggled off so the toggle effects are reapplied at full mastery
            boolean toggled = skill.isToggled();
            if (toggled) toggle(skillId, false);
            skill.setMastery(skill.getMaxMastery());
            if (toggled) toggle(skillId, true);
        }
        SkillAPI.getSkillsFrom(diablo).markDirty();
        combatSkillsMastered = true;
    }

    /**
     * Learns each listed magic that is absent; entries the registry does not know are skipped.
     */
    private void initializeMagics() {
        SkillStorage skills = SkillAPI.getSkillsFrom(diablo);
        for (String id : List.of("fire_ball", "ice_breaker", "tornado_blade", "acid_shell", "mud_spears", "thunder_orb",
                "water_jail", "stone_shot", "reinforced_barrier")) {
            ResourceLocation key = id(id);
            if (skills.getSkill(key).isEmpty()) {
                var skill = SkillAPI.getSkillRegistry().get(key);
                if (skill != null) skills.learnSkill(skill.createDefaultInstance(), null);
            }
        }
        magicLoadoutInitialized = true;
    }

    /**
     * Makes sure Seducer is learned, fully mastered and toggled on.
     */
    private void initializeSeducer() {
        SkillStorage skills = SkillAPI.getSkillsFrom(diablo);
        ManasSkillInstance seducer = skills.getSkill(ExtrasSkills.SEDUCER.get()).orElse(null);
        if (seducer == null) {
            skills.learnSkill(ExtrasSkills.SEDUCER.get().createDefaultInstance(), null);
            // Reads the instance back from storage so the mastery and toggle act on the stored
            // instance.
            seducer = skills.getSkill(ExtrasSkills.SEDUCER.get()).orElse(null);
        }
        if (seducer != null) {
            seducer.setMastery(seducer.getMaxMastery());
            toggle(seducer, true);
        }
        skills.markDirty();
        seducerInitialized = true;
    }

    /**
     * Tries Seducer within 12 blocks (144 = 12²) with line of sight, first mode 2 and then mode 1.
     */
    private boolean trySeducer(LivingEntity target, long now) {
        if (now < nextSeducer || diablo.distanceToSqr(target) > 144 || !diablo.hasLineOfSight(target)) return false;
        ManasSkillInstance seducer = SkillAPI.getSkillsFrom(diablo).getSkill(ExtrasSkills.SEDUCER.get()).orElse(null);
        if (seducer == null || !seducer.canInteractSkill(diablo)) return false;
        // The 40-tick deadline is set before the attempt, so a failed attempt also waits.
        nextSeducer = now + 40;
        SeducerSkill skill = ExtrasSkills.SEDUCER.get();
        boolean success = skill.tryCombatMode(seducer, diablo, target, 2) || skill.tryCombatMode(seducer, diablo, target, 1);
        if (success) diablo.playCombatAnimation("attack");
        return success;
    }

    /**
     * Applies Despair Time only to players within 24 blocks (576 = 24²), after 100 combat ticks,
     * and when the player does not already have the effect.
     */
    private boolean tryDespairTime(LivingEntity target) {
        ManasSkillInstance seducer = SkillAPI.getSkillsFrom(diablo).getSkill(ExtrasSkills.SEDUCER.get()).orElse(null);
        if (!(target instanceof ServerPlayer player) || combatTicks < 100 || despairCooldown > 0 || seducer == null
                || !seducer.canInteractSkill(diablo) || diablo.distanceToSqr(player) > 576 || !diablo.hasLineOfSight(player)
                || player.hasEffect(ExtrasMobEffects.DESPAIR_TIME)) return false;
        // Lasts 2400 ticks at amplifier 0; if the effect is refused, no cooldown starts and the
        // next window tries again.
        if (!player.addEffect(new MobEffectInstance(ExtrasMobEffects.DESPAIR_TIME, 2_400, 0, false, false, true), diablo)) {
            return false;
        }
        DespairTimeEffect.interruptMagic(player);
        // Sets a 6000-tick cooldown, counted down one per tick in tick().
        despairCooldown = 6_000;
        diablo.playCombatAnimation("attack");
        return true;
    }

    private void toggle(String id, boolean enabled) {
        toggle(skill(id), enabled);
    }

    /**
     * Does nothing when the skill is already in the wanted state; turning it on also needs
     * canBeToggled and canInteractSkill, turning it off does not. The onToggleOn and onToggleOff
     * hooks run so the skill's effects follow its state.
     */
    private void toggle(@Nullable ManasSkillInstance skill, boolean enabled) {
        if (skill == null || skill.isToggled() == enabled) return;
        if (enabled && (!skill.canBeToggled(diablo) || !skill.canInteractSkill(diablo))) return;
        skill.setToggled(enabled);
        if (enabled) skill.onToggleOn(diablo);
        else skill.onToggleOff(diablo);
        SkillAPI.getSkillsFrom(diablo).markDirty();
    }

    @Nullable
    private ManasSkillInstance skill(String id) {
        return SkillAPI.getSkillsFrom(diablo).getSkill(id(id)).orElse(null);
    }

    /**
     * Returns the instance only when the mode lies in 0..getModes()-1, the skill can be used and
     * that mode is off cooldown; for example, mode 1 on a one-mode skill gives null.
     */
    @Nullable
    private ManasSkillInstance ready(String id, int mode) {
        ManasSkillInstance skill = skill(id);
        if (skill == null || mode < 0 || mode >= skill.getModes() || !skill.canInteractSkill(diablo)
                || skill.onCoolDown(mode)) return null;
        return skill;
    }

    /**
     * Refuses to start a hold while the skill is already ticking in that mode, so repeated calls
     * do not stack holds; key 0 is used throughout.
     */
    private boolean hold(String id, int mode) {
        ManasSkillInstance skill = ready(id, mode);
        if (skill == null || TickingSkill.isTickingSkill(diablo, skill.getSkill(), mode)) return false;
        return SkillAPI.getSkillsFrom(diablo).startHoldSkill(skill, 0, mode);
    }

    /**
     * A tap is a hold followed at once by a release; when the hold is refused, nothing is
     * released.
     */
    private boolean press(String id, int mode) {
        if (!hold(id, mode)) return false;
        release(id, mode);
        return true;
    }

    /**
     * Releases the skill under key 0 and marks the storage active and dirty.
     */
    private void release(String id, int mode) {
        ManasSkillInstance skill = skill(id);
        if (skill == null) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(diablo);
        skills.handleSkillRelease(skill, 0, mode, false);
        skills.markActiveTick();
        skills.markDirty();
    }

    /**
     * Walks a copy of the held list, so releasing inside the loop does not change the collection
     * being walked.
     */
    private void updateHeldSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(diablo);
        for (TickingSkill held : List.copyOf(skills.getHeldSkills())) {
            String id = held.getSkill().getRegistryName().getPath();
            // A haki mode 0 hold is capped at 40 ticks.
            if (id.equals("demon_lord_haki") && held.getMode() == 0 && held.getDuration() >= 40) release(id, 0);
            // Seeker stops when the projectile is gone, dead or no longer hostile, after 100
            // ticks, or when the target comes into melee range.
            if (id.equals("seeker") && (analyzing == null || !analyzing.isAlive() || !hostileProjectile(analyzing)
                    || held.getDuration() >= 100 || diablo.isWithinMeleeAttackRange(diablo.getTarget()))) {
                release(id, 0);
                analyzing = null;
            }
        }
        ManasSkillInstance seeker = skill("seeker");
        // Also clears analyzing when seeker stopped ticking some other way.
        if (seeker == null || !TickingSkill.isTickingSkill(diablo, seeker.getSkill(), 0)) analyzing = null;
    }

    /**
     * Charm needs range, line of sight, a target that can be mind-controlled, and a target EP no
     * higher than the entity's EP times neutralMultiplier; for example, 10000 EP times 0.5 allows
     * targets up to 5000.
     */
    private boolean tryCharm(LivingEntity target, long now) {
        if (now < nextCharm || ready("charm", 0) == null) return false;
        IntrinsicSkillConfig.Charm config = ConfigRegistry.getConfig(IntrinsicSkillConfig.class).Charm;
        if (diablo.distanceToSqr(target) > config.range * config.range || !diablo.getSensing().hasLineOfSight(target)
                || !CharmSkill.canMindControl(target, diablo.level())
                || EnergyHelper.getMaxEP(target) > EnergyHelper.getMaxEP(diablo) * config.neutralMultiplier) return false;
        // Turns toward the target before checking that the target is the entity being aimed at.
        diablo.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        if (ObjectSelectionHelper.getTargetingEntity(diablo, config.range, false) != target) return false;
        // The deadline is the config cooldown in seconds times 20, with a floor of 100 ticks; for
        // example, 3 s gives 60, so 100 is used.
        nextCharm = now + Math.max(100, config.cooldown * 20L);
        press("charm", 0);
        // Only counts as an action when the charm actually turned the target
        if (!hostile(target)) {
            SubordinateHelper.removeTarget(diablo);
            stopWalking();
            return true;
        }
        return false;
    }

    /**
     * Exits early only when both the takeover and the analysis deadlines are still ahead.
     */
    private void reactToProjectiles(long now) {
        if (now < nextTakeover && now < nextAnalysis) return;
        // Search radius is the larger of the two configured ranges, capped at 32; for example, 20
        // and 40 give 32.
        double range = Math.min(32, Math.max(SeekerSkill.CONFIG.analyzeRange, LawManipulationSkill.CONFIG.takeoverRange));
        // Picks the nearest projectile that passes hostileProjectile.
        TensuraProjectile projectile = diablo.level().getEntitiesOfClass(TensuraProjectile.class,
                diablo.getBoundingBox().inflate(range), this::hostileProjectile).stream()
                .min(Comparator.comparingDouble(diablo::distanceToSqr)).orElse(null);
        if (projectile == null) return;
        diablo.lookAt(EntityAnchorArgument.Anchor.EYES, projectile.getBoundingBox().getCenter());
        ManasSkillInstance source = projectile.getSkill();
        // Analyze spells that can be copied and are not known yet, otherwise try to take them over
        if (now >= nextAnalysis && source != null && source.getMastery() >= 0
                && source.is(TensuraSkillTags.COPIABLE_MAGIC)
                && SkillAPI.getSkillsFrom(diablo).getSkill(source.getSkill()).isEmpty()
                && ObjectSelectionHelper.getTargetingEntity(TensuraProjectile.class, diablo,
                    SeekerSkill.CONFIG.analyzeRange, .5, false, true, false) == projectile && hold("seeker", 0)) {
            analyzing = projectile;
            nextAnalysis = now + 120;
            return;
        }
        // Takeover uses law_manipulation mode 1, needs the skill mastered and the projectile aimed
        // at, and waits 60 ticks between uses.
        ManasSkillInstance law = ready("law_manipulation", 1);
        if (now >= nextTakeover && law != null && law.isMastered(diablo)
                && ObjectSelectionHelper.getTargetingEntity(TensuraProjectile.class, diablo,
                    LawManipulationSkill.CONFIG.takeoverRange, .5, true, false, false) == projectile) {
            press("law_manipulation", 1);
            nextTakeover = now + 60;
        }
    }

    /**
     * A projectile counts as hostile when it is alive, has a hostile living owner, carries a skill
     * tagged as magic and is in line of sight.
     */
    private boolean hostileProjectile(TensuraProjectile projectile) {
        return projectile.isAlive() && projectile.getOwner() instanceof LivingEntity owner && hostile(owner)
                && projectile.getSkill() != null && projectile.getSkill().is(TensuraSkillTags.MAGIC)
                && diablo.hasLineOfSight(projectile);
    }

    private boolean hostile(LivingEntity target) {
        return diablo.isAllowedCombatTarget(target);
    }

    /**
     * Direction runs from the target toward this entity and is flattened; when they overlap, +X is
     * used. Eight angles at 45° steps start on the entity's own side.
     */
    private void blinkTowards(LivingEntity target) {
        Vec3 side = diablo.position().subtract(target.position()).multiply(1, 0, 1).normalize();
        if (side.lengthSqr() < 0.01) side = new Vec3(1, 0, 0);
        blinkAround(target, side, new double[] {0, Math.PI / 4, Math.PI / 2, 3 * Math.PI / 4, Math.PI,
                5 * Math.PI / 4, 3 * Math.PI / 2, 7 * Math.PI / 4});
    }

    /**
     * Package-level entry that blinks behind the target's facing, trying straight behind first and
     * then ±30° and ±60°; it is refused while channelling or analyzing.
     */
    boolean blinkBehind(LivingEntity target) {
        if (!diablo.isAlive() || isChanneling() || isAnalyzing() || !hostile(target)) return false;
        Vec3 behind = Vec3.directionFromRotation(0, target.getYRot()).scale(-1);
        return blinkAround(target, behind,
                new double[] {0, Math.PI / 6, -Math.PI / 6, Math.PI / 3, -Math.PI / 3});
    }

    /**
     * Tries each angle in order and warps to the first landing that fits; it fails when
     * spatial_motion is unavailable or teleporting should be cancelled.
     */
    private boolean blinkAround(LivingEntity target, Vec3 direction, double[] offsets) {
        ManasSkillInstance blink = ready("spatial_motion", 0);
        if (blink == null || SkillUtils.shouldCancelTeleportation(diablo)) return false;
        ExtraSkillConfig.SpatialMotion config = ConfigRegistry.getConfig(ExtraSkillConfig.class).SpatialMotion;
        double range = blink.isMastered(diablo) ? config.blinkRangeMastered : config.blinkRange;
        // Landing gap is half the two widths plus 1.2; for example, widths 0.6 and 0.6 give 1.8
        // blocks.
        double gap = (diablo.getBbWidth() + target.getBbWidth()) * .5 + 1.2;
        // Try each angle around the target until a safe, solid landing spot is found
        for (double offset : offsets) {
            Vec3 destination = target.position().add(direction.yRot((float) offset).scale(gap));
            if (!diablo.level().hasChunkAt(BlockPos.containing(destination))) continue;
            // Searches for ground starting 2 blocks above the candidate point, within 5.
            destination = ObjectSelectionHelper.getNearestGround(destination.add(0, 2, 0), diablo.level(), 5, diablo);
            BlockPos pos = BlockPos.containing(destination);
            AABB box = diablo.getBoundingBox().move(destination.subtract(diablo.position()));
            double distance = diablo.position().distanceTo(destination);
            // Rejects candidates closer than 2 or farther than the blink range, outside the world,
            // colliding, in liquid, without solid footing or on labyrinth blocks.
            if (distance > range || distance < 2 || !diablo.level().hasChunkAt(pos)
                    || box.minY < diablo.level().getMinBuildHeight() || box.maxY > diablo.level().getMaxBuildHeight()
                    || !diablo.level().getWorldBorder().isWithinBounds(box)
                    || !diablo.level().noCollision(diablo, box) || diablo.level().containsAnyLiquid(box)
                    || !diablo.level().getBlockState(pos.below()).blocksMotion()
                    || diablo.level().getBlockState(pos).is(TensuraBlockTags.LABYRINTH_BLOCKS)
                    || diablo.level().getBlockState(pos.below()).is(TensuraBlockTags.LABYRINTH_BLOCKS)) continue;
            // Running out of energy ends the whole blink instead of trying the next angle.
            if (EnergyHelper.isOutOfEnergy(diablo, blink, 0, (float) distance)) return false;
            ISpatialMovement.warp(diablo, destination.x, destination.y, destination.z);
            // Cooldown goes on mode 0, using the mastered or unmastered config value.
            blink.setCoolDown(blink.isMastered(diablo) ? config.blinkCooldownMastered : config.blinkCooldown, 0);
            SkillAPI.getSkillsFrom(diablo).markActiveTick();
            SkillAPI.getSkillsFrom(diablo).markDirty();
            stopWalking();
            diablo.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
            return true;
        }
        return false;
    }

    /**
     * Needs no spell in flight, a zero cooldown, 200 combat ticks, range within 30 blocks (900 =
     * 30²) and line of sight.
     */
    private boolean tryDisintegration(LivingEntity target) {
        if (disintegrationId != null || disintegrationCooldown > 0 || combatTicks < 200
                || diablo.distanceToSqr(target) > 900 || !diablo.getSensing().hasLineOfSight(target)) return false;
        // Weak targets are skipped; a target qualifies with at least 200 max health or at least
        // half the entity's max EP.
        if (target.getMaxHealth() < 200 && EnergyHelper.getMaxEP(target) < EnergyHelper.getMaxEP(diablo) * 0.5) return false;
        if (!diablo.canCastMagics(diablo) || !diablo.canFly() || diablo.shouldStopFlying(diablo)) return false;
        // Fly up and away from the target first; the spell is summoned once the destination is reached
        Vec3 destination = findRetreatPosition(target);
        if (destination == null) {
            // With no clear path, it waits 100 ticks before trying again.
            disintegrationCooldown = 100;
            return false;
        }
        // Ends any seeker analysis before taking over flight.
        release("seeker", 0);
        analyzing = null;
        retreatDestination = destination;
        retreatTargetId = target.getUUID();
        retreatTicks = 0;
        flyingBeforeCast = diablo.isFlying();
        controllingFlight = true;
        stopWalking();
        diablo.setDeltaMovement(Vec3.ZERO);
        diablo.setCombatFlying(true);
        diablo.stopTriggeredAnim("bodyController", "attack");
        diablo.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        return true;
    }

    /**
     * Aims 6 blocks away from the target and 8 to 16 blocks up (target height plus 4); for
     * example, a 1.8-high target gives 8 up, a path length of 10 and 40 sampled steps.
     */
    @Nullable
    private Vec3 findRetreatPosition(LivingEntity target) {
        Vec3 away = diablo.position().subtract(target.position()).multiply(1, 0, 1).normalize();
        if (away.lengthSqr() < 0.01) {
            away = diablo.getLookAngle().multiply(-1, 0, -1).normalize();
            if (away.lengthSqr() < 0.01) away = new Vec3(0, 0, -1);
        }
        double height = Math.min(16.0, Math.max(8.0, target.getBbHeight() + 4.0));
        Vec3 fullMovement = away.scale(6).add(0, height, 0);
        int steps = (int) Math.ceil(fullMovement.length() * 4.0);
        // Sweep the path at shrinking distances and take the first one without obstacles
        for (double scale : new double[] {1, 0.85, 0.65}) {
            boolean clear = true;
            for (int step = 1; step <= steps; step++) {
                Vec3 movement = fullMovement.scale(scale * step / steps);
                AABB box = diablo.getBoundingBox().move(movement);
                if (box.minY < diablo.level().getMinBuildHeight() || box.maxY > diablo.level().getMaxBuildHeight()
                        || !diablo.level().hasChunkAt(BlockPos.containing(diablo.position().add(movement)))
                        || !diablo.level().getWorldBorder().isWithinBounds(box)
                        || !diablo.level().noCollision(diablo, box) || diablo.level().containsAnyLiquid(box)) {
                    clear = false;
                    break;
                }
            }
            if (clear) return diablo.position().add(fullMovement.scale(scale));
        }
        return null;
    }

    /**
     * Aborts if the target changed, flight or casting is lost, or the target is more than 40
     * blocks away (1600 = 40²).
     */
    private void updateDisintegrationRetreat(LivingEntity target) {
        if (!target.getUUID().equals(retreatTargetId) || !diablo.isFlying() || !diablo.canCastMagics(diablo)
                || diablo.distanceToSqr(target) > 1_600) {
            cancelDisintegration();
            return;
        }
        stopWalking();
        diablo.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        // Waits at least 20 ticks and until within 0.3 blocks of the destination (0.09 = 0.3²);
        // after 80 ticks it gives up.
        if (++retreatTicks < 20 || diablo.position().distanceToSqr(retreatDestination) > 0.09) {
            if (retreatTicks >= 80) cancelDisintegration();
            return;
        }
        // Clearing the destination ends the retreat phase; from here isChanneling depends on the
        // spell alone.
        retreatDestination = null;
        retreatTargetId = null;
        if (!diablo.getSensing().hasLineOfSight(target) || !summonDisintegration(target)) cancelDisintegration();
    }

    /**
     * Spawns the spell on the ground near the target, with size 3, height 50, life 310 and damage
     * 1000, then pulls the target into it.
     */
    private boolean summonDisintegration(LivingEntity target) {
        DisintegrationEntity entity = new DisintegrationEntity(diablo.level(), diablo);
        entity.setSize(3);
        entity.setHeight(50);
        entity.setLife(310);
        entity.setDamage(1_000);
        entity.setPos(ObjectSelectionHelper.getNearestGround(target.position(), diablo.level(), 10, target));
        if (!diablo.level().addFreshEntity(entity)) return false;
        disintegration = entity;
        disintegrationId = entity.getUUID();
        // The 1000-tick cooldown starts only after a successful spawn.
        disintegrationCooldown = 1_000;
        // Movement interference lasts 40 ticks at amplifier 9, and the target is moved to the
        // spell's position with zero velocity.
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE),
                40, 9, false, false, false));
        target.teleportTo(entity.getX(), entity.getY(), entity.getZ());
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
        diablo.triggerAnim("bodyController", "attack");
        stopWalking();
        return true;
    }

    /**
     * Tracks the summoned spell and cancels it when it ends or stays empty.
     */
    private void updateDisintegration() {
        if (disintegrationId == null) return;
        // After loading only the id is known, so the entity is looked up again for a limited time
        if (disintegration == null && diablo.level() instanceof ServerLevel level) {
            Entity entity = level.getEntity(disintegrationId);
            // The spell is accepted only when its owner is this entity; after 40 failed lookups
            // the id is dropped.
            if (entity instanceof DisintegrationEntity disintegration && disintegration.getOwner() == diablo) {
                this.disintegration = disintegration;
                unresolvedSpellTicks = 0;
            } else if (++unresolvedSpellTicks >= 40) {
                disintegrationId = null;
            }
        }
        // Cancels once the spell is dead, or when it has caught no entity between ages 21 and 214.
        if (disintegration != null && (!disintegration.isAlive() || disintegration.getAge() > 20
                && disintegration.getAge() < 215 && disintegration.getAffectedEntities().isEmpty())) {
            cancelDisintegration();
        }
    }

    /**
     * True during the retreat or while the spell is alive and younger than 250 ticks.
     */
    boolean isChanneling() {
        return retreatDestination != null
                || disintegration != null && disintegration.isAlive() && disintegration.getAge() < 250;
    }

    boolean isControllingFlight() {
        return controllingFlight;
    }

    /**
     * Speed toward the destination is min(0.45, distance × 0.25); for example, 4 blocks gives 0.45
     * and 1 block gives 0.25, and under 0.02 the entity stops.
     */
    Vec3 getCastingMotion() {
        if (retreatDestination == null) return Vec3.ZERO;
        Vec3 delta = retreatDestination.subtract(diablo.position());
        double distance = delta.length();
        return distance < 0.02 ? Vec3.ZERO : delta.scale(Math.min(0.45, distance * 0.25) / distance);
    }

    /**
     * Returns flight control by restoring the flying state from before the cast.
     */
    private void finishCastingFlight() {
        if (!controllingFlight) return;
        controllingFlight = false;
        diablo.setDeltaMovement(Vec3.ZERO);
        diablo.setCombatFlying(flyingBeforeCast);
    }

    boolean isAnalyzing() {
        return analyzing != null && analyzing.isAlive();
    }

    /**
     * Package-level hook that keeps the entity facing the projectile under analysis.
     */
    void updateLook() {
        if (isAnalyzing()) diablo.lookAt(EntityAnchorArgument.Anchor.EYES, analyzing.getBoundingBox().getCenter());
    }

    /**
     * Clears navigation together with the walk target and path memories, so no movement behaviour
     * resumes the old path.
     */
    private void stopWalking() {
        diablo.getNavigation().stop();
        diablo.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        diablo.getBrain().eraseMemory(MemoryModuleType.PATH);
    }

    /**
     * An aborted cast that held flight waits at least 100 ticks, while a larger cooldown from a
     * successful spawn is kept; any live spell is discarded.
     */
    private void cancelDisintegration() {
        if (controllingFlight) disintegrationCooldown = Math.max(disintegrationCooldown, 100);
        retreatDestination = null;
        retreatTargetId = null;
        retreatTicks = 0;
        finishCastingFlight();
        if (disintegration != null && !disintegration.isRemoved()) disintegration.discard();
        disintegration = null;
        disintegrationId = null;
    }

    /**
     * Releases held seeker and haki mode 0, drops the analysis and aborts Disintegration.
     */
    void stop() {
        for (String skill : List.of("seeker", "demon_lord_haki")) {
            ManasSkillInstance instance = skill(skill);
            if (instance != null && TickingSkill.isTickingSkill(diablo, instance.getSkill(), 0)) release(skill, 0);
        }
        analyzing = null;
        cancelDisintegration();
    }

    /**
     * Writes only the setup flags, the two cooldowns, the flight flags and the spell id; the
     * deadlines and retreat state start fresh after a load.
     */
    void save(CompoundTag tag) {
        tag.putBoolean("DiabloSkillsInitialized", initialized);
        tag.putBoolean("DiabloCombatSkillsMastered", combatSkillsMastered);
        tag.putBoolean("DiabloMagicLoadoutInitialized", magicLoadoutInitialized);
        tag.putBoolean("DiabloSeducerInitialized", seducerInitialized);
        tag.putInt("DiabloDespairCooldown", despairCooldown);
        tag.putBoolean("DiabloDisintegrationFlight", controllingFlight);
        tag.putBoolean("DiabloFlyingBeforeCast", flyingBeforeCast);
        tag.putInt("DiabloDisintegrationCooldown", disintegrationCooldown);
        if (disintegrationId != null) tag.putUUID("DiabloDisintegration", disintegrationId);
    }

    /**
     * Negative cooldowns are clamped to zero, and a cast that was controlling flight gets its
     * earlier flying state back, since the retreat is not resumed.
     */
    void load(CompoundTag tag) {
        initialized = tag.getBoolean("DiabloSkillsInitialized");
        combatSkillsMastered = tag.getBoolean("DiabloCombatSkillsMastered");
        magicLoadoutInitialized = tag.getBoolean("DiabloMagicLoadoutInitialized");
        seducerInitialized = tag.getBoolean("DiabloSeducerInitialized");
        despairCooldown = Math.max(0, tag.getInt("DiabloDespairCooldown"));
        disintegrationCooldown = Math.max(0, tag.getInt("DiabloDisintegrationCooldown"));
        disintegrationId = tag.hasUUID("DiabloDisintegration") ? tag.getUUID("DiabloDisintegration") : null;
        if (tag.getBoolean("DiabloDisintegrationFlight")) {
            diablo.setCombatFlying(tag.getBoolean("DiabloFlyingBeforeCast"));
        }
    }

    /**
     * Builds an id in the tensura namespace from the given path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura", path);
    }
}
