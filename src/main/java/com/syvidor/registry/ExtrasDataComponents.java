/*
 * Registers the bound_cargo data component type, which carries a BoundCargo value.
 * persistent(CODEC) saves the value and networkSynchronized(STREAM_CODEC) sends it to clients, so
 * a field left out of either codec is lost on that path.
 */
package com.syvidor.registry;

import com.syvidor.data.BoundCargo;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ExtrasDataComponents {

    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "syvidor");

    public static final Supplier<DataComponentType<BoundCargo>> BOUND_CARGO =
            DATA_COMPONENTS.registerComponentType("bound_cargo", builder -> builder
                    .persistent(BoundCargo.CODEC)
                    .networkSynchronized(BoundCargo.STREAM_CODEC));
}
