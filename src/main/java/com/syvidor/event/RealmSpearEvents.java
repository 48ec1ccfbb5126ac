/*
 * Records which of the three vanilla dimensions a player has been in, as bits of an int kept in
 * the player's persistent data. Once all three bits are set, the player is taught Realm Spear if
 * they lack it. Visits are recorded on login (including recovery from advancement progress), on
 * dimension change, on respawn and on each tick. A per-UUID map of the last seen dimension lets
 * the tick handler cancel a Realm Spear charge when the player's dimension changes. Charges are
 * also cancelled on login, dimension change, clone, respawn, logout and death.
 */
package com.syvidor.event;

import com.syvidor.registry.ExtrasSkills;
import com.syvidor.skill.extra.RealmSpearSkill;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class RealmSpearEvents {
    private static final String VISITED_KEY = "syvidor.realm_spear.visited_dimensions";
    private static final int OVERWORLD_VISITED = 1;
    private static final int NETHER_VISITED = 1 << 1;
    private static final int END_VISITED = 1 << 2;
    /**
     * 1 | 2 | 4 = 7.
     */
    private static final int ALL_DIMENSIONS = OVERWORLD_VISITED | NETHER_VISITED | END_VISITED;
    /**
     * Server memory only, never saved. Entries are set on login, dimension change, respawn and
     * each tick, and removed on clone and logout.
     */
    private static final Map<UUID, ResourceKey<Level>> OBSERVED_DIMENSIONS = new HashMap<>();

    private RealmSpearEvents() {
    }

    /**
     * The current dimension is stored first so the first tick sees no change and does not cancel
     * anything.
     */
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RealmSpearSkill.cancelCharge(player);
            OBSERVED_DIMENSIONS.put(player.getUUID(), player.level().dimension());
            recoverExistingVisits(player);
            unlockLearning(player);
        }
    }

    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RealmSpearSkill.cancelCharge(player);
            OBSERVED_DIMENSIONS.put(player.getUUID(), player.level().dimension());
            // Both ends are recorded, so a single trip marks the dimension left as well as the one
            // entered.
            recordVisit(player, event.getFrom());
            recordVisit(player, event.getTo());
            unlockLearning(player);
        }
    }

    public static void onClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The bits from the old and new player objects are OR-ed so visits survive the clone. For
        // example, old 5 (overworld and end) OR new 2 (nether) gives 7. The mask then drops any
        // unknown bits.
        int visited = event.getOriginal().getPersistentData().getInt(VISITED_KEY)
                | player.getPersistentData().getInt(VISITED_KEY);
        player.getPersistentData().putInt(VISITED_KEY, visited & ALL_DIMENSIONS);
        RealmSpearSkill.cancelCharge(player);
        // Removing the entry makes the next tick's put return null, so no dimension change is seen
        // right after cloning.
        OBSERVED_DIMENSIONS.remove(player.getUUID());
    }

    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RealmSpearSkill.cancelCharge(player);
            OBSERVED_DIMENSIONS.put(player.getUUID(), player.level().dimension());
            recordVisit(player, player.level().dimension());
            unlockLearning(player);
        }
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RealmSpearSkill.cancelCharge(player);
            OBSERVED_DIMENSIONS.remove(player.getUUID());
        }
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RealmSpearSkill.cancelCharge(player);
        }
    }

    /**
     * A stored value of 3 gives 3 & 7 = 3, which is not 7, so false. A value of 7 gives true.
     */
    public static boolean hasVisitedAllDimensions(ServerPlayer player) {
        return (player.getPersistentData().getInt(VISITED_KEY) & ALL_DIMENSIONS) == ALL_DIMENSIONS;
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ResourceKey<Level> current = player.level().dimension();
        // put returns the previous mapping, which is null when none was stored. The charge is
        // cancelled only on a real change between two known dimensions.
        ResourceKey<Level> previous = OBSERVED_DIMENSIONS.put(player.getUUID(), current);
        if (previous != null && !previous.equals(current)) {
            RealmSpearSkill.cancelCharge(player);
        }
        RealmSpearSkill.cancelChargeIfUnavailable(player);

        // recordVisit is true only when a bit is newly set, so learning is tried at once on a
        // first visit. Otherwise it is retried every 100 ticks of the player's own tick count.
        if (recordVisit(player, current) || player.tickCount % 100 == 0) {
            unlockLearning(player);
        }
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        OBSERVED_DIMENSIONS.clear();
        RealmSpearSkill.clearCharges();
    }

    /**
     * Modded dimensions map to bit 0 and are ignored. For example, stored 1 plus a Nether visit
     * writes 3 and returns true, and a repeat Nether visit returns false.
     */
    private static boolean recordVisit(ServerPlayer player, ResourceKey<Level> dimension) {
        int bit = dimension.equals(Level.OVERWORLD) ? OVERWORLD_VISITED
                : dimension.equals(Level.NETHER) ? NETHER_VISITED
                : dimension.equals(Level.END) ? END_VISITED
                : 0;
        int visited = player.getPersistentData().getInt(VISITED_KEY);
        if (bit == 0 || (visited & bit) != 0) return false;

        player.getPersistentData().putInt(VISITED_KEY, visited | bit);
        return true;
    }

    /**
     * Fills in bits from vanilla advancement progress. The Nether and End bits need a completed
     * advancement. The Overworld bit needs at least one completed criterion of Adventuring Time,
     * whose criteria are Overworld biomes.
     */
    private static void recoverExistingVisits(ServerPlayer player) {
        recordVisit(player, player.level().dimension());
        if (hasCompletedAdvancement(player, "story/enter_the_nether")
                || hasCompletedAdvancement(player, "nether/root")) {
            recordVisit(player, Level.NETHER);
        }
        if (hasCompletedAdvancement(player, "story/enter_the_end")
                || hasCompletedAdvancement(player, "end/root")) {
            recordVisit(player, Level.END);
        }

        AdvancementHolder overworldBiomes = player.server.getAdvancements().get(
                ResourceLocation.withDefaultNamespace("adventure/adventuring_time"));
        if (overworldBiomes != null) {
            AdvancementProgress progress = player.getAdvancements().getOrStartProgress(overworldBiomes);
            if (progress.getCompletedCriteria().iterator().hasNext()) {
                recordVisit(player, Level.OVERWORLD);
            }
        }
    }

    /**
     * An advancement id unknown to the server counts as not done.
     */
    private static boolean hasCompletedAdvancement(ServerPlayer player, String path) {
        AdvancementHolder advancement = player.server.getAdvancements().get(
                ResourceLocation.withDefaultNamespace(path));
        return advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    private static void unlockLearning(ServerPlayer player) {
        if (!hasVisitedAllDimensions(player)) return;

        RealmSpearSkill skill = ExtrasSkills.REALM_SPEAR.get();
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // The skill is learned only when absent, so repeated calls do not relearn it.
        if (skills.getSkill(skill).isEmpty()) {
            skills.learnSkill(skill.createLearningInstance(player), null);
        }
    }
}
