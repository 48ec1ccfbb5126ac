package com.syvidor.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiabloSpawnTest {
    @TempDir
    Path tmp;

    static ServerBossEvent bossBar(DiabloEntity diablo) throws ReflectiveOperationException {
        var field = DiabloEntity.class.getDeclaredField("bossEvent");
        field.setAccessible(true);
        return (ServerBossEvent) field.get(diablo);
    }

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
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ExtrasItems.DIABLO_SPAWN_EGG.get(), 2));
            BlockPos ground = new BlockPos(0, 62, 4);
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

            Start.tick(server, 1);
            SkillStorage skills = SkillAPI.getSkillsFrom(diablo);
            assertEquals(26, skills.getLearnedSkills().size());
            for (String path : new String[] {"seeker", "law_manipulation", "chant_annulment"}) {
                assertTrue(skill(diablo, path).isMastered(diablo), path);
            }
            ManasSkillInstance seducer = skills.getSkill(ExtrasSkills.SEDUCER.get()).orElseThrow();
            assertTrue(seducer.isMastered(diablo) && seducer.isToggled());
            skills.forgetSkill(skill(diablo, "charm").getSkill());
            skills.forgetSkill(skill(diablo, "fire_ball").getSkill());
            Start.tick(server, 40);
            assertNull(skill(diablo, "charm"));
            assertNull(skill(diablo, "fire_ball"));

            ServerBossEvent bar = bossBar(diablo);
            assertTrue(bar.getPlayers().contains(player) && bar.isVisible());
            diablo.hurt(level.damageSources().generic(), 512.0F);
            Start.tick(server, 1);
            assertEquals(diablo.getHealth() / diablo.getMaxHealth(), bar.getProgress(), 1.0E-6);
            diablo.tame(player);
            Start.tick(server, 1);
            assertFalse(bar.isVisible());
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
            int[] replaced = new int[4];
            MobSpawnType[] reasons = {MobSpawnType.NATURAL, MobSpawnType.CHUNK_GENERATION, MobSpawnType.SPAWN_EGG, MobSpawnType.NATURAL};
            for (int i = 0; i < 1200; i++) {
                int kind = i % 4;
                ServerLevel level = kind == 3 ? server.overworld() : hell;
                ArchDaemonEntity daemon = MonsterEntityTypes.ARCH_DAEMON.get().spawn(level, new BlockPos(i % 30, 63, i / 30), reasons[kind]);
                if (daemon == null) replaced[kind]++;
                else assertFalse(daemon instanceof DiabloEntity);
            }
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
}
