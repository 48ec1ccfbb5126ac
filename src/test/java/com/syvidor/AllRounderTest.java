/*
 * Server tests for the All Rounder skill, which copies a battlewill from the entity the player
 * looks at. A press that goes through costs 1,000 magicule, starts a 10 cooldown and may copy a
 * battlewill at 50 mastery. Refused presses cost nothing, and the plunder event can veto or swap
 * the copied skill. Other tests check the copy chance at 0 and 100 mastery and the aura drain on
 * attack while the skill sits in an ability slot. The copy is a random roll, so the helpers repeat
 * presses across cooldowns until the expected state is reached.
 */
package com.syvidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvidor.registry.ExtrasSkills;
import com.syvidor.start.Start;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.entity.monster.ArmyWaspEntity;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.registry.skill.TensuraSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AllRounderTest {
    @TempDir
    Path tmp;
    /**
     * Looked up again before each test, after Start.load has run for that test's temp folder.
     */
    private ManasSkill auraSword, kick, guillotine;

    @BeforeEach
    void load() {
        Start.load(tmp);
        auraSword = battlewill("aura_sword");
        kick = battlewill("earthshatter_kick");
        guillotine = battlewill("ogre_sword_guillotine");
    }

    /**
     * Battlewills are looked up by id in the tensura namespace of the skill registry.
     */
    private static ManasSkill battlewill(String name) {
        return SkillAPI.getSkillRegistry().get(ResourceLocation.fromNamespaceAndPath("tensura", name));
    }

    /**
     * Mastery is set before learning, so the stored instance already carries it.
     */
    private static ManasSkillInstance learn(LivingEntity entity, ManasSkill skill, double mastery) {
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.setMastery(mastery);
        SkillAPI.getSkillsFrom(entity).learnSkill(instance, null);
        return instance;
    }

    /** A wasp straight ahead of the player at the given z, and the player looks at it. */
    private static ArmyWaspEntity waspInView(ServerPlayer player, double z) {
        ArmyWaspEntity wasp = MonsterEntityTypes.ARMY_WASP.get().create(player.level());
        wasp.moveTo(0.5, 63, z);
        player.level().addFreshEntity(wasp);
        // The player's eyes are aimed at the centre of the wasp's box, which is what the press
        // needs to find a target in view.
        player.lookAt(EntityAnchorArgument.Anchor.EYES, wasp.getBoundingBox().getCenter());
        return wasp;
    }

    /**
     * The player starts full of magicule and knows only All Rounder, at mastery 0, so the learned
     * skill count starts at 1.
     */
    private static ServerPlayer plunderer(MinecraftServer server, double magicule) {
        ServerPlayer player = Start.join(server, UUID.randomUUID(), "Plunderer");
        player.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(magicule);
        TensuraStorages.getExistenceFrom(player).setMagicule(magicule);
        learn(player, ExtrasSkills.ALL_ROUNDER.get(), 0);
        return player;
    }

    private static ManasSkillInstance allRounder(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(ExtrasSkills.ALL_ROUNDER.get()).orElseThrow();
    }

    /**
     * A hold followed at once by a release is a single tap of the skill.
     */
    private static void press(LivingEntity entity) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        skills.startHoldSkill(allRounder(entity), 0, 0);
        skills.handleSkillRelease(allRounder(entity), 0, 0, false);
    }

    /** Presses, waiting out the 10 s cooldown between presses, until done holds; returns the presses made. */
    private static int pressUntil(MinecraftServer server, ServerPlayer entity, BooleanSupplier done) {
        // Messages are cleared before each press, so done only sees what that press sent. 200
        // ticks is the 10 second cooldown at 20 ticks a second, and the loop stops after 60
        // presses.
        for (int presses = 1; presses <= 60; presses++) {
            entity.getReceivedMessages().clear();
            press(entity);
            if (done.getAsBoolean()) return presses;
            Start.tick(server, 200);
        }
        throw new AssertionError("never done after 60 presses");
    }

    /**
     * The check matches on the translation key of any MutableComponent, not on the rendered text.
     */
    private static boolean told(ServerPlayer player, String key) {
        return player.getReceivedMessages().stream().anyMatch(c -> c instanceof MutableComponent m && key.equals(m.getKey()));
    }

    private static double magicule(LivingEntity entity) {
        return TensuraStorages.getExistenceFrom(entity).getMagicule();
    }

    @Test
    void aPressOnAWaspInViewCopiesOneOfItsBattlewillsAtHalfMastery() {
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerPlayer player = plunderer(server, 100_000);
            ArmyWaspEntity wasp = waspInView(player, 5.5);
            learn(wasp, auraSword, 80);
            learn(wasp, kick, 10);
            learn(wasp, guillotine, 100).setRemoveTime(600);
            learn(wasp, TensuraSkills.REVERSER.get(), 100);

            // Turned to yaw 180, the player faces away, so the press finds no target, starts no
            // cooldown and costs nothing.
            player.setYRot(180);
            press(player);
            assertFalse(allRounder(player).onCoolDown(0));
            assertEquals(100_000, magicule(player));

            player.lookAt(EntityAnchorArgument.Anchor.EYES, wasp.getBoundingBox().getCenter());
            SkillStorage skills = SkillAPI.getSkillsFrom(player);
            int presses = pressUntil(server, player, () -> skills.getLearnedSkills().size() > 1);
            // Every press that reached the wasp cost 1,000, failed rolls included; for example, 3
            // presses leave 97,000.
            assertEquals(100_000 - 1_000 * presses, magicule(player));
            assertEquals(10, allRounder(player).getCoolDown(0));
            // A successful copy raises All Rounder's mastery from 0 to 1.
            assertEquals(1D, allRounder(player).getMastery());
            List<ManasSkillInstance> copies = skills.getLearnedSkills().stream()
                    .filter(i -> i.getSkill() != ExtrasSkills.ALL_ROUNDER.get()).toList();
            assertEquals(1, copies.size());
            assertTrue(copies.getFirst().getSkill() == auraSword || copies.getFirst().getSkill() == kick);
            // The copy is at 50 whether it came from aura_sword at 80 or the kick at 10.
            assertEquals(50D, copies.getFirst().getMastery());
            assertFalse(copies.getFirst().isTemporarySkill());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void aLowerCopyIsRaisedAnEqualOneRefusedAndThePlunderEventMayVetoOrSwap() {
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerPlayer player = plunderer(server, 1_000_000);
            learn(waspInView(player, 4.5), auraSword, 100);
            ManasSkillInstance own = learn(player, auraSword, 10);
            pressUntil(server, player, () -> own.getMastery() == 50D);
            assertEquals(1D, allRounder(player).getMastery());

            pressUntil(server, player, () -> told(player, "tensura.ability.activation_failed.plunder"));
            assertEquals(50D, own.getMastery());
            assertEquals(1D, allRounder(player).getMastery());

            AtomicReference<EventResult> verdict = new AtomicReference<>(EventResult.pass());
            AtomicReference<ManasSkill> swap = new AtomicReference<>(kick);
            TensuraSkillEvents.SKILL_PLUNDER.register((target, plunderer, remove, skill) -> {
                // Plunders by any entity other than this player are passed through untouched.
                if (plunderer != player) return EventResult.pass();
                skill.set(swap.get());
                return verdict.get();
            });
            SkillStorage skills = SkillAPI.getSkillsFrom(player);
            pressUntil(server, player, () -> skills.getSkill(kick).isPresent());
            assertEquals(50D, skills.getSkill(kick).orElseThrow().getMastery());

            swap.set(guillotine);
            verdict.set(EventResult.interruptFalse());
            // The loop ends on a press that sent no message at all, since pressUntil clears the
            // messages before every press.
            pressUntil(server, player, () -> player.getReceivedMessages().isEmpty());
            swap.set(TensuraSkills.REVERSER.get());
            verdict.set(EventResult.pass());
            pressUntil(server, player, () -> player.getReceivedMessages().isEmpty());
            // All Rounder, aura_sword and the kick: neither the vetoed guillotine nor Reverser was
            // added.
            assertEquals(3, skills.getLearnedSkills().size());
            assertEquals(2D, allRounder(player).getMastery());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void aTargetWithoutBattlewillsOrUnderAntiSkillOrAnInvulnerablePlayerIsRefusedForFree() {
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerPlayer player = plunderer(server, 10_000);
            ArmyWaspEntity empty = waspInView(player, 3.5);
            press(player);
            assertTrue(told(player, "tensura.ability.activation_failed.plunder.empty"));
            empty.discard();

            ArmyWaspEntity toggled = waspInView(player, 4.5);
            learn(toggled, auraSword, 100);
            learn(toggled, TensuraSkills.ANTI_SKILL.get(), 0).setToggled(true);
            press(player);
            assertTrue(told(player, "tensura.targeting.not_allowed"));
            toggled.discard();

            ArmyWaspEntity slotted = waspInView(player, 5.5);
            learn(slotted, auraSword, 100);
            TensuraStorages.getAbilityFrom(slotted).getSlot(0, 0).set(TensuraSkills.ANTI_SKILL.get(), 0);
            // Without clearing, told would still match the not_allowed message left by the toggled
            // case.
            player.getReceivedMessages().clear();
            press(player);
            assertTrue(told(player, "tensura.targeting.not_allowed"));
            slotted.discard();

            ServerPlayer god = Start.join(server, UUID.randomUUID(), "God");
            god.moveTo(0.5, 63, 6.5);
            learn(god, auraSword, 100);
            god.getAbilities().invulnerable = true;
            player.lookAt(EntityAnchorArgument.Anchor.EYES, god.getBoundingBox().getCenter());
            player.getReceivedMessages().clear();
            press(player);
            assertTrue(player.getReceivedMessages().isEmpty());

            assertFalse(allRounder(player).onCoolDown(0));
            assertEquals(10_000, magicule(player));
            assertEquals(1, SkillAPI.getSkillsFrom(player).getLearnedSkills().size());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void theCopyRollSucceedsAQuarterOfTheTimeAndHalfWhenMastered() {
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerPlayer player = plunderer(server, 1_000_000);
            learn(waspInView(player, 4.5), auraSword, 100);
            SkillStorage skills = SkillAPI.getSkillsFrom(player);
            int[] copies = new int[2];
            for (int mastered = 0; mastered < 2; mastered++) {
                for (int i = 0; i < 400; i++) {
                    allRounder(player).setMastery(mastered * 100);
                    allRounder(player).setCoolDown(0, 0);
                    press(player);
                    if (skills.forgetSkill(auraSword)) copies[mastered]++;
                }
            }
            assertTrue(copies[0] > 60 && copies[0] < 140, "unmastered copies " + copies[0]);
            assertTrue(copies[1] > 150 && copies[1] < 250, "mastered copies " + copies[1]);
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void touchingAnEntityWhileSlottedDrainsOnePercentOfItsAuraAboutHalfTheTime() {
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerLevel level = server.overworld();
            ServerPlayer player = plunderer(server, 100);
            ArmyWaspEntity wasp = waspInView(player, 2.5);
            // The player starts at 0 aura under a 1,000 maximum, so its final aura is the total
            // drained from the wasp.
            player.getAttribute(TensuraAttributes.MAX_AURA).setBaseValue(1_000);
            TensuraStorages.getExistenceFrom(player).setAura(0);
            // An attack before the skill is slotted leaves the wasp at 500 aura, the base the
            // later drains are measured from.
            player.attack(wasp);
            assertEquals(500, TensuraStorages.getExistenceFrom(wasp).getAura());

            // All Rounder is put in ability slot (0, 1), which turns on the drain for the
            // following attacks.
            TensuraStorages.getAbilityFrom(player).getSlot(0, 1).set(ExtrasSkills.ALL_ROUNDER.get(), 0);
            int drains = 0;
            for (int i = 0; i < 100; i++) {
                double aura = TensuraStorages.getExistenceFrom(wasp).getAura();
                player.attack(wasp);
                double now = TensuraStorages.getExistenceFrom(wasp).getAura();
                // An attack that drained takes exactly 1% of the wasp's current aura, so the first
                // drain goes from 500 to 495 and later ones shrink with it.
                if (now < aura) {
                    drains++;
                    assertEquals(aura * 0.99, now, 1.0E-9);
                }
            }
            // Over 100 attacks, between 25 and 75 drains is read as about half, and the player's
            // aura must equal 500 minus the wasp's remaining aura.
            assertTrue(drains > 25 && drains < 75, "drains " + drains);
            assertEquals(500 - TensuraStorages.getExistenceFrom(wasp).getAura(), TensuraStorages.getExistenceFrom(player).getAura(), 1.0E-9);
        } finally {
            Start.stop(server);
        }
    }
}
