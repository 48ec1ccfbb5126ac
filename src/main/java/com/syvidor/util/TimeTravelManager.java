package com.syvidor.util;

import com.syvidor.TensuraExtras;
import com.syvidor.skill.unique.TimeTravelerSkill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Server half of Time Traveler. A request stops the integrated server; once the save is closed it
 * is reset to the world's beginning, generated again from the seed kept when the skill was
 * learned. In single-player the client reads this state in the same JVM, so no packet carries it.
 */
public final class TimeTravelManager {
    private static final String SEED = "TimeTravelSeed";
    private static final ResourceLocation SKILL_ID = ResourceLocation.fromNamespaceAndPath("syvidor", "time_traveler");
    /** What the reopened world must not keep of the old one: its clock, its spawn and its fights. */
    private static final List<String> WORLD_PROGRESS = List.of("Time", "DayTime", "SpawnX", "SpawnY", "SpawnZ",
            "SpawnAngle", "initialized", "DragonFight", "WanderingTraderId", "ScheduledEvents");
    /** The traveller keeps what they are, but not where they were. */
    private static final List<String> PLAYER_PLACE = List.of("Pos", "Motion", "Rotation", "Dimension", "FallDistance");

    private static volatile boolean pending;
    private static volatile boolean resetReady;
    private static volatile boolean resetFailed;
    private static volatile boolean clientReopenStarted;
    @Nullable private static volatile String pendingLevelId;
    @Nullable private static Path pendingWorld;
    @Nullable private static UUID traveller;
    private static long seed;

    private TimeTravelManager() {
    }

    public static void recordSeed(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level() instanceof ServerLevel level) {
            instance.getOrCreateTag().putLong(SEED, level.getSeed());
            instance.markDirty();
        }
    }

    public static void request(ManasSkillInstance instance, LivingEntity entity) {
        if (pending || !(entity instanceof ServerPlayer player) || player.getServer() == null) {
            return;
        }
        MinecraftServer server = player.getServer();
        CompoundTag tag = instance.getOrCreateTag();
        pendingWorld = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
        pendingLevelId = pendingWorld.getFileName().toString();
        traveller = player.getUUID();
        seed = tag.contains(SEED) ? tag.getLong(SEED) : player.serverLevel().getSeed();
        resetReady = false;
        resetFailed = false;
        clientReopenStarted = false;
        pending = true;
        try {
            server.halt(false);
        } catch (RuntimeException exception) {
            // The server keeps running, so the client must not wait for a reset.
            TensuraExtras.LOGGER.error("Unable to stop the server for Time Traveler", exception);
            clear();
        }
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        // The traveller's latest state must be on disk before the reset reads it.
        if (pending && !resetReady && !resetFailed) {
            event.getServer().getPlayerList().saveAll();
        }
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        if (!pending || resetReady || resetFailed || pendingWorld == null) {
            return;
        }
        try {
            resetSave(pendingWorld, traveller, seed);
            resetReady = true;
        } catch (IOException | RuntimeException exception) {
            TensuraExtras.LOGGER.error("Unable to reset the world for Time Traveler", exception);
            resetFailed = true;
        }
    }

    /** The traveller's first login into the reopened world completes the use. */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!resetReady || !clientReopenStarted || !(event.getEntity() instanceof ServerPlayer player)
                || !player.getUUID().equals(traveller)) {
            return;
        }
        traveller = null;
        TimeTravelerSkill.applySuccessfulUse(SkillAPI.getSkillsFrom(player).getSkill(SKILL_ID).orElse(null), player, 0);
        LooterManager.clearActiveShadowsForWorldReset(player);
    }

    /**
     * Everything of the old world goes but its settings and the traveller's own data; the seed is
     * the recorded one, so the world is generated again as it began.
     */
    private static void resetSave(Path world, @Nullable UUID player, long worldSeed) throws IOException {
        Path levelFile = world.resolve(LevelResource.LEVEL_DATA_FILE.getId());
        CompoundTag level = NbtIo.readCompressed(levelFile, NbtAccounter.unlimitedHeap());
        CompoundTag data = level.getCompound("Data");
        WORLD_PROGRESS.forEach(data::remove);
        // A single-player host's data may be kept in the level file itself.
        if (data.contains("Player")) {
            PLAYER_PLACE.forEach(data.getCompound("Player")::remove);
        }
        CompoundTag settings = data.getCompound("WorldGenSettings");
        settings.putLong("seed", worldSeed);
        data.put("WorldGenSettings", settings);
        level.put("Data", data);

        Path playerFile = player == null ? null
                : world.resolve(LevelResource.PLAYER_DATA_DIR.getId()).resolve(player + ".dat");
        CompoundTag playerData = playerFile != null && Files.exists(playerFile)
                ? NbtIo.readCompressed(playerFile, NbtAccounter.unlimitedHeap()) : null;
        if (playerData != null) {
            PLAYER_PLACE.forEach(playerData::remove);
        }

        try (Stream<Path> files = Files.walk(world)) {
            // The two files written back are overwritten, not deleted, so a failed delete never
            // leaves the save without them.
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                if (!file.equals(world) && !file.equals(levelFile) && (playerFile == null || !playerFile.startsWith(file))) {
                    Files.delete(file);
                }
            }
        }
        NbtIo.writeCompressed(level, levelFile);
        if (playerData != null) {
            Files.createDirectories(playerFile.getParent());
            NbtIo.writeCompressed(playerData, playerFile);
        }
    }

    public static boolean isPending() {
        return pending;
    }

    public static boolean isResetReady() {
        return resetReady;
    }

    public static boolean isResetFailed() {
        return resetFailed;
    }

    @Nullable
    public static String getPendingLevelId() {
        return pendingLevelId;
    }

    public static void markClientReopenStarted() {
        clientReopenStarted = true;
    }

    public static void cancelClientReset() {
        clear();
    }

    public static void completeClientReset() {
        clear();
    }

    private static void clear() {
        pending = false;
        resetReady = false;
        resetFailed = false;
        clientReopenStarted = false;
        pendingLevelId = null;
        pendingWorld = null;
        traveller = null;
        seed = 0L;
    }
}
