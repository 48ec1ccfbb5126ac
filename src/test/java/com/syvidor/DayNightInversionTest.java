/*
 * Checks the Day Night Inversion skill end to end. Killing a Luminous Valentine teaches it; an
 * ordinary Army Wasp does not. Each press swaps Majin and Holy in both the current and the
 * original alignment, then starts a cooldown. Forgetting the skill sets both back to DEFAULT. The
 * second test checks that maxing Reverser's mastery swaps the skill for Holy Demonic Inversion,
 * which has a shorter cooldown. Each test starts a server in its own temporary directory and stops
 * it in a finally block, so a failed assertion still shuts the server down.
 */
package com.syvidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvidor.registry.ExtrasSkills;
import com.syvidor.start.Start;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.entity.monster.ArmyWaspEntity;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DayNightInversionTest {
    /** Luminous Valentine, as the tensura_neb mod registers it. */
    static final EntityType<ArmyWaspEntity> LUMINOUS_VALENTINE =
            EntityType.Builder.<ArmyWaspEntity>of(ArmyWaspEntity::new, MobCategory.MONSTER).build("tensura_neb:luminous_valentine");

    /**
     * JUnit makes a fresh directory for each test, so the two servers never share saved game
     * files.
     */
    @TempDir
    Path game;

    /**
     * Drops health to 1 so one player attack is enough to kill the victim, which is what triggers
     * learning.
     */
    static ArmyWaspEntity weakened(ServerLevel level, EntityType<ArmyWaspEntity> type) {
        ArmyWaspEntity victim = AlignmentFieldTest.spawn(level, type, 1.5, 0.5);
        victim.setHealth(1.0F);
        return victim;
    }

    /**
     * Sets the original alignment too, because the swap and the forget both act on it and the
     * tests assert it.
     */
    static void setAlignment(ServerPlayer player, Alignment alignment) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setAlignment(alignment);
        existence.setOriginalAlignment(alignment);
    }

    /**
     * A press here is a hold at once followed by a release with the same arguments; the tests
     * never tick between the two.
     */
    static void press(SkillStorage skills, ManasSkillInstance instance) {
        skills.startHoldSkill(instance, 0, 0);
        skills.handleSkillRelease(instance, 0, 0, false);
    }

    @Test
    void killingLuminousValentineTeachesItAPressSwapsMajinAndHolyAndForgettingItResetsTheAlignment() {
        MinecraftServer server = AlignmentFieldTest.start(game);
        try {
            ServerLevel level = server.overworld();
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Inverter");
            SkillStorage skills = SkillAPI.getSkillsFrom(player);
            // Both kills use the ArmyWaspEntity class, so only the entity type decides whether the
            // skill is learned.
            player.attack(weakened(level, MonsterEntityTypes.ARMY_WASP.get()));
            assertTrue(skills.getSkill(ExtrasSkills.DAY_NIGHT_INVERSION.get()).isEmpty());
            player.attack(weakened(level, LUMINOUS_VALENTINE));
            ManasSkillInstance inversion = skills.getSkill(ExtrasSkills.DAY_NIGHT_INVERSION.get()).orElseThrow();

            IExistence existence = TensuraStorages.getExistenceFrom(player);
            // At DEFAULT alignment a press has no effect: the alignment stays the same, no
            // cooldown starts and no mastery is gained.
            press(skills, inversion);
            assertEquals(Alignment.DEFAULT, existence.getAlignment());
            assertEquals(0, inversion.getCoolDown(0));
            assertEquals(0.0, inversion.getMastery());

            // From MAJIN one press gives HOLY in both fields, a 1800-tick cooldown (90 seconds at
            // 20 ticks a second) and 1 mastery.
            setAlignment(player, Alignment.MAJIN);
            press(skills, inversion);
            assertEquals(Alignment.HOLY, existence.getAlignment());
            assertEquals(Alignment.HOLY, existence.getOriginalAlignment());
            assertEquals(1800, inversion.getCoolDown(0));
            assertEquals(1.0, inversion.getMastery());
            // While the cooldown is running a second press leaves HOLY in place.
            press(skills, inversion);
            assertEquals(Alignment.HOLY, existence.getAlignment());

            // Clearing the cooldown by hand lets the next press swap back from HOLY to MAJIN.
            inversion.setCoolDown(0, 0);
            press(skills, inversion);
            assertEquals(Alignment.MAJIN, existence.getAlignment());
            assertEquals(Alignment.MAJIN, existence.getOriginalAlignment());

            // forgetSkill returns true, and both fields go to DEFAULT even though the player held
            // MAJIN.
            assertTrue(skills.forgetSkill(ExtrasSkills.DAY_NIGHT_INVERSION.get()));
            assertEquals(Alignment.DEFAULT, existence.getAlignment());
            assertEquals(Alignment.DEFAULT, existence.getOriginalAlignment());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void masteringReverserTurnsItIntoHolyDemonicInversionWhichSwapsWithAShorterCooldown() {
        MinecraftServer server = AlignmentFieldTest.start(game);
        try {
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Reverser");
            SkillStorage skills = SkillAPI.getSkillsFrom(player);
            // The second argument to learnSkill is passed as null for both skills.
            skills.learnSkill(ExtrasSkills.DAY_NIGHT_INVERSION.get().createDefaultInstance(), null);
            ManasSkillInstance reverser = UniqueSkills.REVERSER.get().createDefaultInstance();
            skills.learnSkill(reverser, null);
            Start.tick(server, 1);
            // Reverser at default mastery does not trigger the upgrade, even after a tick.
            assertTrue(skills.getSkill(ExtrasSkills.HOLY_DEMONIC_INVERSION.get()).isEmpty());

            // HOLY is set before the upgrading tick so that the press after it can show a HOLY to
            // MAJIN swap.
            setAlignment(player, Alignment.HOLY);
            // One tick after Reverser reaches its max mastery, Day Night Inversion is gone and
            // Holy Demonic Inversion takes its place.
            reverser.setMastery(reverser.getMaxMastery());
            Start.tick(server, 1);
            assertTrue(skills.getSkill(ExtrasSkills.DAY_NIGHT_INVERSION.get()).isEmpty());
            ManasSkillInstance inversion = skills.getSkill(ExtrasSkills.HOLY_DEMONIC_INVERSION.get()).orElseThrow();
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            // The upgrade keeps the alignment; forgetting the new magic resets it.
            assertEquals(Alignment.HOLY, existence.getOriginalAlignment());
            press(skills, inversion);
            assertEquals(Alignment.MAJIN, existence.getAlignment());
            // 600 ticks is a third of the 1800 that Day Night Inversion sets.
            assertEquals(600, inversion.getCoolDown(0));
            // The upgraded skill keeps the reset-on-forget rule: alignment returns to DEFAULT.
            assertTrue(skills.forgetSkill(ExtrasSkills.HOLY_DEMONIC_INVERSION.get()));
            assertEquals(Alignment.DEFAULT, existence.getAlignment());
        } finally {
            Start.stop(server);
        }
    }
}
