// Stand-in for Tensura's sound event registry.
package io.github.manasmods.tensura.registry.sound;

import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Registers each sound in the vanilla registry at class load; suppliers return that fixed event.
 */
public class TensuraSoundEvents {
    public static final Supplier<SoundEvent> CAST_DARK = register("cast_dark");
    public static final Supplier<SoundEvent> CAST_LIGHT = register("cast_light");
    public static final Supplier<SoundEvent> ENERGY_DRAIN = register("energy_drain");
    public static final Supplier<SoundEvent> GENERIC_CAST = register("generic_cast");
    public static final Supplier<SoundEvent> GENERIC_CAST_FAIL = register("generic_cast_fail");

    private static Supplier<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", name);
        SoundEvent event = BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id)).value();
        return () -> event;
    }
}
