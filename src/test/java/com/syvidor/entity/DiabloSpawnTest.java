/*
 * Checks how Diablo enters the world and behaves before any fight. The spawn egg places him with
 * his stats and variant, his skills are taught on his first tick and not again, and a boss bar
 * tracks him until he is tamed or dies. Natural Arch Daemon spawns in the hell level are sometimes
 * replaced by him, while other spawn reasons and the overworld never are. When alone he wanders
 * close by, stays put while sitting, and once tamed follows his owner on the ground.
 */
package com.syvidor.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvidor.registry.ExtrasEntityTypes;
import com.syvidor.registry.ExtrasItems;
import com.syvidor.registry.ExtrasSkills;
import com.syvidor.start.Start;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.entity.monster.ArchDaemonEntity;
import io.github.manasmods.tensura.entity.variant.DaemonVariant;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiabloSpawnTest {
    @TempDir
    Path tmp;

    /**
     * The boss bar is a private field, so it is read through reflection.
     */
    static ServerBossEvent bossBar(DiabloEntity diablo) throws ReflectiveOperationException {
        var field = DiabloEntity.class.getDeclaredField("bossEvent");
        field.setAccessible(true);
        return (ServerBossEvent) field.get(diablo);
    }

    /**
     * Looks a skill up by its tensura id, giving null rather than an empty Optional when he does
     * not have it.
     */
    private static ManasSkillInstance skill(DiabloEntity diablo, String path) {
        return SkillAPI.getSkillsFrom(diablo).getSkill(ResourceLocation.fromNamespaceAndPath("tensura", path)).orElse(null);
    }

    @Test
    void theEggSpawnsDiabloWhoLearnsHisLoadoutOnceAndShowsABossBarUntilTamedOrDead() throws Exception {
        Start.load(tmp);
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerLevel level = server.overworld();
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Summoner");
            // A stack of two shows that one use takes exactly one egg.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ExtrasItems.DIABLO_SPAWN_EGG.get(), 2));
            BlockPos ground = new BlockPos(0, 62, 4);
            // Using the egg on the top face of the block at y 62 puts him at the centre of the
            // block above, (0.5, 63, 4.5).
            player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
            assertEquals(1, player.getMainHandItem().getCount());
            DiabloEntity diablo = (DiabloEntity) StreamSupport.stream(level.getAllEntities().spliterator(), false)
                    .filter(DiabloEntity.class::isInstance).findFirst().orElseThrow();
            assertEquals(new Vec3(0.5, 63, 4.5), diablo.position());
            assertEquals(9000.0, diablo.getAttribute(Attributes.MAX_HEALTH).getBaseValue());
            assertEquals(150.0, diablo.getAttributeValue(Attributes.ATTACK_DAMAGE));
            assertEquals(1.6, diablo.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE));
            assertEquals(DaemonVariant.Linage.BLACK, diablo.getVariant());

            // His loadout is taught on his first tick: 26 skills, with some mastered and Seducer
            // both mastered and toggled.
            Start.tick(server, 1);
            SkillStorage skills = SkillAPI.getSkillsFrom(diablo);
            assertEquals(26, skills.getLearnedSkills().size());
            for (String path : new String[] {"seeker", "law_manipulation", "chant_annulment"}) {
                assertTrue(skill(diablo, path).isMastered(diablo), path);
            }
            ManasSkillInstance seducer = skills.getSkill(ExtrasSkills.SEDUCER.get()).orElseThrow();
            assertTrue(seducer.isMastered(diablo) && seducer.isToggled());
            // Two skills are forgotten and 40 ticks pass; they stay gone, so the loadout is taught
            // only once.
            skills.forgetSkill(skill(diablo, "charm").getSkill());
            skills.forgetSkill(skill(diablo, "fire_ball").getSkill());
            Start.tick(server, 40);
            assertNull(skill(diablo, "charm"));
            assertNull(skill(diablo, "fire_ball"));

            ServerBossEvent bar = bossBar(diablo);
            assertTrue(bar.getPlayers().contains(player) && bar.isVisible());
            // The bar's progress must follow health over max health, for example 8488 / 9000 if
            // the full 512 damage lands.
            diablo.hurt(level.damageSources().generic(), 512.0F);
            Start.tick(server, 1);
            assertEquals(diablo.getHealth() / diablo.getMaxHealth(), bar.getProgress(), 1.0E-6);
            diablo.tame(player);
            Start.tick(server, 1);
            assertFalse(bar.isVisible());
            // A lethal hit, then 21 ticks, long enough for the death animation to end and the
            // entity to be removed; by then the bar must have no players.
            Start.tick(server, 20);
            diablo.hurt(level.damageSources().generic(), Float.MAX_VALUE);
            Start.tick(server, 21);
            assertTrue(diablo.isRemoved() && bar.getPlayers().isEmpty());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void naturalArchDaemonSpawnsInHellAreSometimesDiabloAndOtherSpawnsNever() {
        Start.load(tmp);
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerLevel hell = server.getLevel(Start.HELL);
            // Counts the spawns that came back null for each of four cases: natural in hell, chunk
            // generation in hell, spawn egg in hell, and natural in the overworld.
            int[] replaced = new int[4];
            MobSpawnType[] reasons = {MobSpawnType.NATURAL, MobSpawnType.CHUNK_GENERATION, MobSpawnType.SPAWN_EGG, MobSpawnType.NATURAL};
            // 1200 tries give 300 per case, spread over a 30-by-40 grid of spots so the spawns do
            // not stack.
            for (int i = 0; i < 1200; i++) {
                int kind = i % 4;
                ServerLevel level = kind == 3 ? server.overworld() : hell;
                ArchDaemonEntity daemon = MonsterEntityTypes.ARCH_DAEMON.get().spawn(level, new BlockPos(i % 30, 63, i / 30), reasons[kind]);
                // A null daemon is counted as replaced; the check that hell's Diablo count equals
                // the null count ties each null to a Diablo.
                if (daemon == null) replaced[kind]++;
                else assertFalse(daemon instanceof DiabloEntity);
            }
            // Both hell cases must be replaced at least once but fewer than 60 times in 300, under
            // 20%.
            assertTrue(replaced[0] > 0 && replaced[0] < 60 && replaced[1] > 0 && replaced[1] < 60, java.util.Arrays.toString(replaced));
            assertEquals(0, replaced[2] + replaced[3]);
            long diablos = StreamSupport.stream(hell.getAllEntities().spliterator(), false).filter(DiabloEntity.class::isInstance).count();
            assertEquals(replaced[0] + replaced[1], diablos);
            assertTrue(StreamSupport.stream(hell.getAllEntities().spliterator(), false)
                    .allMatch(entity -> !(entity instanceof DiabloEntity diablo) || diablo.getVariant() == DaemonVariant.Linage.BLACK));
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void aloneHeWandersWithinTenBlocksButNotWhileSittingAndTamedHeFollowsHisOwnerUnlessTheOwnerIsInTheAir() {
        Start.load(tmp);
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerPlayer owner = Start.join(server, UUID.randomUUID(), "Owner");
            // The owner starts 200 blocks away, so nothing near Diablo affects where he wanders.
            owner.teleportTo(0.5, 63, 200.5);
            DiabloEntity diablo = DiabloFightTest.add(server.overworld(), ExtrasEntityTypes.DIABLO.get(), 0.5, 63, 0.5, 0);
            List<Vec3> spots = new ArrayList<>();
            // Collects his first four distinct walk targets, giving up after 2000 ticks.
            for (int tick = 0; tick < 2000 && spots.size() < 4; tick++) {
                Start.tick(server, 1);
                Vec3 spot = diablo.getBrain().getMemory(MemoryModuleType.WALK_TARGET).map(walk -> walk.getTarget().currentPosition()).orElse(null);
                // The same target seen again, or no target, is skipped, so each entry marks a
                // newly chosen spot.
                if (spot == null || !spots.isEmpty() && spots.getLast().equals(spot)) continue;
                Vec3 at = diablo.position();
                assertTrue(Math.hypot(spot.x - at.x, spot.z - at.z) < 10.75, "a spot within 10 blocks (to its block) of where he stands");
                // When a new spot is chosen he must already stand within a block of the previous
                // one.
                if (!spots.isEmpty()) assertTrue(Math.hypot(spots.getLast().x - at.x, spots.getLast().z - at.z) < 1.0, "he got to the last one first");
                spots.add(spot);
            }
            assertEquals(4, spots.size());

            diablo.setOrderedToSit(true);
            Start.tick(server, 1);
            Vec3 sitting = diablo.position();
            var walk = diablo.getBrain().getMemory(MemoryModuleType.WALK_TARGET);
            // For 200 ticks while he sits, neither his position nor his walk target may change.
            Start.tick(server, 200);
            assertEquals(sitting, diablo.position());
            assertEquals(walk, diablo.getBrain().getMemory(MemoryModuleType.WALK_TARGET), "no new spot while he sits");

            diablo.setOrderedToSit(false);
            diablo.tame(owner);
            owner.teleportTo(diablo.getX(), 63, diablo.getZ() + 2);
            // The owner moves 0.5 blocks per tick for 40 ticks, 20 blocks in all, and Diablo then
            // has up to 40 more ticks to close within 3.
            for (int step = 0; step < 40; step++) {
                owner.teleportTo(owner.getX(), 63, owner.getZ() + 0.5);
                Start.tick(server, 1);
            }
            for (int tick = 0; tick < 40 && diablo.distanceTo(owner) > 3; tick++) Start.tick(server, 1);
            assertTrue(diablo.distanceTo(owner) <= 3, "he followed his owner 20 blocks");

            // The owner hovers 12 blocks up and 25 further along z; for 20 ticks Diablo must stay
            // at y 63, moving under 0.5 blocks per tick.
            owner.setNoGravity(true);
            owner.teleportTo(owner.getX(), 75, owner.getZ() + 25);
            for (int tick = 0; tick < 20; tick++) {
                Vec3 was = diablo.position();
                Start.tick(server, 1);
                assertTrue(diablo.position().distanceTo(was) < 0.5 && diablo.getY() == 63, "he walks on the ground below his owner in the air");
            }
            owner.setNoGravity(false);
            // Back on the ground and far off, the owner must have Diablo within 6 blocks after two
            // ticks, a distance he could not walk that fast.
            owner.teleportTo(owner.getX(), 63, owner.getZ());
            Start.tick(server, 2);
            assertTrue(diablo.distanceTo(owner) < 6, "back on the ground, his owner far away has him teleported near");
        } finally {
            Start.stop(server);
        }
    }
}
