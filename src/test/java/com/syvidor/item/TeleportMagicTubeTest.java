/*
 * Tests the teleport magic tube on a real server started by Start in a per-test temporary game
 * folder. Each test builds chests, binds a fresh tube by right-clicking a block, then drops the
 * tube at some spot and ticks the server. It then checks where the chest ended up: source and
 * target blocks, cargo-in-transit markers, portal entities near both ends, loose item drops, and
 * whether the tube still carries its BOUND_CARGO component. The FTB Chunks test installs its own
 * claim manager and marks the mod loaded. It clears ProtectionCompat's cached answer before and
 * after, so that setup never leaks into another test.
 */
package com.syvidor.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvidor.block.entity.CargoInTransitBlockEntity;
import com.syvidor.compat.ProtectionCompat;
import com.syvidor.data.BoundCargo;
import com.syvidor.entity.TeleportPortalEntity;
import com.syvidor.registry.ExtrasBlocks;
import com.syvidor.registry.ExtrasDataComponents;
import com.syvidor.registry.ExtrasItems;
import com.syvidor.start.Start;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeleportMagicTubeTest {
    /**
     * JUnit gives each test its own folder. Stopping and restarting the server on the same "w"
     * subfolder keeps the saved world, which the restart test relies on.
     */
    @TempDir
    Path game;

    /**
     * These two positions sit one block apart along x. The tests place LEFT and RIGHT chest types
     * here and treat them as the two halves of one double chest.
     */
    private static final BlockPos LEFT = new BlockPos(3, 63, 3);
    private static final BlockPos RIGHT = new BlockPos(4, 63, 3);

    /**
     * Places a chest of the given type with UPDATE_ALL and puts the content into slot 0. The cast
     * assumes the block entity at pos is a chest, which setting a chest block gives here.
     */
    private static ChestBlockEntity chest(Level level, BlockPos pos, ChestType type, ItemStack content) {
        level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, type), Block.UPDATE_ALL);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
        chest.setItem(0, content);
        return chest;
    }

    /** The player holds a fresh tube and right-clicks the block with it. */
    private static InteractionResult useTube(ServerPlayer player, ItemStack tube, BlockPos pos) {
        // The tube must be in the main hand before useItemOn, since the same stack and hand are
        // passed to it. The hit is on the top face at the block's centre.
        player.setItemInHand(InteractionHand.MAIN_HAND, tube);
        return player.gameMode.useItemOn(player, player.level(), tube, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The player stands at x, z of the level, looks down and drops the tube at his feet. */
    private static ItemEntity dropAt(ServerPlayer player, ServerLevel level, double x, double z, ItemStack tube) {
        // Pitch 90 looks straight down, so the drop lands at x, z. The later check that a drop at
        // 10.5, 10.5 ends in block (10, 63, 10) relies on this. The hand is emptied first so only
        // the passed stack is involved.
        player.teleportTo(level, x, 63, z, 0, 90);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return player.drop(tube, false);
    }

    /**
     * Sums the counts of every loose item entity in the level except tubes, keyed by item path.
     * Integer::sum merges stacks of the same item, so two separate bucket stacks still give one
     * "bucket" entry. An empty map means nothing was dropped.
     */
    private static Map<String, Integer> drops(ServerLevel level) {
        return StreamSupport.stream(level.getAllEntities().spliterator(), false).filter(e -> e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).getItem()).filter(s -> !s.is(ExtrasItems.TELEPORT_MAGIC_TUBE.get()))
                .collect(Collectors.toMap(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath(), ItemStack::getCount, Integer::sum));
    }

    @Test
    void theTubeBindsAChestTheBinderMayBuildAtAndNothingElse() {
        Start.load(game);
        MinecraftServer server = Start.startServer(game.resolve("w"), 1L);
        try {
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Binder");
            ServerLevel level = server.overworld();
            chest(level, LEFT, ChestType.LEFT, ItemStack.EMPTY);
            chest(level, RIGHT, ChestType.RIGHT, ItemStack.EMPTY);
            ItemStack single = new ItemStack(ExtrasItems.TELEPORT_MAGIC_TUBE.get());
            ItemStack half = new ItemStack(ExtrasItems.TELEPORT_MAGIC_TUBE.get());
            chest(level, new BlockPos(8, 63, 8), ChestType.SINGLE, ItemStack.EMPTY);
            assertEquals(InteractionResult.CONSUME, useTube(player, single, new BlockPos(8, 63, 8)));
            assertEquals(InteractionResult.CONSUME, useTube(player, half, RIGHT));
            // The binding records dimension, position and the binder's UUID, so the later claim
            // test can check the binder by that UUID.
            assertEquals(new BoundCargo(Level.OVERWORLD, new BlockPos(8, 63, 8), player.getUUID()), single.get(ExtrasDataComponents.BOUND_CARGO.get()));
            assertEquals(RIGHT, half.get(ExtrasDataComponents.BOUND_CARGO.get()).pos());

            // Stone, and a Lootr chest, are no cargo.
            ChestBlock lootrChest = new ChestBlock(BlockBehaviour.Properties.of());
            // The new chest block is given the lootr containers tag. The tube should refuse it
            // although it is a ChestBlock.
            lootrChest.getTags().add(TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("lootr", "containers")));
            level.setBlock(new BlockPos(6, 63, 6), lootrChest.defaultBlockState(), Block.UPDATE_ALL);
            ItemStack tube = new ItemStack(ExtrasItems.TELEPORT_MAGIC_TUBE.get());
            assertEquals(InteractionResult.PASS, useTube(player, tube, new BlockPos(6, 62, 6)));
            assertEquals(InteractionResult.PASS, useTube(player, tube, new BlockPos(6, 63, 6)));
            assertFalse(tube.has(ExtrasDataComponents.BOUND_CARGO.get()));
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void aTubeBoundBeforeARestartPullsTheDoubleChestWithItsItemsIntoTheNetherOnceAndNotWithoutRoom() {
        Start.load(game);
        MinecraftServer server = Start.startServer(game.resolve("w"), 1L);
        try {
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Binder");
            chest(server.overworld(), LEFT, ChestType.LEFT, new ItemStack(Items.BUCKET, 3));
            chest(server.overworld(), RIGHT, ChestType.RIGHT, new ItemStack(Items.SPYGLASS));
            useTube(player, new ItemStack(ExtrasItems.TELEPORT_MAGIC_TUBE.get()), LEFT);
            Start.stop(server);
            server = Start.startServer(game.resolve("w"), 1L);
            // Rejoining with the same UUID restores the player's saved inventory, including the
            // bound tube.
            player = Start.join(server, player.getUUID(), "Binder");
            ServerLevel overworld = server.overworld();
            ServerLevel nether = server.getLevel(Level.NETHER);
            ItemStack tube = player.getMainHandItem();

            // A block over the spot leaves no 2-high room: nothing moves.
            nether.setBlock(new BlockPos(20, 64, 20), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            // The stone at y 64 sits directly over the landing block (20, 63, 20).
            ItemEntity blocked = dropAt(player, nether, 20.5, 20.5, tube);
            Start.tick(server, 20);
            assertInstanceOf(ChestBlockEntity.class, overworld.getBlockEntity(LEFT));
            // The blocked tube keeps its binding. It is discarded so it cannot act on later ticks.
            assertTrue(blocked.getItem().has(ExtrasDataComponents.BOUND_CARGO.get()));
            blocked.discard();

            // A copy carries the same binding into a second drop at a spot with room.
            ItemEntity dropped = dropAt(player, nether, 10.5, 10.5, tube.copy());
            Start.tick(server, 20);
            // Twenty ticks after the drop, the transfer is under way at both ends. The source
            // holds a marker, the target's east neighbour (the right half's slot) holds one too,
            // and one portal stands within 2 blocks of each end.
            BlockPos target = new BlockPos(10, 63, 10);
            assertEquals(target, dropped.blockPosition());
            assertEquals(ExtrasBlocks.CARGO_IN_TRANSIT.get(), overworld.getBlockState(LEFT).getBlock());
            assertEquals(ExtrasBlocks.CARGO_IN_TRANSIT.get(), nether.getBlockState(target.relative(Direction.EAST)).getBlock());
            assertEquals(1, overworld.getEntitiesOfClass(TeleportPortalEntity.class, new AABB(LEFT).inflate(2)).size());
            assertEquals(1, nether.getEntitiesOfClass(TeleportPortalEntity.class, new AABB(target).inflate(2)).size());

            // After 200 more ticks the double chest has arrived intact. The halves keep their
            // order (LEFT at target, RIGHT to its east) and their slot contents (3 buckets, the
            // spyglass). Neither level has loose items and the target portal is gone.
            Start.tick(server, 200);
            assertTrue(overworld.getBlockState(LEFT).isAir() && overworld.getBlockState(RIGHT).isAir());
            BlockState left = nether.getBlockState(target);
            assertEquals(ChestType.LEFT, left.getValue(ChestBlock.TYPE));
            assertEquals(ChestType.RIGHT, nether.getBlockState(target.relative(Direction.EAST)).getValue(ChestBlock.TYPE));
            assertEquals(3, ((ChestBlockEntity) nether.getBlockEntity(target)).getItem(0).getCount());
            assertTrue(((ChestBlockEntity) nether.getBlockEntity(target.relative(Direction.EAST))).getItem(0).is(Items.SPYGLASS));
            assertEquals(Map.of(), drops(overworld));
            assertEquals(Map.of(), drops(nether));
            assertTrue(nether.getEntitiesOfClass(TeleportPortalEntity.class, new AABB(target).inflate(2)).isEmpty());

            // Dropped again where there is room, the tube brings nothing more and loses its binding.
            ItemEntity again = dropAt(player, nether, 30.5, 30.5, dropped.getItem());
            dropped.discard();
            Start.tick(server, 20);
            assertFalse(again.getItem().has(ExtrasDataComponents.BOUND_CARGO.get()));
            assertTrue(nether.getBlockState(new BlockPos(30, 63, 30)).isAir());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void aMarkerRemovedBeforeArrivalDropsTheChestAndItsItems() {
        Start.load(game);
        MinecraftServer server = Start.startServer(game.resolve("w"), 1L);
        try {
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Binder");
            ServerLevel level = server.overworld();
            // A single chest with 2 buckets, so the expected drops are exactly one chest item and
            // two buckets.
            chest(level, LEFT, ChestType.SINGLE, new ItemStack(Items.BUCKET, 2));
            ItemStack tube = new ItemStack(ExtrasItems.TELEPORT_MAGIC_TUBE.get());
            useTube(player, tube, LEFT);
            dropAt(player, level, 10.5, 10.5, tube);
            Start.tick(server, 20);
            BlockPos target = new BlockPos(10, 63, 10);
            assertInstanceOf(CargoInTransitBlockEntity.class, level.getBlockEntity(target));

            // Removing the target marker before arrival drops the chest and its items at once,
            // before any further tick.
            level.removeBlock(target, false);
            assertEquals(Map.of("chest", 1, "bucket", 2), drops(level));
            // Ticking past the arrival time must add nothing. The map is unchanged, and both
            // source and target stay air, so the cargo is never delivered or dropped twice.
            Start.tick(server, 200);
            assertTrue(level.getBlockState(target).isAir() && level.getBlockState(LEFT).isAir());
            assertEquals(Map.of("chest", 1, "bucket", 2), drops(level));
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void aBindingWhoseChestIsGoneIsDropped() {
        Start.load(game);
        MinecraftServer server = Start.startServer(game.resolve("w"), 1L);
        try {
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Binder");
            ServerLevel level = server.overworld();
            chest(level, LEFT, ChestType.SINGLE, ItemStack.EMPTY);
            ItemStack tube = new ItemStack(ExtrasItems.TELEPORT_MAGIC_TUBE.get());
            useTube(player, tube, LEFT);
            // The bound chest is removed before the drop. The tube finds no cargo, loses its
            // binding and places nothing at the target.
            level.removeBlock(LEFT, false);
            ItemEntity dropped = dropAt(player, level, 10.5, 10.5, tube);
            Start.tick(server, 20);
            assertNull(dropped.getItem().get(ExtrasDataComponents.BOUND_CARGO.get()));
            assertTrue(level.getBlockState(new BlockPos(10, 63, 10)).isAir());
        } finally {
            Start.stop(server);
        }
    }

    @Test
    void withFtbChunksAClaimOrAnOfflineBinderStopsBindingAndDelivery() throws Exception {
        Start.load(game);
        MinecraftServer server = Start.startServer(game.resolve("w"), 1L);
        // A fresh claim manager and a loaded ftbchunks entry switch protection checks on. The
        // cache reset makes ProtectionCompat read the ModList again for this test.
        ClaimedChunkManager claims = new ClaimedChunkManager();
        ModList.get().addLoaded("ftbchunks");
        FTBChunksAPI.api().setManager(claims);
        resetProtectionCache();
        try {
            ServerPlayer player = Start.join(server, UUID.randomUUID(), "Binder");
            ServerLevel level = server.overworld();
            ChunkTeamData stranger = new ChunkTeamData(UUID.randomUUID());
            chest(level, LEFT, ChestType.SINGLE, ItemStack.EMPTY);
            BlockPos foreign = new BlockPos(40, 63, 40);
            chest(level, foreign, ChestType.SINGLE, ItemStack.EMPTY);
            claims.claim(new ChunkDimPos(Level.OVERWORLD, new ChunkPos(foreign)), stranger);
            ItemStack tube = new ItemStack(ExtrasItems.TELEPORT_MAGIC_TUBE.get());
            // The foreign chest stands in a chunk claimed by another team, so binding it is
            // refused. LEFT is unclaimed and binds.
            assertEquals(InteractionResult.PASS, useTube(player, tube, foreign));
            assertEquals(InteractionResult.CONSUME, useTube(player, tube, LEFT));

            // The tube's spot is claimed by a stranger: nothing moves; once the binder joins that team it does.
            claims.claim(new ChunkDimPos(Level.OVERWORLD, new ChunkPos(new BlockPos(10, 63, 10))), stranger);
            ItemEntity dropped = dropAt(player, level, 10.5, 10.5, tube);
            Start.tick(server, 10);
            assertInstanceOf(ChestBlockEntity.class, level.getBlockEntity(LEFT));

            // An offline binder cannot be checked against the claims.
            stranger.getMembers().add(player.getUUID());
            server.getPlayerList().remove(player);
            Start.tick(server, 10);
            assertInstanceOf(ChestBlockEntity.class, level.getBlockEntity(LEFT));

            // Once the binder is back online, the next 10 ticks start the transfer. The source
            // becomes a marker and the dropped tube still holds its binding.
            Start.join(server, player.getUUID(), "Binder");
            Start.tick(server, 10);
            assertInstanceOf(CargoInTransitBlockEntity.class, level.getBlockEntity(LEFT));
            assertTrue(dropped.getItem().has(ExtrasDataComponents.BOUND_CARGO.get()));
        } finally {
            // Removes the manager, drops ftbchunks from the loaded list and clears the cache
            // again, so later tests run without claim checks.
            FTBChunksAPI.api().setManager(null);
            ModList.get().setLoaded(ModList.get().getLoaded().stream().filter(id -> !id.equals("ftbchunks")).toList());
            resetProtectionCache();
            Start.stop(server);
        }
    }

    /** ProtectionCompat keeps its ModList answer for the run; each run here says anew. */
    private static void resetProtectionCache() throws ReflectiveOperationException {
        // The field is static, so field.set with a null owner clears it. ProtectionCompat then
        // asks the ModList afresh on its next check.
        var field = ProtectionCompat.class.getDeclaredField("ftbChunks");
        field.setAccessible(true);
        field.set(null, null);
    }
}
