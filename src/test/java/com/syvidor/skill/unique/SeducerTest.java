/*
 * Integration tests that drive the Seducer skill's fear, contract, soul plunder and command modes
 * on a real server. Each test gets a fresh server started in a temporary folder, and the server is
 * stopped afterwards. Helpers create a seducer with 100000 magicules and the skill in ability slot
 * 0, spawn army wasps near the origin, and press the key by holding and then releasing the skill
 * in a given mode. Results are read back from the last chat message's translation key, the store
 * from SeducerContractData.get(server), the skill's cooldown and mastery, and the fear effect on
 * entities. Contract and plunder only succeed on a mob that was hit and then frightened, so tests
 * perform those steps first.
 */
package com.syvidor.skill.unique;

import static com.syvidor.skill.unique.SeducerSkill.COMMAND;
import static com.syvidor.skill.unique.SeducerSkill.CONTRACT;
import static com.syvidor.skill.unique.SeducerSkill.FEAR;
import static com.syvidor.skill.unique.SeducerSkill.SOUL_PLUNDER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvidor.data.SeducerContractData;
import com.syvidor.registry.ExtrasSkills;
import com.syvidor.start.Start;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.entity.monster.ArmyWaspEntity;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SeducerTest {
    /**
     * JUnit supplies a new empty folder per test; the game loads from it and the world lives in
     * its subfolder "w", which lets the restart test reopen the same save.
     */
    @TempDir
    Path game;
    /**
     * Replaced when a test restarts the server, so stop() always shuts down whichever server is
     * current.
     */
    private MinecraftServer server;

    @BeforeEach
    void start() {
        // Start.load must run before the server starts; seed 1 keeps the generated world the same
        // across tests.
        Start.load(game);
        server = Start.startServer(game.resolve("w"), 1L);
    }

    @AfterEach
    void stop() {
        Start.stop(server);
    }

    /**
     * A random UUID gives each seducer a distinct identity, so two seducers in one test never
     * share contracts.
     */
    private ServerPlayer seducer(String name) {
        return seducer(UUID.randomUUID(), name);
    }

    /**
     * Taking the UUID lets the logout test rejoin as the same player after removing them from the
     * player list.
     */
    private ServerPlayer seducer(UUID id, String name) {
        ServerPlayer player = Start.join(server, id, name);
        // Magicules are raised far above the costs checked later (500, 1000, 2000), so every press
        // is affordable and the exact deduction can be asserted.
        player.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(100000);
        // Attack damage 16 is what the tests rely on for a single owner.attack to leave a wasp
        // beaten down enough to contract or plunder.
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(16);
        TensuraStorages.getExistenceFrom(player).setMagicule(100000);
        SkillAPI.getSkillsFrom(player).learnSkill(ExtrasSkills.SEDUCER.get());
        // Slot 0,0 is where press() fires key 0, so without this binding the presses would not
        // reach Seducer.
        TensuraStorages.getAbilityFrom(player).getSlot(0, 0).set(ExtrasSkills.SEDUCER.get(), 0);
        return player;
    }

    private static ManasSkillInstance skill(LivingEntity entity) {
        // orElseThrow fails the test at once if the player never learned Seducer.
        return SkillAPI.getSkillsFrom(entity).getSkill(ExtrasSkills.SEDUCER.get()).orElseThrow();
    }

    /** Presses and releases the Seducer key in the given mode, looking at the target if one is given. */
    private static void press(ServerPlayer player, LivingEntity target, int mode) {
        // Aiming at the bounding-box centre makes the aimed-at entity the skill's target; passing
        // null keeps the current facing, which area modes such as FEAR and the sneaking COMMAND
        // press use.
        if (target != null) player.lookAt(EntityAnchorArgument.Anchor.EYES, target.getBoundingBox().getCenter());
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        // Both calls use key 0 and the same mode, so one call pair behaves as one complete key
        // press.
        storage.startHoldSkill(skill(player), 0, mode);
        storage.handleSkillRelease(skill(player), 0, mode, false);
    }

    /** The player waits until the mode is off cooldown. */
    private void await(ServerPlayer player, int mode) {
        while (skill(player).onCoolDown(mode)) Start.tick(server, 20);
    }

    /**
     * Height 63 matches the height the tests move players to, so wasps and players share a plane
     * and distances are set by x and z alone.
     */
    private ArmyWaspEntity wasp(double x, double z) {
        ArmyWaspEntity wasp = MonsterEntityTypes.ARMY_WASP.get().create(server.overworld());
        wasp.moveTo(x, 63, z);
        server.overworld().addFreshEntity(wasp);
        return wasp;
    }

    /**
     * Reads the translation key of the newest chat message; this assumes at least one message
     * exists and that it is a translatable MutableComponent.
     */
    private static String last(Player player) {
        List<Component> messages = player.getReceivedMessages();
        return ((MutableComponent) messages.get(messages.size() - 1)).getKey();
    }

    private static MobEffectInstance fear(LivingEntity entity) {
        return entity.getEffect(TensuraMobEffects.FEAR);
    }

    private static IExistence existence(LivingEntity entity) {
        return TensuraStorages.getExistenceFrom(entity);
    }

    /**
     * The goal is matched by its simple class name "ContractGoal", which detects whether a bound
     * mob got the contract goal added.
     */
    private static boolean hasContractGoal(ArmyWaspEntity wasp) {
        return wasp.goalSelector.getAvailableGoals().stream().anyMatch(goal -> goal.getGoal().getClass().getSimpleName().equals("ContractGoal"));
    }

    /** Beats the mob down, frightens it and binds it, as a player would. */
    private void bind(ServerPlayer owner, ArmyWaspEntity... wasps) {
        // Every wasp is hit before one FEAR press, so a single press frightens them all together;
        // each CONTRACT then waits for the 5 cooldown left by the previous bind.
        for (ArmyWaspEntity wasp : wasps) owner.attack(wasp);
        await(owner, FEAR);
        press(owner, null, FEAR);
        for (ArmyWaspEntity wasp : wasps) {
            await(owner, CONTRACT);
            press(owner, wasp, CONTRACT);
        }
    }

    /** The command behind the offer's [Accept] (1) or [Reject] (3) part that the player clicks. */
    private static String click(Player player, int part) {
        // The offer message's siblings hold the clickable parts at fixed indexes, and the click
        // event value is the command string the client would run.
        List<Component> messages = player.getReceivedMessages();
        return messages.get(messages.size() - 1).getSiblings().get(part).getStyle().getClickEvent().getValue();
    }

    /**
     * performPrefixedCommand returns the command's result; the tests expect 1 when an offer is
     * settled and 0 when it is refused as expired.
     */
    private static int run(ServerPlayer player, String command) {
        return player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /**
     * A mob that was not beaten is refused without starting the cooldown. A beaten and frightened
     * one is bound, tamed, set to follow and freed from fear, at a cost of 500 magicules, one
     * mastery point and a 5 cooldown. A sneaking CONTRACT on it then undoes all of that.
     */
    @Test
    void contractBindsASurrenderedMobRefusesAnUnbeatenOneAndSneakingReleases() {
        ServerPlayer owner = seducer("Owner");
        ArmyWaspEntity beaten = wasp(0.5, 4.5), unbeaten = wasp(3.5, 4.5);
        owner.attack(beaten);
        press(owner, null, FEAR);
        press(owner, unbeaten, CONTRACT);
        assertEquals("syvidor.seducer.not_surrendered", last(owner));
        assertFalse(skill(owner).onCoolDown(CONTRACT));

        // Snapshots taken just before the successful bind, so only that press's deltas are
        // measured.
        double magicule = existence(owner).getMagicule(), mastery = skill(owner).getMastery();
        press(owner, beaten, CONTRACT);
        assertEquals("syvidor.seducer.bound", last(owner));
        SeducerContractData data = SeducerContractData.get(server);
        assertTrue(data.isBoundTo(beaten.getUUID(), owner.getUUID()));
        assertFalse(data.isBoundTo(unbeaten.getUUID(), owner.getUUID()));
        assertTrue(beaten.isTame());
        assertEquals(owner.getUUID(), beaten.getOwnerUUID());
        assertEquals(owner.getUUID(), existence(beaten).getPermanentOwner());
        assertEquals("follow", beaten.getPersistentData().getString(SubordinateHelper.MOVEMENT));
        assertTrue(hasContractGoal(beaten));
        assertNull(fear(beaten));
        assertEquals(magicule - 500, existence(owner).getMagicule());
        assertEquals(mastery + 1, skill(owner).getMastery());
        assertEquals(5, skill(owner).getCoolDown(CONTRACT));

        // Sneaking switches CONTRACT on an already bound mob from binding to releasing.
        await(owner, CONTRACT);
        owner.setShiftKeyDown(true);
        press(owner, beaten, CONTRACT);
        assertEquals("syvidor.seducer.released", last(owner));
        assertNull(data.getContract(beaten.getUUID()));
        assertFalse(beaten.isTame());
        assertNull(existence(beaten).getPermanentOwner());
        assertFalse(hasContractGoal(beaten));
    }

    /**
     * Players get a clickable offer instead of being bound directly. The accept and reject
     * commands carry the same token, an unknown token binds nothing, and a token is consumed once
     * used.
     */
    @Test
    void aPlayerAcceptsOrRejectsTheClickableOfferAndAWrongTokenBindsNothing() {
        ServerPlayer owner = seducer("Owner");
        ServerPlayer subject = Start.join(server, UUID.randomUUID(), "Subject"), other = Start.join(server, UUID.randomUUID(), "Other");
        subject.moveTo(0.5, 63, 5.5);
        other.moveTo(4.5, 63, 5.5);
        press(owner, subject, CONTRACT);
        assertEquals("syvidor.seducer.offer_sent", last(owner));
        assertEquals("syvidor.seducer.offer", last(subject));
        String accept = click(subject, 1);
        // Accept and reject differ only in the word, so both commands share one token.
        assertEquals(accept.replace("accept", "reject"), click(subject, 3));

        // A random UUID matches no offer; the command returns 0 and reports the offer as expired.
        assertEquals(0, run(subject, "/tensuraextras contract accept " + UUID.randomUUID()));
        assertEquals("syvidor.seducer.offer_expired", last(subject));
        SeducerContractData data = SeducerContractData.get(server);
        assertNull(data.getContract(subject.getUUID()));
        assertEquals(1, run(subject, accept));
        assertTrue(data.isBoundTo(subject.getUUID(), owner.getUUID()));
        assertEquals("syvidor.seducer.bound", last(subject));

        // After Other rejects, the same token no longer accepts, so a rejected offer cannot be
        // revived.
        await(owner, CONTRACT);
        press(owner, other, CONTRACT);
        String token = click(other, 3);
        assertEquals(1, run(other, token));
        assertEquals("syvidor.seducer.rejected", last(other));
        assertEquals(0, run(other, token.replace("reject", "accept")));
        assertNull(data.getContract(other.getUUID()));
    }

    /**
     * Fear with nobody in range reports no target and costs nothing, with no cooldown. With
     * targets, it gives amplifier 4 and 200 ticks, with the owner recorded as the source, to each
     * living thing within twelve blocks. It costs 1000 magicules, a 15 cooldown and one mastery
     * point.
     */
    @Test
    void fearFrightensEachValidLivingThingWithinTwelveBlocksAndNobodyCostsNothing() {
        ServerPlayer owner = seducer("Owner");
        double magicule = existence(owner).getMagicule();
        press(owner, null, FEAR);
        assertEquals("tensura.targeting.not_targeted", last(owner));
        assertEquals(magicule, existence(owner).getMagicule());
        assertFalse(skill(owner).onCoolDown(FEAR));

        // The wasps sit 5, 11 and 13 blocks along z, so near and edge fall inside the twelve-block
        // radius and far falls outside it.
        ArmyWaspEntity near = wasp(0.5, 5.5), edge = wasp(0.5, 11.5), far = wasp(0.5, 13.5);
        ServerPlayer victim = Start.join(server, UUID.randomUUID(), "Victim"), creative = Start.join(server, UUID.randomUUID(), "Creative");
        victim.moveTo(3.5, 63, 0.5);
        creative.moveTo(-3.5, 63, 0.5);
        // An invulnerable player is not frightened, and neither is the caster.
        creative.getAbilities().invulnerable = true;
        press(owner, null, FEAR);
        for (LivingEntity target : List.of(near, edge, victim)) {
            assertEquals(4, fear(target).getAmplifier());
            assertEquals(200, fear(target).getDuration());
            assertEquals(owner.getUUID(), ((TensuraMobEffectInstance) fear(target)).tensura$getSource());
        }
        assertNull(fear(far));
        assertNull(fear(creative));
        assertNull(fear(owner));
        assertEquals(magicule - 1000, existence(owner).getMagicule());
        assertEquals(15, skill(owner).getCoolDown(FEAR));
        assertEquals(1, skill(owner).getMastery());
    }

    /**
     * Soul plunder is refused on a target that was not beaten, which stays alive with no cooldown
     * started. Once the target is beaten and frightened, plunder kills it, zeroes its spiritual
     * health and leaves the owner with 4 souls. It also frightens what stands near the death
     * point, costing 2000 magicules and a 20 cooldown.
     */
    @Test
    void soulPlunderKillsASurrenderedTargetCreditsItsSoulsAndFrightensAroundItsDeath() {
        ServerPlayer owner = seducer("Owner");
        // The bystander is 16.5 blocks from the owner but only 6 from the target, so the owner's
        // FEAR misses it while fear around the target's death reaches it.
        ArmyWaspEntity target = wasp(0.5, 10.5), bystander = wasp(0.5, 16.5);
        existence(target).setSouls(3);
        press(owner, target, SOUL_PLUNDER);
        assertEquals("syvidor.seducer.not_surrendered", last(owner));
        assertTrue(target.isAlive());
        assertFalse(skill(owner).onCoolDown(SOUL_PLUNDER));

        owner.attack(target);
        press(owner, null, FEAR);
        assertNull(fear(bystander));
        double magicule = existence(owner).getMagicule();
        press(owner, target, SOUL_PLUNDER);
        assertFalse(target.isAlive());
        assertEquals(0.0, existence(target).getSpiritualHealth());
        assertEquals(4, existence(owner).getSouls());
        assertEquals(4, fear(bystander).getAmplifier());
        assertEquals(200, fear(bystander).getDuration());
        assertEquals(magicule - 2000, existence(owner).getMagicule());
        assertEquals(20, skill(owner).getCoolDown(SOUL_PLUNDER));
    }

    /**
     * COMMAND on an unbound mob is refused. Sneaking toggles all subjects between stay and follow,
     * and aiming at one subject toggles only that one. Aiming at a stranger sends every subject to
     * attack it and sets them following, and their target then cannot be switched to the owner.
     */
    @Test
    void commandTogglesStayAndFollowAndSendsSubjectsToAttack() {
        ServerPlayer owner = seducer("Owner");
        ArmyWaspEntity first = wasp(-1.5, 5.5), second = wasp(2.5, 5.5);
        press(owner, first, COMMAND);
        assertEquals("syvidor.seducer.not_contracted", last(owner));
        bind(owner, first, second);
        ArmyWaspEntity stranger = wasp(8.5, 10.5);
        SeducerContractData data = SeducerContractData.get(server);

        // Sneaking with no target switches every subject to stay, which also writes "stay" into
        // the subordinate movement data.
        owner.setShiftKeyDown(true);
        press(owner, null, COMMAND);
        assertEquals("syvidor.seducer.stay", last(owner));
        assertFalse(data.getContract(first.getUUID()).following());
        assertFalse(data.getContract(second.getUUID()).following());
        assertEquals("stay", second.getPersistentData().getString(SubordinateHelper.MOVEMENT));

        owner.setShiftKeyDown(false);
        await(owner, COMMAND);
        press(owner, first, COMMAND);
        assertEquals("syvidor.seducer.follow", last(owner));
        assertTrue(data.getContract(first.getUUID()).following());
        assertFalse(data.getContract(second.getUUID()).following());
        // A second sneaking press flips the subjects again, so the stayed second wasp follows once
        // more.
        owner.setShiftKeyDown(true);
        await(owner, COMMAND);
        press(owner, null, COMMAND);
        assertTrue(data.getContract(second.getUUID()).following());
        owner.setShiftKeyDown(false);
        await(owner, COMMAND);
        press(owner, second, COMMAND);
        assertFalse(data.getContract(second.getUUID()).following());

        await(owner, COMMAND);
        press(owner, stranger, COMMAND);
        assertEquals("syvidor.seducer.attack", last(owner));
        assertSame(stranger, first.getTarget());
        assertSame(stranger, second.getTarget());
        assertTrue(data.getContract(second.getUUID()).following());
        // A subject's target cannot be redirected at its own owner; the stranger remains the
        // target.
        first.setTarget(owner);
        assertSame(stranger, first.getTarget());
    }

    /**
     * Against a bound player, every source of harm from the owner is cancelled: melee, an owned
     * projectile, an explosion from owner-lit TNT, a tamed pet's attack and direct spiritual
     * damage. A subject hitting its owner deals nothing, loses a tenth of its spiritual health and
     * is told of the breach. Harm from an unrelated player still lands.
     */
    @Test
    void damageBetweenPartnersIsCancelledAndASubjectHittingItsOwnerIsPunished() {
        ServerPlayer owner = seducer("Owner");
        ServerPlayer subject = Start.join(server, UUID.randomUUID(), "Subject");
        subject.moveTo(0.5, 63, 5.5);
        press(owner, subject, CONTRACT);
        run(subject, click(subject, 1));
        ServerLevel level = server.overworld();
        float health = subject.getHealth();

        owner.attack(subject);
        TensuraProjectile bolt = TensuraEntityTypes.MAGIC_PROJECTILE.get().create(level);
        bolt.setOwner(owner);
        bolt.setDamage(5);
        bolt.moveTo(0.5, 64, 3.5);
        bolt.shootAt(subject, 1.0F);
        level.addFreshEntity(bolt);
        // Three ticks let the bolt reach the subject, and its removal shows that it hit.
        Start.tick(server, 3);
        assertTrue(bolt.isRemoved());
        PrimedTnt tnt = new PrimedTnt(level, 0.5, 63, 4.5, owner);
        subject.hurt(new DamageSource(DamageSources.holder(DamageTypes.EXPLOSION), tnt), 5);
        ArmyWaspEntity pet = wasp(1.5, 5.5);
        pet.tame(owner);
        pet.doHurtTarget(subject);
        assertFalse(TensuraDamageHelper.directSpiritualHurt(subject, owner, level.damageSources().playerAttack(owner), 5));
        assertEquals(health, subject.getHealth());

        double spirit = existence(subject).getSpiritualHealth(), ownerHealth = owner.getHealth();
        subject.attack(owner);
        assertEquals(ownerHealth, owner.getHealth());
        // Spiritual health is multiplied by 0.9; for example, 100 becomes 90, checked to within
        // 1e-6.
        assertEquals(spirit * 0.9, existence(subject).getSpiritualHealth(), 1.0E-6);
        assertEquals("syvidor.seducer.breach", last(subject));

        ServerPlayer stranger = Start.join(server, UUID.randomUUID(), "Stranger");
        stranger.attack(subject);
        assertTrue(subject.getHealth() < health);
    }

    /**
     * Toggling Seducer fails until mastery is at maximum. Once the skill is toggled on, the
     * holder's hits frighten for 100 ticks at amplifier 4. While mastered, the FEAR mode lasts 300
     * ticks instead of 200 and cools down in 10 instead of 15.
     */
    @Test
    void aMasteredToggledSeducerFrightensWhomItsHolderHitsAndFearsLonger() {
        ServerPlayer owner = seducer("Owner");
        ArmyWaspEntity hit = wasp(0.5, 2.5);
        // Damage 1 keeps the wasp alive through both hits, so the effect on it can still be read.
        owner.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1);
        assertFalse(SkillAPI.getSkillsFrom(owner).handleSkillToggle(skill(owner)));
        owner.attack(hit);
        assertNull(fear(hit));

        skill(owner).setMastery(skill(owner).getMaxMastery());
        assertTrue(SkillAPI.getSkillsFrom(owner).handleSkillToggle(skill(owner)));
        // One second of ticks lets the toggled state take hold before the hit.
        Start.tick(server, 20);
        owner.attack(hit);
        assertEquals(4, fear(hit).getAmplifier());
        assertEquals(100, fear(hit).getDuration());

        press(owner, null, FEAR);
        assertEquals(300, fear(hit).getDuration());
        assertEquals(10, skill(owner).getCoolDown(FEAR));
    }

    /**
     * Eight contracts fill an unmastered owner, so a ninth is refused. Reaching maximum mastery
     * raises the limit, and the same mob is bound. The force-tame event then refuses another
     * player and a null tamer but not the owner.
     */
    @Test
    void theContractLimitIsEightOrSixteenMasteredAndOnlyTheOwnerMayForceTame() {
        ServerPlayer owner = seducer("Owner"), other = seducer("Other");
        other.moveTo(-5.5, 63, 0.5);
        SeducerContractData data = SeducerContractData.get(server);
        // Contracts are written straight into the store with random mob UUIDs, so the limit is
        // reached without spawning eight mobs.
        for (int i = 0; i < 8; i++) data.bind(owner.getUUID(), UUID.randomUUID(), false);
        ArmyWaspEntity wasp = wasp(0.5, 4.5);
        owner.attack(wasp);
        press(owner, null, FEAR);
        press(owner, wasp, CONTRACT);
        assertEquals("syvidor.seducer.contract_limit", last(owner));
        skill(owner).setMastery(skill(owner).getMaxMastery());
        press(owner, wasp, CONTRACT);
        assertTrue(data.isBoundTo(wasp.getUUID(), owner.getUUID()));

        assertTrue(TensuraEntityEvents.FORCE_TAME_EVENT.invoker().tame(wasp, other, false).isFalse());
        assertTrue(TensuraEntityEvents.FORCE_TAME_EVENT.invoker().tame(wasp, null, false).isFalse());
        assertFalse(TensuraEntityEvents.FORCE_TAME_EVENT.invoker().tame(wasp, owner, false).isFalse());
    }

    /**
     * A stay subject holds its position and drops its target, and a follow subject keeps within
     * four blocks of its owner. Subjects are not removed when the owner goes far away, while an
     * unbound distant wasp is removed. Contracts are saved with the world, and a mob loaded with a
     * bound UUID gets its contract goal again.
     */
    @Test
    void subjectsNeverDespawnFollowOrStayAndContractsSurviveARestart() {
        ServerPlayer owner = seducer("Owner");
        ArmyWaspEntity subject = wasp(0.5, 4.5), resting = wasp(2.5, 4.5);
        bind(owner, subject, resting);
        owner.setShiftKeyDown(true);
        // Sneaking sets both wasps to stay, and the aimed press then switches only subject back to
        // follow.
        press(owner, null, COMMAND);
        owner.setShiftKeyDown(false);
        await(owner, COMMAND);
        press(owner, subject, COMMAND);
        ArmyWaspEntity free = wasp(200.5, 0.5);
        owner.moveTo(-20.5, 63, 0.5);
        double restingX = resting.getX();
        resting.setTarget(free);
        // One hundred ticks give the follower time to close the 20-block gap and the unbound wasp
        // at x 200 time to be removed.
        Start.tick(server, 100);
        assertTrue(subject.distanceTo(owner) < 4.0);
        assertEquals(restingX, resting.getX());
        assertNull(resting.getTarget());
        assertTrue(free.isRemoved());
        owner.moveTo(300.5, 63, 0.5);
        Start.tick(server, 1);
        assertFalse(subject.isRemoved());

        Start.stop(server);
        // The store is read from the reopened save, not from memory, so the bound pair must have
        // been persisted.
        server = Start.startServer(game.resolve("w"), 1L);
        assertTrue(SeducerContractData.get(server).isBoundTo(subject.getUUID(), owner.getUUID()));
        ArmyWaspEntity loaded = MonsterEntityTypes.ARMY_WASP.get().create(server.overworld());
        // Reusing the subject's UUID makes the new entity count as the contracted mob when it
        // joins the level.
        loaded.setUUID(subject.getUUID());
        server.overworld().addFreshEntity(loaded);
        assertTrue(hasContractGoal(loaded));
    }

    /**
     * A player offer lapses when the accepter has moved out of range or the offerer has left the
     * server. This holds even after the offerer rejoins under the same UUID and faces the subject
     * again.
     */
    @Test
    void logoutCancelsOffersAndAnAcceptOutOfRangeBindsNothing() {
        ServerPlayer owner = seducer("Owner");
        ServerPlayer subject = Start.join(server, UUID.randomUUID(), "Subject");
        subject.moveTo(0.5, 63, 5.5);
        press(owner, subject, CONTRACT);
        String accept = click(subject, 1);
        // At z 30.5 the subject is 25 blocks further out than at the offer, so accepting returns 0
        // and reports the offer expired.
        subject.moveTo(0.5, 63, 30.5);
        assertEquals(0, run(subject, accept));
        assertEquals("syvidor.seducer.offer_expired", last(subject));

        subject.moveTo(0.5, 63, 5.5);
        await(owner, CONTRACT);
        press(owner, subject, CONTRACT);
        accept = click(subject, 1);
        // Removing the owner from the player list acts as a logout, which drops the pending offer,
        // so the rejoined owner cannot revive it.
        server.getPlayerList().remove(owner);
        owner = seducer(owner.getUUID(), "Owner");
        owner.lookAt(EntityAnchorArgument.Anchor.EYES, subject.getEyePosition());
        assertEquals(0, run(subject, accept));
        assertEquals("syvidor.seducer.offer_expired", last(subject));
        assertNull(SeducerContractData.get(server).getContract(subject.getUUID()));
    }
}
