/*
 * Captures mobs that a player with the Looter skill kills as NBT entries on that player, then
 * summons them again as owned "shadows" that rise out of the ground before their AI turns on.
 * Death, drop, level join and leave, targeting, tick, login, clone and stop events feed into
 * static methods here. Those methods share the per-player lists kept under one persistent-data
 * root, plus static maps for rise animations, capture locks and queued unlinks. Unlinks for
 * offline owners are stored through a SavedData so they survive a restart and are applied at the
 * next login.
 */
package com.syvidor.util;

import com.mojang.datafixers.util.Pair;
import com.syvidor.TensuraExtras;
import com.syvidor.entity.LooterBlackHoleEntity;
import com.syvidor.network.LooterPackets;
import com.syvidor.registry.ExtrasSkills;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.storage.api.StorageHolder;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Only static members; the maps and sets below are shared by every server run inside the same JVM,
 * which is why onServerStopped clears them.
 */
public final class LooterManager {
    /**
     * Written both as a persistent-data boolean and as an entity tag; isShadow accepts either one.
     */
    public static final String SHADOW_MARKER = "syvidor_looter_shadow";
    public static final String SHADOW_OWNER = "syvidor_looter_owner";

    /**
     * Compound under the player's persistent data that holds the stored-entry list and the
     * active-shadow list; onPlayerClone copies it whole.
     */
    private static final String ROOT = "syvidor_looter";
    private static final String ENTRIES = "entries";
    private static final String ACTIVE_SHADOWS = "active_shadows";
    private static final String ACTIVE_ID = "id";

    /**
     * ENTRY_ID and ACTIVE_ID share the key "id" but are read from different compounds: an entry
     * versus an active-shadow marker.
     */
    private static final String ENTRY_ID = "id";
    private static final String ENTRY_SOURCE_UUID = "source_uuid";
    private static final String ENTRY_TYPE = "type";
    private static final String ENTRY_ENTITY = "entity";
    private static final String ENTRY_SKILLS = "skills";
    private static final String ENTRY_AURA = "aura";
    private static final String ENTRY_EP = "ep";
    private static final String ENTRY_MAGICULE = "magicule";
    private static final String ENTRY_SHP = "shp";
    private static final String ENTRY_BASE_AURA = "base_aura";
    private static final String ENTRY_BASE_MAGICULE = "base_magicule";
    private static final String ENTRY_BASE_SHP = "base_shp";

    /**
     * Keys written on the shadow's own persistent data so that a rise interrupted by a save or
     * unload can be resumed by restoreAnimation.
     */
    private static final String ANIMATING = "syvidor_looter_summoning";
    private static final String RISE_TICK = "looter_rise_tick";
    private static final String TARGET_X = "looter_target_x";
    private static final String TARGET_Y = "looter_target_y";
    private static final String TARGET_Z = "looter_target_z";
    private static final String START_Y = "looter_start_y";

    /**
     * Mastery of the Looter skill switches each limit to its MASTERED_ value: 5 to 8 active
     * shadows and 12 to 20 stored entries.
     */
    private static final int MAX_ACTIVE_SHADOWS = 5;
    private static final int MASTERED_MAX_ACTIVE_SHADOWS = 8;
    private static final int MAX_STORED_ENTRIES = 12;
    private static final int MASTERED_MAX_STORED_ENTRIES = 20;
    private static final ResourceLocation LOOTER_SKILL_ID =
            ResourceLocation.fromNamespaceAndPath("syvidor", "looter");
    /**
     * Length of the rise in server ticks; at 20 ticks per second this is two seconds.
     */
    private static final int RISE_TICKS = 40;

    /**
     * ANIMATIONS is keyed by shadow UUID. PENDING_ACTIVE_REMOVALS maps an offline owner to the
     * shadow ids to unlink; PendingRemovals keeps it over a restart. CAPTURE_LOCKS holds victim
     * UUIDs already being captured or stored.
     */
    private static final Map<UUID, AnimationState> ANIMATIONS = new HashMap<>();
    private static final Map<UUID, Set<UUID>> PENDING_ACTIVE_REMOVALS = new HashMap<>();
    private static final Set<UUID> CAPTURE_LOCKS = new HashSet<>();
    /**
     * Identity-based, so each server instance runs discoverAnimations on its own first tick;
     * onServerStopped removes the instance again.
     */
    private static final Set<MinecraftServer> INITIALIZED_SERVERS =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private LooterManager() {
    }

    /**
     * Opens the selection screen with the player's stored entries, if there are any.
     */
    public static void openSelection(ServerPlayer player) {
        if (getEntries(player).isEmpty()) return;
        NetworkManager.sendToPlayer(player, new LooterPackets.OpenScreenPayload(encodeEntries(player)));
    }

    /**
     * Does one of two things: cleans up a dying shadow, or tries to store a dying non-player mob
     * for the player who killed it. The victim is captured at death, so its snapshot reflects its
     * state at that moment.
     */
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide() || event.isCanceled()) return;

        // A dead shadow is unlinked from its owner and its rise is dropped. It is also flagged so
        // that the drop and experience handlers that follow find it straight from the marker.
        if (isShadow(victim)) {
            broadcastShadowState(victim.level().getServer(), victim.getUUID(), false);
            removeAnimation(victim.getUUID());
            removeActiveShadow(victim.level().getServer(), getShadowOwnerUUID(victim), victim.getUUID());
            markNoDrops(victim);
            return;
        }

        // Resolve the killing player from the source entity, the direct entity or the kill credit.
        if (!(victim instanceof Mob) || victim instanceof Player) return;

        ServerPlayer owner = resolvePlayer(event.getSource().getEntity());
        if (owner == null) owner = resolvePlayer(event.getSource().getDirectEntity());
        if (owner == null && victim.getKillCredit() instanceof ServerPlayer killer) owner = killer;
        // A player who is himself detected as a shadow cannot capture.
        if (owner == null || !hasLooterSkill(owner) || isShadow(owner)) return;

        // add returns false when the UUID is already locked, so a second death event for the same
        // victim does not store it twice. A failed capture frees the lock, while a stored or
        // already-present entry keeps it until the entity leaves the level or the entry is
        // removed.
        if (!CAPTURE_LOCKS.add(victim.getUUID())) return;
        if (!capture(owner, victim)) CAPTURE_LOCKS.remove(victim.getUUID());
    }

    /**
     * Cancels the event and also empties the list, so a shadow leaves no items whichever of the
     * two later code checks.
     */
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!isShadow(event.getEntity())) return;
        event.setCanceled(true);
        event.getDrops().clear();
    }

    public static void onLivingExperienceDrop(LivingExperienceDropEvent event) {
        if (!isShadow(event.getEntity())) return;
        event.setDroppedExperience(0);
        event.setCanceled(true);
    }

    /**
     * Runs for every living entity leaving a server level. For shadows it tells a temporary
     * removal apart from a permanent one.
     */
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity shadow)) return;
        if (!isShadow(shadow)) {
            // A non-shadow leaving the level no longer needs its capture lock.
            CAPTURE_LOCKS.remove(shadow.getUUID());
            return;
        }

        Entity.RemovalReason reason = event.getEntity().getRemovalReason();
        // Unloading with the chunk or with a player, or changing dimension, keeps the active link
        // and the in-memory animation. The animation then waits in onServerTick until the entity
        // is found again.
        boolean temporaryRemoval = reason == Entity.RemovalReason.UNLOADED_TO_CHUNK
                || reason == Entity.RemovalReason.UNLOADED_WITH_PLAYER
                || reason == Entity.RemovalReason.CHANGED_DIMENSION;

        // Any other reason, such as being killed or discarded, ends the shadow: clients are told
        // it is no longer a shadow and the owner's link is removed or queued.
        if (!temporaryRemoval) {
            broadcastShadowState(event.getLevel().getServer(), shadow.getUUID(), false);
            removeActiveShadow(event.getLevel().getServer(), getShadowOwnerUUID(shadow), shadow.getUUID());
            removeAnimation(shadow.getUUID());
        }
    }

    /**
     * A shadow that is loaded or spawned is announced to every connected client. If its data still
     * marks a rise in progress, the rise is resumed.
     */
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Mob shadow) || !isShadow(shadow)) return;
        broadcastShadowState(event.getLevel().getServer(), shadow.getUUID(), true);
        restoreAnimation(shadow);
    }

    /**
     * Stops a shadow from choosing its owner or an ally as a new target. If the ally check throws,
     * the target change is let through.
     */
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity shadow = event.getEntity();
        if (!isShadow(shadow)) return;
        LivingEntity target = event.getNewAboutToBeSetTarget();
        UUID owner = getShadowOwnerUUID(shadow);
        if (target != null && owner != null && owner.equals(target.getUUID())) {
            event.setCanceled(true);
            return;
        }

        try {
            if (target != null && SubordinateHelper.isAlly(shadow, target)) {
                event.setCanceled(true);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Runs after each server tick. It advances every rise animation by one step and removes
     * animations that are finished or whose entity is gone or no longer a shadow.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (INITIALIZED_SERVERS.add(server)) {
            // Resume rise animations of shadows that were saved in the middle of a summon.
            discoverAnimations(server);
        }

        // Every 10 ticks, drop shadow targets that are the owner or an ally.
        if (server.getTickCount() % 10 == 0) clearAllyTargets(server);

        if (ANIMATIONS.isEmpty()) return;

        Iterator<Map.Entry<UUID, AnimationState>> iterator = ANIMATIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, AnimationState> entry = iterator.next();
            AnimationState state = entry.getValue();
            Entity loaded = findEntity(server, state.entityId);
            if (loaded == null) {
                // Keep the animation until the entity is loaded again.
                continue;
            }
            // An entity that is loaded but dead, not a Mob, or no longer a shadow ends its
            // animation without the finishing step.
            if (!(loaded instanceof Mob shadow) || !shadow.isAlive() || !isShadow(shadow)) {
                iterator.remove();
                continue;
            }
            // A state that reaches RISE_TICKS is finished on the following pass. For example, tick
            // 39 moves the shadow to the full target height, and tick 40 then hands control back
            // to the AI.
            if (state.tick >= RISE_TICKS) {
                finishAnimation(shadow, state);
                iterator.remove();
                continue;
            }

            // Progress starts at 1/40 rather than 0, so the first step already moves the shadow.
            // With a start 3 blocks below the target, tick 0 places it at target - 2.925 and tick
            // 39 at exactly the target.
            double progress = (double) (state.tick + 1) / RISE_TICKS;
            double y = state.startY + (state.targetY - state.startY) * progress;
            // Move the shadow up from below the ground towards its target height.
            shadow.setPos(state.x, y, state.z);
            // The saved value is the tick already applied; after a reload, restoreAnimation
            // resumes from this step.
            shadow.getPersistentData().putInt(RISE_TICK, state.tick + 1);
            spawnRiseParticles(serverLevelOf(shadow), state, state.tick);
            state.tick++;
        }
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        // Clear runtime state so the next server starts from persisted data only.
        ANIMATIONS.clear();
        PENDING_ACTIVE_REMOVALS.clear();
        CAPTURE_LOCKS.clear();
        INITIALIZED_SERVERS.remove(event.getServer());
    }

    /**
     * Copies the Looter root from the old player to the new one on clone, so stored entries and
     * active links survive a respawn. The copy keeps the two players from sharing one tag.
     */
    public static void onPlayerClone(PlayerEvent.Clone event) {
        CompoundTag old = event.getOriginal().getPersistentData();
        if (old.contains(ROOT, Tag.TAG_COMPOUND)) {
            event.getEntity().getPersistentData().put(ROOT, old.getCompound(ROOT).copy());
        }
    }

    /**
     * Forgets every active-shadow link for this player, both the stored list and any removals
     * queued for them, so the active count starts again from what countActiveShadows finds loaded.
     */
    public static void clearActiveShadowsForWorldReset(ServerPlayer player) {
        if (player == null) return;
        // getCompound returns an empty compound when the key is missing, so the root is put back
        // to make sure the change is kept.
        CompoundTag root = player.getPersistentData().getCompound(ROOT);
        root.remove(ACTIVE_SHADOWS);
        player.getPersistentData().put(ROOT, root);
        PENDING_ACTIVE_REMOVALS.remove(player.getUUID());
    }

    /**
     * Applies the queued unlinks for the player who joined, then tells that player's client which
     * loaded entities are shadows.
     */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Fetched before the map is read so that, on the first use after a start,
        // PendingRemovals.load fills PENDING_ACTIVE_REMOVALS first.
        PendingRemovals saved = PendingRemovals.get(player.server);
        Set<UUID> pending = PENDING_ACTIVE_REMOVALS.remove(player.getUUID());
        if (pending != null) {
            // The owner's set has just been taken out of the map, so the saved data is marked
            // dirty to write the shorter map.
            saved.setDirty();
            for (UUID shadowId : pending) removeActiveShadow(player, shadowId);
        }

        // Entity-join broadcasts reach already-connected clients only, so a joining player is sent
        // the state of every loaded shadow directly.
        for (ServerLevel level : player.server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof LivingEntity shadow && shadow.isAlive() && isShadow(shadow)) {
                    LooterPackets.sendShadowState(List.of(player), shadow.getUUID(), true);
                }
            }
        }

        try {
            // Asks the ManasCore storage to sync the player; a failure here does not stop the
            // login.
            if (player instanceof StorageHolder holder) holder.manasCore$sync();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * True only when the entity's skill storage holds the Looter skill; any exception while
     * reading the skills counts as not having it.
     */
    public static boolean hasLooterSkill(LivingEntity entity) {
        try {
            return SkillAPI.getSkillsFrom(entity)
                    .getSkill(LOOTER_SKILL_ID)
                    .isPresent();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * The first check is the marker written by markShadow or markNoDrops. The fallback accepts an
     * entity whose summoning ability is the Looter skill and that has a resolvable owner, which is
     * how applyStatsAndSkills also marks a shadow.
     */
    public static boolean isShadow(LivingEntity entity) {
        if (entity == null) return false;
        if (entity.getPersistentData().getBoolean(SHADOW_MARKER)
                || entity.getTags().contains(SHADOW_MARKER)) return true;
        try {
            IExistence existence = TensuraStorages.getExistenceFrom(entity);
            if (existence == null || existence.getSummonedAbility() == null) return false;
            ResourceLocation skillId = SkillAPI.getSkillRegistry().getId(existence.getSummonedAbility().getSkill());
            return skillId != null && "syvidor:looter".equals(skillId.toString())
                    && getShadowOwnerUUID(entity) != null;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Prefers the owner UUID stored by markShadow. Otherwise it returns the summoner and then the
     * permanent owner from the existence storage, and null when neither is available or reading
     * fails.
     */
    public static UUID getShadowOwnerUUID(LivingEntity entity) {
        if (entity == null) return null;
        if (entity.getPersistentData().hasUUID(SHADOW_OWNER)) return entity.getPersistentData().getUUID(SHADOW_OWNER);
        try {
            IExistence existence = TensuraStorages.getExistenceFrom(entity);
            if (existence == null) return null;
            if (existence.getSummoner() != null) return existence.getSummoner();
            return existence.getPermanentOwner();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Summons the selected stored entry as a shadow at the point the player is looking at. The
     * order is: check the limits, create the entity and load the snapshot, mark and add it, link
     * it and consume the entry, then start the rise. Nothing happens if the player lacks the skill
     * or already has the maximum number of shadows.
     */
    public static void beginSummon(ServerPlayer player, UUID entryId) {
        if (!hasLooterSkill(player) || countActiveShadows(player) >= getMaxActiveShadows(player)) return;
        CompoundTag selected = findEntry(player, entryId);
        if (selected == null) return;

        // An entry whose type id is unparseable or no longer registered cannot ever be summoned,
        // so it is removed.
        ResourceLocation typeId = ResourceLocation.tryParse(selected.getString(ENTRY_TYPE));
        if (typeId == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(typeId)) {
            removeEntry(player, entryId);
            return;
        }

        ServerLevel level = player.serverLevel();
        // Ray trace of up to 10 blocks from the player's view that ignores fluids.
        BlockHitResult hitResult = ObjectSelectionHelper.getPlayerPOVHitResult(
                level, player, ClipContext.Fluid.NONE, 10.0D);
        Vec3 target = hitResult.getLocation();
        if (hitResult.getType() == HitResult.Type.MISS) {
            // Nothing was hit: place the summon three blocks along the look direction.
            target = player.position().add(player.getLookAngle().scale(3.0));
        }

        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(typeId);
        Entity created = type.create(level);
        // If the stored type does not create a Mob, the entry is dropped for the same reason as an
        // unknown type.
        if (!(created instanceof Mob shadow)) {
            removeEntry(player, entryId);
            return;
        }

        try {
            // finalizeSpawn runs before load, so values saved in the snapshot replace those it
            // sets; fields stripped by sanitizeSnapshot keep their spawn values.
            shadow.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(target)),
                    MobSpawnType.MOB_SUMMONED, null);
            CompoundTag snapshot = selected.getCompound(ENTRY_ENTITY).copy();
            shadow.load(snapshot);
            // Each summon gets a new UUID, so two summons from the same source never collide, and
            // it is this UUID that the active list and ANIMATIONS track.
            shadow.setUUID(UUID.randomUUID());
            // Starts the shadow below the target by one and a half times its height; a mob 2
            // blocks tall starts 3 blocks under the target.
            shadow.setPos(target.x, target.y - shadow.getBbHeight() * 1.5D, target.z);
            shadow.setYRot(player.getYRot());
            shadow.setXRot(0.0F);
            shadow.setYHeadRot(player.getYRot());
            shadow.setYBodyRot(player.getYRot());
            // AI and collision stay off during the rise; finishAnimation or restoreAnimation
            // switch them on again.
            shadow.setNoAi(true);
            shadow.noPhysics = true;
            shadow.setInvulnerable(false);
            shadow.setPersistenceRequired();
            // The snapshot was taken at death, so its health can be zero or less; such a shadow
            // starts at full health instead.
            if (shadow.getHealth() <= 0.0F) shadow.setHealth(shadow.getMaxHealth());

            applyStatsAndSkills(shadow, player, selected);
            markShadow(shadow, player);
            // If the level refuses the entity, the shadow is discarded and the entry stays stored.
            if (!level.addFreshEntity(shadow)) {
                shadow.discard();
                return;
            }
            broadcastShadowState(player.server, shadow.getUUID(), true);
            // Record the shadow as active and consume the selected entry.
            addActiveShadow(player, shadow.getUUID());
            removeEntry(player, entryId);

            // Persists the rise parameters on the shadow so that discoverAnimations or
            // restoreAnimation can resume the animation after a restart or reload.
            CompoundTag data = shadow.getPersistentData();
            data.putBoolean(ANIMATING, true);
            data.putDouble(START_Y, shadow.getY());
            data.putDouble(TARGET_X, target.x);
            data.putDouble(TARGET_Y, target.y);
            data.putDouble(TARGET_Z, target.z);
            data.putInt(RISE_TICK, 0);
            ANIMATIONS.put(shadow.getUUID(), new AnimationState(
                    shadow.getUUID(), player.getUUID(), target.x, target.y, target.z, shadow.getY(), 0));
            spawnSummonVisuals(level, target, player);
            addLooterMasteryPoint(player);
        } catch (RuntimeException exception) {
            // Undo the partial summon; the entry is consumed either way.
            shadow.discard();
            removeActiveShadow(player.server, player.getUUID(), shadow.getUUID());
            removeEntry(player, entryId);
            TensuraExtras.LOGGER.debug("Unable to summon Looter shadow", exception);
        }
    }

    /**
     * The magic circle and the black hole are each wrapped in their own try, so a failure in one,
     * including a LinkageError, does not stop the other or the summon.
     */
    private static void spawnSummonVisuals(ServerLevel level, Vec3 target, ServerPlayer player) {
        try {
            CompoundTag circleData = new CompoundTag();
            MagicCircle.castMagicCircle("tno_looter_circle", 3.5F, 48,
                    target, MagicCircleVariant.DARK, true, player, circleData,
                    (ManasSkill) null, 0, Pair.of(0.0D, 0.0D));
        } catch (RuntimeException | LinkageError exception) {
            TensuraExtras.LOGGER.debug("Unable to render Looter magic circle", exception);
        }

        try {
            LooterBlackHoleEntity.spawn(level, target.add(0.0D, 0.025D, 0.0D), player);
        } catch (RuntimeException | LinkageError exception) {
            TensuraExtras.LOGGER.debug("Unable to render Looter black hole", exception);
        }
    }

    /**
     * Builds the string sent to the selection screen: entries separated by ';', each as
     * id,type,ep,magicule,shp. Entries without an id or type are skipped, and an empty list gives
     * an empty string.
     */
    public static String encodeEntries(ServerPlayer player) {
        StringBuilder builder = new StringBuilder();
        for (CompoundTag entry : getEntries(player)) {
            UUID id = readUUID(entry, ENTRY_ID);
            String type = entry.getString(ENTRY_TYPE);
            if (id == null || type.isBlank()) continue;
            if (!builder.isEmpty()) builder.append(';');
            builder.append(id).append(',')
                    .append(type).append(',')
                    .append(formatNetworkNumber(entry.getDouble(ENTRY_EP))).append(',')
                    .append(formatNetworkNumber(entry.getDouble(ENTRY_MAGICULE))).append(',')
                    .append(formatNetworkNumber(entry.getDouble(ENTRY_SHP)));
        }
        return builder.toString();
    }

    /**
     * Only finite, non-negative numbers are sent as they are; NaN, infinities and negatives become
     * "0". For example, 12.5 is sent as "12.5" and -3.0 as "0".
     */
    private static String formatNetworkNumber(double value) {
        return Double.isFinite(value) && value >= 0.0D ? Double.toString(value) : "0";
    }

    /**
     * Stores a snapshot of the victim for the owner. It returns true when an entry exists
     * afterwards and false when nothing was stored.
     */
    private static boolean capture(ServerPlayer owner, LivingEntity victim) {
        List<CompoundTag> entries = getEntries(owner);
        UUID sourceUuid = victim.getUUID();
        for (CompoundTag entry : entries) {
            // A victim already stored under its source UUID counts as captured, so the caller
            // keeps the capture lock.
            if (sourceUuid.equals(readUUID(entry, ENTRY_SOURCE_UUID))) return true;
        }
        // A full store refuses the capture; without mastery, a player holding 12 entries cannot
        // store a 13th.
        if (entries.size() >= getMaxStoredEntries(owner)) return false;

        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType());
        if (typeId == null) return false;

        CompoundTag snapshot;
        CompoundTag skills;
        try {
            // The saved entity data is stripped of identity, position and relationship fields
            // before storing. The Looter skill is then removed from the skill copy so that a
            // shadow summoned from it does not receive Looter.
            snapshot = victim.saveWithoutId(new CompoundTag());
            sanitizeSnapshot(snapshot);
            skills = new CompoundTag();
            SkillAPI.getSkillsFrom(victim).save(skills);
            removeLooterSkill(skills);
        } catch (RuntimeException exception) {
            TensuraExtras.LOGGER.debug("Unable to capture Looter target", exception);
            return false;
        }

        CompoundTag entry = new CompoundTag();
        entry.putUUID(ENTRY_ID, UUID.randomUUID());
        entry.putUUID(ENTRY_SOURCE_UUID, sourceUuid);
        entry.putString(ENTRY_TYPE, typeId.toString());
        entry.put(ENTRY_ENTITY, snapshot);
        entry.put(ENTRY_SKILLS, skills);

        try {
            IExistence existence = TensuraStorages.getExistenceFrom(victim);
            entry.putDouble(ENTRY_AURA, existence.getAura());
            entry.putDouble(ENTRY_EP, existence.getEP());
            entry.putDouble(ENTRY_MAGICULE, existence.getMagicule());
            entry.putDouble(ENTRY_SHP, existence.getSpiritualHealth());
        } catch (RuntimeException ignored) {
            // Without energy storage, the entry keeps zero energy values.
            entry.putDouble(ENTRY_AURA, 0.0D);
            entry.putDouble(ENTRY_EP, 0.0D);
            entry.putDouble(ENTRY_MAGICULE, 0.0D);
            entry.putDouble(ENTRY_SHP, 0.0D);
        }
        // Base maxima are saved separately from the current energy values; applyStatsAndSkills
        // writes them into the attributes' base values.
        entry.putDouble(ENTRY_BASE_AURA, EnergyHelper.getBaseMaxAura(victim));
        entry.putDouble(ENTRY_BASE_MAGICULE, EnergyHelper.getBaseMaxMagicule(victim));
        AttributeInstance shp = victim.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        entry.putDouble(ENTRY_BASE_SHP, shp == null ? 0.0D : shp.getBaseValue());

        // Appends to the raw stored list; getEntries has already normalized that list above.
        ListTag list = readEntryList(owner);
        list.add(entry);
        writeEntryList(owner, list);
        return true;
    }

    /**
     * Frees the source entity's lock so that the same entity can be captured again.
     */
    private static void releaseCaptureLock(CompoundTag entry) {
        UUID sourceUuid = readUUID(entry, ENTRY_SOURCE_UUID);
        if (sourceUuid != null) CAPTURE_LOCKS.remove(sourceUuid);
    }

    /**
     * Copies the stored attributes, skills and energy onto the shadow and makes the player its
     * owner. Each of the skill and energy steps is guarded separately, so a failure in one still
     * lets the others apply.
     */
    private static void applyStatsAndSkills(Mob shadow, ServerPlayer owner, CompoundTag entry) {
        AttributeSetter.set(shadow, TensuraAttributes.MAX_AURA, entry.getDouble(ENTRY_BASE_AURA));
        AttributeSetter.set(shadow, TensuraAttributes.MAX_MAGICULE,
                entry.getDouble(ENTRY_BASE_MAGICULE));
        AttributeSetter.set(shadow, TensuraAttributes.MAX_SPIRITUAL_HEALTH, entry.getDouble(ENTRY_BASE_SHP));

        try {
            CompoundTag skills = entry.getCompound(ENTRY_SKILLS).copy();
            // The flag is set on a copy, so the stored entry is left unchanged.
            skills.putBoolean("resetExistingData", true);
            SkillAPI.getSkillsFrom(shadow).load(skills);
        } catch (RuntimeException ignored) {
        }

        try {
            IExistence existence = TensuraStorages.getExistenceFrom(shadow);
            existence.setEP(entry.getDouble(ENTRY_EP));
            existence.setAura(entry.getDouble(ENTRY_AURA));
            existence.setMagicule(entry.getDouble(ENTRY_MAGICULE));
            existence.setSpiritualHealth(entry.getDouble(ENTRY_SHP));
            existence.setSkippingEPDrop(true);
            existence.setSummonedSecond(0);
            existence.setPermanentOwner(owner.getUUID());
            existence.setTemporaryOwner(null);
            existence.setSummoner(owner.getUUID());
            // Setting the summoned ability and owner here is what lets isShadow and
            // getShadowOwnerUUID recognise the shadow through its existence storage even without
            // the persistent marker.
            existence.setSummonedAbility(ExtrasSkills.LOOTER.get(), 0);
            existence.markDirty();
        } catch (RuntimeException ignored) {
        }

        // Both taming routes set the player as owner, and resolvePlayer follows OwnableEntity
        // owners, so kills made by the shadow can be credited to the player.
        if (shadow instanceof ISubordinate subordinate) subordinate.tame(owner);
        if (shadow instanceof TamableAnimal tamable) {
            tamable.setOwnerUUID(owner.getUUID());
            tamable.setTame(true, true);
        }
        shadow.skipDropExperience();
        shadow.setTarget(null);
    }

    private static void markShadow(Mob shadow, ServerPlayer owner) {
        shadow.getPersistentData().putBoolean(SHADOW_MARKER, true);
        shadow.getPersistentData().putUUID(SHADOW_OWNER, owner.getUUID());
        shadow.addTag(SHADOW_MARKER);
    }

    /**
     * Sets the shadow marker even for shadows found only through the fallback in isShadow, so the
     * drop and experience handlers that follow take the fast path. It also turns off experience
     * and EP drops.
     */
    private static void markNoDrops(LivingEntity shadow) {
        shadow.getPersistentData().putBoolean(SHADOW_MARKER, true);
        if (shadow instanceof Mob mob) mob.skipDropExperience();
        try {
            IExistence existence = TensuraStorages.getExistenceFrom(shadow);
            existence.setSkippingEPDrop(true);
            existence.markDirty();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Snaps the shadow to the exact target, gives physics and AI back, and clears the animating
     * flag so it is not resumed. The other rise keys stay on the entity.
     */
    private static void finishAnimation(Mob shadow, AnimationState state) {
        shadow.setPos(state.x, state.targetY, state.z);
        shadow.noPhysics = false;
        shadow.setNoAi(false);
        shadow.getPersistentData().remove(ANIMATING);
        shadow.setPersistenceRequired();
        shadow.setTarget(null);
    }

    private static void spawnRiseParticles(ServerLevel level, AnimationState state, int tick) {
        if (level == null) return;
        // tick & 3 is zero every fourth tick (0, 4, 8, ...), which gives 10 particle bursts over a
        // 40-tick rise.
        if ((tick & 3) == 0) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, state.x, state.targetY + 0.15D, state.z,
                    1, 0.16D, 0.05D, 0.16D, 0.008D);
        }
    }

    /**
     * Scans every loaded entity of every level once per server start and resumes the shadows whose
     * data still marks an unfinished rise.
     */
    private static void discoverAnimations(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (!(entity instanceof Mob shadow) || !isShadow(shadow)) continue;
                CompoundTag data = shadow.getPersistentData();
                if (!data.getBoolean(ANIMATING)) continue;
                restoreAnimation(shadow);
            }
        }
    }

    /**
     * Rebuilds an AnimationState from the shadow's persistent data. If TARGET_Y or START_Y is
     * missing or not finite, the rise is abandoned and AI and physics come back at the current
     * position.
     */
    private static void restoreAnimation(Mob shadow) {
        CompoundTag data = shadow.getPersistentData();
        if (!data.getBoolean(ANIMATING)) return;
        if (!data.contains(TARGET_Y, Tag.TAG_DOUBLE)
                || !data.contains(START_Y, Tag.TAG_DOUBLE)) {
            data.remove(ANIMATING);
            shadow.noPhysics = false;
            shadow.setNoAi(false);
            return;
        }

        double targetY = data.getDouble(TARGET_Y);
        double startY = data.getDouble(START_Y);
        // A missing X or Z target falls back to the entity's current coordinate, so only the
        // vertical values are required.
        double targetX = data.contains(TARGET_X, Tag.TAG_DOUBLE) ? data.getDouble(TARGET_X) : shadow.getX();
        double targetZ = data.contains(TARGET_Z, Tag.TAG_DOUBLE) ? data.getDouble(TARGET_Z) : shadow.getZ();
        if (!Double.isFinite(targetX) || !Double.isFinite(targetY) || !Double.isFinite(targetZ)
                || !Double.isFinite(startY)) {
            data.remove(ANIMATING);
            shadow.noPhysics = false;
            shadow.setNoAi(false);
            return;
        }

        shadow.setNoAi(true);
        shadow.noPhysics = true;
        shadow.setTarget(null);
        // The saved tick is clamped to 0..RISE_TICKS; for example 55 becomes 40, which makes the
        // next server tick finish the animation at once.
        int saved = Math.max(0, Math.min(RISE_TICKS, data.getInt(RISE_TICK)));
        // putIfAbsent keeps an in-memory state that already exists, so a shadow rejoining within
        // the same session continues from the tick held in memory.
        ANIMATIONS.putIfAbsent(shadow.getUUID(),
                new AnimationState(shadow.getUUID(), getShadowOwnerUUID(shadow), targetX, targetY,
                        targetZ, startY, saved));
    }

    private static void removeAnimation(UUID entityId) {
        ANIMATIONS.remove(entityId);
    }

    private static ServerLevel serverLevelOf(Entity entity) {
        return entity.level() instanceof ServerLevel level ? level : null;
    }

    /**
     * Sends the shadow flag for one entity to every online player; a null server or id sends
     * nothing.
     */
    private static void broadcastShadowState(MinecraftServer server, UUID shadowId, boolean shadow) {
        if (server == null || shadowId == null) return;
        LooterPackets.sendShadowState(server.getPlayerList().getPlayers(), shadowId, shadow);
    }

    /**
     * Follows projectile owners, then ownable-entity owners, to reach a player. It checks at most
     * 4 entities, so the player must be within three owner hops of the starting entity; an arrow
     * shot by a player resolves on the second step.
     */
    private static ServerPlayer resolvePlayer(Entity entity) {
        Entity cursor = entity;
        for (int depth = 0; depth < 4 && cursor != null; depth++) {
            if (cursor instanceof ServerPlayer player) return player;
            if (cursor instanceof Projectile projectile && projectile.getOwner() != null) {
                cursor = projectile.getOwner();
                continue;
            }
            if (cursor instanceof OwnableEntity ownable && ownable.getOwner() != null) {
                cursor = ownable.getOwner();
                continue;
            }
            return null;
        }
        return null;
    }

    private static int countStored(ServerPlayer player) {
        return getEntries(player).size();
    }

    private static int getMaxActiveShadows(ServerPlayer player) {
        return isLooterMastered(player) ? MASTERED_MAX_ACTIVE_SHADOWS : MAX_ACTIVE_SHADOWS;
    }

    private static int getMaxStoredEntries(ServerPlayer player) {
        return isLooterMastered(player) ? MASTERED_MAX_STORED_ENTRIES : MAX_STORED_ENTRIES;
    }

    private static boolean isLooterMastered(ServerPlayer player) {
        ManasSkillInstance instance = getLooterInstance(player);
        try {
            return instance != null && instance.isMastered(player);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static void addLooterMasteryPoint(ServerPlayer player) {
        ManasSkillInstance instance = getLooterInstance(player);
        if (instance == null) return;
        try {
            instance.addMasteryPoint(player);
        } catch (RuntimeException ignored) {
        }
    }

    private static ManasSkillInstance getLooterInstance(ServerPlayer player) {
        try {
            return SkillAPI.getSkillsFrom(player).getSkill(LOOTER_SKILL_ID).orElse(null);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Counts this player's active shadows and rewrites the stored list when it changes. It drops
     * invalid and duplicate links and links to loaded entities that are no longer living shadows,
     * and it adds owned shadows that are loaded but missing from the list. Links to entities that
     * are not loaded are kept and still count towards the limit.
     */
    private static int countActiveShadows(ServerPlayer player) {
        ListTag list = readActiveShadowList(player);
        Set<UUID> active = new HashSet<>();
        ListTag live = new ListTag();
        boolean foundLoadedShadow = false;

        for (Tag tag : list) {
            if (!(tag instanceof CompoundTag shadowTag)) continue;
            UUID id = readUUID(shadowTag, ACTIVE_ID);
            if (id == null || !active.add(id)) continue;

            Entity entity = findEntity(player.server, id);
            // A loaded entity that fails the shadow check is removed from the set again, so the
            // second-pass scan below can add it back if it qualifies.
            if (entity != null
                    && (!(entity instanceof LivingEntity living) || !living.isAlive() || !isShadow(living))) {
                active.remove(id);
                continue;
            }

            if (entity instanceof LivingEntity living && living.isAlive() && isShadow(living)) {
                foundLoadedShadow = true;
            }
            live.add(shadowTag.copy());
        }

        // Shortly after a singleplayer world starts, stored links are dropped when none of them
        // points to a loaded shadow.
        boolean freshSingleplayerStartup = player.server.isSingleplayer()
                && player.serverLevel().getGameTime() < 200L;
        if (freshSingleplayerStartup && !foundLoadedShadow && !list.isEmpty()) {
            live = new ListTag();
            active.clear();
        }

        // Any dropped link, whether invalid, duplicate, dead or cleared at startup, makes the new
        // list shorter and triggers a rewrite.
        boolean changed = live.size() != list.size();

        // Add loaded shadows owned by this player that are missing from the stored list.
        for (ServerLevel level : player.server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (!(entity instanceof LivingEntity shadow) || !shadow.isAlive()) continue;
                if (!player.getUUID().equals(getShadowOwnerUUID(shadow)) || !isShadow(shadow)) continue;
                if (!active.add(shadow.getUUID())) continue;

                CompoundTag marker = new CompoundTag();
                marker.putUUID(ACTIVE_ID, shadow.getUUID());
                live.add(marker);
                changed = true;
            }
        }

        if (changed) writeActiveShadowList(player, live);
        // The result includes kept links whose shadows are unloaded, not only shadows loaded right
        // now.
        return active.size();
    }

    /**
     * Called every 10 ticks as a second safeguard behind onLivingChangeTarget. It clears any
     * shadow target that is the owner or an ally, and falls back to setTarget(null) when
     * SubordinateHelper throws.
     */
    private static void clearAllyTargets(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (!(entity instanceof Mob shadow) || !isShadow(shadow)) continue;
                LivingEntity target = shadow.getTarget();
                if (target == null) continue;

                UUID owner = getShadowOwnerUUID(shadow);
                boolean ownerTarget = owner != null && owner.equals(target.getUUID());
                boolean alliedTarget;
                try {
                    alliedTarget = SubordinateHelper.isAlly(shadow, target);
                } catch (RuntimeException ignored) {
                    alliedTarget = false;
                }

                if (ownerTarget || alliedTarget) {
                    try {
                        SubordinateHelper.removeTarget(shadow);
                    } catch (RuntimeException ignored) {
                        shadow.setTarget(null);
                    }
                }
            }
        }
    }

    /**
     * Returns the first level that holds a loaded entity with this UUID, or null when none does.
     */
    private static Entity findEntity(MinecraftServer server, UUID id) {
        if (server == null || id == null) return null;
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) return entity;
        }
        return null;
    }

    /**
     * Adds a link only if the UUID is not already in the list, so the list holds no duplicates
     * created by this method.
     */
    private static void addActiveShadow(ServerPlayer player, UUID id) {
        if (id == null) return;
        ListTag list = readActiveShadowList(player);
        for (Tag tag : list) {
            if (tag instanceof CompoundTag active && id.equals(readUUID(active, ACTIVE_ID))) return;
        }
        CompoundTag active = new CompoundTag();
        active.putUUID(ACTIVE_ID, id);
        list.add(active);
        writeActiveShadowList(player, list);
    }

    /**
     * Unlinks a shadow from the list that holds it. An online owner is tried first, then any
     * online player whose list contains the shadow, and otherwise the removal is queued under the
     * owner until that owner logs in. With a null owner and no online holder, nothing is recorded.
     */
    private static void removeActiveShadow(MinecraftServer server, UUID ownerId, UUID shadowId) {
        if (server == null || shadowId == null) return;
        // Fetched first so that saved removals are loaded into the static map before it is read or
        // changed.
        PendingRemovals saved = PendingRemovals.get(server);

        if (ownerId != null) {
            ServerPlayer onlineOwner = server.getPlayerList().getPlayer(ownerId);
            if (onlineOwner != null) {
                removeActiveShadow(onlineOwner, shadowId);
                clearPendingActiveRemoval(ownerId, shadowId);
                return;
            }
        }

        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            if (containsActiveShadow(online, shadowId)) {
                removeActiveShadow(online, shadowId);
                if (ownerId != null) clearPendingActiveRemoval(ownerId, shadowId);
                return;
            }
        }

        // The owner is offline: remember the removal and apply it in onPlayerLoggedIn().
        if (ownerId != null && PENDING_ACTIVE_REMOVALS.computeIfAbsent(ownerId, ignored -> new HashSet<>())
                .add(shadowId)) saved.setDirty();
    }

    /**
     * Drops the owner's key when the set becomes empty, so the map never keeps empty sets from
     * this path.
     */
    private static void clearPendingActiveRemoval(UUID ownerId, UUID shadowId) {
        Set<UUID> pending = PENDING_ACTIVE_REMOVALS.get(ownerId);
        if (pending == null) return;
        pending.remove(shadowId);
        if (pending.isEmpty()) PENDING_ACTIVE_REMOVALS.remove(ownerId);
    }

    private static boolean containsActiveShadow(ServerPlayer player, UUID shadowId) {
        for (Tag tag : readActiveShadowList(player)) {
            if (tag instanceof CompoundTag active && shadowId.equals(readUUID(active, ACTIVE_ID))) return true;
        }
        return false;
    }

    /**
     * Rebuilds the list without the given shadow and writes it only when something was removed.
     */
    private static void removeActiveShadow(ServerPlayer player, UUID shadowId) {
        ListTag old = readActiveShadowList(player);
        ListTag updated = new ListTag();
        for (Tag tag : old) {
            if (!(tag instanceof CompoundTag active) || !shadowId.equals(readUUID(active, ACTIVE_ID))) {
                updated.add(tag.copy());
            }
        }
        if (updated.size() != old.size()) writeActiveShadowList(player, updated);
    }

    /**
     * Returns copies of the valid, deduplicated entries in their stored order. It rewrites the
     * stored list when it dropped any entry, so invalid or duplicate entries are removed for good
     * on the first read. Changes to the returned tags do not reach the player's data.
     */
    private static List<CompoundTag> getEntries(ServerPlayer player) {
        List<CompoundTag> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        boolean needsRewrite = false;

        for (Tag rawTag : readEntryList(player)) {
            if (!(rawTag instanceof CompoundTag entry)
                    || readUUID(entry, ENTRY_ID) == null
                    || entry.getString(ENTRY_TYPE).isBlank()) {
                // Malformed entries are dropped and the stored list is rewritten.
                needsRewrite = true;
                continue;
            }

            CompoundTag copy = entry.copy();
            if (!seen.add(entryDedupKey(copy))) {
                needsRewrite = true;
                continue;
            }
            result.add(copy);
        }

        if (needsRewrite) {
            ListTag normalized = new ListTag();
            for (CompoundTag entry : result) normalized.add(entry.copy());
            writeEntryList(player, normalized);
        }
        return result;
    }

    /**
     * With a source UUID, two entries from the same mob count as equal. Without one, the whole
     * content apart from the entry id is compared through its string form.
     */
    private static String entryDedupKey(CompoundTag entry) {
        UUID source = readUUID(entry, ENTRY_SOURCE_UUID);
        if (source != null) return "source:" + source;

        // Entries without a source UUID are compared by their whole content, ignoring the entry ID.
        CompoundTag withoutStorageId = entry.copy();
        withoutStorageId.remove(ENTRY_ID);
        return "legacy:" + withoutStorageId;
    }

    private static CompoundTag findEntry(ServerPlayer player, UUID entryId) {
        if (entryId == null) return null;
        for (CompoundTag entry : getEntries(player)) {
            if (entryId.equals(readUUID(entry, ENTRY_ID))) return entry.copy();
        }
        return null;
    }

    /**
     * Writes the list back even when no entry matched; because it goes through getEntries, the
     * result is also normalized.
     */
    private static void removeEntry(ServerPlayer player, UUID entryId) {
        List<CompoundTag> old = getEntries(player);
        ListTag updated = new ListTag();
        for (CompoundTag entry : old) {
            if (entryId != null && entryId.equals(readUUID(entry, ENTRY_ID))) {
                // The removed entry's source entity may be captured again.
                releaseCaptureLock(entry);
                continue;
            }
            updated.add(entry.copy());
        }
        writeEntryList(player, updated);
    }

    /**
     * getList returns an empty list when the key is missing or holds another tag type, so callers
     * never see null.
     */
    private static ListTag readEntryList(ServerPlayer player) {
        CompoundTag root = player.getPersistentData().getCompound(ROOT);
        return root.getList(ENTRIES, Tag.TAG_COMPOUND);
    }

    private static ListTag readActiveShadowList(ServerPlayer player) {
        CompoundTag root = player.getPersistentData().getCompound(ROOT);
        return root.getList(ACTIVE_SHADOWS, Tag.TAG_COMPOUND);
    }

    /**
     * getCompound returns an empty compound when the root is missing; putting it back makes sure
     * the first write creates the root.
     */
    private static void writeEntryList(ServerPlayer player, ListTag list) {
        CompoundTag root = player.getPersistentData().getCompound(ROOT);
        root.put(ENTRIES, list);
        player.getPersistentData().put(ROOT, root);
    }

    private static void writeActiveShadowList(ServerPlayer player, ListTag list) {
        CompoundTag root = player.getPersistentData().getCompound(ROOT);
        root.put(ACTIVE_SHADOWS, list);
        player.getPersistentData().put(ROOT, root);
    }

    private static UUID readUUID(CompoundTag tag, String key) {
        return tag.hasUUID(key) ? tag.getUUID(key) : null;
    }

    /**
     * Covers identity, position, relationship, memory and progress fields; removing a key that is
     * absent has no effect.
     */
    private static void sanitizeSnapshot(CompoundTag tag) {
        // These are identity, relationship, position, memory or progress fields that a summoned
        // copy must not inherit.
        String[] remove = {
                "UUID", "Pos", "Motion", "Rotation", "Passengers", "Leash", "Vehicle", "Dimension",
                "PortalCooldown", "Owner", "Target", "AngerTime", "AngryAt", "HurtBy",
                "HurtByTimestamp", "HurtTime", "DeathTime", "LoveCause", "Brain"
        };
        for (String key : remove) tag.remove(key);
    }

    /**
     * Removes every entry of the saved "skills" list whose "skill" id is the Looter skill and
     * keeps the rest in their order.
     */
    private static void removeLooterSkill(CompoundTag skills) {
        ListTag old = skills.getList("skills", Tag.TAG_COMPOUND);
        ListTag cleaned = new ListTag();
        for (Tag tag : old) {
            if (tag instanceof CompoundTag skill
                    && "syvidor:looter".equals(skill.getString("skill"))) {
                continue;
            }
            cleaned.add(tag.copy());
        }
        skills.put("skills", cleaned);
    }

    /**
     * Mutable progress of one rise. x and z are the target column, and tick counts the steps
     * already applied, from 0 up to RISE_TICKS.
     */
    private static final class AnimationState {
        private final UUID entityId;
        private final UUID ownerId;
        private final double x;
        private final double targetY;
        private final double z;
        private final double startY;
        private int tick;

        private AnimationState(UUID entityId, UUID ownerId, double x, double targetY,
                               double z, double startY, int tick) {
            this.entityId = entityId;
            this.ownerId = ownerId;
            this.x = x;
            this.targetY = targetY;
            this.z = z;
            this.startY = startY;
            this.tick = tick;
        }
    }

    /**
     * Saves PENDING_ACTIVE_REMOVALS in the overworld's storage and loads it back on the first use
     * after a start, so a removal queued for an offline owner outlives a server restart.
     */
    private static final class PendingRemovals extends SavedData {
        /**
         * The constructor creates an empty instance when nothing is saved yet; load runs when
         * saved data exists.
         */
        private static final Factory<PendingRemovals> FACTORY =
                new Factory<>(PendingRemovals::new, PendingRemovals::load);

        private static PendingRemovals get(MinecraftServer server) {
            return server.overworld().getDataStorage()
                    .computeIfAbsent(FACTORY, "syvidor_looter_pending_removals");
        }

        /**
         * Merges the saved sets into the static map instead of holding its own copy. Keys are
         * owner UUID strings and values are lists of int-array UUIDs.
         */
        private static PendingRemovals load(CompoundTag tag, HolderLookup.Provider registries) {
            for (String owner : tag.getAllKeys()) {
                Set<UUID> pending = PENDING_ACTIVE_REMOVALS
                        .computeIfAbsent(UUID.fromString(owner), ignored -> new HashSet<>());
                for (Tag id : tag.getList(owner, Tag.TAG_INT_ARRAY)) pending.add(NbtUtils.loadUUID(id));
            }
            return new PendingRemovals();
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            PENDING_ACTIVE_REMOVALS.forEach((owner, pending) -> {
                ListTag shadowIds = new ListTag();
                for (UUID shadowId : pending) shadowIds.add(NbtUtils.createUUID(shadowId));
                tag.put(owner.toString(), shadowIds);
            });
            return tag;
        }
    }

    private static final class AttributeSetter {
        /**
         * Values that are not finite or are below zero leave the attribute unchanged, as does an
         * entity without that attribute.
         */
        private static void set(Mob entity, Holder<Attribute> attribute, double value) {
            if (!Double.isFinite(value) || value < 0.0D) return;
            AttributeInstance instance = entity.getAttribute(attribute);
            if (instance != null) instance.setBaseValue(value);
        }
    }
}
