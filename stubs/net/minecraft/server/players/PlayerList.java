// Stand-in for Minecraft's list of online players: joining, leaving (with their saved data) and respawning, and look-up by UUID.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }
    public int getPlayerCount() { return players.size(); }
    public ServerPlayer getPlayer(UUID id) { for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p; return null; }

    // Login: the saved player data (if any) is loaded, the player enters its level and the login event is posted.
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag saved = load(player.getUUID());
        if (saved != null) player.load(saved);
        // A new player, or one whose place was not kept, starts at the world spawn.
        if (saved == null || !saved.contains("Pos")) {
            net.minecraft.core.BlockPos spawn = server.overworld().getSharedSpawnPos();
            player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        }
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    // Logout: the logout event is posted, the player is saved and leaves its level.
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.discard();
        player.serverLevel().removeGoneEntities();
        players.remove(player);
    }
    public void removeAll() { for (ServerPlayer p : new ArrayList<>(players)) remove(p); }

    // Respawn: a new player object with the same UUID takes the old one's place at the world spawn; clone, then respawn events.
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), old.getUUID(), old.getName().getString());
        old.discard();
        old.serverLevel().removeGoneEntities();
        players.set(players.indexOf(old), player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !keepAllPlayerData));
        net.minecraft.core.BlockPos spawn = server.overworld().getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        server.overworld().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepAllPlayerData));
        return player;
    }

    public void saveAll() { for (ServerPlayer p : players) save(p); }

    private Path file(UUID id) { return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(id + ".dat"); }
    private void save(ServerPlayer player) {
        try {
            Path file = file(player.getUUID());
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    private CompoundTag load(UUID id) {
        if (!Files.exists(file(id))) return null;
        try {
            return NbtIo.readCompressed(file(id), NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
