package com.syvidor.compat;

import com.syvidor.TensuraExtras;
import com.syvidor.compat.ftbchunks.FtbChunksProtection;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Asks FTB Chunks, when it is loaded, whether a player may act on claimed positions.
 *
 * <p>Without FTB Chunks, or for non-player actors, every action is allowed.
 */
public final class ProtectionCompat {
    private static final String FTB_CHUNKS = "ftbchunks";

    /**
     * Null until first asked. After that it caches the ModList answer, and it is forced to false
     * for the rest of the run once an incompatible build is found.
     */
    private static Boolean ftbChunks;
    /**
     * Only the first runtime failure is logged, so a check that keeps failing does not log an
     * error on every call.
     */
    private static boolean loggedFailure;

    private ProtectionCompat() {
    }

    /**
     * Whether the actor may bind the block at the given position. Only server players
     * are checked against the claim there; any other actor is allowed.
     */
    public static boolean mayBind(@Nullable Entity actor, BlockPos pos) {
        if (!(actor instanceof ServerPlayer player) || !ftbChunksLoaded()) {
            return true;
        }

        try {
            return FtbChunksProtection.mayBreakHere(player, pos);
        } catch (LinkageError error) {
            // An incompatible build fails the same way every time, so stop consulting it.
            disableFtbChunks(error);
            return true;
        } catch (RuntimeException exception) {
            // A runtime failure is not treated as permanent, so the checks stay enabled and the
            // action is allowed.
            logFailure(exception);
            return true;
        }
    }

    /**
     * Whether the binder may edit both the source and the destination position. Unlike mayBind,
     * this refuses when the binder is offline.
     */
    public static boolean mayRelocate(
        MinecraftServer server,
        UUID binder,
        ResourceKey<Level> fromDimension,
        BlockPos from,
        ResourceKey<Level> toDimension,
        BlockPos to
    ) {
        if (!ftbChunksLoaded()) {
            return true;
        }

        // A binder who is not online cannot be checked against the claims, so the move is refused.
        var binderPlayer = server.getPlayerList().getPlayer(binder);
        if (binderPlayer == null) {
            return false;
        }

        try {
            return FtbChunksProtection.mayEdit(binderPlayer, fromDimension, from)
                && FtbChunksProtection.mayEdit(binderPlayer, toDimension, to);
        } catch (LinkageError error) {
            // An incompatible build fails the same way every time, so stop consulting it.
            disableFtbChunks(error);
            return true;
        } catch (RuntimeException exception) {
            logFailure(exception);
            return true;
        }
    }

    private static boolean ftbChunksLoaded() {
        if (ftbChunks == null) {
            // Looked up once; later calls reuse the cached answer.
            ftbChunks = ModList.get().isLoaded(FTB_CHUNKS);
        }
        return ftbChunks;
    }

    private static void disableFtbChunks(LinkageError error) {
        ftbChunks = false;
        TensuraExtras.LOGGER.error("Incompatible FTB Chunks build, disabling its protection checks", error);
    }

    private static void logFailure(RuntimeException exception) {
        if (loggedFailure) {
            return;
        }

        loggedFailure = true;
        TensuraExtras.LOGGER.error("FTB Chunks protection check failed, allowing the delivery", exception);
    }
}
