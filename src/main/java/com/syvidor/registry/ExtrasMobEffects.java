/*
 * Registers the despair_time mob effect. The DeferredHolder lets other code, such as the skill
 * mixin's checks, refer to the effect before registration finishes. The private constructor keeps
 * the class static-only.
 */
package com.syvidor.registry;

import com.syvidor.effect.DespairTimeEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ExtrasMobEffects {

    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "syvidor");

    public static final DeferredHolder<MobEffect, DespairTimeEffect> DESPAIR_TIME =
            MOB_EFFECTS.register("despair_time", DespairTimeEffect::new);

    private ExtrasMobEffects() {
    }
}
