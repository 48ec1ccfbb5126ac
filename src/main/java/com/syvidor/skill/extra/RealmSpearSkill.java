/*
 * Runs a charged portal skill with two modes: mode 0 opens a portal to a target dimension, and
 * mode 1, offered once mastery is full, opens one to a recorded waypoint. onPressed checks the
 * press, takes a snapshot into a Charge and stores it in the static CHARGES map under the player's
 * UUID. onHeld checks that snapshot on each call and shows progress, then opens the portal once
 * CHARGE_TICKS of game time have passed. onRelease records a waypoint after a short mode-1 press,
 * and otherwise drops the charge. Entries leave the map only through cancelCharge or clearCharges,
 * which also clear RealmSpearManager's portal preparations.
 */
package com.syvidor.skill.extra;

import com.syvidor.data.RealmSpearWaypoints;
import com.syvidor.event.RealmSpearEvents;
import com.syvidor.util.RealmSpearManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class RealmSpearSkill extends Skill {
    /**
     * Measured in game ticks; showCastingTime divides by 20, so the full charge shows as 60 / 20 =
     * 3 seconds.
     */
    public static final int CHARGE_TICKS = 60;
    /**
     * In mode 1, a release fewer than 10 ticks after the press records a waypoint instead of
     * casting, and onHeld shows no progress until this window has passed.
     */
    private static final int SHORT_PRESS_TICKS = 10;
    /**
     * Serves as both the one-time acquiring cost and the magicule cost of every use in every mode.
     */
    public static final double ACQUIRING_COST = 10_000D;
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "syvidor",
            "textures/skill/extra/realm_spear.png");

    /**
     * One charge per player UUID. An entry stays after the charge finishes until release or
     * cancel, so onPressed blocks a new press until then.
     */
    private static final Map<UUID, Charge> CHARGES = new HashMap<>();

    public RealmSpearSkill() {
        super(SkillType.EXTRA);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ICON;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any mode other than 1, including 0, maps to the portal-opening id.
        return mode == 1 ? "realm_spear.lord_of_positions" : "realm_spear.open_portal";
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // The waypoint mode is offered only once mastery reaches the maximum.
        return instance.getMastery() >= instance.getMaxMastery() ? 2 : 1;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Switches from 0 to 1 only when mastered and ignores reverse, so an unmastered instance
        // always stays in mode 0.
        return instance.isMastered(entity) && mode == 0 ? 1 : 0;
    }

    @Override
    public boolean checkAcquiringRequirement(Player player, double newEP) {
        // Non-server players always fail this check, because the visited-dimensions record is read
        // from a ServerPlayer.
        return player instanceof ServerPlayer serverPlayer && RealmSpearEvents.hasVisitedAllDimensions(serverPlayer);
    }

    @Override
    public boolean canLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        return entity instanceof ServerPlayer player
                && RealmSpearEvents.hasVisitedAllDimensions(player)
                && super.canLearnSkill(instance, entity);
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return ACQUIRING_COST;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return ACQUIRING_COST;
    }

    @Override
    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) {
        boolean canInteract = super.canInteractSkill(instance, entity);
        // When interaction is refused, the player's pending charge and portal preparation are
        // dropped at once, so no stale charge stays in CHARGES.
        if (!canInteract && entity instanceof ServerPlayer player) {
            cancelCharge(player);
        }
        return canInteract;
    }

    @Override
    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        // Allows the hold to last two ticks longer than the charge itself.
        return CHARGE_TICKS + 2;
    }

    @Override
    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity,
                                                       int keyNumber, int mode) {
        return mode == 0;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Ignores entities that aren't server players, modes outside 0..1, and mode 1 while the
        // instance is not mastered.
        if (!(entity instanceof ServerPlayer player) || mode < 0 || mode > 1
                || mode == 1 && !instance.isMastered(player)) return;

        if (CHARGES.containsKey(player.getUUID())) return;
        // A sneaking press only cycles the selection (waypoints in mode 1, target dimensions in
        // mode 0) and stores no charge.
        if (player.isShiftKeyDown()) {
            if (mode == 1) RealmSpearManager.cycleWaypoint(player);
            else RealmSpearManager.cycleTarget(player, instance);
            return;
        }

        // Takes a snapshot of everything the later checks compare against: the source dimension,
        // position, start game time, key slot, active preset, mode and view angles. The waypoint
        // is read only in mode 1 and is null in mode 0.
        Charge charge = new Charge(instance, player.level().dimension(), RealmSpearManager.getTargetDimension(player, instance),
                player.position(), player.serverLevel().getGameTime(), keyNumber,
                TensuraStorages.getAbilityFrom(player).getActivePreset(), mode,
                mode == 1 ? RealmSpearManager.selectedWaypoint(player) : null,
                player.getYRot(), player.getXRot());
        // If the manager refuses to prepare a mode-0 portal, no charge is stored and no progress
        // is shown.
        if (mode == 0 && !RealmSpearManager.preparePortal(player, instance,
                charge.targetDimension, charge.sourceOrigin)) return;

        CHARGES.put(player.getUUID(), charge);
        // Mode 1 shows nothing yet, because the press may still turn out to be a short waypoint
        // press.
        if (mode == 0) showCastingTime(player, 0);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (!(entity instanceof ServerPlayer player) || mode < 0 || mode > 1) return false;

        Charge charge = CHARGES.get(player.getUUID());
        // Holding stops without cancelling when the stored charge belongs to another instance or
        // mode, or has already fired.
        if (charge == null || charge.instance != instance || charge.mode != mode
                || charge.finished) return false;

        // Cancels if the player dies, becomes a spectator, loses mastery during mode 1, changes
        // dimension, or if the pressed slot no longer holds this skill in this mode under the same
        // preset.
        if (!player.isAlive() || player.isSpectator()
                || charge.mode == 1 && !instance.isMastered(player)
                || !player.level().dimension().equals(charge.sourceDimension)
                || !isInPressedSlot(player, charge)) {
            cancelCharge(player);
            return false;
        }

        // Elapsed time comes from world game time, not from heldTicks. For example, a start at
        // 1000 and a current time of 1060 give 60, which reaches CHARGE_TICKS and opens the
        // portal.
        int elapsed = (int) (player.serverLevel().getGameTime() - charge.startedAt);
        // In mode 1 a short press records a waypoint, so the cast only starts after it
        if (mode == 1 && elapsed < SHORT_PRESS_TICKS) return true;

        showCastingTime(player, elapsed);
        if (elapsed < CHARGE_TICKS) return true;

        // Set before the portal opens, so later onHeld calls return early. The entry stays in the
        // map and blocks new presses until release, and cancelCharge then leaves the action bar
        // alone.
        charge.finished = true;
        boolean opened = mode == 1
                ? RealmSpearManager.openRecordedPortal(player, instance, charge.waypoint)
                : RealmSpearManager.openPortal(player, instance, charge.targetDimension, charge.sourceOrigin);
        // Cooldown and mastery are granted only when a portal actually opened. Mastery grows by
        // one twentieth of the maximum, for example 5 points when the maximum is 100.
        if (opened) {
            instance.setCoolDown(20, mode);
            instance.addMasteryPoint(player, instance.getMaxMastery() / 20.0);
        }
        return false;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber,
                          int mode) {
        if (!(entity instanceof ServerPlayer player)) return;

        // Only a release matching the stored instance, key and mode affects the charge; any other
        // release is ignored.
        Charge charge = CHARGES.get(player.getUUID());
        if (charge == null || charge.instance != instance
                || charge.keyNumber != keyNumber || charge.mode != mode) return;

        long pressedFor = player.serverLevel().getGameTime() - charge.startedAt;
        // Records a waypoint only for an unfinished mode-1 charge released 0 to 9 ticks after the
        // press with every hold condition still met. For example, pressed at 1000 and released at
        // 1007 gives 7, which records; released at 1010 gives 10, which does not.
        boolean recordWaypoint = mode == 1 && !charge.finished && pressedFor >= 0L
                && pressedFor < SHORT_PRESS_TICKS
                && player.isAlive()
                && !player.isSpectator()
                && instance.isMastered(player)
                && player.level().dimension().equals(charge.sourceDimension)
                && isInPressedSlot(player, charge)
                && instance.canInteractSkill(player);
        // The charge is removed either way before recording. The waypoint uses the position and
        // view captured at press time, not at release.
        cancelCharge(player);
        if (recordWaypoint) {
            RealmSpearManager.recordWaypoint(player, charge.sourceDimension, charge.sourceOrigin,
                    charge.yaw, charge.pitch);
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Drops the player's charge and preparation before the base class removes the skill.
        if (entity instanceof ServerPlayer player) cancelCharge(player);
        super.onForgetSkill(instance, entity);
    }

    /**
     * The action-bar text is cleared only for an unfinished charge. The manager's preparation is
     * cancelled even when the player had no entry.
     */
    public static void cancelCharge(ServerPlayer player) {
        Charge charge = CHARGES.remove(player.getUUID());
        if (charge != null && !charge.finished) player.displayClientMessage(Component.empty(), true);
        RealmSpearManager.cancelPreparation(player);
    }

    public static void cancelChargeIfUnavailable(ServerPlayer player) {
        Charge charge = CHARGES.get(player.getUUID());
        if (charge == null) return;

        // Cancels an existing charge when the player is dead or spectating, or has left the source
        // dimension. It also cancels when an unfinished charge is older than CHARGE_TICKS + 20 =
        // 80 ticks, mastery for mode 1 is lost, or the slot changed. Finally, it cancels when the
        // instance's skill is no longer a RealmSpearSkill or the player's current instance of that
        // skill is not the charged one.
        if (!player.isAlive() || player.isSpectator()
                || !player.level().dimension().equals(charge.sourceDimension)
                || !charge.finished && player.serverLevel().getGameTime() - charge.startedAt > CHARGE_TICKS + 20L
                || charge.mode == 1 && !charge.instance.isMastered(player)
                || !(charge.instance.getSkill() instanceof RealmSpearSkill skill)
                || !isInPressedSlot(player, charge)
                || SkillAPI.getSkillsFrom(player).getSkill(skill).orElse(null) != charge.instance) {
            cancelCharge(player);
        }
    }

    /**
     * Empties the map for every player and drops every pending preparation in the manager.
     */
    public static void clearCharges() {
        CHARGES.clear();
        RealmSpearManager.clearPreparations();
    }

    private static boolean isInPressedSlot(ServerPlayer player, Charge charge) {
        IAbility ability = TensuraStorages.getAbilityFrom(player);
        List<AbilitySlot> slots = ability.getAbilitySlots();
        // Fails if the active preset changed since the press or if the stored key index falls
        // outside the slot list.
        if (ability.getActivePreset() != charge.preset || charge.keyNumber < 0
                || charge.keyNumber >= slots.size()) return false;
        AbilitySlot slot = slots.get(charge.keyNumber);
        // The slot must hold the very same skill object, by reference, in the mode that was
        // charged.
        return slot.getSkill() == charge.instance.getSkill() && slot.getMode() == charge.mode;
    }

    private static void showCastingTime(ServerPlayer player, int elapsed) {
        // Sends updates only every fourth tick, and on every call at or beyond CHARGE_TICKS. For
        // example, elapsed 12 shows 12 / 20 = 0.6 s of 3 s; elapsed is capped at 60 for display.
        if (elapsed % 4 != 0 && elapsed < CHARGE_TICKS) return;

        String max = SkillUtils.ROUND_DOUBLE.format(CHARGE_TICKS / 20.0);
        String time = SkillUtils.ROUND_DOUBLE.format(Math.min(elapsed, CHARGE_TICKS) / 20.0);
        player.displayClientMessage(Component.translatable("tensura.magic.cast_time.max", time, max)
                .setStyle(Style.EMPTY.withColor(ChatFormatting.GOLD)), true);
    }

    /**
     * State of one press. Every field is fixed at press time except finished.
     */
    private static final class Charge {
        private final ManasSkillInstance instance;
        private final ResourceKey<Level> sourceDimension;
        private final ResourceKey<Level> targetDimension;
        /**
         * The player's position at the press, passed to portal preparation and opening and to
         * waypoint recording.
         */
        private final Vec3 sourceOrigin;
        private final long startedAt;
        private final int keyNumber;
        private final int preset;
        private final int mode;
        private final RealmSpearWaypoints.Point waypoint;
        private final float yaw;
        private final float pitch;
        /**
         * Set once the portal attempt has run, whether or not it succeeded.
         */
        private boolean finished;

        private Charge(ManasSkillInstance instance, ResourceKey<Level> sourceDimension,
                       ResourceKey<Level> targetDimension, Vec3 sourceOrigin, long startedAt,
                       int keyNumber, int preset, int mode,
                       RealmSpearWaypoints.Point waypoint, float yaw, float pitch) {
            this.instance = instance;
            this.sourceDimension = sourceDimension;
            this.targetDimension = targetDimension;
            this.sourceOrigin = sourceOrigin;
            this.startedAt = startedAt;
            this.keyNumber = keyNumber;
            this.preset = preset;
            this.mode = mode;
            this.waypoint = waypoint;
            this.yaw = yaw;
            this.pitch = pitch;
        }
    }
}
