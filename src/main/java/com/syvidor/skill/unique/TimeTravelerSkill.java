/*
 * Runs a single-mode unique skill that hands its work to TimeTravelManager and can be used only in
 * a private single-player world. Learning the skill records a seed through the manager, and a key
 * press in mode 0 off cooldown sends a request. onPressed changes neither mastery nor cooldown;
 * applySuccessfulUse grants 5 mastery points and sets the long cooldown.
 */
package com.syvidor.skill.unique;

import com.syvidor.util.TimeTravelManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class TimeTravelerSkill extends Skill {
    /**
     * Passed directly to setCoolDown by applySuccessfulUse.
     */
    private static final int USE_COOLDOWN_SECONDS = 1800;
    private static final double USE_MASTERY_GAIN = 5.0D;

    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "syvidor",
            "textures/skill/unique/time_traveler.png"
    );

    public TimeTravelerSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ICON;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return "default";
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        TimeTravelManager.recordSeed(instance, entity);
    }

    /**
     * On a side with no server, the world check is skipped and only the parent rule applies.
     */
    @Override
    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) {
        MinecraftServer server = entity.level().getServer();
        if (server != null && !isAllowedSinglePlayer(server)) {
            return false;
        }
        return super.canInteractSkill(instance, entity);
    }

    @Override
    public boolean canActivateSkill(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Activation uses exactly the same gate as interaction, so it is also blocked outside a
        // qualifying world.
        return this.canInteractSkill(instance, entity);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only mode 0 from a server player acts, and nothing happens while it is cooling down.
        if (mode == 0
                && entity instanceof ServerPlayer
                && instance != null
                && !instance.onCoolDown(mode)) {
            TimeTravelManager.request(instance, entity);
        }
    }

    /**
     * Null arguments are ignored. The mode passed in chooses which cooldown slot receives the 1800
     * value.
     */
    public static void applySuccessfulUse(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (instance == null || entity == null) {
            return;
        }
        instance.addMasteryPoint(entity, USE_MASTERY_GAIN);
        instance.setCoolDown(USE_COOLDOWN_SECONDS, mode);
    }

    // Only a private, unpublished single-player world with exactly one player qualifies
    private static boolean isAllowedSinglePlayer(MinecraftServer server) {
        return server.isSingleplayer()
                && !server.isDedicatedServer()
                && !server.isPublished()
                && server.getPlayerList() != null
                && server.getPlayerList().getPlayerCount() == 1;
    }
}
