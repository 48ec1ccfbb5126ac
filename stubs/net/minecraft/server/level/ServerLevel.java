// Stand-in for Minecraft's server-side level: a level of a running server, with its seed, spawn point, saved data, saved blocks and saved entities.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    // The spawn placed in a new level: the flat terrain is the same from any seed, so over 0, 0 at the sea level.
    private BlockPos sharedSpawnPos = new BlockPos(0, getSeaLevel(), 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, DimensionDataStorage dataStorage) {
        super(dimension, dimensionType, server.registryAccess(), false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    public long getSeed() { return server.getWorldSeed(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }
    public void setDefaultSpawnPos(BlockPos pos, float angle) { this.sharedSpawnPos = pos.immutable(); }

    public Entity getEntity(UUID id) { for (Entity e : getAllEntities()) if (e.getUUID().equals(id)) return e; return null; }
    // Entity tracking after each tick: a player within an entity type's tracking range (chunks x 16) starts seeing it; out of range, gone or removed, stops.
    private final java.util.Map<Entity, java.util.Set<ServerPlayer>> seenBy = new java.util.HashMap<>();
    @Override public void tick() {
        super.tick();
        for (Entity e : getAllEntities()) {
            if (e instanceof ServerPlayer) continue;
            java.util.Set<ServerPlayer> seen = seenBy.computeIfAbsent(e, k -> new java.util.HashSet<>());
            double range = e.getType().clientTrackingRange() * 16.0;
            for (ServerPlayer player : players()) {
                boolean near = e.distanceToSqr(player) <= range * range;
                if (near && seen.add(player)) e.startSeenByPlayer(player);
                else if (!near && seen.remove(player)) e.stopSeenByPlayer(player);
            }
            seen.removeIf(player -> (player.isRemoved() || player.level() != this) && stopSeen(e, player));
        }
        seenBy.entrySet().removeIf(entry -> {
            if (!entry.getKey().isRemoved() && entry.getKey().level() == this) return false;
            entry.getValue().forEach(entry.getKey()::stopSeenByPlayer);
            return true;
        });
    }
    private static boolean stopSeen(Entity e, ServerPlayer player) { e.stopSeenByPlayer(player); return true; }
    @Override public List<ServerPlayer> players() { return super.players().stream().filter(p -> p instanceof ServerPlayer).map(p -> (ServerPlayer) p).toList(); }

    // Particles are drawn by clients; the count of players in this level it would reach is returned.
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return players().size(); }

    // The set blocks (those that differ from the flat terrain), each with its block entity's saved data, go to a file beside its
    // data folder on save and are put back as they were when the level opens again.
    private java.nio.file.Path blockFile;
    public void loadBlocks(java.nio.file.Path file) {
        blockFile = file;
        for (net.minecraft.nbt.Tag saved : readList(file, "Blocks")) {
            net.minecraft.nbt.CompoundTag entry = (net.minecraft.nbt.CompoundTag) saved;
            BlockPos pos = new BlockPos(entry.getInt("x"), entry.getInt("y"), entry.getInt("z"));
            net.minecraft.world.level.block.state.BlockState state = net.minecraft.nbt.NbtUtils.readBlockState(registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.BLOCK), entry.getCompound("state"));
            blocks.put(pos, state);
            if (entry.contains("block_entity") && state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock block && block.newBlockEntity(pos, state) instanceof net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
                blockEntity.loadWithComponents(entry.getCompound("block_entity"), registryAccess());
                setBlockEntity(blockEntity);
            }
        }
    }
    public void saveBlocks() {
        if (blockFile == null) return;
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        blocks.forEach((pos, state) -> {
            net.minecraft.nbt.CompoundTag entry = new net.minecraft.nbt.CompoundTag();
            entry.putInt("x", pos.getX()); entry.putInt("y", pos.getY()); entry.putInt("z", pos.getZ());
            entry.put("state", net.minecraft.nbt.NbtUtils.writeBlockState(state));
            if (getBlockEntity(pos) != null) entry.put("block_entity", getBlockEntity(pos).saveWithoutMetadata(registryAccess()));
            list.add(entry);
        });
        writeList(blockFile, "Blocks", list);
    }

    // Entities kept with the level (those that are saved, not players) go to a file beside its data folder on save and come
    // back when the level opens again, each joining as loaded from disk.
    private java.nio.file.Path entityFile;
    public void loadEntities(java.nio.file.Path file) {
        entityFile = file;
        for (net.minecraft.nbt.Tag saved : readList(file, "Entities")) {
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(((net.minecraft.nbt.CompoundTag) saved).getString("id"));
            net.minecraft.world.entity.EntityType<?> type = id == null ? null : net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.get(id);
            Entity entity = type == null ? null : type.create(this);
            if (entity == null) continue;
            entity.load((net.minecraft.nbt.CompoundTag) saved);
            if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this, true)).isCanceled()) continue;
            entities.add(entity);
            entity.onAddedToLevel();
        }
    }
    public void saveEntities() {
        if (entityFile == null) return;
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (Entity entity : getAllEntities()) {
            net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
            if (!(entity instanceof net.minecraft.world.entity.player.Player) && entity.shouldBeSaved() && entity.save(tag)) list.add(tag);
        }
        writeList(entityFile, "Entities", list);
    }

    // A level file holds one list under its key; with no file yet, the list is empty.
    private static net.minecraft.nbt.ListTag readList(java.nio.file.Path file, String key) {
        if (!java.nio.file.Files.exists(file)) return new net.minecraft.nbt.ListTag();
        try { return net.minecraft.nbt.NbtIo.readCompressed(file, net.minecraft.nbt.NbtAccounter.unlimitedHeap()).getList(key, net.minecraft.nbt.Tag.TAG_COMPOUND); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }
    private static void writeList(java.nio.file.Path file, String key, net.minecraft.nbt.ListTag list) {
        net.minecraft.nbt.CompoundTag root = new net.minecraft.nbt.CompoundTag();
        root.put(key, list);
        try { java.nio.file.Files.createDirectories(file.getParent()); net.minecraft.nbt.NbtIo.writeCompressed(root, file); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }
}
