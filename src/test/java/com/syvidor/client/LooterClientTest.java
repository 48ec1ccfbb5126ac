/*
 * Plays the Looter skill through on a started server. A player with huge attack damage kills mobs,
 * pressing the skill opens LooterScreen once kills are stored, and clicks on the screen summon a
 * chosen kill as a shadow. The second test follows the client's per-UUID shadow knowledge through
 * a summon, a restart with rejoin, and the shadow's death.
 */
package com.syvidor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvidor.registry.ExtrasSkills;
import com.syvidor.start.Start;
import com.syvidor.util.LooterManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LooterClientTest {
    @TempDir
    Path game;

    /**
     * Spawns a mob at (x, 63, 5) and has the player hit it once. With the damage looter sets, that
     * hit is expected to kill the mob and store a kill.
     */
    private static void kill(ServerPlayer player, EntityType<? extends Mob> type, double x) {
        Mob mob = type.create(player.level());
        mob.moveTo(x, 63, 5);
        player.level().addFreshEntity(mob);
        player.attack(mob);
    }

    private static ServerPlayer looter(MinecraftServer server) {
        ServerPlayer player = Start.join(server, UUID.randomUUID(), "Looter");
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1000);
        SkillAPI.getSkillsFrom(player).learnSkill(ExtrasSkills.LOOTER.get());
        return player;
    }

    private static void press(ServerPlayer player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        // Throws unless the player has learned Looter, so press suits only players made by looter.
        // The hold followed by the release plays one key press.
        ManasSkillInstance looter = storage.getSkill(ExtrasSkills.LOOTER.get()).orElseThrow();
        storage.startHoldSkill(looter, 0, 0);
        storage.handleSkillRelease(looter, 0, 0, false);
    }

    private static Mob shadow(ServerLevel level) {
        // Returns the first living mob marked as a shadow, or null. The tests summon one at a
        // time, so the first match is the one wanted.
        for (Entity entity : level.getAllEntities()) if (entity instanceof Mob mob && mob.isAlive() && LooterManager.isShadow(mob)) return mob;
        return null;
    }

    /** What the client holds of a server entity: its type and UUID, without the server's data. */
    private static LivingEntity clientCopy(Mob mob) {
        LivingEntity copy = (LivingEntity) mob.getType().create(Minecraft.getInstance().level);
        copy.setUUID(mob.getUUID());
        return copy;
    }

    @Test
    void pressingLooterOpensTheListWhoseSearchAndRowsPickTheShadow() {
        Start.load(game);
        MinecraftServer server = Start.startServer(game.resolve("saves/screen"), 1L);
        Minecraft minecraft = Minecraft.getInstance();
        try {
            ServerPlayer player = looter(server);
            // Clear any screen first, so the null check proves that pressing with no stored kills
            // opens nothing.
            minecraft.setScreen(null);
            press(player);
            assertNull(minecraft.screen);

            kill(player, MonsterEntityTypes.ARMY_WASP.get(), 2);
            // i % 7 == 0 holds for i = 0 and 7, so with the wasp before the loop there are nine
            // kills: two arch daemons and seven wasps.
            for (int i = 0; i < 8; i++) kill(player, i % 7 == 0 ? MonsterEntityTypes.ARCH_DAEMON.get() : MonsterEntityTypes.ARMY_WASP.get(), 2);
            press(player);
            LooterScreen screen = assertInstanceOf(LooterScreen.class, minecraft.screen);
            // left and top centre a 233 by 140 box, giving 97 and 50 on a 427 by 240 screen. Rows
            // start 43 below top and are 13 high, so +5 lands inside one.
            int left = (screen.width - 233) / 2, top = (screen.height - 140) / 2;
            // Confirm with no row picked, then focus the search box and filter it to DAEMON.
            screen.mouseClicked(left + 170, top + 120, 0);
            screen.mouseClicked(left + 25, top + 29, 0);
            "DAEMON".chars().forEach(c -> screen.charTyped((char) c, 0));
            // Only two arch daemon kills match, so row 2 is empty and confirming leaves the screen
            // open.
            screen.mouseClicked(left + 10, top + 43 + 2 * 13 + 5, 0);
            screen.mouseClicked(left + 170, top + 120, 0);
            assertSame(screen, minecraft.screen);
            // Row 0 of the filtered list is an arch daemon, and confirming it closes the screen.
            screen.mouseClicked(left + 10, top + 43 + 5, 0);
            screen.mouseClicked(left + 170, top + 120, 0);
            assertNull(minecraft.screen);
            assertEquals("tensura:arch_daemon", shadow(player.serverLevel()).getType().toString());
            // Discarded so that the next shadow() lookup can only find the second summon.
            shadow(player.serverLevel()).discard();

            press(player);
            LooterScreen next = (LooterScreen) minecraft.screen;
            next.mouseScrolled(left + 50, top + 60, 0, -1);
            // After one scroll step down, row 6 of the reopened list is the other arch daemon.
            next.mouseClicked(left + 10, top + 43 + 6 * 13 + 5, 0);
            next.mouseClicked(left + 170, top + 120, 0);
            assertEquals("tensura:arch_daemon", shadow(player.serverLevel()).getType().toString());
            // Nine kills less the two summoned leaves seven stored entries.
            assertEquals(7, player.getPersistentData().getCompound("syvidor_looter").getList("entries", Tag.TAG_COMPOUND).size());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void theClientLearnsWhichEntitiesAreShadowsOnSummonLoginAfterARestartAndDeath() {
        Start.load(game);
        MinecraftServer server = Start.startServer(game.resolve("saves/states"), 1L);
        try {
            ServerPlayer player = looter(server);
            kill(player, MonsterEntityTypes.ARMY_WASP.get(), 2);
            press(player);
            LooterScreen screen = (LooterScreen) Minecraft.getInstance().screen;
            int left = (screen.width - 233) / 2, top = (screen.height - 140) / 2;
            screen.mouseClicked(left + 10, top + 45, 0);
            screen.mouseClicked(left + 170, top + 120, 0);
            Mob shadow = shadow(player.serverLevel());
            LivingEntity copy = clientCopy(shadow);
            assertTrue(LooterClientEvents.isShadowClient(copy));

            // A restarted client knows no shadow until the server's login packets reach it.
            Start.stop(server);
            // Forget the shadow on the client by hand, so the true below can only come from the
            // rejoin.
            LooterClientEvents.setKnownShadow(shadow.getUUID(), false);
            server = Start.startServer(game.resolve("saves/states"), 1L);
            player = Start.join(server, player.getUUID(), "Looter");
            assertTrue(LooterClientEvents.isShadowClient(copy));
            shadow = shadow(player.serverLevel());

            // Damage of 1000 kills the shadow, and its death must clear the client's flag.
            shadow.hurt(player.level().damageSources().generic(), 1000);
            assertFalse(LooterClientEvents.isShadowClient(copy));
        } finally {
            Start.stop(server);
        }
    }
}
