/*
 * Answers claim questions against FTB Chunks for one server player. Both methods allow everything
 * while its claim manager is not loaded. mayBreakHere hands the position to the manager's
 * interaction check for a main-hand block edit. mayEdit checks in turn the global protection
 * switch, the player's bypass flag and the claimed chunk at a given dimension and position, then
 * asks the claiming team whether the player may edit blocks there.
 */
package com.syvidor.compat.ftbchunks;

import dev.ftb.mods.ftbchunks.FTBChunksWorldConfig;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.FTBChunksProperties;
import dev.ftb.mods.ftbchunks.api.Protection;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** Owns the optional FTB Chunks calls so their class references stay behind the mod check. */
public final class FtbChunksProtection {
    private FtbChunksProtection() {
    }

    public static boolean mayBreakHere(ServerPlayer player, BlockPos pos) {
        FTBChunksAPI.API api = FTBChunksAPI.api();
        // The result is true when the manager is not loaded, or when its check says this main-hand
        // edit at this position need not be prevented.
        return !api.isManagerLoaded() || !api.getManager().shouldPreventInteraction(
            player,
            InteractionHand.MAIN_HAND,
            pos,
            Protection.EDIT_BLOCK,
            null
        );
    }

    public static boolean mayEdit(ServerPlayer player, ResourceKey<Level> dimension, BlockPos pos) {
        FTBChunksAPI.API api = FTBChunksAPI.api();
        // With protection switched off in the world config, every position counts as editable.
        if (!api.isManagerLoaded() || FTBChunksWorldConfig.DISABLE_PROTECTION.get()) {
            return true;
        }

        ClaimedChunkManager manager = api.getManager();
        if (manager.getBypassProtection(player.getUUID())) {
            return true;
        }

        // The block position is reduced to its chunk: block (37, 64, -5) lies in chunk (2, -1). A
        // null claim means an unclaimed chunk, which anyone may edit.
        ClaimedChunk claim = manager.getChunk(new ChunkDimPos(dimension, new ChunkPos(pos)));
        return claim == null || claim.getTeamData().canPlayerUse(player, FTBChunksProperties.BLOCK_EDIT_MODE);
    }
}
