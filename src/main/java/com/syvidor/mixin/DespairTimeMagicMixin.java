/*
 * Injects at the head of five ManasSkillInstance entry points (the interaction check, toggle-on,
 * press, hold and release) and stops each one when DespairTimeEffect.blocks reports true for the
 * acting entity and this skill instance. Every hook asks that one predicate, so which skills count
 * as blocked is decided there. When it returns false, the original method runs unchanged. remap =
 * false keeps the target method names as written instead of mapping them.
 */
package com.syvidor.mixin;

import com.syvidor.effect.DespairTimeEffect;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ManasSkillInstance.class, remap = false)
public abstract class DespairTimeMagicMixin {

    @Inject(
            method = "canInteractSkill",
            at = @At("HEAD"),
            cancellable = true
    )
    private void extras$blockMagicInteraction(LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        // Casting through Object is how the mixin reaches the target instance. Returning false
        // makes the interaction check refuse the skill before the original body runs.
        if (DespairTimeEffect.blocks(entity, (ManasSkillInstance) (Object) this)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(
            method = "onToggleOn",
            at = @At("HEAD"),
            cancellable = true
    )
    private void extras$blockMagicToggle(LivingEntity entity, CallbackInfo ci) {
        ManasSkillInstance instance = (ManasSkillInstance) (Object) this;
        if (DespairTimeEffect.blocks(entity, instance)) {
            // The toggled flag is cleared before cancelling, so the instance is not left marked as
            // on while its toggle-on logic never ran.
            instance.setToggled(false);
            ci.cancel();
        }
    }

    @Inject(
            method = "onPressed",
            at = @At("HEAD"),
            cancellable = true
    )
    private void extras$blockMagicPress(LivingEntity entity, int keyNumber, int mode, CallbackInfo ci) {
        if (DespairTimeEffect.blocks(entity, (ManasSkillInstance) (Object) this)) {
            ci.cancel();
        }
    }

    @Inject(
            method = "onHeld",
            at = @At("HEAD"),
            cancellable = true
    )
    private void extras$blockMagicHold(LivingEntity entity, int heldTicks, int mode, CallbackInfoReturnable<Boolean> cir) {
        // onHeld returns a boolean, so blocking it sets false as the result instead of only
        // cancelling.
        if (DespairTimeEffect.blocks(entity, (ManasSkillInstance) (Object) this)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(
            method = "onRelease",
            at = @At("HEAD"),
            cancellable = true
    )
    private void extras$blockMagicRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode, CallbackInfo ci) {
        if (DespairTimeEffect.blocks(entity, (ManasSkillInstance) (Object) this)) {
            ci.cancel();
        }
    }
}
