// Stand-in for Minecraft's packet listener: the side that handles a packet.
package net.minecraft.network;

public interface PacketListener {
}
