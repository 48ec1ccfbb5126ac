/*
 * Defines a barrier magic that is held down to project a growing field entity. While the key is
 * held, it first charges for the cast time and shows a magic circle each tick. On the first tick
 * after charging it spawns the field and stores the field's entity id in the skill tag. On every
 * later tick it looks the field up through that id, keeps it alive and enlarges its radius, and it
 * fades the field once per second if energy runs out. Pressing or releasing the key clears the
 * stored id, and releasing also fades the field. Learning requires Anti-Magic Area to be mastered.
 */
package com.syvidor.magic;

import com.mojang.datafixers.util.Pair;
import com.syvidor.entity.AlignmentFieldEntity;
import com.syvidor.registry.ExtrasEntityTypes;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AlignmentFieldMagic extends AspectualMagic {

    private static final int CAST_TICKS = 100;          // 5s charge while casting
    private static final int GROWTH_TICKS = 200;        // 10s of holding to fully expand
    /**
     * Radius when the field first appears; it grows linearly toward MAX_RADIUS.
     */
    private static final float MIN_RADIUS = 4.0F;
    private static final float MAX_RADIUS = 60.0F;
    /**
     * Returned as the magicule cost, and also used for the per-second energy check while the field
     * is up.
     */
    private static final double MAGICULE_COST_PER_SECOND = 1000.0;
    /**
     * Skill-tag key that holds the field's entity id, where 0 means there is no field.
     */
    private static final String FIELD_ID_TAG = "AlignmentFieldID";

    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "syvidor", "textures/magic/alignment_field.png");

    public AlignmentFieldMagic() {
        super(AspectualType.BARRIER);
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
    public int getDefaultCastTime() {
        return CAST_TICKS;
    }

    @Override
    public boolean isInstantCast(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return MAGICULE_COST_PER_SECOND;
    }

    @Override
    public boolean canLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Learning needs Anti-Magic Area mastered; otherwise a failure cooldown is set and players
        // get a sound and a red action-bar message.
        if (!super.canLearnSkill(instance, entity)) return false;
        if (SkillUtils.isSkillMastered(entity, AspectualMagics.ANTI_MAGIC_AREA.get())) {
            return true;
        } else {
            instance.setCoolDowns(TensuraSkill.BASE_CONFIG.Learning.learningFailCooldown);
            if (entity instanceof Player player) {
                player.playNotifySound(TensuraSoundEvents.GENERIC_CAST_FAIL.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
                player.displayClientMessage(Component.translatable("tensura.skill.learn_points.failed_mastery",
                        instance.getChatDisplayName(false),
                        AspectualMagics.ANTI_MAGIC_AREA.get().getChatDisplayName(false)
                ).withStyle(ChatFormatting.RED), true);
            }
            return false;
        }
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Clears any stale field id so a new hold never reuses a field from an earlier cast.
        instance.getOrCreateTag().putInt(FIELD_ID_TAG, 0);
        instance.markDirty();
    }

    // heldTicks increments from 0 each tick the bind key is held.
    // Phase 1: charge up for CAST_TICKS with a magic-circle casting visual.
    // Phase 2: spawn the alignment field entity and grow it over GROWTH_TICKS.
    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(entity, mode)) return false;
        // The blocking check runs only on the first held tick, not on every tick of the hold.
        if (heldTicks == 0 && isCastingBlocked(instance, entity)) return false;

        // Uses getCastingTime rather than CAST_TICKS directly, so any adjustment it applies
        // changes how long the charge lasts.
        int castTime = this.getCastingTime(instance, entity);

        // Still charging: re-apply the magic-circle casting pose/visual.
        if (heldTicks < castTime) {
            MagicCircle.castMagicCircle(2.0F, 25, MagicCircleVariant.BARRIER, entity,
                    instance.getOrCreateTag(), 0.0F, Vec3.ZERO, instance, mode,
                    Pair.of(0.0, MAGICULE_COST_PER_SECOND));
            applyCastingVisual(instance, entity, heldTicks, mode);
            return true;
        }

        // Ticks since charging ended; for example, heldTicks 100 with castTime 100 gives 0, which
        // is the spawn tick.
        int grownTicks = heldTicks - castTime;
        // Summon the field on the first tick after the cast finishes, if we can afford the start cost.
        AlignmentFieldEntity field = this.getOrSummonField(instance, entity, mode, grownTicks);
        // A null result ends the hold: the field could not be spawned, or it vanished after the
        // spawn tick.
        if (field == null) return false;

        // Checks energy only on multiples of 20 after spawning, so once per second; tick 0 is
        // skipped because the spawn step already checked it.
        if (grownTicks > 0 && grownTicks % 20 == 0 && isOutOfEnergy(entity, instance, 0, MAGICULE_COST_PER_SECOND)) {
            field.startFading();
            return false;
        }

        // Refreshed every held tick so the field stays active only while the key is held.
        field.keepAlive();
        field.setRadius(radiusFor(grownTicks));
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // getField ignores fields that are removed or already fading, so one that faded from lack
        // of energy is not faded twice.
        AlignmentFieldEntity field = this.getField(instance, entity.level());
        if (field != null) {
            field.startFading();
        }
        instance.getOrCreateTag().putInt(FIELD_ID_TAG, 0);
        instance.markDirty();
    }

    private static float radiusFor(int grownTicks) {
        // Progress is capped at 1; for example, 100 grown ticks gives 0.5, so the radius is 4 + 56
        // × 0.5 = 32, and 200 or more gives 60.
        float progress = Math.min(1.0F, grownTicks / (float) GROWTH_TICKS);
        return MIN_RADIUS + (MAX_RADIUS - MIN_RADIUS) * progress;
    }

    private AlignmentFieldEntity getOrSummonField(ManasSkillInstance instance, LivingEntity entity, int mode, int grownTicks) {
        AlignmentFieldEntity existing = this.getField(instance, entity.level());
        if (existing != null) return existing;
        // Only summon at the start of the field phase, and only if the caster can afford the start cost.
        if (grownTicks > 0) return null;
        if (isOutOfEnergy(entity, instance, 0, MAGICULE_COST_PER_SECOND)) return null;

        Level level = entity.level();
        AlignmentFieldEntity field = ExtrasEntityTypes.ALIGNMENT_FIELD.get().create(level);
        // The entity factory can return null; in that case nothing is spawned and the hold ends.
        if (field == null) return null;

        field.setOwner(entity);
        field.setRadius(radiusFor(0));
        field.keepAlive();
        // Centers the field at half the caster's height.
        field.setPos(entity.getX(), entity.getY() + (double) entity.getBbHeight() * 0.5D, entity.getZ());
        level.addFreshEntity(field);

        // Saves the id so later ticks and onRelease can find this field again through getField.
        instance.getOrCreateTag().putInt(FIELD_ID_TAG, field.getId());
        instance.markDirty();
        instance.addMasteryPoint(entity);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.GENERIC_CAST.get(), SoundSource.PLAYERS, 1.0F, 0.6F);
        return field;
    }

    private AlignmentFieldEntity getField(ManasSkillInstance instance, Level level) {
        // Returns null if there is no tag, the id is 0, the id resolves to no entity in this
        // level, or the field is removed or fading.
        CompoundTag tag = instance.getTag();
        if (tag == null) return null;
        int id = tag.getInt(FIELD_ID_TAG);
        if (id == 0) return null;
        Entity entity = level.getEntity(id);
        return entity instanceof AlignmentFieldEntity field && !field.isRemoved() && !field.isFading() ? field : null;
    }
}
