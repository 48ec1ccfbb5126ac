// Stand-in for Minecraft's registry: a real two-way map between ids and values, with holders.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.IdentityHashMap;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) { this.key = key; this.defaultKey = defaultKey; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) { registry.register(id, value); return value; }
    public static <V, T extends V> T register(Registry<V> registry, String id, T value) { return register(registry, ResourceLocation.parse(id), value); }

    /**
     * Unlike Minecraft's registries, this one never freezes and does not reject a value already
     * registered under another id, so that value's reverse lookup then points at the newer id.
     */
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }
    public T get(ResourceLocation id) { Holder.Reference<T> h = byId.get(id); if (h == null && defaultKey != null) h = byId.get(defaultKey); return h == null ? null : h.value(); }
    public T get(ResourceKey<T> k) { return get(k.location()); }
    public ResourceLocation getKey(T value) { Holder.Reference<T> h = byValue.get(value); return h != null ? h.key().location() : defaultKey; }
    public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public boolean containsKey(ResourceKey<T> k) { return byId.containsKey(k.location()); }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }
    public Set<Map.Entry<ResourceLocation, Holder.Reference<T>>> entrySet() { return byId.entrySet(); }
    public Stream<T> stream() { return byId.values().stream().map(Holder.Reference::value); }
    public int size() { return byId.size(); }
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return getHolder(k.location()); }
    @Override public Iterator<T> iterator() { return stream().iterator(); }

    public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<>() {
            @Override public ResourceKey<? extends Registry<? extends T>> key() { return key; }
            @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return getHolder(k.location()); }
            @Override public Stream<Holder.Reference<T>> listElements() { return byId.values().stream(); }
        };
    }
}
