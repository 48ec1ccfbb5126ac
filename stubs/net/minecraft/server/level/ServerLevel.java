// Stand-in for Minecraft's server-side level: a level of a running server, with its seed, spawn point and saved data.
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
    @Override public List<ServerPlayer> players() { return super.players().stream().filter(p -> p instanceof ServerPlayer).map(p -> (ServerPlayer) p).toList(); }

    // Particles are drawn by clients; the count of players in this level it would reach is returned.
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return players().size(); }
}
