// Stand-in for Minecraft's client-side player base.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractClientPlayer extends Player {
    /**
     * Minecraft's takes a ClientLevel and GameProfile.
     */
    public AbstractClientPlayer(Level level, UUID uuid, String name) { super(level, uuid, name); }
}
