/*
 * Runs Looter end to end on an integrated server from Start. A looter player kills mobs, and each
 * kill is stored once as an entry in the player's persistent data under "syvidor_looter". A select
 * payload then raises a stored entry as a tamed shadow and moves it from "entries" to
 * "active_shadows". The tests check which kills are stored, the store and summon caps with and
 * without full mastery, the summon's placement and rise, the shadow's targeting and drop rules,
 * and that the active list stays right when shadows end while the owner is away, dead or offline
 * across a restart.
 */
package com.syvidor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvidor.entity.LooterBlackHoleEntity;
import com.syvidor.network.LooterPackets;
import com.syvidor.registry.ExtrasSkills;
import com.syvidor.start.Start;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.entity.monster.ArmyWaspEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.registry.skill.TensuraSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LooterManagerTest {
    @TempDir
    Path game;

    /**
     * Set by start and read by spawn, shadows and the finally blocks, so start has to run first in
     * each test.
     */
    private MinecraftServer server;
    private ServerLevel level;

    private ServerPlayer start(String world) {
        Start.load(game);
        server = Start.startServer(game.resolve("saves").resolve(world), 1L);
        level = server.overworld();
        ServerPlayer player = Start.join(server, UUID.randomUUID(), "Looter");
        // An attack damage of 1000 makes each player.attack a one-hit kill, so a kill needs no
        // ticks.
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1000);
        SkillAPI.getSkillsFrom(player).learnSkill(ExtrasSkills.LOOTER.get());
        return player;
    }

    /**
     * Every mob is placed at y 63, which is also the ground height the summon placement assertions
     * work from.
     */
    private <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.create(level);
        mob.moveTo(x, 63, z);
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Each call spawns at (2, 2) and dies at once, adding one entry if the store has room.
     */
    private ArmyWaspEntity killWasp(ServerPlayer player) {
        ArmyWaspEntity wasp = spawn(MonsterEntityTypes.ARMY_WASP.get(), 2, 2);
        player.attack(wasp);
        return wasp;
    }

    /**
     * Returns the compound list under key in the "syvidor_looter" compound; the tests read
     * "entries" and "active_shadows".
     */
    private static ListTag list(ServerPlayer player, String key) {
        return player.getPersistentData().getCompound("syvidor_looter").getList(key, Tag.TAG_COMPOUND);
    }

    private static ManasSkillInstance looter(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getSkill(ExtrasSkills.LOOTER.get()).orElseThrow();
    }

    /** The client's screen sends the select payload for the entry at this index. */
    private static void select(ServerPlayer player, int index) {
        NetworkManager.sendToServer(new LooterPackets.SelectShadowPayload(list(player, "entries").getCompound(index).getUUID("id").toString()));
    }

    /**
     * Counts only living mobs that LooterManager.isShadow accepts, so a discarded or killed shadow
     * drops out; the list keeps the order of level.getAllEntities.
     */
    private List<Mob> shadows() {
        List<Mob> shadows = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) if (entity instanceof Mob mob && mob.isAlive() && LooterManager.isShadow(mob)) shadows.add(mob);
        return shadows;
    }

    @Test
    void killingMobsDirectlyByProjectileAndByKillCreditStoresEachOnce() {
        ServerPlayer player = start("capture");
        try {
            ArmyWaspEntity wasp = spawn(MonsterEntityTypes.ARMY_WASP.get(), 2, 0);
            SkillStorage waspSkills = SkillAPI.getSkillsFrom(wasp);
            waspSkills.learnSkill(TensuraSkills.CHARM.get());
            waspSkills.learnSkill(ExtrasSkills.LOOTER.get());
            TensuraStorages.getExistenceFrom(wasp).setMagicule(123);
            player.attack(wasp);
            // Calling die a second time on a wasp the one-hit attack has already killed must not
            // add a second entry.
            wasp.die(level.damageSources().playerAttack(player));

            ArmyWaspEntity shot = spawn(MonsterEntityTypes.ARMY_WASP.get(), 0, 4);
            TensuraProjectile bolt = new TensuraProjectile(TensuraEntityTypes.MAGIC_PROJECTILE.get(), level);
            bolt.setOwner(player);
            bolt.setPos(player.getEyePosition());
            bolt.setDamage(100);
            bolt.shootAt(shot, 1.0F);
            level.addFreshEntity(bolt);
            // The projectile is given six ticks to reach and kill the wasp at (0, 4), so this kill
            // is credited through the projectile's owner.
            Start.tick(server, 6);

            Mob daemon = spawn(MonsterEntityTypes.ARCH_DAEMON.get(), -3, 0);
            daemon.hurt(level.damageSources().playerAttack(player), 1);
            // The daemon dies from a generic source, so its entry can only come from the earlier
            // player hit that gave the player kill credit.
            daemon.hurt(level.damageSources().generic(), 1000);

            ListTag stored = list(player, "entries");
            List<String> sources = new ArrayList<>();
            for (Tag tag : stored) sources.add(((CompoundTag) tag).getString("type") + " " + ((CompoundTag) tag).getUUID("source_uuid"));
            // Entries follow kill order, and each records the mob's type id and the UUID of the
            // mob that died.
            assertEquals(List.of("tensura:army_wasp " + wasp.getUUID(), "tensura:army_wasp " + shot.getUUID(), "tensura:arch_daemon " + daemon.getUUID()), sources);
            CompoundTag first = stored.getCompound(0), snapshot = first.getCompound("entity");
            // The snapshot drops the dead mob's identity, position and death timer but keeps its
            // attributes, so a summon is a fresh mob carrying the same stats.
            assertFalse(snapshot.contains("UUID") || snapshot.contains("Pos") || snapshot.contains("DeathTime"));
            assertTrue(snapshot.contains("attributes"));
            // Only charm is stored even though the wasp also learned Looter, so the Looter skill
            // itself is kept out of the skills list.
            ListTag skills = first.getCompound("skills").getList("skills", Tag.TAG_COMPOUND);
            assertEquals(1, skills.size());
            assertEquals("tensura:charm", skills.getCompound(0).getString("skill"));
            assertEquals(123, first.getDouble("magicule"));
            assertEquals(500, first.getDouble("base_magicule"));
            assertEquals(20, first.getDouble("shp"));
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void onlyALooterKillingAMobStoresItAndTheStoreHoldsTwelveOrTwentyOnceMastered() {
        ServerPlayer player = start("store");
        try {
            ServerPlayer other = Start.join(server, UUID.randomUUID(), "Other");
            other.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1000);
            // A kill by a player without Looter stores nothing, and killing that player stores
            // nothing for the looter either, so both lists stay empty.
            other.attack(spawn(MonsterEntityTypes.ARMY_WASP.get(), 2, 2));
            player.attack(other);
            assertEquals(0, list(player, "entries").size());
            assertEquals(0, list(other, "entries").size());

            // Thirteen kills leave twelve entries: the thirteenth is refused. After full mastery,
            // nine more kills would make 21, and the store stops at 20.
            for (int i = 0; i < 13; i++) killWasp(player);
            assertEquals(12, list(player, "entries").size());
            looter(player).setMastery(looter(player).getMaxMastery());
            for (int i = 0; i < 9; i++) killWasp(player);
            assertEquals(20, list(player, "entries").size());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void theSelectPayloadRaisesTheShadowWhereThePlayerLooksOrThreeBlocksAhead() {
        ServerPlayer player = start("summon");
        try {
            ArmyWaspEntity wasp = spawn(MonsterEntityTypes.ARMY_WASP.get(), 2, 0);
            SkillAPI.getSkillsFrom(wasp).learnSkill(TensuraSkills.CHARM.get());
            wasp.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(777);
            TensuraStorages.getExistenceFrom(wasp).setMagicule(123);
            player.attack(wasp);
            killWasp(player);
            Start.tick(server, 30);

            // An X rotation of 60 tilts the view 60 degrees downward, so the look ray meets the
            // ground in front of the player.
            player.setXRot(60);
            select(player, 0);
            ArmyWaspEntity shadow = (ArmyWaspEntity) shadows().getFirst();
            // Expected landing z: from z 0.5 the ray falls (eyeY - 63) blocks and advances that
            // drop divided by tan 60°, which is about 1.732, before it reaches y 63.
            double z = 0.5 + (player.getEyeY() - 63) / Math.tan(Math.toRadians(60));
            LooterBlackHoleEntity hole = (LooterBlackHoleEntity) level.getEntitiesOfClass(LooterBlackHoleEntity.class, shadow.getBoundingBox().inflate(5)).getFirst();
            // The black hole sits 0.025 above the ground at the looked-at point.
            assertEquals(63.025, hole.getY(), 1e-6);
            assertEquals(z, hole.getZ(), 1e-6);
            // The shadow is a new entity with its own UUID, yet it keeps the stored magicule, the
            // max-magicule attribute and the charm skill, and it spawns at full health.
            assertNotEquals(wasp.getUUID(), shadow.getUUID());
            assertEquals(shadow.getMaxHealth(), shadow.getHealth());
            assertEquals(777, shadow.getAttribute(TensuraAttributes.MAX_MAGICULE).getBaseValue());
            assertEquals(123, TensuraStorages.getExistenceFrom(shadow).getMagicule());
            assertTrue(SkillAPI.getSkillsFrom(shadow).getSkill(TensuraSkills.CHARM.get()).isPresent());
            assertTrue(shadow.isTame());
            assertEquals(player.getUUID(), shadow.getOwnerUUID());
            assertEquals(player.getUUID(), LooterManager.getShadowOwnerUUID(shadow));
            assertEquals(1, list(player, "entries").size());
            assertEquals(1, list(player, "active_shadows").size());
            // One summon moves one entry into the active list and raises Looter's mastery by one.
            assertEquals(1, looter(player).getMastery());

            // After 20 ticks the shadow is still 0.6 below ground while it rises; its AI stays off
            // through tick 40 and comes on at tick 41, when it stands at y 63 on the look point.
            Start.tick(server, 20);
            assertEquals(63 - 0.6, shadow.getY(), 1e-6);
            Start.tick(server, 20);
            assertTrue(shadow.isNoAi());
            Start.tick(server, 1);
            assertFalse(shadow.isNoAi());
            assertEquals(63, shadow.getY(), 1e-6);
            assertEquals(z, shadow.getZ(), 1e-6);
            // At tick 41 the hole is part way through its animation, and 10 ticks later it has
            // been removed.
            assertTrue(hole.getAnimationProgress(0) > 0 && hole.getAnimationProgress(0) < 1);
            Start.tick(server, 10);
            assertTrue(hole.isRemoved());

            // Looking level, the ray never meets the ground, so the shadow is placed three blocks
            // ahead: from z 0.5 to 3.5.
            player.setXRot(0);
            select(player, 0);
            Start.tick(server, 45);
            Mob ahead = shadows().get(1);
            assertEquals(3.5, ahead.getZ(), 1e-6);
            assertEquals(63, ahead.getY(), 1e-6);
            // Two summons have used up both entries and brought mastery to 2.
            assertEquals(0, list(player, "entries").size());
            assertEquals(2, looter(player).getMastery());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void aSixthShadowIsRefusedAndANinthOnceMastered() {
        ServerPlayer player = start("cap");
        try {
            for (int i = 0; i < 9; i++) killWasp(player);
            // Six selects on nine entries raise five shadows; the sixth is refused and keeps its
            // entry, leaving 9 - 5 = 4.
            for (int i = 0; i < 6; i++) select(player, 0);
            assertEquals(5, shadows().size());
            assertEquals(4, list(player, "entries").size());
            looter(player).setMastery(looter(player).getMaxMastery());
            // At full mastery the cap rises to eight: three of these four selects succeed and the
            // last is refused, so one entry stays.
            for (int i = 0; i < 4; i++) select(player, 0);
            assertEquals(8, shadows().size());
            assertEquals(1, list(player, "entries").size());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void aBadSelectionSummonsNothingAndAnEntryOfAnUnknownTypeIsDropped() {
        ServerPlayer player = start("bad");
        try {
            killWasp(player);
            killWasp(player);
            // A string that is not a UUID and a UUID that matches no entry both summon nothing and
            // leave both entries in place.
            NetworkManager.sendToServer(new LooterPackets.SelectShadowPayload("not-a-uuid"));
            NetworkManager.sendToServer(new LooterPackets.SelectShadowPayload(UUID.randomUUID().toString()));
            // Without the Looter skill, a select of a valid entry is ignored too.
            SkillAPI.getSkillsFrom(player).forgetSkill(ExtrasSkills.LOOTER.get());
            select(player, 0);
            assertEquals(2, list(player, "entries").size());
            SkillAPI.getSkillsFrom(player).learnSkill(ExtrasSkills.LOOTER.get());
            // An entry whose type id no longer resolves is removed when it is selected, and
            // nothing is summoned.
            list(player, "entries").getCompound(0).putString("type", "tensura:gone");
            select(player, 0);
            assertEquals(1, list(player, "entries").size());
            assertTrue(shadows().isEmpty());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void aShadowDropsNothingAndLeavesItsOwnerAndAlliesAlone() {
        ServerPlayer player = start("rules");
        try {
            killWasp(player);
            killWasp(player);
            select(player, 0);
            // Waiting 41 ticks lets the shadow finish rising, so its AI is back on before its
            // targeting is tested.
            Start.tick(server, 41);
            Mob shadow = shadows().getFirst();
            ArmyWaspEntity ally = spawn(MonsterEntityTypes.ARMY_WASP.get(), 5, 5);
            ally.tame(player);
            ArmyWaspEntity stranger = spawn(MonsterEntityTypes.ARMY_WASP.get(), -5, 5);
            // A shadow refuses its owner and the owner's tamed mobs as targets but accepts a
            // stranger.
            shadow.setTarget(player);
            assertNull(shadow.getTarget());
            shadow.setTarget(ally);
            assertNull(shadow.getTarget());
            shadow.setTarget(stranger);
            assertSame(stranger, shadow.getTarget());
            // Once the stranger is tamed by the owner, the shadow drops it as a target within 10
            // ticks.
            stranger.tame(player);
            Start.tick(server, 10);
            assertNull(shadow.getTarget());

            List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(level, 0, 63, 0, new ItemStack(Items.CHEST))));
            // A shadow's drops event is cancelled and its drop list emptied, and its experience
            // drop is set to 0, while an ordinary tamed mob keeps its 5 experience.
            assertTrue(NeoForge.EVENT_BUS.post(new LivingDropsEvent(shadow, level.damageSources().playerAttack(player), drops, true)).isCanceled());
            assertTrue(drops.isEmpty());
            assertEquals(0, NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(shadow, player, 5)).getDroppedExperience());
            assertEquals(5, NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(ally, player, 5)).getDroppedExperience());

            // When the owner kills their own shadow, it is neither stored again nor left in the
            // active list.
            player.attack(shadow);
            assertEquals(1, list(player, "entries").size());
            assertEquals(0, list(player, "active_shadows").size());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void aShadowsEndLeavesTheActiveListEvenWhileItsOwnerIsAwayAndARespawnKeepsTheData() {
        ServerPlayer player = start("lifecycle");
        try {
            for (int i = 0; i < 3; i++) killWasp(player);
            select(player, 0);
            select(player, 0);
            List<Mob> shadows = shadows();
            // A discarded shadow leaves the active list after one tick, while the other shadow
            // stays listed.
            shadows.get(0).discard();
            Start.tick(server, 1);
            assertEquals(1, list(player, "active_shadows").size());

            // With the owner logged out, the second shadow is killed; the rejoined player's active
            // list is already empty, and the spare entry is kept.
            server.getPlayerList().remove(player);
            shadows.get(1).hurt(level.damageSources().generic(), 1000);
            ServerPlayer back = Start.join(server, player.getUUID(), "Looter");
            assertEquals(0, list(back, "active_shadows").size());
            assertEquals(1, list(back, "entries").size());

            // Death and respawn keep the stored entries, and the respawned player can still summon
            // from them.
            back.hurt(level.damageSources().generic(), 1000);
            ServerPlayer respawned = server.getPlayerList().respawn(back, false);
            assertEquals(1, list(respawned, "entries").size());
            select(respawned, 0);
            assertEquals(1, shadows().size());

            // A shadow that ends while its owner is away leaves the list even over a restart.
            server.getPlayerList().remove(respawned);
            shadows().get(0).hurt(level.damageSources().generic(), 1000);
            Start.stop(server);
            server = Start.startServer(game.resolve("saves").resolve("lifecycle"), 1L);
            assertEquals(0, list(Start.join(server, player.getUUID(), "Looter"), "active_shadows").size());
        } finally {
            Start.stop(server);
        }
    }
}
