/*
 * Checks Optimist: once pressed, for 60 seconds it scales combat with entities whose max magicule
 * is below the player's. At starting mastery the player's hits on them deal triple, and their hits
 * on the player deal a third. Helpers give wasps and the player a max magicule, teach the skill,
 * put it in ability slot 0 and press it as hold then release. The second test checks that a
 * near-equal foe, damage the player deals to itself and an emptied slot get no scaling. It also
 * checks that mastery raises the factor.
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
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptimistTest {
    @TempDir
    Path tmp;

    /**
     * Only the max magicule is changed, so the difference between foes comes from EP alone.
     */
    private static ArmyWaspEntity wasp(ServerLevel level, double x, double maxMagicule) {
        ArmyWaspEntity wasp = MonsterEntityTypes.ARMY_WASP.get().create(level);
        wasp.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(maxMagicule);
        wasp.moveTo(x, 63, 3);
        level.addFreshEntity(wasp);
        return wasp;
    }

    /** A player of 10,100 max EP who learned Optimist and put it in the first slot. */
    private static ManasSkillInstance optimist(ServerPlayer player) {
        player.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(10_000);
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        skills.learnSkill(ExtrasSkills.OPTIMIST.get());
        TensuraStorages.getAbilityFrom(player).getSlot(0, 0).set(ExtrasSkills.OPTIMIST.get(), 0);
        return skills.getSkill(ExtrasSkills.OPTIMIST.get()).orElseThrow();
    }

    /**
     * Returns whether the hold started, which is false once the skill cannot be pressed again.
     */
    private static boolean press(ServerPlayer player, ManasSkillInstance instance) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        boolean pressed = skills.startHoldSkill(instance, 0, 0);
        skills.handleSkillRelease(instance, 0, 0, false);
        return pressed;
    }

    @Test
    void aPressOpensASixtySecondWindowWhereWeakerFoesTakeTripleAndDealAThird() {
        Start.load(tmp);
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Optimist");
            ManasSkillInstance optimist = optimist(player);
            ArmyWaspEntity wasp = wasp(server.overworld(), 3, 500);

            // Before the press a hit deals 1: the wasp goes from 20 to 19.
            player.attack(wasp);
            assertEquals(19F, wasp.getHealth(), 1.0E-4F);
            Start.tick(server, 20);

            // The first press brings mastery from 0 to 1.
            assertTrue(press(player, optimist));
            assertEquals(1D, optimist.getMastery());
            player.attack(wasp);
            // 19 to 16 is 3 damage, triple the earlier 1.
            assertEquals(16F, wasp.getHealth(), 1.0E-4F);
            wasp.doHurtTarget(player);
            // The wasp's hit that deals 4 to the near-equal foe's target in the second test lands
            // here as 4/3.
            assertEquals(20F - 4F / 3F, player.getHealth(), 1.0E-4F);

            // 57 more seconds is still inside the 60-second window, so the hit still deals 3 (16
            // to 13).
            Start.tick(server, 57 * 20);
            player.attack(wasp);
            assertEquals(13F, wasp.getHealth(), 1.0E-4F);

            // After 3 more seconds the 60 seconds have passed and a hit deals 1 again (13 to 12).
            Start.tick(server, 3 * 20);
            player.attack(wasp);
            assertEquals(12F, wasp.getHealth(), 1.0E-4F);
            // A second press fails and gives no mastery, so the window cannot simply be reopened.
            assertFalse(press(player, optimist));
            assertEquals(1D, optimist.getMastery());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void equalEpSelfHarmAndAnEmptySlotAreNotScaledAndMasteryRaisesTheFactor() {
        Start.load(tmp);
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerLevel level = server.overworld();
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Optimist");
            ManasSkillInstance optimist = optimist(player);
            // 9,600 max magicule against the player's 10,000 is treated as equal: no scaling
            // either way.
            ArmyWaspEntity equal = wasp(level, 2, 10_000 - 400), weak = wasp(level, 4, 500), other = wasp(level, 6, 500);
            // Mastery is set to 99 before the press so the raised factor shows on the weak wasp.
            optimist.setMastery(99);
            assertTrue(press(player, optimist));

            // Against the equal wasp a hit deals 1 and the wasp's hit deals its full 4.
            player.attack(equal);
            assertEquals(19F, equal.getHealth(), 1.0E-4F);
            equal.doHurtTarget(player);
            assertEquals(16F, player.getHealth(), 1.0E-4F);
            // The 20-tick wait lets the hurt cooldown from the wasp's hit run out, so the
            // self-inflicted 2 lands in full and unscaled.
            Start.tick(server, 20);
            player.hurt(level.damageSources().playerAttack(player), 2F);
            assertEquals(14F, player.getHealth(), 1.0E-4F);

            // 20 to 16.5 is 3.5 damage, a factor of 3.5 compared with 3 at low mastery.
            player.attack(weak);
            assertEquals(16.5F, weak.getHealth(), 1.0E-4F);

            // Clearing slot 0 turns the scaling off even inside the window, so the skill must stay
            // equipped there.
            TensuraStorages.getAbilityFrom(player).getSlot(0, 0).set(null, 0);
            player.attack(other);
            assertEquals(19F, other.getHealth(), 1.0E-4F);
        } finally {
            Start.stop(server);
        }
    }
}
