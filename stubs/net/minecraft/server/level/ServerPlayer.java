// Stand-in for Minecraft's server-side player: its server, level and advancements.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public net.minecraft.server.network.ServerGamePacketListenerImpl connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public PlayerAdvancements getAdvancements() { return advancements; }
    /**
     * The permission level is fixed at 0 here, while Minecraft takes the player's level from the
     * server's operator list.
     */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() { return new net.minecraft.commands.CommandSourceStack(server, serverLevel(), this, 0); }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) { teleportTo(level, x, y, z, java.util.Set.of(), yRot, xRot); }
    // A teleport into another level is a change of dimension: the event is posted once the player is there.
    @Override public boolean teleportTo(ServerLevel level, double x, double y, double z, java.util.Set<net.minecraft.world.entity.RelativeMovement> relative, float yRot, float xRot) {
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> from = level().dimension();
        boolean moved = super.teleportTo(level, x, y, z, relative, yRot, xRot);
        if (moved && !from.equals(level().dimension())) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from, level().dimension()));
        return moved;
    }
}
