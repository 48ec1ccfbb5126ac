package com.syvidor.event;

import com.syvidor.entity.DiabloEntity;
import com.syvidor.entity.DiabloTargeting;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Wires the "loyalty" axes of Diablo's targeting in at the damage-event level:
 * <ul>
 *   <li><b>Restricted targets:</b> an outgoing hit whose resolved attacker is Diablo is cancelled
 *       if Diablo is not allowed to fight the victim ({@link DiabloEntity#isAllowedCombatTarget}).</li>
 *   <li><b>Rimuru hostility escalation:</b> any damage dealt <i>to</i> a protected Rimuru
 *       ({@link DiabloTargeting#isProtectedRimuru}) makes every Diablo within 64 blocks respond to
 *       the aggressor.</li>
 * </ul>
 */
public final class DiabloCombatEvents {
    private DiabloCombatEvents() {
    }

    /**
     * Cancels disallowed hits by Diablo and, for non-zero original damage to a protected Rimuru,
     * alerts nearby Diablos.
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        // The causing entity is tried first and the direct entity second, each followed through
        // owners by findAttacker.
        LivingEntity attacker = findAttacker(event.getSource().getEntity());
        if (attacker == null) {
            attacker = findAttacker(event.getSource().getDirectEntity());
        }
        if (attacker == null) return;

        LivingEntity victim = event.getEntity();

        // Hard rule: Diablo's hits on targets he may not fight are cancelled.
        if (attacker instanceof DiabloEntity diablo && !diablo.isAllowedCombatTarget(victim)) {
            event.setCanceled(true);
            return;
        }

        // Events already cancelled elsewhere are skipped. So are hits with zero original damage,
        // so a harmless poke at Rimuru raises no alarm.
        if (event.isCanceled() || event.getOriginalAmount() <= 0.0F) return;

        // Loyalty escalation: every nearby Diablo responds to whoever harmed a protected Rimuru.
        if (DiabloTargeting.isProtectedRimuru(victim)) {
            // inflate(64) makes a box, not a sphere. A Diablo near a corner can be about 110
            // blocks away (64 times the square root of 3) and still respond.
            for (DiabloEntity guardian : victim.level().getEntitiesOfClass(
                    DiabloEntity.class, victim.getBoundingBox().inflate(64.0))) {
                guardian.respondToThreat(attacker, true);
            }
        }
    }

    /**
     * Resolves {@code source} to the living entity that actually struck, following projectile,
     * primed TNT and ownable-entity owners for up to 8 layers of indirection. Returns {@code null}
     * if no living entity is found.
     */
    @Nullable
    public static LivingEntity findAttacker(@Nullable Entity source) {
        // The depth cap of 8 bounds the owner walk, so an ownership cycle among non-living
        // entities cannot loop forever.
        for (int depth = 0; source != null && depth < 8; depth++) {
            if (source instanceof LivingEntity living) {
                return living;
            }
            if (source instanceof Projectile projectile) {
                source = projectile.getOwner();
            } else if (source instanceof PrimedTnt tnt) {
                source = tnt.getOwner();
            } else if (source instanceof OwnableEntity ownable) {
                source = ownable.getOwner();
            } else {
                // Any other non-living source, such as a falling block, has no attacker.
                return null;
            }
        }
        return null;
    }
}
