// Stand-in for Minecraft's server side of a player's connection: the packets its client sends, handled for its player.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    // A move packet: the player moves (with block collision) to the position sent, and turns to the rotation sent.
    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
        player.move(MoverType.PLAYER, new Vec3(packet.getX(player.getX()), packet.getY(player.getY()), packet.getZ(player.getZ())).subtract(player.position()));
        player.setYRot(packet.getYRot(player.getYRot()));
        player.setXRot(packet.getXRot(player.getXRot()));
    }
}
