package com.syvidor.event;

import com.syvidor.registry.ExtrasSkills;
import com.syvidor.util.AlignmentFieldManager;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Runs two things off the game bus:
 *
 * - Unlocks Alignment Field when a player has mastered Anti-Magic Area, checked every
 *   {@value #UNLOCK_CHECK_INTERVAL} ticks to skip the per-tick skill lookups.
 * - Each tick, reverts any non-player, non-projectile entity that has moved into an active field
 *   from outside it, putting it back where it started the tick. This keeps the field's boundary
 *   hard, not permeable.
 */
public final class AlignmentFieldEvents {
    /** How often a player is checked to unlock Alignment Field. */
    private static final int UNLOCK_CHECK_INTERVAL = 100;

    private AlignmentFieldEvents() {
    }

    /** Detects the Anti-Magic Area to Alignment Field mastery link, unlocking the field. */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Running the lookups only when tickCount is a multiple of 100 means an unlock can show up
        // to 100 ticks (5 seconds at 20 ticks per second) after mastery.
        if (serverPlayer.tickCount % UNLOCK_CHECK_INTERVAL != 0) {
            return;
        }

        ManasSkill alignmentField = ExtrasSkills.ALIGNMENT_FIELD.get();
        // Players who already own Alignment Field are skipped, so a learned instance is never
        // replaced and its mastery never reset.
        if (SkillAPI.getSkillsFrom(serverPlayer).getSkill(alignmentField).isPresent()) {
            return;
        }

        if (!SkillUtils.isSkillMastered(serverPlayer, AspectualMagics.ANTI_MAGIC_AREA.get())) {
            return;
        }

        // The new instance starts at the acquirement mastery the skill computes for this player,
        // not at zero.
        TensuraSkillInstance instance = new TensuraSkillInstance(alignmentField);
        instance.setMastery(ExtrasSkills.ALIGNMENT_FIELD.get().getAcquirementMastery(serverPlayer));
        SkillHelper.learnSkill(serverPlayer, instance);
    }

    /**
     * Enforces the hard boundary on a per-entity tick. If the entity's bounding box center has
     * ended up inside an active field while its previous center had been outside, roll its position
     * back to where it started the tick and clear its velocity.
     */
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        // Only the server moves entities back. Removed entities and spectators are left alone.
        if (entity.level().isClientSide() || entity.isRemoved() || entity.isSpectator()) return;
        if (entity instanceof Player || entity instanceof Projectile) return;

        Vec3 current = entity.getBoundingBox().getCenter();
        if (!AlignmentFieldManager.isInsideField(entity.level(), current)) return;

        Vec3 previousPosition = new Vec3(entity.xo, entity.yo, entity.zo);
        // The previous centre is the current centre shifted back by this tick's movement. For
        // example, position 10 to 12 on x with centre 12.0 gives a previous centre of 10.0.
        Vec3 previousCentre = current.subtract(entity.position().subtract(previousPosition));
        // Entities that began the tick inside the field move freely. Only crossing the boundary
        // inward is undone.
        if (AlignmentFieldManager.isInsideField(entity.level(), previousCentre)) return;

        entity.teleportTo(previousPosition.x, previousPosition.y, previousPosition.z);
        entity.setDeltaMovement(Vec3.ZERO);
        // hurtMarked makes the server send the zeroed velocity to clients, so they don't keep
        // predicting the old motion.
        entity.hurtMarked = true;
    }

    /**
     * Clears the field registry on server stop so the next session does not keep stale entries.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        AlignmentFieldManager.clear();
    }
}
