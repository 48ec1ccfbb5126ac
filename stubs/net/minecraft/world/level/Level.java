// Stand-in for Minecraft's level (one dimension): its entities, block map, block entities, times, border and random.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    public static final int TICKS_PER_DAY = 24000;
    // Players keep the chunks within this many chunks of them loaded.
    private static final int PLAYER_CHUNK_RADIUS = 4;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final List<Entity> entities = new ArrayList<>();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final WorldBorder worldBorder = new WorldBorder();
    private final RegistryAccess registryAccess;
    private DamageSources damageSources;
    private Difficulty difficulty = Difficulty.NORMAL;
    private long gameTime;
    private long dayTime;

    public Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension; this.dimensionType = dimensionType; this.registryAccess = registryAccess; this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String name) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name)); }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return dimensionType; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public MinecraftServer getServer() { return null; }
    public RandomSource getRandom() { return random; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public DamageSources damageSources() { if (damageSources == null) damageSources = new DamageSources(); return damageSources; }
    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    /**
     * Inhabited time and moon brightness are passed as zero here; the game reads them from the
     * chunk and the moon phase.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(difficulty, dayTime, 0L, 0.0F); }

    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { this.gameTime = time; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { this.dayTime = time; }

    // ---- build height, chunks ----
    public int getMinBuildHeight() { return dimensionType.minY(); }
    public int getMaxBuildHeight() { return dimensionType.minY() + dimensionType.height(); }
    public int getHeight() { return dimensionType.height(); }
    public boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
    public boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        return getMinBuildHeight();
    }
    public boolean hasChunk(int x, int z) { return loadedChunks.contains(ChunkPos.asLong(x, z)); }
    public boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }
    /**
     * Each call marks the chunk loaded and returns a new chunk object, where the game hands back
     * the one it keeps loaded.
     */
    public LevelChunk getChunk(int x, int z) { loadedChunks.add(ChunkPos.asLong(x, z)); return new LevelChunk(this, new ChunkPos(x, z)); }
    /**
     * The status argument is ignored here.
     */
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) { if (!load && !hasChunk(x, z)) return null; return getChunk(x, z); }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    // ---- blocks ----
    // Plain flat terrain, the same from any seed: stone below the sea level, air above; set blocks are kept over it.
    public int getSeaLevel() { return 63; }
    protected BlockState terrain(BlockPos pos) { return pos.getY() < getSeaLevel() ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(); }
    /**
     * Outside the build height this gives plain air, where the game gives void air.
     */
    @Override public BlockState getBlockState(BlockPos pos) { return isOutsideBuildHeight(pos) ? Blocks.AIR.defaultBlockState() : blocks.getOrDefault(pos, terrain(pos)); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    // Replaces the state; the old block reacts (onRemove) and the new block's block entity is created. False if out of range or unchanged.
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        getChunkAt(pos);
        if (state.equals(terrain(pos))) blocks.remove(pos); else blocks.put(pos, state);
        // Flags are not read here: unlike the game, no neighbour or client updates follow and the
        // new state's onPlace is never called.
        if (!old.is(state.getBlock())) old.onRemove(this, pos, state, false);
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null) existing.setBlockState(state);
        if (state.getBlock() instanceof EntityBlock entityBlock && (existing == null || !old.is(state.getBlock()))) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        return true;
    }
    /**
     * Flowing fluid becomes air here; the game keeps it as the block form of that fluid.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, getFluidState(pos).isSource() ? fluidBlock(getFluidState(pos).isWater()) : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }
    private static BlockState fluidBlock(boolean water) { return (water ? Blocks.WATER : Blocks.LAVA).defaultBlockState(); }
    // Breaks the block; with drops its item falls where it stood.
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // This drops one stack of the block's own item; the game rolls the block's loot table,
        // which can drop other items or none.
        if (dropBlock && !state.getBlock().properties().hasNoLootTable()) {
            net.minecraft.world.Containers.dropItemStack(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new net.minecraft.world.item.ItemStack(state.getBlock()));
        }
        return setBlock(pos, state.getFluidState().isSource() ? fluidBlock(state.getFluidState().isWater()) : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }
    public void setBlockEntity(BlockEntity entity) {
        BlockPos pos = entity.getBlockPos();
        if (!(getBlockState(pos).getBlock() instanceof EntityBlock)) return;
        entity.setLevel(this);
        entity.clearRemoved();
        BlockEntity old = blockEntities.put(pos, entity);
        if (old != null && old != entity) old.setRemoved();
    }
    public void removeBlockEntity(BlockPos pos) { BlockEntity old = blockEntities.remove(pos); if (old != null) old.setRemoved(); }
    // The client reads the same level in this single-JVM stand-in, so there is nothing to send.
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public boolean containsAnyLiquid(AABB box) {
        for (BlockPos pos : blocksIn(box)) if (!getBlockState(pos).getFluidState().isEmpty()) return true;
        return false;
    }
    public boolean noCollision(AABB box) {
        // Any block that blocks motion counts as a full cube, and entities and the world border
        // are not checked, unlike the game.
        for (BlockPos pos : blocksIn(box)) if (getBlockState(pos).blocksMotion() && new AABB(pos).intersects(box)) return false;
        return true;
    }
    /**
     * The entity is ignored here; the game uses it for the collision context.
     */
    public boolean noCollision(Entity entity, AABB box) { return noCollision(box); }
    private static Iterable<BlockPos> blocksIn(AABB box) {
        return BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7));
    }

    // ---- entities ----
    public boolean addFreshEntity(Entity entity) {
        // Only the same object twice is refused; the game's server level refuses an entity whose
        // UUID is already present.
        if (entities.contains(entity) || entity.isRemoved()) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) return false;
        entity.setLevel(this);
        entities.add(entity);
        getChunkAt(entity.blockPosition());
        entity.onAddedToLevel();
        return true;
    }
    public void addDuringTeleport(Entity entity) { addFreshEntity(entity); }
    public Entity getEntity(int id) { for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e; return null; }
    public Iterable<Entity> getAllEntities() { return entities.stream().filter(e -> !e.isRemoved() && e.level() == this).toList(); }
    public Player getPlayerByUUID(java.util.UUID id) { for (Player p : players()) if (p.getUUID().equals(id)) return p; return null; }
    public List<? extends Player> players() { return entities.stream().filter(e -> e instanceof Player && !e.isRemoved() && e.level() == this).map(e -> (Player) e).toList(); }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> !e.isSpectator()); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> !e.isSpectator()); }

    // ---- effects: sounds and particles are client output, not kept ----
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch); }
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) { playSound(except, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch); }
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {}

    // ---- ticking ----
    public void tick() {
        gameTime++;
        // Day time moves every tick here, even where the game's daylight-cycle rule would hold it
        // still.
        dayTime++;
        for (Entity e : getAllEntities()) {
            if (e.isRemoved() || e.isPassenger()) continue;
            if (e instanceof Player) for (int dx = -PLAYER_CHUNK_RADIUS; dx <= PLAYER_CHUNK_RADIUS; dx++) for (int dz = -PLAYER_CHUNK_RADIUS; dz <= PLAYER_CHUNK_RADIUS; dz++) getChunk((e.blockPosition().getX() >> 4) + dx, (e.blockPosition().getZ() >> 4) + dz);
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) continue;
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        tickBlockEntities();
        removeGoneEntities();
    }
    @SuppressWarnings("unchecked")
    public void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock eb)) continue;
            BlockEntityTicker<BlockEntity> ticker = (BlockEntityTicker<BlockEntity>) eb.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }
    // Drops removed entities and those that moved to another level, telling listeners they left.
    public void removeGoneEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved() && e.level() == this) continue;
            entities.remove(e);
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
        }
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.location() + "]"; }
}
