// Stand-in for Minecraft's ownable entity: an owner UUID resolved to a living entity in the level.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public interface OwnableEntity {
    UUID getOwnerUUID();
    Level level();
    default LivingEntity getOwner() {
        UUID id = getOwnerUUID();
        if (id == null || level() == null) return null;
        if (level() instanceof ServerLevel server) return server.getEntity(id) instanceof LivingEntity living ? living : null;
        for (net.minecraft.world.entity.player.Player player : level().players()) if (id.equals(player.getUUID())) return player;
        return null;
    }
}
