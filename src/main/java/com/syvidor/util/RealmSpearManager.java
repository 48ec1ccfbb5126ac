/*
 * Runs a player's Realm Spear trips between the Overworld, the Nether and the End, and to saved
 * waypoints. preparePortal checks the trip and stores a PreparedDeparture in a static map keyed by
 * player UUID. openPortal must then be called within 100 game ticks with the same skill instance,
 * dimensions and origin. It picks a landing spot, charges energy and spawns a RealmPortalEntity.
 * teleport later checks the trip again, moves the player and, on dimension trips, records where to
 * return and points the skill's target back at the dimension just left. Per-player state lives in
 * one compound under the player's persistent data, which onClone copies to the new player entity.
 */
package com.syvidor.util;

import com.syvidor.data.RealmSpearDeparture;
import com.syvidor.data.RealmSpearWaypoints;
import com.syvidor.entity.RealmPortalEntity;
import com.syvidor.registry.ExtrasSkills;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Coordinates Realm Spear travel between the Overworld, the Nether and the End, plus recorded waypoints.
 */
public final class RealmSpearManager {
    public static final double USAGE_COST = 10_000.0D;
    /**
     * Key of the per-player compound in persistent data; it holds remembered departures per
     * dimension, waypoints and the NextTravel cooldown tick.
     */
    private static final String DATA_KEY = "syvidor:realm_spear";
    /**
     * Key in the skill instance's tag; the value is a dimension id string such as the one from
     * dimension.location().toString().
     */
    private static final String TARGET_KEY = "RealmSpearTarget";
    /**
     * The vertical scan alternates below and above the start Y, so each column covers startY-32
     * through startY+32 in 65 steps.
     */
    private static final int SEARCH_VERTICAL_RADIUS = 32;
    /**
     * Limits how many in-range Y positions one search may test across all columns; passing it ends
     * the search with null.
     */
    private static final int MAX_SEARCH_CHECKS = 4_096;
    /**
     * Example: a trip prepared at tick 1000 can still open at tick 1099, but is rejected from tick
     * 1100 on.
     */
    private static final long PREPARATION_TIMEOUT_TICKS = 100L;
    /**
     * Order matters: the default target is the first entry that differs from the player's
     * dimension, and cycling follows this order.
     */
    private static final List<ResourceKey<Level>> DIMENSIONS = List.of(
            Level.OVERWORLD, Level.NETHER, Level.END
    );
    /**
     * At most one pending preparation per player; preparePortal replaces it, and openPortal
     * removes it on success and on every failure.
     */
    private static final Map<UUID, PreparedDeparture> PREPARED_DEPARTURES = new HashMap<>();

    /**
     * Only static members, so no instances.
     */
    private RealmSpearManager() {
    }

    /** Returns the persisted travel target, defaulting to the first supported dimension other than the current one. */
    public static ResourceKey<Level> getTargetDimension(ServerPlayer player, ManasSkillInstance instance) {
        // getString gives an empty string when the key is absent, which matches no dimension and
        // falls through to the default.
        String saved = instance.getOrCreateTag().getString(TARGET_KEY);
        for (ResourceKey<Level> dimension : DIMENSIONS) {
            // A saved target equal to the current dimension is skipped, so after arriving there
            // the default applies instead.
            if (!dimension.equals(player.level().dimension()) && dimension.location().toString().equals(saved)) {
                return dimension;
            }
        }
        // Example: Overworld gives Nether, and Nether or End gives Overworld. With three entries,
        // at least two remain after filtering, so orElse is not reached.
        return DIMENSIONS.stream()
                .filter(candidate -> !candidate.equals(player.level().dimension()))
                .findFirst()
                .orElse(Level.OVERWORLD);
    }

    /** Cycles only between the other two supported Realm-Spear destinations and persists the choice. */
    public static void cycleTarget(ServerPlayer player, ManasSkillInstance instance) {
        // Outside the three supported dimensions, the target cannot be cycled.
        if (!DIMENSIONS.contains(player.level().dimension())) {
            fail(player, "unsupported_dimension");
            return;
        }
        List<ResourceKey<Level>> options = DIMENSIONS.stream()
                .filter(candidate -> !candidate.equals(player.level().dimension()))
                .toList();
        ResourceKey<Level> current = getTargetDimension(player, instance);
        // Example in the Overworld: options are [NETHER, END], so NETHER moves to END and END
        // wraps to index (1+1)%2=0, NETHER. getTargetDimension always returns a member of options
        // here, so indexOf is never -1.
        ResourceKey<Level> next = options.get((options.indexOf(current) + 1) % options.size());
        instance.getOrCreateTag().putString(TARGET_KEY, next.location().toString());
        instance.markDirty();
        player.displayClientMessage(Component.translatable(
                "syvidor.realm_spear.destination",
                dimensionName(next)
        ), true);
    }

    /**
     * Checks the dimensions and the portal space and reserves a departure for a later {@link #openPortal} call.
     *
     * @param sourceOrigin the position the portal is placed in front of
     */
    public static boolean preparePortal(
            ServerPlayer player,
            ManasSkillInstance instance,
            ResourceKey<Level> targetDimension,
            Vec3 sourceOrigin
    ) {
        // Any earlier pending trip is dropped first, so a failed check below leaves nothing
        // pending.
        cancelPreparation(player);

        ServerLevel source = player.serverLevel();
        // Both ends must be among the three supported dimensions, and they must differ.
        if (!DIMENSIONS.contains(source.dimension())
                || !DIMENSIONS.contains(targetDimension)
                || source.dimension().equals(targetDimension)) {
            fail(player, "unsupported_dimension");
            return false;
        }
        ServerLevel target = source.getServer().getLevel(targetDimension);
        // getLevel returns null when the server has no level for that key.
        if (target == null || !player.isAlive() || player.isSpectator()) {
            fail(player, "unavailable");
            return false;
        }

        float yaw = player.getYRot();
        // Pitch 0 gives a horizontal unit vector. Example: yaw 0 gives (0,0,1), so an origin of
        // (10,64,10) puts the portal at (10,64,12.5).
        Vec3 forward = Vec3.directionFromRotation(0.0F, yaw);
        Vec3 portalPosition = sourceOrigin.add(forward.scale(2.5D));
        if (!hasPortalRoom(source, portalPosition, forward)) {
            fail(player, "no_space");
            return false;
        }

        // A fresh UUID is reserved for the portal here and reused by openPortal. The game time
        // stamps the start of the timeout window.
        PreparedDeparture prepared = new PreparedDeparture(
                UUID.randomUUID(), instance, source.dimension(), targetDimension,
                sourceOrigin, source.getGameTime()
        );
        PREPARED_DEPARTURES.put(player.getUUID(), prepared);
        return true;
    }

    public static void cancelPreparation(ServerPlayer player) {
        PREPARED_DEPARTURES.remove(player.getUUID());
    }

    public static void clearPreparations() {
        PREPARED_DEPARTURES.clear();
    }

    /**
     * Uses the facing stored with the remembered departure for that dimension, or the player's
     * current yaw when none is stored.
     */
    public static float getDestinationYaw(ServerPlayer player, ResourceKey<Level> targetDimension) {
        RealmSpearDeparture departure = readDeparture(player, targetDimension);
        return departure == null ? player.getYRot() : departure.yaw();
    }

    /**
     * Opens the portal for a matching, still valid preparation and charges its energy cost.
     */
    public static boolean openPortal(
            ServerPlayer player,
            ManasSkillInstance instance,
            ResourceKey<Level> targetDimension,
            Vec3 sourceOrigin
    ) {
        PreparedDeparture prepared = PREPARED_DEPARTURES.get(player.getUUID());
        long now = player.serverLevel().getGameTime();
        // The instance is compared by identity and the origin by exact components. now <
        // preparedAt rejects a stamp from a later game time than the current level's.
        if (prepared == null || prepared.instance != instance
                || !prepared.sourceDimension.equals(player.level().dimension())
                || !prepared.targetDimension.equals(targetDimension)
                || !prepared.sourceOrigin.equals(sourceOrigin)
                || now < prepared.preparedAt
                || now - prepared.preparedAt >= PREPARATION_TIMEOUT_TICKS) {
            // Each failure path drops the preparation, so another attempt needs a new
            // preparePortal call.
            cancelPreparation(player);
            fail(player, "unavailable");
            return false;
        }

        ServerLevel source = player.serverLevel();
        ServerLevel target = source.getServer().getLevel(targetDimension);
        if (target == null || !player.isAlive() || player.isSpectator()) {
            cancelPreparation(player);
            fail(player, "unavailable");
            return false;
        }

        float yaw = player.getYRot();
        Vec3 forward = Vec3.directionFromRotation(0.0F, yaw);
        // The portal spot is taken from the player's current position, and its room is checked
        // again because blocks may have changed since preparation.
        Vec3 originFeet = player.position().add(forward.scale(2.5D));
        if (!hasPortalRoom(source, originFeet, forward)) {
            cancelPreparation(player);
            fail(player, "no_space");
            return false;
        }

        // Return to the remembered departure point if there is one, otherwise search for a first landing spot.
        RealmSpearDeparture remembered = readDeparture(player, targetDimension);
        // Departures are keyed by dimension, so the first trip to a dimension searches for a spot
        // and later trips reuse the stored one as is.
        Vec3 destination = remembered == null
                ? findFirstDestination(player, target)
                : remembered.position();
        if (destination == null || !isSafeDestination(player, target, destination)) {
            cancelPreparation(player);
            // The departure is read again to choose the message: none stored means the search
            // failed, otherwise the stored spot is unsafe.
            fail(player, readDeparture(player, targetDimension) == null ? "no_destination" : "blocked_return");
            return false;
        }

        // Snapshot taken before the energy check, so a failed portal spawn can write it back.
        double magiculeBeforeOpen = TensuraStorages.getExistenceFrom(player).getMagicule();
        // A true result ends the attempt without a message from this method.
        if (EnergyHelper.isOutOfEnergy(player, instance, 0)) {
            cancelPreparation(player);
            return false;
        }

        // sourceOrigin is passed as the owner return position; teleport later stores it as the
        // departure point for returning to this dimension. The portal reuses the UUID reserved at
        // preparation.
        RealmPortalEntity portal = RealmPortalEntity.create(
                source, player, targetDimension, originFeet, yaw,
                destination, sourceOrigin, yaw, player.getXRot(), prepared.portalUUID
        );
        if (portal == null) {
            cancelPreparation(player);
            // Players with infinite materials get no magicule write-back.
            if (!player.hasInfiniteMaterials()) {
                IExistence existence = TensuraStorages.getExistenceFrom(player);
                existence.setMagicule(magiculeBeforeOpen);
                existence.markDirty();
            }
            fail(player, "unavailable");
            return false;
        }

        // The preparation is used only once; a second portal needs another preparePortal.
        PREPARED_DEPARTURES.remove(player.getUUID());
        // The sound plays 1.5 blocks above the portal's feet position.
        source.playSound(
                null, originFeet.x, originFeet.y + 1.5D, originFeet.z,
                SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.7F, 1.2F);
        return true;
    }

    public static RealmSpearWaypoints.Point selectedWaypoint(ServerPlayer player) {
        return RealmSpearWaypoints.selected(getData(player));
    }

    /** Saves a waypoint at the given position and shows it to the player. */
    public static void recordWaypoint(ServerPlayer player, ResourceKey<Level> dimension, Vec3 ground, float yaw, float pitch) {
        RealmSpearWaypoints.Point point = new RealmSpearWaypoints.Point(
                dimension.location().toString(),
                new RealmSpearDeparture(ground, yaw, pitch)
        );
        RealmSpearWaypoints.record(getData(player), point);
        showWaypoint(player, point, "recorded");
    }

    public static void cycleWaypoint(ServerPlayer player) {
        // cycle returns null when no waypoints exist.
        RealmSpearWaypoints.Point point = RealmSpearWaypoints.cycle(getData(player));
        if (point == null) {
            fail(player, "no_waypoints");
            return;
        }
        showWaypoint(player, point, "selected");
    }

    private static void showWaypoint(ServerPlayer player, RealmSpearWaypoints.Point point, String state) {
        Vec3 position = point.departure().position();
        // The index is read after the record or cycle call and shown 1-based, so index 0 appears
        // as 1.
        player.displayClientMessage(Component.translatable(
                "syvidor.realm_spear." + state,
                RealmSpearWaypoints.selectedIndex(getData(player)) + 1,
                point.dimension(), position.x, position.y, position.z
        ), true);
    }

    /** Mastery-gated portal to the given recorded waypoint. */
    public static boolean openRecordedPortal(ServerPlayer player, ManasSkillInstance instance, RealmSpearWaypoints.Point point) {
        // Without mastery, a dead player or a spectator, the method returns false without a
        // message.
        if (!instance.isMastered(player) || !player.isAlive() || player.isSpectator()) {
            return false;
        }
        if (point == null) {
            fail(player, "no_waypoints");
            return false;
        }
        // ResourceLocation.parse throws on a malformed id string, so a bad stored dimension string
        // would raise here.
        ResourceKey<Level> targetDimension = ResourceKey.create(
                Registries.DIMENSION,
                ResourceLocation.parse(point.dimension())
        );
        // Any dimension the server has can be a waypoint target, not only the three in DIMENSIONS.
        ServerLevel target = player.server.getLevel(targetDimension);
        if (target == null) {
            fail(player, "unavailable");
            return false;
        }
        float yaw = player.getYRot();
        Vec3 forward = Vec3.directionFromRotation(0.0F, yaw);
        Vec3 origin = player.position().add(forward.scale(2.5D));
        if (!hasPortalRoom(player.serverLevel(), origin, forward)) {
            fail(player, "no_space");
            return false;
        }
        RealmSpearDeparture departure = point.departure();
        // There is no fallback search: the stored spot must be safe exactly as saved.
        if (!isSafeDestination(player, target, departure.position())) {
            fail(player, "blocked_return");
            return false;
        }
        double before = TensuraStorages.getExistenceFrom(player).getMagicule();
        // Unlike openPortal, no preparation is needed or consumed, and a true result ends the
        // attempt silently.
        if (EnergyHelper.isOutOfEnergy(player, instance, 1)) {
            return false;
        }
        // A fresh random UUID is used, the player's current position becomes the return position,
        // and the trailing true, yaw and pitch carry the waypoint's saved facing.
        RealmPortalEntity portal = RealmPortalEntity.create(
                player.serverLevel(), player, targetDimension, origin, yaw,
                departure.position(), player.position(), yaw, player.getXRot(), UUID.randomUUID(),
                true, departure.yaw(), departure.pitch()
        );
        if (portal == null) {
            if (!player.hasInfiniteMaterials()) {
                IExistence existence = TensuraStorages.getExistenceFrom(player);
                existence.setMagicule(before);
                existence.markDirty();
            }
            fail(player, "unavailable");
            return false;
        }
        player.serverLevel().playSound(null, origin.x, origin.y + 1.5D, origin.z,
                SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.7F, 1.2F);
        return true;
    }

    /** Revalidates the portal and the destination immediately before the server teleport is attempted. */
    public static boolean teleport(ServerPlayer player, RealmPortalEntity portal) {
        // The portal must still be the player's current one according to RealmPortalLifecycle, and
        // the player must be alive and not spectating.
        if (!RealmPortalLifecycle.isCurrent(player, portal)
                || !player.isAlive() || player.isSpectator()) {
            return false;
        }
        CompoundTag data = getData(player);
        long now = player.serverLevel().getGameTime();
        // getLong gives 0 when NextTravel is absent, so a first trip is never held back. Example:
        // a trip at tick 500 sets 520, and attempts at ticks 500 to 519 return false.
        if (now < data.getLong("NextTravel")) {
            return false;
        }

        ServerLevel targetLevel = player.serverLevel().getServer().getLevel(portal.getTargetDimension());
        Vec3 destination = portal.getDestinationFeet();
        if (targetLevel == null || !isSafeDestination(player, targetLevel, destination)) {
            fail(player, "blocked_return");
            // A blocked destination also starts the 20-tick cooldown, so this failure message
            // shows at most once per 20 ticks.
            data.putLong("NextTravel", now + 20L);
            return false;
        }

        // The source dimension is captured before the move, since player.level() changes
        // afterward.
        ResourceKey<Level> sourceDimension = player.level().dimension();
        // Waypoint portals use their saved facing; dimension portals use the remembered departure
        // yaw for the target and keep the current pitch.
        float yaw = portal.hasRecordedDestination()
                ? portal.getDestinationYaw()
                : getDestinationYaw(player, portal.getTargetDimension());
        float pitch = portal.hasRecordedDestination()
                ? portal.getDestinationPitch()
                : player.getXRot();
        // The cooldown is set before the move, so it applies even if teleportTo fails.
        data.putLong("NextTravel", now + 20L);

        boolean teleported = player.teleportTo(targetLevel, destination.x,
                destination.y, destination.z, Set.of(), yaw, pitch);
        // Success needs the player in the target level within 1e-4 blocks of the destination (the
        // square root of 1e-8); otherwise nothing is recorded.
        if (!teleported || player.level() != targetLevel || player.position().distanceToSqr(destination) > 1.0e-8) {
            return false;
        }

        // Only dimension trips record a return point and retarget the skill; waypoint trips leave
        // both alone.
        if (!portal.hasRecordedDestination()) {
            rememberDeparture(player, sourceDimension, portal.getOwnerReturnPosition(),
                    portal.getOwnerReturnYaw(), portal.getOwnerReturnPitch());
            selectReturnDimension(player, sourceDimension);
        }
        // Clears momentum and accumulated fall distance carried over from before the trip.
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
        targetLevel.playSound(null, destination.x, destination.y, destination.z,
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7F, 1.0F);
        return true;
    }

    public static Component dimensionName(ResourceKey<Level> dimension) {
        // Only the path is used, so minecraft:the_nether gives the key
        // syvidor.realm_spear.dimension.the_nether.
        return Component.translatable("syvidor.realm_spear.dimension." + dimension.location().getPath());
    }

    /** Points the player's Realm Spear skill back at the departed dimension. */
    public static void selectReturnDimension(ServerPlayer player, ResourceKey<Level> dimension) {
        // Does nothing if the player lacks the Realm Spear skill.
        SkillAPI.getSkillsFrom(player).getSkill(ExtrasSkills.REALM_SPEAR.get())
                .ifPresent(instance -> {
                    instance.getOrCreateTag().putString(TARGET_KEY, dimension.location().toString());
                    instance.markDirty();
                });
    }

    /**
     * The copy keeps departures, waypoints and cooldown across player cloning, without the new
     * entity sharing the old tag object.
     */
    public static void onClone(PlayerEvent.Clone event) {
        CompoundTag original = event.getOriginal().getPersistentData();
        if (original.contains(DATA_KEY)) {
            event.getEntity().getPersistentData().put(DATA_KEY, original.getCompound(DATA_KEY).copy());
        }
    }

    /** Stores where the player left a dimension so a later trip back lands there. */
    public static void rememberDeparture(
            ServerPlayer player,
            ResourceKey<Level> departureDimension,
            Vec3 arrivalPosition,
            float arrivalYaw,
            float arrivalPitch
    ) {
        // Saved under the departed dimension's id, which openPortal later reads to choose the
        // landing spot for a trip back there.
        new RealmSpearDeparture(arrivalPosition, arrivalYaw, arrivalPitch)
                .save(getData(player), departureDimension.location().toString());
    }

    /**
     * Null when nothing is stored for that dimension.
     */
    @Nullable
    private static RealmSpearDeparture readDeparture(ServerPlayer player, ResourceKey<Level> departureDimension) {
        return RealmSpearDeparture.read(getData(player), departureDimension.location().toString());
    }

    /**
     * Creates the compound on first use. getCompound returns the stored tag, so writes to it go
     * into the player's persistent data.
     */
    private static CompoundTag getData(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.contains(DATA_KEY)) {
            persistent.put(DATA_KEY, new CompoundTag());
        }
        return persistent.getCompound(DATA_KEY);
    }

    /** Checks the player's body at the given feet position against build height, world border, blocks, fluids, magma and fire. */
    public static boolean isSafeDestination(ServerPlayer player, ServerLevel level, Vec3 feet) {
        // NaN or infinite coordinates are rejected before any box or block lookup.
        if (!Double.isFinite(feet.x) || !Double.isFinite(feet.y) || !Double.isFinite(feet.z)) {
            return false;
        }
        // Example: width 0.6 and height 1.8 at (10.5,64,10.5) give a box from (10.2,64,10.2) to
        // (10.8,65.8,10.8).
        double halfWidth = player.getBbWidth() / 2.0D;
        AABB bounds = new AABB(
                feet.x - halfWidth, feet.y,
                feet.z - halfWidth, feet.x + halfWidth,
                feet.y + player.getBbHeight(), feet.z + halfWidth
        );
        if (bounds.minY < level.getMinBuildHeight() || bounds.maxY >= level.getMaxBuildHeight()
                || !level.getWorldBorder().isWithinBounds(bounds)) {
            return false;
        }
        // Loads every chunk the box touches, so the collision and block checks below see real
        // blocks.
        loadArea(level, bounds);
        // Also rejects magma directly under the feet, and fire or soul fire in the feet block.
        return level.noCollision(bounds)
                && !level.containsAnyLiquid(bounds)
                && !level.getBlockState(BlockPos.containing(feet).below()).is(Blocks.MAGMA_BLOCK)
                && !level.getBlockState(BlockPos.containing(feet)).is(Blocks.FIRE)
                && !level.getBlockState(BlockPos.containing(feet)).is(Blocks.SOUL_FIRE);
    }

    /** Scales the player's position between the dimensions' coordinate scales, or aims near the End's origin; falls back to the world spawn. */
    @Nullable
    private static Vec3 findFirstDestination(ServerPlayer player, ServerLevel target) {
        // Ratio of source to target coordinate scale. Example: Overworld x=800 maps to Nether
        // x=100 when the Nether scale is 8, and Nether back to Overworld multiplies by 8.
        double scale = player.level().dimensionType().coordinateScale() / target.dimensionType().coordinateScale();
        // End trips aim at a fixed point near the origin; the other trips keep the player's Y.
        Vec3 source = target.dimension().equals(Level.END)
                ? new Vec3(0.5D, 64.0D, 0.5D)
                : new Vec3(player.getX() * scale, player.getY(), player.getZ() * scale);
        // If nothing is found near the scaled point, the same search runs around the target's
        // shared spawn.
        Vec3 safe = findStandingPosition(player, target, source);
        return safe != null ? safe : findStandingPosition(player, target,
                Vec3.atBottomCenterOf(target.getSharedSpawnPos()));
    }

    @Nullable
    private static Vec3 findStandingPosition(ServerPlayer player, ServerLevel level, Vec3 desired) {
        BlockPos desiredBlock = BlockPos.containing(desired);
        // One above the bottom, so feet.below() stays inside the build range.
        int minY = level.getMinBuildHeight() + 1;
        // In dimensions with a ceiling, the top is capped four below the logical height, so the
        // search stays under the roof.
        int maxY = level.dimensionType().hasCeiling()
                ? Math.min(level.getMaxBuildHeight() - 4,
                level.getMinBuildHeight() + level.dimensionType().logicalHeight() - 4)
                : level.getMaxBuildHeight() - 4;
        // Load the center chunk; the other columns are only searched if their chunks are already loaded.
        level.getChunk(desiredBlock.getX() >> 4, desiredBlock.getZ() >> 4);

        int checked = 0;
        // Square rings of radius 0 to 8, covering a 17 by 17 area of 289 columns, searched nearest
        // ring first.
        for (int ring = 0; ring <= 8; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Skips interior columns that an earlier ring already covered.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }
                    int x = desiredBlock.getX() + dx;
                    int z = desiredBlock.getZ() + dz;
                    // Columns outside the world border or in unloaded chunks are skipped; only the
                    // center chunk was forced to load.
                    if (!level.getWorldBorder().isWithinBounds(new BlockPos(x, desiredBlock.getY(), z))
                            || !level.hasChunk(x >> 4, z >> 4)) {
                        continue;
                    }
                    // Under a ceiling, the scan starts at the desired Y; otherwise it starts at
                    // the surface height that ignores leaves. Both are clamped to [minY, maxY].
                    int startY = level.dimensionType().hasCeiling()
                            ? Math.clamp(desiredBlock.getY(), minY, maxY)
                            : Math.clamp(level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), minY, maxY);
                    for (int step = 0; step <= SEARCH_VERTICAL_RADIUS * 2; step++) {
                        // Offsets by step: 0, -1, +1, -2, +2, and so on, ending at -32 for step 63
                        // and +32 for step 64.
                        int y = startY + ((step & 1) == 0 ? step / 2 : -(step + 1) / 2);
                        if (y < minY || y > maxY) {
                            continue;
                        }
                        // Out-of-range Y values are skipped before this count. With 289 columns of
                        // 65 steps, the 4096 cap can end the search before every column is
                        // scanned.
                        if (++checked > MAX_SEARCH_CHECKS) {
                            return null;
                        }
                        BlockPos feet = new BlockPos(x, y, z);
                        BlockState ground = level.getBlockState(feet.below());
                        // The floor needs a sturdy top face and must not be magma or hold fluid
                        // before the full body check runs.
                        if (ground.isFaceSturdy(level, feet.below(), Direction.UP)
                                && !ground.is(Blocks.MAGMA_BLOCK)
                                && ground.getFluidState().isEmpty()) {
                            Vec3 candidate = Vec3.atBottomCenterOf(feet);
                            if (isSafeDestination(player, level, candidate)) {
                                return candidate;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private static boolean hasPortalRoom(ServerLevel level, Vec3 centerFeet, Vec3 forward) {
        // right is forward turned 90 degrees horizontally. Example: forward (0,0,1) gives right
        // (1,0,0), so xReach=1 and zReach=0.4, a box 2 wide, 0.8 deep and 3 tall.
        Vec3 right = new Vec3(forward.z, 0.0D, -forward.x);
        double xReach = Math.abs(right.x) + Math.abs(forward.x) * 0.4D;
        double zReach = Math.abs(right.z) + Math.abs(forward.z) * 0.4D;
        // The +0.01 lifts the box off the floor, so the block under the portal does not count as a
        // collision.
        AABB bounds = new AABB(
                centerFeet.x - xReach, centerFeet.y + 0.01D, centerFeet.z - zReach,
                centerFeet.x + xReach, centerFeet.y + 3.0D, centerFeet.z + zReach
        );
        return bounds.minY >= level.getMinBuildHeight()
                && bounds.maxY < level.getMaxBuildHeight()
                && level.getWorldBorder().isWithinBounds(bounds)
                && level.noCollision(bounds)
                && !level.containsAnyLiquid(bounds);
    }

    private static void loadArea(ServerLevel level, AABB bounds) {
        // Block coordinates shifted right by 4 give chunk coordinates; every chunk from min to max
        // on both axes is loaded.
        int minX = BlockPos.containing(bounds.minX, bounds.minY, bounds.minZ).getX() >> 4;
        int maxX = BlockPos.containing(bounds.maxX, bounds.minY, bounds.minZ).getX() >> 4;
        int minZ = BlockPos.containing(bounds.minX, bounds.minY, bounds.minZ).getZ() >> 4;
        int maxZ = BlockPos.containing(bounds.maxX, bounds.minY, bounds.maxZ).getZ() >> 4;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                level.getChunk(x, z);
            }
        }
    }

    /**
     * Shows a red action-bar message under the syvidor.realm_spear. key prefix.
     */
    private static void fail(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable(
                "syvidor.realm_spear." + key
        ).withStyle(ChatFormatting.RED), true);
    }

    /**
     * Pending trip: the reserved portal UUID, the skill instance compared by identity, both
     * dimensions, the exact origin and the game tick used for the 100-tick timeout.
     */
    private record PreparedDeparture(
            UUID portalUUID, ManasSkillInstance instance, ResourceKey<Level> sourceDimension,
            ResourceKey<Level> targetDimension, Vec3 sourceOrigin, long preparedAt
    ) {
    }
}
