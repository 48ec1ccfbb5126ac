package com.syvidor.util;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Souls of a Soul Plunder kill. A kill by spiritual damage credits the killer no souls, so they are
 * counted before the killing hit and credited once the kill is confirmed.
 */
public final class SeducerSoulHarvest {

    private SeducerSoulHarvest() {
    }

    /** The target's own soul and every soul it holds, taken before the hit changes them. */
    public static int captureUnclaimedSouls(ServerPlayer player, LivingEntity target) {
        return 1 + Math.max(0, TensuraStorages.getExistenceFrom(target).getSouls());
    }

    public static void awardUnclaimedSouls(ServerPlayer player, int souls) {
        if (souls <= 0) {
            return;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setSouls(existence.getSouls() + souls);
        existence.markDirty();
    }
}
