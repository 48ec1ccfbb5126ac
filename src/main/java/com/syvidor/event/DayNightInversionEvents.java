/*
 * Teaches a skill to whoever killed one specific entity type, checked only on the server side. On
 * each living death the victim's built-in registry id is compared with one fixed id. The killer is
 * resolved through up to three sources, with resolvePlayer also crediting a player riding the
 * killing entity. If no server player is found, nothing happens.
 */
package com.syvidor.event;

import com.syvidor.registry.ExtrasSkills;

import io.github.manasmods.tensura.ability.SkillHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Handles unlocking Day-Night Inversion by killing Luminous Valentine.
 */
public final class DayNightInversionEvents {
    private static final ResourceLocation LUMINOUS_VALENTINE = ResourceLocation.fromNamespaceAndPath(
            "tensura_neb", "luminous_valentine");

    private DayNightInversionEvents() {
    }

    /**
     * The killer is looked for in order: the entity behind the damage source, then the direct
     * entity (such as a projectile or a mount), then the victim's kill credit. Each later source
     * is tried only when the earlier ones gave no player.
     */
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;

        ResourceLocation victimId = victim.getType().builtInRegistryHolder().key().location();
        if (!LUMINOUS_VALENTINE.equals(victimId)) return;

        ServerPlayer killer = resolvePlayer(event.getSource().getEntity());
        if (killer == null) {
            killer = resolvePlayer(event.getSource().getDirectEntity());
        }
        if (killer == null && victim.getKillCredit() instanceof ServerPlayer credited) {
            killer = credited;
        }
        if (killer == null) return;

        SkillHelper.learnSkill(killer, ExtrasSkills.DAY_NIGHT_INVERSION.get());
    }

    /**
     * Returns the entity itself if it is a server player, otherwise the server player steering it,
     * so a kill made by a ridden mount credits the rider; null input or no player gives null.
     */
    private static ServerPlayer resolvePlayer(Entity entity) {
        if (entity instanceof ServerPlayer serverPlayer) return serverPlayer;
        if (entity != null && entity.getControllingPassenger() instanceof ServerPlayer rider) {
            return rider;
        }
        return null;
    }
}
