// Stand-in for Minecraft's server-side level access, as handed to spawn finalisation.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor {
    ServerLevel getLevel();
    boolean addFreshEntity(Entity entity);
}
