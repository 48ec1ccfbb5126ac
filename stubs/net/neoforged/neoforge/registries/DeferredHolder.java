// Stand-in for NeoForge's deferred holder: a registry key whose value is looked up in its registry once registered.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * An unbound key makes value() throw IllegalStateException here, and a missing registry counts as
 * unbound; NeoForge's DeferredHolder throws NullPointerException for an unbound value and
 * IllegalStateException for a missing registry.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) { return new DeferredHolder<>(key); }

    @SuppressWarnings("unchecked")
    private Holder<R> resolve() {
        if (holder == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry != null) holder = registry.getHolder(key.location()).orElse(null);
        }
        return holder;
    }

    @Override
    public R value() {
        Holder<R> h = resolve();
        if (h == null) throw new IllegalStateException("Registry object not present: " + key);
        return h.value();
    }

    @SuppressWarnings("unchecked")
    @Override public T get() { return (T) value(); }
    public boolean isBound() { return resolve() != null; }
    public ResourceKey<R> getKey() { return key; }
    public ResourceLocation getId() { return key.location(); }
    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override public boolean equals(Object o) { return o instanceof Holder<?> h && h.unwrapKey().map(key::equals).orElse(false); }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
