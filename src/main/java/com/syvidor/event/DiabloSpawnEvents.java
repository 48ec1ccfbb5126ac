/*
 * Registers attributes for two entity types and sometimes swaps an Arch Daemon spawn for Diablo.
 * The spawn handler runs a chain of checks: not already cancelled, the right entity type, the
 * Underworld dimension, a natural or chunk-generation reason, then a random roll. When all pass, a
 * Diablo is built at the same position and rotation and run through the spawn-finalization hooks.
 * The original spawn is cancelled only if Diablo is actually added to the world.
 */
package com.syvidor.event;

import com.syvidor.entity.DiabloDecoyEntity;
import com.syvidor.entity.DiabloEntity;
import com.syvidor.registry.ExtrasEntityTypes;

import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Registers Diablo's attributes and replaces rare natural Arch Daemon spawns in the Underworld
 * with Diablo.
 */
public final class DiabloSpawnEvents {
    /**
     * The Underworld dimension ("tensura:hell").
     */
    private static final ResourceLocation UNDERWORLD = ResourceLocation.fromNamespaceAndPath(
            "tensura", "hell");

    /**
     * 1-in-N chance per natural Arch Daemon spawn event in the Underworld.
     */
    private static final int SPAWN_DENOMINATOR = 20;

    private DiabloSpawnEvents() {
    }

    /**
     * Each living entity type needs its attribute map registered here before it can be created.
     */
    public static void onCreateAttributes(EntityAttributeCreationEvent event) {
        event.put(ExtrasEntityTypes.DIABLO.get(), DiabloEntity.createAttributes().build());
        event.put(ExtrasEntityTypes.DIABLO_DECOY.get(), DiabloDecoyEntity.createAttributes().build());
    }

    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        Mob original = event.getEntity();
        if (event.isCanceled() || event.isSpawnCancelled()) return;
        if (original.getType() != MonsterEntityTypes.ARCH_DAEMON.get()) return;
        if (!UNDERWORLD.equals(event.getLevel().getLevel().dimension().location())) return;

        MobSpawnType reason = event.getSpawnType();
        if (reason != MobSpawnType.NATURAL && reason != MobSpawnType.CHUNK_GENERATION) return;
        // nextInt(20) returns 0 to 19, and only 0 passes, so about 1 spawn in 20 (5%) that reaches
        // this line is replaced.
        if (original.getRandom().nextInt(SPAWN_DENOMINATOR) != 0) return;

        DiabloEntity diablo = ExtrasEntityTypes.DIABLO.get().create(event.getLevel().getLevel());
        if (diablo == null) return;
        diablo.moveTo(original.getX(), original.getY(), original.getZ(), original.getYRot(), original.getXRot());
        // Runs the spawn-finalization hooks for Diablo with the original's level, difficulty and
        // reason. Other handlers may mark it spawn-cancelled, which the next check respects.
        EventHooks.finalizeMobSpawn(diablo, event.getLevel(), event.getDifficulty(), reason, null);

        // Both flags are set so the Arch Daemon is not added. If Diablo is refused, the original
        // spawn goes ahead unchanged.
        if (!diablo.isSpawnCancelled() && event.getLevel().addFreshEntity(diablo)) {
            event.setSpawnCancelled(true);
            event.setCanceled(true);
        }
    }
}
