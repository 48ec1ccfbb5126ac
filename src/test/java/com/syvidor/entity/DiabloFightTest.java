/*
 * Runs Diablo's fights on a real server started through Start. Each test loads the setup, starts a
 * world in a temporary directory, places entities, ticks the server and checks targets, effects,
 * damage and spawned spell entities, and stops the server in finally. Helpers spawn entities at a
 * spot and facing, list live entities by class, raise players to 1000 health and stage one
 * hit-and-blow exchange. The projectile mixin is rebuilt with ASM so its handler can be called
 * directly on a projectile.
 */
package com.syvidor.entity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvidor.registry.ExtrasEntityTypes;
import com.syvidor.registry.ExtrasMobEffects;
import com.syvidor.registry.ExtrasSkills;
import com.syvidor.mixin.DiabloProjectileTargetMixin;
import com.syvidor.start.Start;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.barrier.DisintegrationEntity;
import io.github.manasmods.tensura.entity.monster.ArmyWaspEntity;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.junit.jupiter.api.io.TempDir;

class DiabloFightTest {
    /**
     * JUnit gives each test a fresh directory; the world lives in tmp/w, which the first test
     * starts again after stopping.
     */
    @TempDir
    Path tmp;

    /** Stands in for the Tensura addon's mobs Diablo knows by id: Rimuru, whom he protects, and a rival. */
    @SuppressWarnings("unchecked")
    static EntityType<ArmyWaspEntity> nebType(String path) {
        // Registers a type under the tensura_neb namespace, built from ArmyWaspEntity's
        // constructor and attributes. The containsKey check keeps a second call for the same path,
        // in this test or another, from registering it twice.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura_neb", path);
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            EntityType<ArmyWaspEntity> type = EntityType.Builder.<ArmyWaspEntity>of(ArmyWaspEntity::new, MobCategory.MONSTER).build(id.toString());
            BuiltInRegistries.ENTITY_TYPE.register(id, type);
            // Gives the new type the default attribute set that create needs for a living entity.
            DefaultAttributes.put(type, ArmyWaspEntity.setAttributes().build());
        }
        return (EntityType<ArmyWaspEntity>) BuiltInRegistries.ENTITY_TYPE.get(id);
    }

    /**
     * Spawns a type at a spot with the given yaw and zero pitch, then adds it to the level so it
     * ticks from the next server tick.
     */
    static <T extends Entity> T add(ServerLevel level, EntityType<T> type, double x, double y, double z, float yRot) {
        T entity = type.create(level);
        entity.moveTo(x, y, z, yRot, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * A snapshot of the level's entities of one class at the moment of the call; the loops call it
     * each tick to see what exists now.
     */
    static <T extends Entity> List<T> all(ServerLevel level, Class<T> kind) {
        return StreamSupport.stream(level.getAllEntities().spliterator(), false).filter(kind::isInstance).map(kind::cast).toList();
    }

    /**
     * The base max health is raised first because setHealth caps health at the max, so 1000 would
     * not stick otherwise.
     */
    static void toughen(LivingEntity entity) {
        entity.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        entity.setHealth(1000.0F);
    }

    @Test
    void aPlayerWhoHitsDiabloFacesHisSpellsSeducerDecoyDespairTimeAndDisintegration() {
        Start.load(tmp);
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerLevel level = server.overworld();
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Hero");
            toughen(player);
            DiabloEntity diablo = add(level, ExtrasEntityTypes.DIABLO.get(), 0.5, 63, 10.5, 180);
            Start.tick(server, 2);
            // Two idle ticks with the player nearby give him no target; only the hit on the next
            // line does.
            assertNull(diablo.getTarget());
            player.attack(diablo);
            assertSame(player, diablo.getTarget());

            // Each marker holds the first tick its event was seen, and -1 until then.
            int circle = -1, shot = -1, hurt = -1, fear = -1, decoy = -1, despair = -1, disintegration = -1;
            for (int tick = 0; tick < 260; tick++) {
                Start.tick(server, 1);
                if (circle < 0 && !all(level, MagicCircle.class).isEmpty()) circle = tick;
                TensuraProjectile spell = all(level, TensuraProjectile.class).stream().filter(p -> p.getOwner() == diablo).findFirst().orElse(null);
                if (shot < 0 && spell != null) {
                    shot = tick;
                    // The projectile's skill is checked on the first tick the shot exists.
                    assertTrue(spell.getSkill().onCoolDown(0), "the spell cast is on cooldown");
                }
                // Health is reset to 1000 at the end of every tick, so any drop here means a blow
                // landed during this tick.
                if (hurt < 0 && player.getHealth() < 1000.0F) hurt = tick;
                if (fear < 0 && player.hasEffect(TensuraMobEffects.FEAR)) {
                    fear = tick;
                    assertTrue(SkillAPI.getSkillsFrom(diablo).getSkill(ExtrasSkills.SEDUCER.get()).orElseThrow().onCoolDown(1));
                }
                if (decoy < 0 && !all(level, DiabloDecoyEntity.class).isEmpty()) decoy = tick;
                if (despair < 0 && player.hasEffect(ExtrasMobEffects.DESPAIR_TIME)) despair = tick;
                if (disintegration < 0 && !all(level, DisintegrationEntity.class).isEmpty()) disintegration = tick;
                // True only on the tick the decoy first appears, so the positions are checked at
                // the moment he blinks.
                if (decoy == tick) {
                    DiabloDecoyEntity theDecoy = all(level, DiabloDecoyEntity.class).getFirst();
                    assertTrue(theDecoy.distanceTo(player) > 2.0 && diablo.distanceTo(player) < 2.0 && diablo.getZ() < player.getZ(),
                            "the decoy stays where he stood; he blinks behind the player, who faces south");
                }
                if (disintegration == tick) {
                    assertTrue(diablo.isFlying() && diablo.getY() > 68.0);
                    assertTrue(player.hasEffect(TensuraMobEffects.MOVEMENT_INTERFERENCE));
                }
                // Keeps the player alive through the whole sequence and re-arms the hurt check for
                // the next tick.
                player.setHealth(1000.0F);
            }
            assertTrue(circle >= 0 && shot > circle && hurt > shot, "a circle, then a shot, then a hit");
            assertTrue(fear >= 0);
            // The later moves come on fixed delays: the decoy no sooner than tick 80, Despair Time
            // at 100, Disintegration at 200.
            assertTrue(decoy >= 80 && despair >= 100 && disintegration >= 200);

            // His cooldowns and flags come back with him: after a restart, no new decoy, Despair Time or Disintegration yet.
            UUID id = diablo.getUUID();
            // The Disintegration entities already cast are saved with the world, so their UUIDs
            // are noted; only one not in this list would be a new cast.
            List<UUID> old = all(level, DisintegrationEntity.class).stream().map(Entity::getUUID).toList();
            // Charm is forgotten before the save so the reload can show he does not learn his
            // loadout again.
            SkillAPI.getSkillsFrom(diablo).forgetSkill(SkillAPI.getSkillsFrom(diablo).getSkill(ResourceLocation.fromNamespaceAndPath("tensura", "charm")).orElseThrow().getSkill());
            Start.stop(server);
            // The same directory and seed bring back the saved world, and joining with the same
            // UUID brings back the saved player.
            server = Start.startServer(tmp.resolve("w"), 1L);
            level = server.overworld();
            player = Start.join(server, player.getUUID(), "Hero");
            toughen(player);
            // Clears the effect carried over from before, so a Despair Time seen at the end could
            // only come from a new cast.
            player.removeEffect(ExtrasMobEffects.DESPAIR_TIME);
            DiabloEntity back = (DiabloEntity) level.getEntity(id);
            // Puts him back at his starting spot, 10 blocks from the player, as in the first
            // fight.
            back.teleportTo(0.5, 63, 10.5);
            Start.tick(server, 1);
            player.attack(back);
            // 210 ticks outlasts the tick-200 mark that Disintegration needed in the first fight,
            // yet no new decoy or spell may appear.
            for (int tick = 0; tick < 210; tick++) {
                Start.tick(server, 1);
                player.setHealth(1000.0F);
                assertTrue(all(level, DiabloDecoyEntity.class).isEmpty());
                assertTrue(all(level, DisintegrationEntity.class).stream().allMatch(spell -> old.contains(spell.getUUID())));
            }
            assertFalse(player.hasEffect(ExtrasMobEffects.DESPAIR_TIME));
            assertSame(player, back.getTarget());
            assertTrue(SkillAPI.getSkillsFrom(back).getSkill(ResourceLocation.fromNamespaceAndPath("tensura", "charm")).isEmpty());
        } finally {
            Start.stop(server);
        }
    }

    /**
     * The player hits Diablo, who stands at {@code at} facing yRot (or 12 blocks off), then they stand at the given spots:
     * the damage Diablo took from the hit, and that of his first blow.
     */
    private static float[] hitAndBlow(MinecraftServer server, ServerPlayer player, Vec3 at, float yRot, Vec3 playerAt, boolean inReach) {
        // The player goes to playerAt each time, and invulnerableTime is cleared so the earlier
        // exchange's hit does not block this one.
        player.teleportTo(playerAt.x, playerAt.y, playerAt.z);
        player.invulnerableTime = 0;
        // With inReach false he spawns 12 blocks further along z, so the player's hit finds him
        // away from his spot and cannot be blocked. He is moved to at right after.
        DiabloEntity diablo = add(server.overworld(), ExtrasEntityTypes.DIABLO.get(), at.x, at.y, inReach ? at.z : at.z + 12.0, yRot);
        float health = diablo.getHealth();
        player.attack(diablo);
        diablo.moveTo(at.x, at.y, at.z, yRot, 0.0F);
        // Ticks until the player first loses health, at most 40 ticks, so the second value is the
        // damage of his first blow only.
        for (int tick = 0; tick < 40 && player.getHealth() == 1000.0F; tick++) Start.tick(server, 1);
        // Each call leaves no Diablo behind, so the next exchange involves only the new one.
        diablo.discard();
        float[] result = {health - diablo.getHealth(), 1000.0F - player.getHealth()};
        player.setHealth(1000.0F);
        return result;
    }

    @Test
    void inReachHeBlocksAFrontalHitAndCountersAndPicksHisMoveByHeightAndDistance() {
        Start.load(tmp);
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Hero");
            toughen(player);
            // A stone block at (4, 63, 0) lets the player stand one block up, at (4.5, 64, 0.5),
            // for the raised-foe case.
            server.overworld().setBlock(new BlockPos(4, 63, 0), Blocks.STONE.defaultBlockState(), 3);
            Vec3 ground = new Vec3(0.5, 63, 0.5);
            // The player is 1.5 blocks from him on z (0.5 to 2.0); the next case widens this to
            // 2.2 (0.5 to 2.7), which turns the slash into a thrust of 165.
            assertArrayEquals(new float[] {1, 120}, hitAndBlow(server, player, new Vec3(0.5, 63, 2.0), 180, ground, false), "a right slash close by");
            assertArrayEquals(new float[] {1, 165}, hitAndBlow(server, player, new Vec3(0.5, 63, 2.7), 180, ground, false), "a thrust two blocks off");
            assertArrayEquals(new float[] {1, 180}, hitAndBlow(server, player, new Vec3(4.5, 63, 2.0), 180, new Vec3(4.5, 64, 0.5), false),
                    "an uppercut at a raised foe");
            // With yaw 180 he faces -z toward the player at z 0.5, so the hit meets him face on:
            // it does 0 damage and his counter does 195.
            assertArrayEquals(new float[] {0, 195}, hitAndBlow(server, player, new Vec3(0.5, 63, 2.0), 180, ground, true),
                    "a frontal hit is blocked, then a cross counter");
            // With yaw 0 he faces +z, away from the player, so the same hit lands for 1 and he
            // answers with the plain slash.
            assertArrayEquals(new float[] {1, 120}, hitAndBlow(server, player, new Vec3(0.5, 63, 2.0), 0, ground, true), "a hit in his back lands");
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void heSidestepsHisFoesShotAndFliesAfterHimWhenHeIsAirborne() {
        Start.load(tmp);
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerLevel level = server.overworld();
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Archer");
            toughen(player);
            // Facing -z, toward the player's side, 14.5 blocks along z, far enough that the shot
            // needs several ticks to reach him.
            DiabloEntity diablo = add(level, ExtrasEntityTypes.DIABLO.get(), 0.5, 63, 14.5, 180);
            Start.tick(server, 1);
            player.attack(diablo);
            diablo.addEffect(new MobEffectInstance(TensuraMobEffects.ANTI_MAGIC, 100)); // no spells: he walks straight at the player
            float health = diablo.getHealth();
            // A 50-damage magic shot from the player's eyes, aimed at him; if it struck, his
            // health would drop.
            TensuraProjectile shot = new TensuraProjectile(TensuraEntityTypes.MAGIC_PROJECTILE.get(), level);
            shot.setOwner(player);
            shot.setPos(player.getEyePosition());
            shot.setDamage(50.0F);
            shot.shootAt(diablo, 1.0F);
            level.addFreshEntity(shot);
            Start.tick(server, 16);
            // The shot is still alive past his z and his health is unchanged, so he stepped out of
            // its way rather than taking it.
            assertTrue(shot.isAlive() && shot.getZ() > diablo.getZ() + 1.0, "the shot flew past him");
            assertEquals(health, diablo.getHealth());

            // No gravity and zero velocity keep the player hovering at y 72 rather than falling
            // back at once.
            player.setNoGravity(true);
            player.setDeltaMovement(Vec3.ZERO);
            player.teleportTo(0.5, 72, 0.5);
            // After 18 ticks in the air he still walks; after 40 more he has taken flight above y
            // 70.
            Start.tick(server, 18);
            assertFalse(diablo.isFlying(), "a foe in the air for under 20 ticks");
            Start.tick(server, 40);
            assertTrue(diablo.isFlying() && diablo.getY() > 70.0);
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void heSparesRimuruTakesOnRivalsAndWhoeverAttacksRimuruAndCharmsTheWeak() {
        Start.load(tmp);
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerLevel level = server.overworld();
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Bystander");
            DiabloEntity diablo = add(level, ExtrasEntityTypes.DIABLO.get(), 0.5, 63, 8.5, 0);
            ArmyWaspEntity rimuru = add(level, nebType("rimuru_ogre_fight"), 3.5, 63, 8.5, 0);
            ArmyWaspEntity wasp = add(level, MonsterEntityTypes.ARMY_WASP.get(), 0.5, 63, 14.5, 0);
            Start.tick(server, 1);
            // A hit from Rimuru; the checks below show it starts no fight with him.
            diablo.hurt(level.damageSources().mobAttack(rimuru), 5.0F);
            assertFalse(rimuru.hurt(level.damageSources().mobAttack(diablo), 5.0F), "his blows on Rimuru are cancelled");
            assertFalse(wasp.hurt(level.damageSources().indirectMagic(diablo, diablo), 5.0F), "and on a mob that did nothing");
            Start.tick(server, 57); // the rival comes just before his 60th tick, so the wasp turns on Rimuru before he would charm the rival
            assertNull(diablo.getTarget(), "Rimuru's hit and an idle wasp start no fight");
            diablo.moveTo(0.5, 63, 8.5); // back from his wander
            // Clearing his walk target keeps him at the reset spot, so the rival's distance to him
            // is the one set up here.
            diablo.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);

            ArmyWaspEntity rival = add(level, nebType("ogre"), -6.5, 63, 8.5, 0);
            // Toughened so the rival lasts through the 20 ticks and the charm loop that follow.
            toughen(rival);
            Start.tick(server, 20);
            assertSame(rival, diablo.getTarget());
            assertSame(diablo, rival.getTarget(), "the rival takes him on too");
            wasp.setTarget(rimuru);
            // Ticks until the wasp has a temporary owner, at most 40 ticks, the sign that it was
            // charmed.
            for (int tick = 0; tick < 40 && TensuraStorages.getExistenceFrom(wasp).getTemporaryOwner() == null; tick++) Start.tick(server, 1);
            assertEquals(diablo.getUUID(), TensuraStorages.getExistenceFrom(wasp).getTemporaryOwner(), "the mob after Rimuru came first, and he charmed it");
            assertSame(rival, diablo.getTarget(), "the charmed mob is dropped and his brain takes the rival again");
            // Hitting Rimuru is enough to make the player his target, even over the rival.
            player.attack(rimuru);
            assertSame(player, diablo.getTarget(), "so does a player who hits Rimuru");
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void hisBrainTakesWhoeverHitHimButNeverRimuruAndDropsAFoeTurnedNeutralOrAlly() {
        Start.load(tmp);
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerLevel level = server.overworld();
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Hero");
            toughen(player);
            player.teleportTo(0.5, 63, 12.5);
            DiabloEntity diablo = add(level, ExtrasEntityTypes.DIABLO.get(), 0.5, 63, 6.5, 0);
            ArmyWaspEntity rimuru = add(level, nebType("rimuru_ogre_fight"), 3.5, 63, 6.5, 0);
            Start.tick(server, 1);
            // Rimuru hits him; ten ticks later neither his target nor his brain's ATTACK_TARGET
            // memory is set.
            diablo.hurt(level.damageSources().mobAttack(rimuru), 5.0F);
            Start.tick(server, 10);
            assertNull(diablo.getTarget());
            assertFalse(diablo.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET), "Rimuru's hit makes no target of him");

            player.attack(diablo);
            // The target set by the hit is removed, so the target seen after the next tick comes
            // from his brain.
            SubordinateHelper.removeTarget(diablo);
            Start.tick(server, 1); // his own scan for foes runs on every 20th tick only
            assertSame(player, diablo.getTarget(), "his brain takes whoever hit him");
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            // Making him neutral in the player's existence data must clear his target within one
            // tick.
            existence.addNeutralTarget(diablo.getUUID());
            Start.tick(server, 1);
            assertNull(diablo.getTarget(), "a foe turned neutral is dropped");
            existence.removeNeutralTarget(diablo.getUUID());
            player.attack(diablo);
            assertSame(player, diablo.getTarget());
            // Taming him to the player must also clear the target within one tick.
            diablo.tame(player);
            Start.tick(server, 1);
            assertNull(diablo.getTarget(), "and so is one turned ally");
        } finally {
            Start.stop(server);
        }
    }

    /** The projectile mixin as the loader applies it: its class made a TensuraProjectile, in a loader of its own. */
    private static Class<?> mixedInProjectile() throws Exception {
        // Reads the compiled mixin class from the classpath into an ASM tree, so it can be
        // rewritten before a class is defined from it.
        ClassNode node = new ClassNode();
        try (var in = DiabloProjectileTargetMixin.class.getResourceAsStream("DiabloProjectileTargetMixin.class")) {
            byte[] original = in.readAllBytes();
            // Byte 7 of a class file is the low byte of its major version.
            original[7] = Opcodes.V17; // the ASM on the test path reads class files up to Java 17's; this one uses nothing newer
            new ClassReader(original).accept(node, 0);
        }
        String projectile = Type.getInternalName(TensuraProjectile.class);
        // With TensuraProjectile as its superclass and the abstract flag cleared, the class can be
        // built and cast to a projectile whose handler runs on itself.
        node.superName = projectile;
        node.access &= ~Opcodes.ACC_ABSTRACT;
        // The first constructor is reduced to taking (EntityType, Level) and passing them on. It
        // loads this and both arguments from slots 0 to 2 and calls TensuraProjectile's
        // constructor. Its old local-variable table is dropped because it no longer fits the new
        // body.
        MethodNode init = node.methods.stream().filter(m -> m.name.equals("<init>")).findFirst().orElseThrow();
        init.desc = Type.getConstructorDescriptor(TensuraProjectile.class.getConstructor(EntityType.class, Level.class));
        init.instructions.clear();
        init.localVariables = null;
        for (int slot = 0; slot < 3; slot++) init.instructions.add(new VarInsnNode(Opcodes.ALOAD, slot));
        init.instructions.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, projectile, "<init>", init.desc));
        init.instructions.add(new InsnNode(Opcodes.RETURN));
        // COMPUTE_MAXS recomputes the stack and local sizes. The new constructor has no branches,
        // so it needs no stack-map frames, and the other methods keep the frames read above.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        byte[] bytes = writer.toByteArray();
        String name = DiabloProjectileTargetMixin.class.getName();
        // loadClass is overridden rather than findClass, so the rewritten bytes are defined here
        // for the mixin's name before the parent could return its own copy. Every other name goes
        // to the test's class loader, so TensuraProjectile and Entity are the same classes the
        // test uses.
        return new ClassLoader(DiabloFightTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                return className.equals(name) ? defineClass(name, bytes, 0, bytes.length) : super.loadClass(className, resolve);
            }
        }.loadClass(name);
    }

    @Test
    void hisShotsPassThroughWhomHeMayNotFightButHitHisFoes() throws Exception {
        Start.load(tmp);
        MinecraftServer server = Start.startServer(tmp.resolve("w"), 1L);
        try {
            ServerLevel level = server.overworld();
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Foe");
            DiabloEntity diablo = add(level, ExtrasEntityTypes.DIABLO.get(), 0.5, 63, 8.5, 0);
            ArmyWaspEntity rimuru = add(level, nebType("rimuru_ogre_fight"), 3.5, 63, 8.5, 0);
            Start.tick(server, 1);
            player.attack(diablo);
            Class<?> mixed = mixedInProjectile();
            // The handler takes the target and the callback, matching a canHitEntity injection
            // that can cancel with a boolean.
            Method handler = mixed.getDeclaredMethod("extras$limitDiabloTargets", Entity.class, CallbackInfoReturnable.class);
            handler.setAccessible(true);
            TensuraProjectile shot = (TensuraProjectile) mixed.getConstructor(EntityType.class, Level.class).newInstance(TensuraEntityTypes.MAGIC_PROJECTILE.get(), level);
            // Returns true only when the handler cancelled the call with false, that is, when the
            // shot may not hit the target.
            java.util.function.Function<Entity, Boolean> cancels = target -> {
                // A fresh cancellable callback for every call, so one check's cancellation does
                // not carry into the next.
                CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("canHitEntity", true);
                try {
                    handler.invoke(shot, target, cir);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                return cir.isCancelled() && !cir.getReturnValue();
            };
            // With no owner set, Rimuru is not spared.
            assertFalse(cancels.apply(rimuru), "a shot of nobody's");
            shot.setOwner(diablo);
            assertTrue(cancels.apply(rimuru), "his shot passes Rimuru");
            assertFalse(cancels.apply(player), "and hits his foe");
            // The shot itself is passed as a target that is not a living entity; the handler
            // leaves that call uncancelled.
            assertFalse(cancels.apply(shot), "what is not alive is left to the projectile");
            shot.setOwner(player);
            assertFalse(cancels.apply(rimuru));
        } finally {
            Start.stop(server);
        }
    }
}
