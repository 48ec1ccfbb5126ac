// Stand-in for Minecraft's server: its levels, player list, tick count and world folder (level.dat, player data, saved data).
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldFolder;
    private final boolean dedicated;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private long worldSeed;
    private int tickCount;
    private boolean running = true;
    private boolean stopped;
    private boolean pvp = true;
    private boolean published;

    // Opens the world in the folder: level.dat, when there, gives the seed, times and spawn; otherwise the given seed starts a new world.
    public MinecraftServer(Path worldFolder, long seed, boolean dedicated) {
        this.worldFolder = java.util.Objects.requireNonNull(worldFolder, "worldFolder");
        this.dedicated = dedicated;
        this.worldSeed = seed;
        CompoundTag data = readLevelData();
        if (data != null && data.getCompound("WorldGenSettings").contains("seed")) worldSeed = data.getCompound("WorldGenSettings").getLong("seed");
        addLevel(Level.OVERWORLD, DimensionType.OVERWORLD, worldFolder.resolve(LevelResource.DATA.getId()));
        addLevel(Level.NETHER, DimensionType.NETHER, worldFolder.resolve("DIM-1").resolve(LevelResource.DATA.getId()));
        addLevel(Level.END, DimensionType.END, worldFolder.resolve("DIM1").resolve(LevelResource.DATA.getId()));
        if (data != null) {
            overworld().setGameTime(data.getLong("Time"));
            overworld().setDayTime(data.getLong("DayTime"));
        }
        // The spawn is placed only while the level is not initialized; an initialized one reads it back.
        if (data != null && data.getBoolean("initialized")) overworld().setDefaultSpawnPos(new BlockPos(data.getInt("SpawnX"), data.getInt("SpawnY"), data.getInt("SpawnZ")), 0.0F);
    }

    public ServerLevel addLevel(ResourceKey<Level> key, DimensionType type, Path dataFolder) {
        ServerLevel level = new ServerLevel(this, key, type, new DimensionDataStorage(dataFolder, registryAccess));
        levels.put(key, level);
        // Every level runs on level.dat's clock, known before its entities load.
        CompoundTag data = readLevelData();
        if (data != null) { level.setGameTime(data.getLong("Time")); level.setDayTime(data.getLong("DayTime")); }
        // Blocks and entities are read from two NBT files beside the data folder, not from region
        // files as in Minecraft.
        level.loadBlocks(dataFolder.resolveSibling("blocks.dat"));
        level.loadEntities(dataFolder.resolveSibling("entities.dat"));
        return level;
    }

    public RegistryAccess registryAccess() { return registryAccess; }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public int getTickCount() { return tickCount; }
    public long getWorldSeed() { return worldSeed; }
    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.getId()).normalize(); }
    public boolean isDedicatedServer() { return dedicated; }
    public boolean isSingleplayer() { return !dedicated; }
    public boolean isPublished() { return published; }
    public void setPublished(boolean published) { this.published = published; }
    public boolean isPvpAllowed() { return pvp; }
    public void setPvpAllowed(boolean pvp) { this.pvp = pvp; }
    public boolean isRunning() { return running; }

    // One server tick: Pre event, every level ticks (time, entities, block entities), Post event.
    public void tickServer(BooleanSupplier hasTime) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTime, this));
        tickCount++;
        // Levels tick without the hasTime check, and no autosave runs at tick intervals, unlike
        // Minecraft's server tick, which also saves periodically.
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTime, this));
    }
    public void tickServer() { tickServer(() -> true); }

    /**
     * waitForShutdown is ignored and the whole stop runs at once on the calling thread, unlike
     * Minecraft, where halt ends the server loop and can wait for its thread.
     */
    public void halt(boolean waitForShutdown) { stopServer(); }
    // Stopping posts the stopping event, saves players, level data, saved data, blocks and entities, then posts the stopped event.
    public void stopServer() {
        if (stopped) return;
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        saveAll();
        playerList.removeAll();
        stopped = true;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public void saveAll() {
        playerList.saveAll();
        for (ServerLevel level : levels.values()) { level.getDataStorage().save(); level.saveBlocks(); level.saveEntities(); }
        CompoundTag data = readLevelData();
        if (data == null) data = new CompoundTag();
        CompoundTag settings = data.getCompound("WorldGenSettings");
        settings.putLong("seed", worldSeed);
        data.put("WorldGenSettings", settings);
        data.putLong("Time", overworld().getGameTime());
        data.putLong("DayTime", overworld().getDayTime());
        BlockPos spawn = overworld().getSharedSpawnPos();
        data.putInt("SpawnX", spawn.getX()); data.putInt("SpawnY", spawn.getY()); data.putInt("SpawnZ", spawn.getZ());
        data.putBoolean("initialized", true);
        data.putString("LevelName", worldFolder.toAbsolutePath().normalize().getFileName().toString());
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            Files.createDirectories(worldFolder);
            // level.dat is overwritten in place, with no level.dat_old backup as Minecraft keeps.
            NbtIo.writeCompressed(root, getWorldPath(LevelResource.LEVEL_DATA_FILE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private CompoundTag readLevelData() {
        Path file = worldFolder.resolve(LevelResource.LEVEL_DATA_FILE.getId());
        if (!Files.exists(file)) return null;
        try {
            return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("Data");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
