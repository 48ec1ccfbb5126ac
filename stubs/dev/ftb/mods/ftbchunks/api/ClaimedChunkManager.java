// Stand-in for FTB Chunks' claim manager: claims kept in a plain map, bypass flags, and the interaction check.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbchunks.FTBChunksWorldConfig;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import org.jetbrains.annotations.Nullable;

public class ClaimedChunkManager {
    /**
     * Claims live only in this map and are lost with this object; FTB Chunks saves them with the
     * world.
     */
    private final Map<ChunkDimPos, ClaimedChunk> claims = new HashMap<>();
    private final Set<UUID> bypassProtection = new HashSet<>();

    @Nullable public ClaimedChunk getChunk(ChunkDimPos pos) { return claims.get(pos); }
    public ClaimedChunk claim(ChunkDimPos pos, ChunkTeamData team) { ClaimedChunk chunk = new ClaimedChunk(pos, team); claims.put(pos, chunk); return chunk; }
    public void unclaim(ChunkDimPos pos) { claims.remove(pos); }
    public boolean getBypassProtection(UUID player) { return bypassProtection.contains(player); }
    public void setBypassProtection(UUID player, boolean bypass) { if (bypass) bypassProtection.add(player); else bypassProtection.remove(player); }

    public boolean shouldPreventInteraction(@Nullable Entity actor, InteractionHand hand, BlockPos pos, Protection protection, @Nullable Entity targetEntity) {
        if (!(actor instanceof ServerPlayer player) || FTBChunksWorldConfig.DISABLE_PROTECTION.get() || getBypassProtection(player.getUUID())) return false;
        ClaimedChunk claim = getChunk(new ChunkDimPos(player.level().dimension(), new ChunkPos(pos)));
        return claim != null && !claim.getTeamData().canPlayerUse(player, protection.property());
    }
}
