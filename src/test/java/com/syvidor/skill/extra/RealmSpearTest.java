/*
 * Tests the Realm Spear skill on a real server started by Start, driving it through the skill API
 * as a key press and release. The tests cover: unlocking by visiting dimensions; mode 0 (a charged
 * portal to a chosen dimension and back to the remembered point); mode 1 (up to three recorded
 * waypoints); and portal lifetime and closing rules. They also check that portals are not saved,
 * that interrupted charges are dropped, the refusal messages and owner-only travel. Helpers set up
 * a caster with 30,000 magicules, find a player's portal across all levels, read the last chat
 * message, and walk the player forward in ticks. Timing checks count ticks from the press: a
 * portal appears on the 60th tick of an unbroken charge.
 */
package com.syvidor.skill.extra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvidor.entity.RealmPortalEntity;
import com.syvidor.registry.ExtrasSkills;
import com.syvidor.start.Start;
import com.syvidor.util.RealmSpearManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;

import io.github.manasmods.tensura.entity.monster.ArmyWaspEntity;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RealmSpearTest {
    @TempDir
    Path game;

    /**
     * Every call reloads the same temporary game folder and world "w", so a second start in one
     * test sees what the first saved.
     */
    private MinecraftServer start() {
        Start.load(game);
        return Start.startServer(game.resolve("w"), 1L);
    }

    /** A player who has learned Realm Spear, bound it to key 0 in the given mode and holds 30,000 magicules. */
    static ServerPlayer caster(MinecraftServer server, String name, int mode) {
        // The UUID comes from the name, so the same name gives the same player across a server
        // restart. The charge test's second server relies on this.
        return caster(Start.join(server, UUID.nameUUIDFromBytes(name.getBytes()), name), mode);
    }

    static ServerPlayer caster(ServerPlayer player, int mode) {
        SkillAPI.getSkillsFrom(player).learnSkill(ExtrasSkills.REALM_SPEAR.get());
        // Binds the skill in preset 0, slot 0, where press and release act. Switching the active
        // preset away from 0 is one of the charge interruptions tested below.
        TensuraStorages.getAbilityFrom(player).getSlot(0, 0).set(ExtrasSkills.REALM_SPEAR.get(), mode);
        // Both the maximum and the current pool are set to 30,000. The tests read portal costs as
        // drops from this, for example 30,000 to 20,000 for one portal.
        player.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(30_000);
        TensuraStorages.getExistenceFrom(player).setMagicule(30_000);
        return player;
    }

    static ManasSkillInstance spear(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getSkill(ExtrasSkills.REALM_SPEAR.get()).orElse(null);
    }

    static void press(ServerPlayer player, int mode) { SkillAPI.getSkillsFrom(player).startHoldSkill(spear(player), 0, mode); }

    static void release(ServerPlayer player, int mode) { SkillAPI.getSkillsFrom(player).handleSkillRelease(spear(player), 0, mode, false); }

    static double magicule(ServerPlayer player) { return TensuraStorages.getExistenceFrom(player).getMagicule(); }

    /**
     * Returns the most recent chat message sent to the player and throws if none has been
     * received. Tests compare it either as a whole component or by its translation key.
     */
    static MutableComponent shown(ServerPlayer player) {
        List<Component> messages = player.getReceivedMessages();
        return (MutableComponent) messages.get(messages.size() - 1);
    }

    /**
     * Scans every level and returns the first portal whose owner UUID matches, or null. Tests use
     * null to mean no portal is open.
     */
    static RealmPortalEntity portalOf(MinecraftServer server, ServerPlayer owner) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof RealmPortalEntity portal && owner.getUUID().equals(portal.getOwnerUUID())) return portal;
            }
        }
        return null;
    }

    /** Walks south (the way a yaw of 0 faces) half a block a tick. */
    static void walk(MinecraftServer server, ServerPlayer player, int steps) {
        // Each step moves 0.5 along +z and ticks once, so 5 steps cover 2.5 blocks. From z 20.5
        // that reaches 23.0, where the mode 0 portal stands.
        for (int i = 0; i < steps; i++) {
            player.moveTo(player.getX(), player.getY(), player.getZ() + 0.5);
            Start.tick(server, 1);
        }
    }

    /**
     * Keeps the current yaw and sets pitch 0 at y 63. The direction a waypoint records is
     * therefore whatever yaw the player already had.
     */
    static void stand(ServerPlayer player, double x, double z) { player.moveTo(x, 63, z, player.getYRot(), 0.0F); }

    @Test
    void aPlayerWhoHasBeenInTheOverworldTheNetherAndTheEndLearnsRealmSpear() {
        MinecraftServer server = start();
        try {
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Wanderer");
            // Dying in the Nether and respawning puts the player back in the overworld. The later
            // visit to Tensura's hell does not count as one of the three dimensions.
            player.teleportTo(server.getLevel(Level.NETHER), 0.5, 63, 0.5, 0, 0);
            player.hurt(player.level().damageSources().generic(), 1000);
            player = server.getPlayerList().respawn(player, false);
            player.teleportTo(server.getLevel(Start.HELL), 0.5, 63, 0.5, 0, 0);
            Start.tick(server, 100);
            assertNull(spear(player), "login, the Nether and a respawn in the overworld, and Tensura's hell, are not all three");
            // Entering the End completes the set. The skill is granted at once, with no tick
            // needed.
            player.teleportTo(server.getLevel(Level.END), 0.5, 63, 0.5, 0, 0);
            assertNotNull(spear(player));

            // A forgotten skill is granted again by ticking, since the visits stay recorded.
            SkillAPI.getSkillsFrom(player).forgetSkill(ExtrasSkills.REALM_SPEAR.get());
            Start.tick(server, 100);
            assertNotNull(spear(player), "ticks unlock it again");
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void modeZeroSwitchesTheTargetOpensAPortalAfterSixtyTicksAndTakesItsOwnerThereAndBack() {
        MinecraftServer server = start();
        try {
            ServerPlayer player = caster(server, "Spear", 0);
            stand(player, 10.5, 20.5);
            // Shift with press and release cycles the destination instead of charging: first the
            // End, then the Nether.
            player.setShiftKeyDown(true);
            press(player, 0);
            release(player, 0);
            assertEquals(Component.translatable("syvidor.realm_spear.destination", Component.translatable("syvidor.realm_spear.dimension.the_end")), shown(player));
            Start.tick(server, 1);
            press(player, 0);
            release(player, 0);
            assertEquals(Component.translatable("syvidor.realm_spear.destination", Component.translatable("syvidor.realm_spear.dimension.the_nether")), shown(player));
            player.setShiftKeyDown(false);

            ServerLevel overworld = server.overworld();
            // The stone at head height, 2.5 blocks south of the player, blocks the portal spot.
            // The press reports no_space at once, and even after 70 ticks no portal opens and no
            // magicules are spent.
            overworld.setBlock(new BlockPos(10, 64, 23), Blocks.STONE.defaultBlockState(), 3);
            press(player, 0);
            assertEquals("syvidor.realm_spear.no_space", shown(player).getKey());
            Start.tick(server, 70);
            assertNull(portalOf(server, player));
            assertEquals(30_000, magicule(player));
            overworld.removeBlock(new BlockPos(10, 64, 23), false);

            // Released after 30 ticks, the charge ends, and 40 more ticks (70 in all) still give
            // no portal.
            press(player, 0);
            Start.tick(server, 30);
            release(player, 0);
            Start.tick(server, 40);
            assertNull(portalOf(server, player), "released early");

            // An unbroken charge opens the portal on exactly the 60th tick. The checks: 59 ticks
            // show none, one more shows it. Opening costs 10,000 magicules, sets mode 0's cooldown
            // to 20 and gives 5 mastery.
            press(player, 0);
            Start.tick(server, 59);
            assertNull(portalOf(server, player));
            Start.tick(server, 1);
            RealmPortalEntity portal = portalOf(server, player);
            assertEquals(new Vec3(10.5, 63, 23.0), portal.position());
            assertEquals(20_000, magicule(player));
            assertEquals(20, spear(player).getCoolDown(0));
            assertEquals(5, spear(player).getMastery());

            // Walking into its portal takes the owner to the Nether and removes that portal.
            walk(server, player, 5);
            assertEquals(Level.NETHER, player.level().dimension());
            assertEquals(new Vec3(1.5, 63, 2.5), player.position(), "a safe spot at the scaled position");
            assertTrue(portal.isRemoved());

            Start.tick(server, 400);
            // In the Nether a mode 0 charge targets the overworld. Walking through lands at (10.5,
            // 63, 20.5), where the first press was made, not at the portal's spot (z 23.0).
            press(player, 0);
            Start.tick(server, 60);
            assertEquals(Level.OVERWORLD, portalOf(server, player).getTargetDimension(), "the skill points back");
            walk(server, player, 5);
            assertEquals(Level.OVERWORLD, player.level().dimension());
            assertEquals(new Vec3(10.5, 63, 20.5), player.position(), "the remembered return point");
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void modeOneRecordsUpToThreeWaypointsCyclesThemAndOpensAPortalToTheSelectedOneInAnyLoadedDimension() {
        MinecraftServer server = start();
        try {
            ServerPlayer player = caster(server, "Lord", 1);
            // Mode 1 refuses to start a hold until the skill is mastered, so mastery is set to its
            // maximum first.
            assertFalse(SkillAPI.getSkillsFrom(player).startHoldSkill(spear(player), 0, 1), "not mastered yet");
            spear(player).setMastery(spear(player).getMaxMastery());
            player.setShiftKeyDown(true);
            press(player, 1);
            release(player, 1);
            assertEquals("syvidor.realm_spear.no_waypoints", shown(player).getKey());
            player.setShiftKeyDown(false);

            // Four waypoints are recorded with room for three. The fourth is announced as number
            // 3, and the first (x 5.5) is dropped, so the remaining list is x 10.5, the hell spot,
            // and x 0.5.
            record(server, player, 5.5, 0.5);
            assertEquals(Component.translatable("syvidor.realm_spear.recorded", 1, "minecraft:overworld", 5.5, 63.0, 0.5), shown(player));
            record(server, player, 10.5, 0.5);
            player.teleportTo(server.getLevel(Start.HELL), 3.5, 63, 3.5, 90, 0);
            record(server, player, 3.5, 3.5);
            player.teleportTo(server.overworld(), 0.5, 63, 0.5, 0, 0);
            record(server, player, 0.5, 0.5);
            assertEquals(Component.translatable("syvidor.realm_spear.recorded", 3, "minecraft:overworld", 0.5, 63.0, 0.5), shown(player));

            // Shift-cycling selects waypoint 1 (x 10.5) first, then waypoint 2 in hell. The portal
            // opened next goes to the selected one.
            player.setShiftKeyDown(true);
            press(player, 1);
            release(player, 1);
            assertEquals(Component.translatable("syvidor.realm_spear.selected", 1, "minecraft:overworld", 10.5, 63.0, 0.5), shown(player), "the oldest was dropped");
            Start.tick(server, 1);
            press(player, 1);
            release(player, 1);
            assertEquals(Component.translatable("syvidor.realm_spear.selected", 2, "tensura:hell", 3.5, 63.0, 3.5), shown(player));
            player.setShiftKeyDown(false);

            // Releasing after the full 60 ticks still leaves the portal open. The cost and
            // cooldown match mode 0 but are counted on mode 1's cooldown.
            press(player, 1);
            Start.tick(server, 60);
            release(player, 1);
            assertEquals(Start.HELL, portalOf(server, player).getTargetDimension());
            assertEquals(20_000, magicule(player));
            assertEquals(20, spear(player).getCoolDown(1));
            walk(server, player, 5);
            assertEquals(Start.HELL, player.level().dimension());
            assertEquals(new Vec3(3.5, 63, 3.5), player.position());
            assertEquals(90.0F, player.getYRot(), "the facing recorded with it");
        } finally {
            Start.stop(server);
        }
    }

    /** A short press where the player stands records a waypoint. */
    static void record(MinecraftServer server, ServerPlayer player, double x, double z) {
        // Three ticks between press and release make this a short press, which records a waypoint
        // instead of charging a portal.
        stand(player, x, z);
        press(player, 1);
        Start.tick(server, 3);
        release(player, 1);
        Start.tick(server, 1);
    }

    @Test
    void aPortalClosesAfterSixHundredTicksAndWhenItsOwnerLogsOutDiesGoesElsewhereSpectatesOrOpensAnother() {
        MinecraftServer server = start();
        try {
            ServerPlayer[] owners = new ServerPlayer[6];
            RealmPortalEntity[] portals = new RealmPortalEntity[6];
            // Six casters stand 10 blocks apart on x, so each portal opens near its own owner
            // only.
            for (int i = 0; i < 6; i++) {
                owners[i] = caster(server, "Owner" + i, 0);
                stand(owners[i], 0.5 + 10 * i, 0.5);
                press(owners[i], 0);
            }
            Start.tick(server, 60);
            for (int i = 0; i < 6; i++) portals[i] = portalOf(server, owners[i]);
            // Owners 0 to 3 each break one rule: logging out, dying, changing dimension, becoming
            // a spectator. One tick later exactly those four portals are closed, and owners 4 and
            // 5 keep theirs.
            server.getPlayerList().remove(owners[0]);
            owners[1].hurt(owners[1].level().damageSources().generic(), 1000);
            owners[2].teleportTo(server.getLevel(Level.NETHER), 0.5, 63, 0.5, 0, 0);
            owners[3].setSpectator(true);
            Start.tick(server, 1);
            for (int i = 0; i < 6; i++) assertEquals(i < 4, portals[i].isRemoved(), "portal " + i);

            Start.tick(server, 400);
            // A second portal from owner 4 replaces its first: the old one is removed and a
            // different entity is found.
            press(owners[4], 0);
            Start.tick(server, 60);
            assertTrue(portals[4].isRemoved(), "replaced");
            RealmPortalEntity second = portalOf(server, owners[4]);
            assertFalse(second == null || second == portals[4]);

            // The wait is 138 ticks, which brings portal 5 to 1 + 400 + 60 + 138 = 599 ticks since
            // it opened, so it is still the same entity. One more tick makes 600 and it closes.
            // Owner 4's newer portal is only 198 ticks old and stays.
            Start.tick(server, 600 - 60 - 400 - 2);
            assertSame(portals[5], portalOf(server, owners[5]));
            Start.tick(server, 1);
            assertTrue(portals[5].isRemoved());
            assertFalse(second.isRemoved());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void portalsAndEntitiesTaggedAsThemAreNeverRestoredFromDisk() {
        MinecraftServer server = start();
        // Declared outside the try so the restarted server's check can compare against it.
        UUID kept;
        try {
            ServerPlayer player = caster(server, "Saver", 0);
            press(player, 0);
            Start.tick(server, 60);
            assertNotNull(portalOf(server, player));
            ArmyWaspEntity tagged = MonsterEntityTypes.ARMY_WASP.get().create(server.overworld());
            // This persistent-data tag marks an ordinary mob as a portal. Along with the real
            // portal, it must not come back after the restart.
            tagged.getPersistentData().putBoolean("syvidor:realm_spear_portal", true);
            ArmyWaspEntity plain = MonsterEntityTypes.ARMY_WASP.get().create(server.overworld());
            kept = plain.getUUID();
            server.overworld().addFreshEntity(tagged);
            server.overworld().addFreshEntity(plain);
        } finally {
            Start.stop(server);
        }
        server = Start.startServer(game.resolve("w"), 1L);
        try {
            List<UUID> restored = new java.util.ArrayList<>();
            // No player joins the restarted server, so the only entity expected in any level is
            // the untagged wasp.
            server.getAllLevels().forEach(level -> level.getAllEntities().forEach(entity -> restored.add(entity.getUUID())));
            assertEquals(List.of(kept), restored);
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void aChargeIsDroppedOnEveryInterruptionAndNeverOpensAPortal() {
        MinecraftServer server = start();
        try {
            // A one-element array lets the lambdas replace the player reference. Respawning and
            // rejoining return new ServerPlayer objects.
            ServerPlayer[] player = {caster(server, "Charger", 0)};
            List<Runnable> interruptions = List.of(
                    () -> TensuraStorages.getAbilityFrom(player[0]).getSlot(0, 0).set(null, 0),
                    () -> TensuraStorages.getAbilityFrom(player[0]).setActivePreset(1),
                    () -> player[0].teleportTo(server.getLevel(Level.END), 0.5, 63, 0.5, 0, 0),
                    () -> SkillAPI.getSkillsFrom(player[0]).forgetSkill(ExtrasSkills.REALM_SPEAR.get()),
                    () -> player[0].hurt(player[0].level().damageSources().generic(), 1000),
                    () -> player[0] = server.getPlayerList().respawn(player[0], true),
                    () -> server.getPlayerList().remove(player[0]));
            // For each interruption: a fresh charge starts and runs 20 ticks, the interruption
            // happens, then 50 more ticks (70 in all) pass. No portal may open and the pool must
            // still hold 30,000.
            for (Runnable interruption : interruptions) {
                press(player[0], 0);
                assertEquals("tensura.magic.cast_time.max", shown(player[0]).getKey(), "a fresh charge starts");
                Start.tick(server, 20);
                interruption.run();
                Start.tick(server, 50);
                assertNull(portalOf(server, player[0]));
                assertEquals(30_000, magicule(player[0]));
                // Undoes each interruption before the next round: respawn if dead, rejoin if
                // logged out, re-learn and rebind with full magicules, select preset 0, and return
                // to the overworld.
                if (player[0].isDeadOrDying()) player[0] = server.getPlayerList().respawn(player[0], false);
                if (server.getPlayerList().getPlayer(player[0].getUUID()) == null) player[0] = Start.join(server, player[0].getUUID(), "Charger");
                caster(player[0], 0);
                TensuraStorages.getAbilityFrom(player[0]).setActivePreset(0);
                if (player[0].level() != server.overworld()) player[0].teleportTo(server.overworld(), 0.5, 63, 0.5, 0, 0);
            }
            // This charge is left running when the server stops. The next server must start a
            // fresh charge rather than resume it.
            press(player[0], 0);
        } finally {
            Start.stop(server);
        }
        MinecraftServer again = start();
        try {
            ServerPlayer player = caster(again, "Charger", 0);
            press(player, 0);
            assertEquals("tensura.magic.cast_time.max", shown(player).getKey(), "the server stop dropped the last charge");
        } finally {
            Start.stop(again);
        }
    }

    @Test
    void aPortalThatCannotOpenSaysWhyAndChargesNothing() {
        MinecraftServer server = start();
        try {
            ServerPlayer player = caster(server, "Refused", 0);
            // In Tensura's hell both shift-cycling and a charge are refused with
            // unsupported_dimension.
            player.teleportTo(server.getLevel(Start.HELL), 0.5, 63, 0.5, 0, 0);
            player.setShiftKeyDown(true);
            press(player, 0);
            release(player, 0);
            assertEquals("syvidor.realm_spear.unsupported_dimension", shown(player).getKey());
            player.setShiftKeyDown(false);
            press(player, 0);
            release(player, 0);
            assertEquals("syvidor.realm_spear.unsupported_dimension", shown(player).getKey());
            player.teleportTo(server.overworld(), 0.5, 63, 0.5, 0, 0);

            // With 9,000 magicules, below the 10,000 a portal costs, the full charge fails with
            // lack_magicule and nothing is deducted.
            TensuraStorages.getExistenceFrom(player).setMagicule(9_000);
            press(player, 0);
            Start.tick(server, 60);
            assertEquals("tensura.skill.lack_magicule", shown(player).getKey());
            assertEquals(9_000, magicule(player));
            TensuraStorages.getExistenceFrom(player).setMagicule(30_000);

            // A departure remembered in the Nether, with stone above that spot, makes the return
            // target blocked. The charge fails with blocked_return: no portal, no cost, and mode
            // 0's cooldown stays 0.
            RealmSpearManager.rememberDeparture(player, Level.NETHER, new Vec3(0.5, 63, 0.5), 0, 0);
            server.getLevel(Level.NETHER).setBlock(new BlockPos(0, 64, 0), Blocks.STONE.defaultBlockState(), 3);
            press(player, 0);
            Start.tick(server, 60);
            assertEquals("syvidor.realm_spear.blocked_return", shown(player).getKey());
            assertNull(portalOf(server, player));
            assertEquals(30_000, magicule(player));
            assertEquals(0, spear(player).getCoolDown(0));
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void onlyTheOwnerTravelsThroughItsPortal() {
        MinecraftServer server = start();
        try {
            ServerPlayer owner = caster(server, "Owner", 0);
            ServerPlayer other = caster(server, "Other", 0);
            press(owner, 0);
            Start.tick(server, 60);
            // Another player walking the same 2.5 blocks stays in the overworld, and the owner's
            // portal is not used up.
            walk(server, other, 5);
            assertEquals(Level.OVERWORLD, other.level().dimension());
            assertFalse(portalOf(server, owner).isRemoved());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void loginCreditsTheNetherAndTheEndFromVanillaAdvancements() {
        MinecraftServer server = start();
        try {
            AdvancementHolder nether = new AdvancementHolder(ResourceLocation.withDefaultNamespace("story/enter_the_nether"), Set.of("entered"));
            AdvancementHolder end = new AdvancementHolder(ResourceLocation.withDefaultNamespace("end/root"), Set.of("entered"));
            server.getAdvancements().add(nether);
            server.getAdvancements().add(end);
            // The player is built and awarded both vanilla entry advancements before
            // placeNewPlayer. Logging in with them counts the Nether and the End, and with the
            // overworld this grants the skill at once.
            ServerPlayer player = new ServerPlayer(server, server.overworld(), UUID.randomUUID(), "Veteran");
            player.getAdvancements().award(nether, "entered");
            player.getAdvancements().award(end, "entered");
            server.getPlayerList().placeNewPlayer(player);
            assertNotNull(spear(player));
        } finally {
            Start.stop(server);
        }
    }
}
