/*
 * Renders the mod's entities, its cargo block entity and the held camera through the real client
 * renderers, and checks what they ask for. Each test loads the mod, starts a server and joins a
 * player first. It then renders with full-bright light into a Recording, a buffer source that
 * notes every RenderType requested. Renderers are judged by those types, by the syvidor textures
 * and GeckoLib model and animation files they name, and by whether those files are on the
 * classpath. Later tests check the Looter shadow layer on Diablo, the magic camera item renderer,
 * and the player's arm poses while the camera is held.
 */
package com.syvidor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.syvidor.block.entity.CargoInTransitBlockEntity;
import com.syvidor.entity.AlignmentFieldEntity;
import com.syvidor.entity.DiabloEntity;
import com.syvidor.entity.LooterBlackHoleEntity;
import com.syvidor.entity.RealmPortalEntity;
import com.syvidor.entity.TeleportPortalEntity;
import com.syvidor.registry.ExtrasBlocks;
import com.syvidor.registry.ExtrasEntityTypes;
import com.syvidor.registry.ExtrasItems;
import com.syvidor.start.Start;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

class RenderersTest {
    @TempDir
    Path game;

    /** A buffer source that keeps the render types asked of it. */
    private static final class Recording implements MultiBufferSource {
        /**
         * Holds every type requested, in request order, repeats included.
         */
        final List<RenderType> types = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            types.add(type);
            // Vertices written here are never looked at; only which types were asked for matters.
            return new VertexConsumer() {};
        }

        /**
         * Matches on the toString prefix of RenderType. asked("eyes") is true for a type whose
         * string starts with "RenderType[eyes:", so the name must be the full render type name.
         */
        boolean asked(String name) {
            return types.stream().anyMatch(type -> type.toString().startsWith("RenderType[" + name + ":"));
        }

        void syvidorTextures(Set<String> into) {
            // Only composite types carry a texture state. Those without a texture give null and
            // are skipped, and only paths in the syvidor namespace are added.
            types.stream().filter(type -> type instanceof RenderType.CompositeRenderType).map(type -> ((RenderType.CompositeRenderType) type).state().textureState.texture())
                    .filter(id -> id != null && id.getNamespace().equals("syvidor")).forEach(id -> into.add(id.getPath()));
        }
    }

    /**
     * Uses a raw renderer because the type argument of getRenderer cannot be matched to a plain
     * Entity. 0xF000F0 is the packed full-bright light value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Recording render(Entity entity) {
        Recording buffers = new Recording();
        EntityRenderer renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
        renderer.render(entity, 0.0F, 0.0F, new PoseStack(), buffers, 0xF000F0);
        return buffers;
    }

    private static boolean shipped(String path) {
        // True when the path resolves under assets/syvidor on the test classpath, meaning the mod
        // ships the file.
        return RenderersTest.class.getClassLoader().getResource("assets/syvidor/" + path) != null;
    }

    @Test
    void eachRegisteredRendererDrawsAnEntityOfItsTypeWithAssetsTheModShips() {
        Start.load(game);
        MinecraftServer server = Start.startServer(game.resolve("w"), 1L);
        try {
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Viewer");
            ServerLevel level = server.overworld();
            var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
            // Each of the six mod entity types must be bound to its own renderer class in the
            // dispatcher's renderer map.
            Map.of(ExtrasEntityTypes.REALM_PORTAL.get(), RealmPortalRenderer.class, ExtrasEntityTypes.DIABLO.get(), DiabloRenderer.class,
                    ExtrasEntityTypes.DIABLO_DECOY.get(), DiabloDecoyRenderer.class, ExtrasEntityTypes.TELEPORT_PORTAL.get(), TeleportPortalRenderer.class,
                    ExtrasEntityTypes.LOOTER_BLACK_HOLE.get(), LooterBlackHoleRenderer.class, ExtrasEntityTypes.ALIGNMENT_FIELD.get(), AlignmentFieldRenderer.class)
                    .forEach((type, renderer) -> assertInstanceOf(renderer, dispatcher.renderers.get(type)));

            List<Entity> entities = new ArrayList<>();
            // One realm portal per target dimension, so each of the three portal textures gets
            // drawn.
            for (var target : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
                entities.add(RealmPortalEntity.create(level, player, target, new Vec3(3, 63, 3), 0, new Vec3(0, 63, 0), player.position(), 0, 0));
            }
            entities.add(ExtrasEntityTypes.DIABLO.get().create(level));
            entities.add(ExtrasEntityTypes.DIABLO_DECOY.get().create(level));
            entities.add(TeleportPortalEntity.spawn(level, 5, 63, 5, 160));
            entities.add(LooterBlackHoleEntity.spawn(level, new Vec3(8, 63, 8), player));
            AlignmentFieldEntity field = ExtrasEntityTypes.ALIGNMENT_FIELD.get().create(level);
            field.setRadius(4.0F);
            level.addFreshEntity(field);
            entities.add(field);
            // Lets the server run five ticks after spawning, before anything is drawn.
            Start.tick(server, 5);

            Set<String> assets = new TreeSet<>();
            for (Entity entity : entities) {
                Recording buffers = render(entity);
                // Every entity must ask for at least one buffer; the message names the type that
                // drew nothing.
                assertFalse(buffers.types.isEmpty(), entity.getType().toString());
                buffers.syvidorTextures(assets);
                // GeckoLib reads the model and animation files without asking for a buffer, so
                // their ids are taken from the renderer's model for the entity.
                if (dispatcher.getRenderer(entity) instanceof GeoEntityRenderer<?> geo) {
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    var model = (GeoModel) geo.getGeoModel();
                    for (Object id : List.of(model.getModelResource((GeoAnimatable) entity), model.getAnimationResource((GeoAnimatable) entity))) {
                        if (((ResourceLocation) id).getNamespace().equals("syvidor")) assets.add(((ResourceLocation) id).getPath());
                    }
                }
            }
            // Three portal textures, Diablo's skin and eyes, and its GeckoLib model and animation.
            // Any other syvidor texture some renderer asks for fails this check.
            assertEquals(Set.of("textures/entity/realm_portal/overworld.png", "textures/entity/realm_portal/nether.png", "textures/entity/realm_portal/end.png",
                    "textures/entity/diablo.png", "textures/entity/diablo_eyes.png", "geo/entity/diablo.geo.json", "animations/entity/diablo.animation.json"), assets);
            assets.forEach(path -> assertTrue(shipped(path), path));
            // The game draws an effect's icon from its id.
            net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.keySet().stream().filter(id -> id.getNamespace().equals("syvidor"))
                    .forEach(id -> assertTrue(shipped("textures/mob_effect/" + id.getPath() + ".png"), id.toString()));

            // The cargo marker, rising and sinking, a chest turned to its facing.
            var cargoRenderer = Start.BLOCK_ENTITY_RENDERERS.get(ExtrasBlocks.CARGO_IN_TRANSIT_ENTITY.get());
            assertInstanceOf(CargoInTransitRenderer.class, cargoRenderer);
            // place and sink get the same last two arguments, so only the direction differs
            // between the two markers.
            CargoInTransitBlockEntity.place(level, new BlockPos(2, 63, 9), Blocks.CHEST.defaultBlockState(), new CompoundTag(), 0, 60);
            CargoInTransitBlockEntity.sink(level, new BlockPos(3, 63, 9), Blocks.CHEST.defaultBlockState(), 0, 60);
            // Ten ticks let both markers move before they are drawn.
            Start.tick(server, 10);
            for (BlockPos pos : List.of(new BlockPos(2, 63, 9), new BlockPos(3, 63, 9))) {
                PoseStack pose = new PoseStack();
                @SuppressWarnings({"unchecked", "rawtypes"})
                var renderer = (BlockEntityRenderer) cargoRenderer;
                // Drawn at partial tick 0.5 into a throwaway buffer that is not inspected.
                renderer.render(level.getBlockEntity(pos), 0.5F, pose, new Recording(), 0xF000F0, 0);
                // PoseStack.clear() is true only when the base pose alone remains, so every push
                // in the renderer must be matched by a pop.
                assertTrue(pose.clear());
            }
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void geckoLibRenderersCarryTheLooterShadowLayerWhichDrawsOnlyForShadows() {
        Start.load(game);
        MinecraftServer server = Start.startServer(game.resolve("w"), 1L);
        // The entity is never added to the level; rendering works on the object alone.
        DiabloEntity diablo = ExtrasEntityTypes.DIABLO.get().create(server.overworld());
        try {
            Start.join(server, UUID.randomUUID(), "Viewer");
            Recording plain = render(diablo);
            // The aura layer's render type is named tno_looter_dark_aura. An ordinary Diablo draws
            // its eyes layer but not that one.
            assertTrue(plain.asked("eyes"));
            assertFalse(plain.asked("tno_looter_dark_aura"));

            // The layer looks up client state keyed by UUID, so marking this UUID is enough to
            // switch it on.
            LooterClientEvents.setKnownShadow(diablo.getUUID(), true);
            assertTrue(render(diablo).asked("tno_looter_dark_aura"));
            // Invisible, neither the eyes nor the shadow are drawn.
            diablo.setInvisible(true);
            Recording hidden = render(diablo);
            assertFalse(hidden.asked("eyes") || hidden.asked("tno_looter_dark_aura"));
        } finally {
            // The known-shadow flag is set through a static method, so it is cleared here to keep
            // it out of later tests in the same run.
            LooterClientEvents.setKnownShadow(diablo.getUUID(), false);
            Start.stop(server);
        }
    }

    @Test
    void theMagicCameraIsOneToAStackAndDrawsThroughItsGeckoLibRenderer() {
        Start.load(game);
        MinecraftServer server = Start.startServer(game.resolve("w"), 1L);
        try {
            Start.join(server, UUID.randomUUID(), "Photographer");
            Minecraft minecraft = Minecraft.getInstance();
            ItemStack camera = new ItemStack(ExtrasItems.MAGIC_CAMERA.get());
            assertEquals(1, camera.getMaxStackSize());
            minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, camera);

            Recording buffers = new Recording();
            // A first-person right-hand render, after which the renderer should report the hand
            // perspective.
            minecraft.gameRenderer.itemInHandRenderer.renderItem(minecraft.player, camera, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, false, new PoseStack(), buffers, 0xF000F0);
            MagicCameraRenderer renderer = assertInstanceOf(MagicCameraRenderer.class, GeoRenderProvider.of(camera).getGeoItemRenderer());
            // GeoRenderProvider must hand back the same renderer instance on each call.
            assertSame(renderer, GeoRenderProvider.of(camera).getGeoItemRenderer());
            assertTrue(renderer.isHandPerspective());
            Set<String> assets = new TreeSet<>();
            buffers.syvidorTextures(assets);
            var model = renderer.getGeoModel();
            // The model's resources are asked for with a null animatable, so they must not depend
            // on the item.
            assets.add(model.getModelResource(null).getPath());
            assets.add(model.getAnimationResource(null).getPath());
            assertEquals(Set.of("textures/item/magic_camera.png", "geo/item/magic_camera.geo.json", "animations/item/magic_camera.animation.json"), assets);
            assets.forEach(path -> assertTrue(shipped(path), path));
            // Without GL the view target is never made, so the screen face takes no view texture.
            assertFalse(MagicCameraView.isReady());
            assertFalse(buffers.types.stream().anyMatch(type -> type.toString().contains("dynamic/magic_camera_view")));

            // NONE is not a hand context, so the same renderer must leave the hand perspective.
            minecraft.gameRenderer.itemInHandRenderer.renderItem(minecraft.player, camera, ItemDisplayContext.NONE, false, new PoseStack(), buffers, 0xF000F0);
            assertFalse(renderer.isHandPerspective());
        } finally {
            Start.stop(server);
        }
    }

    /**
     * Compares each rotation to within 1e-5 radians.
     */
    private static void assertArm(ModelPart arm, float xRot, float yRot, float zRot) {
        assertEquals(xRot, arm.xRot, 1.0E-5F);
        assertEquals(yRot, arm.yRot, 1.0E-5F);
        assertEquals(zRot, arm.zRot, 1.0E-5F);
    }

    @Test
    void heldTheCameraRaisesBothArmsOrOneFollowingTheHeadAndTheCrouch() {
        Start.load(game);
        MinecraftServer server = Start.startServer(game.resolve("w"), 1L);
        try {
            Start.join(server, UUID.randomUUID(), "Photographer");
            LocalPlayer player = Minecraft.getInstance().player;
            PlayerRenderer renderer = (PlayerRenderer) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player);
            PlayerModel<?> model = renderer.getModel();
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ExtrasItems.MAGIC_CAMERA.get()));
            player.setXRot(20.0F);
            player.setYHeadRot(30.0F);
            // Pitch and yaw become 0.3491 and 0.5236 radians, and crouch is 0.2617994, which is 15
            // degrees. So the right arm's xRot comes to 0.3491 - 1.75 = -1.4009.
            float pitch = (float) Math.toRadians(20), yaw = (float) Math.toRadians(30), crouch = 0.2617994F;

            renderer.render(player, 0.0F, 0.0F, new PoseStack(), new Recording(), 0xF000F0);
            // With both hands free, both arms follow pitch and head yaw, each with its own fixed
            // offsets.
            assertArm(model.rightArm, pitch - 1.75F, yaw - 0.3F, 0.08F);
            assertArm(model.leftArm, pitch - 1.55F, yaw + 0.42F, -0.12F);

            // Something in the other hand: only the camera arm is raised; crouching raises it further.
            player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.BUCKET));
            player.setShiftKeyDown(true);
            renderer.render(player, 0.0F, 0.0F, new PoseStack(), new Recording(), 0xF000F0);
            assertArm(model.rightArm, pitch - 1.75F - crouch, yaw - 0.3F, 0.08F);
            assertArm(model.leftArm, 0.0F, 0.0F, 0.0F);

            // A left-handed player looking straight up: mirrored arms, pitch clamped at -2.4.
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            player.setShiftKeyDown(false);
            player.setMainArm(HumanoidArm.LEFT);
            // A pitch of -90 degrees is -1.5708 radians. -1.5708 - 1.75 = -3.32 and -1.5708 - 1.55
            // = -3.12 both fall below the clamp, so each arm reads -2.4.
            player.setXRot(-90.0F);
            renderer.render(player, 0.0F, 0.0F, new PoseStack(), new Recording(), 0xF000F0);
            // The left arm now takes the right arm's offsets with yaw and roll signs flipped, +0.3
            // and -0.08. The right arm takes the left's, -0.42 and 0.12.
            assertArm(model.leftArm, -2.4F, yaw + 0.3F, -0.08F);
            assertArm(model.rightArm, -2.4F, yaw - 0.42F, 0.12F);
        } finally {
            Start.stop(server);
        }
    }
}
