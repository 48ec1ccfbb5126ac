/*
 * Registers the time_space sound event. createVariableRangeEvent makes how far it is heard depend
 * on playback volume instead of a fixed range. TIME_SPACE_ID is public so other code can use the
 * sound's id without resolving the supplier, and its path must match the name passed to register.
 */
package com.syvidor.registry;

import com.syvidor.TensuraExtras;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ExtrasSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "syvidor");

    public static final ResourceLocation TIME_SPACE_ID = TensuraExtras.id("time_space");
    public static final Supplier<SoundEvent> TIME_SPACE =
            SOUND_EVENTS.register("time_space", () -> SoundEvent.createVariableRangeEvent(TIME_SPACE_ID));

    private ExtrasSounds() {
    }
}
