// Stand-in for Architectury's registry supplier: the id of a registered entry plus access to its value.
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public interface RegistrySupplier<T> extends Supplier<T> {
    ResourceLocation getId();
    boolean isPresent();
}
