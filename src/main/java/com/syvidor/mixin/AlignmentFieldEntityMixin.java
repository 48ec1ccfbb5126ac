package com.syvidor.mixin;

import com.syvidor.util.AlignmentFieldManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Entity.class)
public abstract class AlignmentFieldEntityMixin {

    /**
     * Every move an entity makes on its own is clipped at the edge of the alignment fields it
     * starts outside of, before block collision sees it.
     */
    @ModifyVariable(
            method = "move",
            at = @At("HEAD"),
            argsOnly = true
    )
    private Vec3 extras$clipFieldMovement(Vec3 movement) {
        return AlignmentFieldManager.clipMovement((Entity) (Object) this, movement);
    }
}
