// Stand-in for Minecraft's access to all registries of a running game, backed by a real map of registries.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceLocation, Registry<?>> registries = new LinkedHashMap<>();

    public RegistryAccess() { BuiltInRegistries.REGISTRY.forEach(r -> registries.put(r.key().location(), r)); }

    /**
     * Minecraft's RegistryAccess has no such method; here it puts a registry under its id and
     * replaces any registry already stored under that id.
     */
    public <T> void add(Registry<T> registry) { registries.put(registry.key().location(), registry); }

    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) { return Optional.ofNullable((Registry<E>) registries.get(key.location())); }
    @Override public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) { return this.<T>registry(key).map(Registry::asLookup); }
}
