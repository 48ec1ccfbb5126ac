// Stand-in for Minecraft's local (controlled) player on the client.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.world.level.Level;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(Level level, UUID uuid, String name) { super(level, uuid, name); }
}
