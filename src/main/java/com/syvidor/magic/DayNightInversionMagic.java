/*
 * Defines an instant-cast magic that swaps an entity's alignment between MAJIN and HOLY. It sets
 * both the current and the original alignment, then applies a cooldown, a sound and particles.
 * While the magic ticks for a server-side player who has mastered Reverser, the entity forgets
 * this magic and learns Holy-Demonic Inversion. Forgetting it resets the alignment to DEFAULT
 * unless Reverser is mastered.
 */
package com.syvidor.magic;

import com.syvidor.registry.ExtrasSkills;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DayNightInversionMagic extends Magic {

    /**
     * Cooldown value passed to setCoolDown through getInversionCooldown, which subclasses can
     * override.
     */
    private static final int COOLDOWN_SECONDS = 1800;
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "syvidor", "textures/magic/day_night_inversion.png");

    public DayNightInversionMagic() {
        super(Magic.MagicType.MISC);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ICON;
    }

    protected int getInversionCooldown() {
        return COOLDOWN_SECONDS;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return "default";
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // Forgetting the magic resets both the current and original alignment to DEFAULT, unless
        // the upgrade to Holy-Demonic Inversion replaces it (that one resets on its own forget).
        if (!isReverserMastered(entity)) resetAlignment(entity);
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Ticking is limited to players on the server, so the upgrade swap happens only
        // server-side.
        return !entity.level().isClientSide() && entity instanceof Player;
    }

    // Once Reverser is mastered, this magic is replaced by Holy-Demonic Inversion.
    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (!isReverserMastered(entity)) return;

        Skills skills = SkillAPI.getSkillsFrom(entity);
        // If the upgrade is already known, the method stops here so the upgrade is not learned
        // again.
        if (skills.getSkill(ExtrasSkills.HOLY_DEMONIC_INVERSION.get()).isPresent()) return;

        // Reverser is mastered at this point, so the check in onForgetSkill leaves the alignment
        // as it is.
        skills.forgetSkill(ExtrasSkills.DAY_NIGHT_INVERSION.get());
        SkillHelper.learnSkill(entity, ExtrasSkills.HOLY_DEMONIC_INVERSION.get());
    }

    private static boolean isReverserMastered(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity)
                .getSkill(UniqueSkills.REVERSER.get())
                .map(reverser -> reverser.isMastered(entity))
                .orElse(false);
    }

    /**
     * Shared with the subclass. It clears both the current and the original alignment so that
     * neither one keeps the old value.
     */
    protected static void resetAlignment(LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setAlignment(Alignment.DEFAULT);
        existence.setOriginalAlignment(Alignment.DEFAULT);
        existence.markDirty();
    }

    @Override
    public int getDefaultCastTime() {
        return 1;
    }

    @Override
    public boolean isInstantCast(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Does nothing on the client or while the cooldown is active, so no cost or mastery is
        // applied.
        if (entity.level().isClientSide() || instance.onCoolDown(mode)) {
            return;
        }

        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        Alignment inverted = invert(existence.getAlignment());
        // Any alignment other than MAJIN or HOLY, such as DEFAULT, cannot be inverted; the press
        // then has no effect and sets no cooldown.
        if (inverted == null) {
            return;
        }

        existence.setAlignment(inverted);
        // The original alignment is overwritten as well, so the inversion stays in place rather
        // than being reverted to the old original.
        existence.setOriginalAlignment(inverted);
        existence.markDirty();
        // Mastery and the cooldown are applied only after a successful swap.
        instance.addMasteryPoint(entity);
        instance.setCoolDown(this.getInversionCooldown(), mode);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                getInversionSound(inverted), SoundSource.PLAYERS, 1.0F, 1.0F);
        TensuraParticleHelper.addServerParticlesAroundSelf(entity, ParticleTypes.END_ROD, 1.0D);
    }

    /**
     * Swaps MAJIN and HOLY and returns null for every other alignment.
     */
    private static Alignment invert(Alignment alignment) {
        if (alignment == Alignment.MAJIN) {
            return Alignment.HOLY;
        }
        if (alignment == Alignment.HOLY) {
            return Alignment.MAJIN;
        }
        return null;
    }

    private static SoundEvent getInversionSound(Alignment inverted) {
        // Picks the sound from the new alignment: light for HOLY and dark for MAJIN.
        return inverted == Alignment.HOLY
                ? TensuraSoundEvents.CAST_LIGHT.get()
                : TensuraSoundEvents.CAST_DARK.get();
    }
}
