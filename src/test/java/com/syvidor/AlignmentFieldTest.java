/*
 * Integration tests for the Alignment Field skill, each run on a fresh server in a JUnit temp
 * folder. A test joins players and spawns mobs, ticks the server a counted number of times, then
 * asserts on magicule, field radius, effects and positions. The four tests cover the mastery gate
 * for learning, the charge and upkeep of the field, what the field does to entities inside and at
 * its edge, and the two movement mixins. The mixins are not applied to the loaded game classes, so
 * mixedInto rebuilds each mixin class as a subclass of its target. The test then calls the handler
 * on such an instance and passes its result into the real move path.
 */
package com.syvidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvidor.entity.AlignmentFieldEntity;
import com.syvidor.mixin.AlignmentFieldEntityMixin;
import com.syvidor.mixin.AlignmentFieldMovePlayerMixin;
import com.syvidor.mixin.ServerboundMovePlayerPacketAccessor;
import com.syvidor.registry.ExtrasEntityTypes;
import com.syvidor.registry.ExtrasSkills;
import com.syvidor.start.Start;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.monster.ArmyWaspEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class AlignmentFieldTest {
    /**
     * JUnit gives each test its own empty directory, so no world or player data carries over from
     * one test to the next.
     */
    @TempDir
    Path game;

    /**
     * Every test calls this first and calls Start.stop in its finally block, so a failed assertion
     * still shuts the server down; the world lives in the w subfolder with seed 1.
     */
    static MinecraftServer start(Path game) {
        Start.load(game);
        return Start.startServer(game.resolve("w"), 1L);
    }

    /**
     * Both the maximum attribute and the current magicule are set to the same amount, so the
     * caster starts full; the costs asserted later are measured from this figure.
     */
    static ServerPlayer caster(MinecraftServer server, String name, double magicule) {
        ServerPlayer player = Start.join(server, UUID.randomUUID(), name);
        player.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(magicule);
        TensuraStorages.getExistenceFrom(player).setMagicule(magicule);
        return player;
    }

    /**
     * The entity is placed at height 63 at the given x and z before it is added, so it enters the
     * level already at that spot.
     */
    static <T extends LivingEntity> T spawn(ServerLevel level, EntityType<T> type, double x, double z) {
        T entity = type.create(level);
        entity.moveTo(x, 63, z);
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * The box spans -100 to 100 on x and z and 0 to 200 in height, which takes in every spot these
     * tests use; the order of the returned list is not relied on beyond getFirst when one field
     * exists.
     */
    static List<AlignmentFieldEntity> fields(ServerLevel level) {
        return level.getEntitiesOfClass(AlignmentFieldEntity.class, new AABB(-100, 0, -100, 100, 200, 100));
    }

    @Test
    void itIsRefusedUntilAntiMagicAreaIsMasteredThenComesByItselfWithin100Ticks() {
        MinecraftServer server = start(game);
        try {
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Learner");
            SkillStorage skills = SkillAPI.getSkillsFrom(player);
            ManasSkillInstance attempt = ExtrasSkills.ALIGNMENT_FIELD.get().createDefaultInstance();
            assertFalse(skills.tryLearnSkill(attempt));
            assertEquals(60, attempt.getCoolDown(0));
            // getLast is used because the refusal has to be the most recent message the player
            // received.
            MutableComponent told = (MutableComponent) player.getReceivedMessages().getLast();
            assertEquals("tensura.skill.learn_points.failed_mastery", told.getKey());
            assertEquals(ChatFormatting.RED, told.getStyle().getColor());

            ManasSkillInstance area = AspectualMagics.ANTI_MAGIC_AREA.get().createDefaultInstance();
            skills.learnSkill(area, null);
            Start.tick(server, 100);
            assertTrue(skills.getSkill(ExtrasSkills.ALIGNMENT_FIELD.get()).isEmpty());
            // Mastery is raised only after the first 100 ticks, so the earlier empty check proves
            // that learning the area alone is not enough.
            area.setMastery(area.getMaxMastery());
            Start.tick(server, 100);
            assertTrue(skills.getSkill(ExtrasSkills.ALIGNMENT_FIELD.get()).isPresent());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void holdingChargesThenGrowsAFieldThatCostsEachSecondAndFadesOnReleaseOrWhenEnergyRunsOut() {
        MinecraftServer server = start(game);
        try {
            ServerLevel level = server.overworld();
            ServerPlayer player = caster(server, "Caster", 20_000);
            SkillStorage skills = SkillAPI.getSkillsFrom(player);
            ManasSkillInstance magic = ExtrasSkills.ALIGNMENT_FIELD.get().createDefaultInstance();
            skills.learnSkill(magic, null);
            assertTrue(skills.startHoldSkill(magic, 0, 0));
            Start.tick(server, 100);
            assertEquals(1, level.getEntitiesOfClass(MagicCircle.class, player.getBoundingBox().inflate(2)).size());
            assertTrue(fields(level).isEmpty());
            Start.tick(server, 1);
            AlignmentFieldEntity field = fields(level).getFirst();
            assertEquals(4.0F, field.getRadius());
            assertEquals(19_000, TensuraStorages.getExistenceFrom(player).getMagicule());
            Start.tick(server, 100);
            assertEquals(32.0F, field.getRadius());
            Start.tick(server, 100);
            assertEquals(60.0F, field.getRadius());
            assertEquals(9_000, TensuraStorages.getExistenceFrom(player).getMagicule());

            // Releasing the hold sets the field fading rather than removing it, and the field is
            // gone within 30 more ticks.
            skills.handleSkillRelease(magic, 0, 0, false);
            assertTrue(field.isFading());
            Start.tick(server, 30);
            assertTrue(field.isRemoved());

            // Short of the start cost, the charge ends without a field.
            TensuraStorages.getExistenceFrom(player).setMagicule(500);
            // With 500, below the 1,000 start cost, 101 ticks end both the charge and the hold
            // with no field spawned.
            skills.startHoldSkill(magic, 0, 0);
            Start.tick(server, 101);
            assertTrue(fields(level).isEmpty());
            assertTrue(skills.getHeldSkills().isEmpty());

            // Enough for the start and one second more.
            TensuraStorages.getExistenceFrom(player).setMagicule(2_500);
            // 2,500 covers the 1,000 start and one 1,000 upkeep, leaving 500. The field stands at
            // tick 121, and the failed payment at the next second sets it fading and ends the
            // hold.
            skills.startHoldSkill(magic, 0, 0);
            Start.tick(server, 121);
            assertFalse(fields(level).getFirst().isFading());
            Start.tick(server, 20);
            assertTrue(fields(level).getFirst().isFading());
            assertTrue(skills.getHeldSkills().isEmpty());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void aFieldGivesAntiMagicButNotToCreativePlayersHurtsUndeadAndPutsBackAMobCrossingIn() {
        MinecraftServer server = start(game);
        try {
            ServerLevel level = server.overworld();
            ServerPlayer player = caster(server, "Caster", 20_000);
            ServerPlayer creative = Start.join(server, UUID.randomUUID(), "Builder");
            creative.getAbilities().instabuild = true;
            creative.moveTo(2, 63, 0);
            ArmyWaspEntity wasp = spawn(level, MonsterEntityTypes.ARMY_WASP.get(), 0.5, 2);
            // A throwaway entity type built from the ArmyWasp constructor and bound to the undead
            // tag lets the field's undead check see an undead mob without needing a real undead
            // type.
            EntityType<ArmyWaspEntity> undeadType = EntityType.Builder.<ArmyWaspEntity>of(ArmyWaspEntity::new, MobCategory.MONSTER).build("test:undead");
            undeadType.bindTag(EntityTypeTags.UNDEAD);
            ArmyWaspEntity undead = spawn(level, undeadType, 0.5, -2);
            undead.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
            undead.setHealth(100);
            ArmyWaspEntity outsider = spawn(level, MonsterEntityTypes.ARMY_WASP.get(), 0.5, 20);
            SkillStorage skills = SkillAPI.getSkillsFrom(player);
            ManasSkillInstance magic = ExtrasSkills.ALIGNMENT_FIELD.get().createDefaultInstance();
            skills.learnSkill(magic, null);
            skills.startHoldSkill(magic, 0, 0);
            Start.tick(server, 101);
            // The outsider is moved to z 5 with a velocity of -1 on z per tick, aiming it into the
            // field.
            outsider.moveTo(0.5, 63, 5);
            outsider.setDeltaMovement(0, 0, -1);
            Start.tick(server, 1);
            // After one tick it is still at z 5 and its motion is zeroed, so the crossing was
            // undone instead of being merely slowed.
            assertEquals(5, outsider.getZ());
            assertEquals(Vec3.ZERO, outsider.getDeltaMovement());
            Start.tick(server, 20);

            var antiMagic = TensuraMobEffects.getReference(TensuraMobEffects.ANTI_MAGIC);
            assertTrue(wasp.hasEffect(antiMagic));
            assertFalse(creative.hasEffect(antiMagic));
            // The undead wasp went from 100 to 60 health, while the plain wasp kept full health,
            // so only the undead takes this damage.
            assertEquals(60, undead.getHealth());
            assertEquals(wasp.getMaxHealth(), wasp.getHealth());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void theMixinsStopAnEntitysOwnMoveAndAPlayersMovePacketAtTheEdge() throws Exception {
        String config = new String(AlignmentFieldTest.class.getResourceAsStream("/syvidor.mixins.json").readAllBytes());
        assertTrue(config.contains("\"AlignmentFieldEntityMixin\"") && config.contains("\"AlignmentFieldMovePlayerMixin\""));
        MinecraftServer server = start(game);
        try {
            ServerLevel level = server.overworld();
            AlignmentFieldEntity field = ExtrasEntityTypes.ALIGNMENT_FIELD.get().create(level);
            field.moveTo(0, 64, 0);
            field.setRadius(4.0F);
            level.addFreshEntity(field);

            Class<?> mixedWasp = mixedInto(AlignmentFieldEntityMixin.class, ArmyWaspEntity.class);
            // This (EntityType, Level) constructor exists on the mixed class only because
            // mixedInto copied it from ArmyWaspEntity's public constructors.
            ArmyWaspEntity wasp = (ArmyWaspEntity) mixedWasp.getConstructor(EntityType.class, Level.class).newInstance(MonsterEntityTypes.ARMY_WASP.get(), level);
            wasp.moveTo(-5, 63, 0);
            level.addFreshEntity(wasp);
            // The handler is called by reflection with the wasp as this, the way the HEAD
            // injection would call it, and its clipped vector is what move then receives.
            wasp.move(MoverType.SELF, (Vec3) handler(mixedWasp, "extras$clipFieldMovement").invoke(wasp, new Vec3(1, 0, 0)));
            assertEquals(-4 - wasp.getBbWidth() / 2, wasp.getX(), 1.0E-3);

            ServerPlayer walker = Start.join(server, UUID.randomUUID(), "Walker");
            walker.moveTo(-5, 63, 0);
            Class<?> mixedListener = mixedInto(AlignmentFieldMovePlayerMixin.class, ServerGamePacketListenerImpl.class);
            // The listener is built through the constructor that takes the player, copied onto the
            // mixed class the same way as the wasp's.
            ServerGamePacketListenerImpl listener = (ServerGamePacketListenerImpl) mixedListener.getConstructor(ServerPlayer.class).newInstance(walker);
            ServerboundMovePlayerPacket packet = new MovePacket(-4, 63, 0);
            // The callback is created as not cancellable, which is all the handler needs since it
            // only rewrites the packet's coordinates.
            CallbackInfo ci = new CallbackInfo("handleMovePlayer", false);
            // The handler runs before handleMovePlayer, matching the HEAD injection, so the real
            // handler reads the already clipped x.
            handler(mixedListener, "extras$clipFieldMovement").invoke(listener, packet, ci);
            listener.handleMovePlayer(packet);
            assertEquals(-4 - walker.getBbWidth() / 2, walker.getX(), 1.0E-3);
        } finally {
            Start.stop(server);
        }
    }

    /** A move packet as the accessor mixin leaves it. */
    static class MovePacket extends ServerboundMovePlayerPacket.Pos implements ServerboundMovePlayerPacketAccessor {
        MovePacket(double x, double y, double z) { super(x, y, z, true); }
        /**
         * The setters write the private x, y and z fields declared on ServerboundMovePlayerPacket.
         * A reflection failure is rethrown unchecked so the accessor methods keep their
         * signatures.
         */
        private void set(String name, double value) {
            try {
                Field field = ServerboundMovePlayerPacket.class.getDeclaredField(name);
                field.setAccessible(true);
                field.setDouble(this, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        @Override public void syvidor$setX(double x) { set("x", x); }
        @Override public void syvidor$setY(double y) { set("y", y); }
        @Override public void syvidor$setZ(double z) { set("z", z); }
    }

    /**
     * The method is matched by name only, so the name must be unique on the mixed class. A missing
     * name throws from orElseThrow, and setAccessible is needed because the handlers are private.
     */
    static Method handler(Class<?> mixed, String name) {
        Method method = Arrays.stream(mixed.getDeclaredMethods()).filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
        method.setAccessible(true);
        return method;
    }

    /** The mixin class loaded again as a subclass of its target, so that its handlers run with `this` being the target. */
    static Class<?> mixedInto(Class<?> mixin, Class<?> target) throws Exception {
        // These are the mixin's own compiled bytes, read from the class file resource next to it.
        byte[] bytes = mixin.getResourceAsStream(mixin.getSimpleName() + ".class").readAllBytes();
        // Bytes 6 and 7 of a class file hold its major version, high byte first, so this rewrites
        // the version to V17's value of 61.
        bytes[6] = 0;
        bytes[7] = (byte) Opcodes.V17; // the ASM on the classpath reads class files up to Java 18
        String superName = Type.getInternalName(target);
        // Flag 0 means nothing is recomputed: the copied methods keep their frames, and each
        // generated constructor sets its own maxs.
        ClassWriter writer = new ClassWriter(0);
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visit(int version, int access, String name, String signature, String superclass, String[] interfaces) {
                // The abstract flag is cleared so the class can be instantiated. The generic
                // signature is dropped and the superclass becomes the target, while the interfaces
                // are kept.
                super.visit(version, access & ~Opcodes.ACC_ABSTRACT, name, null, superName, interfaces);
                // For each public constructor of the target, a constructor with the same
                // descriptor is emitted that passes all its arguments to super. For example,
                // (EntityType, Level) loads this, then slots 1 and 2 with ALOAD, since getOpcode
                // turns ILOAD into the load suited to each type.
                for (Constructor<?> constructor : target.getConstructors()) {
                    String descriptor = Type.getConstructorDescriptor(constructor);
                    MethodVisitor init = super.visitMethod(Opcodes.ACC_PUBLIC, "<init>", descriptor, null, null);
                    init.visitVarInsn(Opcodes.ALOAD, 0);
                    int slot = 1;
                    for (Type argument : Type.getArgumentTypes(descriptor)) {
                        init.visitVarInsn(argument.getOpcode(Opcodes.ILOAD), slot);
                        // long and double arguments take two slots, so slot ends at one for this
                        // plus the sum of the argument sizes.
                        slot += argument.getSize();
                    }
                    init.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", descriptor, false);
                    init.visitInsn(Opcodes.RETURN);
                    // slot bounds both the operand stack, which holds this and every argument at
                    // once, and the locals.
                    init.visitMaxs(slot, slot);
                }
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                // Returning null drops the mixin's own constructors, because they call its old
                // superclass's constructor, which the verifier would reject now that the
                // superclass is the target.
                return name.equals("<init>") ? null : super.visitMethod(access, name, descriptor, signature, exceptions);
            }
        }, 0);
        byte[] mixed = writer.toByteArray();
        // A new child loader of the mixin's loader defines the class, so target and accessor types
        // resolve to the classes already loaded, and the same class name does not clash with the
        // mixin itself. Passing null as the name takes it from the bytes.
        return new ClassLoader(mixin.getClassLoader()) {
            Class<?> define() {
                return defineClass(null, mixed, 0, mixed.length);
            }
        }.define();
    }
}
