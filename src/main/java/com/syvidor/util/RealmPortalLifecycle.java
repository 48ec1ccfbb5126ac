/*
 * Tracks one open realm portal per owner UUID in memory and mirrors that portal's UUID in the
 * owner's persistent data. opened records a new portal and discards any different earlier one,
 * while removed clears both records only if the map still holds that exact portal. The server tick
 * closes portals whose owner is gone, dead, a spectator, in another level, or past the portal's
 * expiry game time. Logout and death close the owner's portal, portals loaded from disk are
 * cancelled when they join a level, and the map is emptied on server stop.
 */
package com.syvidor.util;

import com.syvidor.entity.RealmPortalEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Tracks each player's single active realm portal and closes it once it is no longer valid. */
public final class RealmPortalLifecycle {
    private static final String ACTIVE_PORTAL_KEY = "syvidor.realm_spear.active_portal";
    /**
     * Owner UUID to the current portal instance; it lives only in memory.
     */
    private static final Map<UUID, RealmPortalEntity> ACTIVE_PORTALS = new HashMap<>();

    private RealmPortalLifecycle() {
    }

    public static boolean opened(ServerPlayer owner, RealmPortalEntity portal) {
        // Refuses portals that are already removed or whose target dimension is not loaded.
        if (portal.isRemoved() || owner.server.getLevel(portal.getTargetDimension()) == null) {
            return false;
        }
        RealmPortalEntity previous = ACTIVE_PORTALS.put(owner.getUUID(), portal);
        owner.getPersistentData().putUUID(ACTIVE_PORTAL_KEY, portal.getUUID());
        // Reopening the same instance does not discard it.
        if (previous != null && previous != portal) {
            previous.discard();
        }
        return true;
    }

    public static boolean isCurrent(ServerPlayer owner, RealmPortalEntity portal) {
        // Requires both recorded ownership and the exact instance now in the map.
        return owner.getUUID().equals(portal.getOwnerUUID()) && ACTIVE_PORTALS.get(owner.getUUID()) == portal;
    }

    public static void completedTravel(ServerPlayer owner, RealmPortalEntity portal) {
        // Closes the portal only after the owner has arrived in its target dimension.
        if (isCurrent(owner, portal) && owner.level().dimension().equals(portal.getTargetDimension())) {
            portal.discard();
        }
    }

    public static void removed(RealmPortalEntity portal) {
        if (!(portal.level() instanceof ServerLevel source) || portal.getOwnerUUID() == null) {
            return;
        }
        // The two-argument remove only succeeds if this exact portal is still mapped, so removing
        // a replaced older portal leaves the newer entry and the persistent key alone.
        if (ACTIVE_PORTALS.remove(portal.getOwnerUUID(), portal)) {
            ServerPlayer owner = source.getServer().getPlayerList().getPlayer(portal.getOwnerUUID());
            if (owner != null) {
                owner.getPersistentData().remove(ACTIVE_PORTAL_KEY);
            }
        }
    }

    /** Realm portals loaded from disk are never restored. */
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Cancels both portal entities and any entity carrying the portal tag, so they do not come
        // back after a chunk or world reload.
        if (event.loadedFromDisk() && event.getLevel() instanceof ServerLevel
                && (event.getEntity() instanceof RealmPortalEntity
                || event.getEntity().getPersistentData().contains("syvidor:realm_spear_portal"))) {
            event.setCanceled(true);
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // Loops over a copy because removed changes the map during the loop.
        for (RealmPortalEntity portal : List.copyOf(ACTIVE_PORTALS.values())) {
            // Skips portals in another server instance.
            if (!(portal.level() instanceof ServerLevel level) || level.getServer() != event.getServer()) {
                continue;
            }
            ServerPlayer owner = event.getServer().getPlayerList().getPlayer(portal.getOwnerUUID());
            if (portal.isRemoved() || owner == null || !owner.isAlive() || owner.isSpectator()
                    || owner.level() != level || level.getGameTime() >= portal.getExpiresAtGameTime()) {
                // The records are cleared before the entity is discarded, and discard is called
                // only if the entity is still present.
                removed(portal);
                if (!portal.isRemoved()) {
                    portal.discard();
                }
            }
        }
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            closeOwned(player);
        }
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            closeOwned(player);
        }
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE_PORTALS.clear();
    }

    /**
     * The persistent keys are removed even when no portal is mapped for this owner.
     */
    private static void closeOwned(ServerPlayer owner) {
        RealmPortalEntity portal = ACTIVE_PORTALS.get(owner.getUUID());
        if (portal != null) {
            portal.discard();
        }
        owner.getPersistentData().remove(ACTIVE_PORTAL_KEY);
        owner.getPersistentData().remove("syvidor:realm_spear_native_cast");
    }
}
