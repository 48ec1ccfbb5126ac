// Stand-in for ManasCore's skill registry: id -> skill map filled from registered suppliers, plus skill tags.
package io.github.manasmods.manascore.skill.impl;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class SkillRegistry {
    public static final ResourceKey<net.minecraft.core.Registry<ManasSkill>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "skills"));
    public static final SkillRegistry SKILLS = new SkillRegistry();

    private final Map<ResourceLocation, Supplier<? extends ManasSkill>> factories = new LinkedHashMap<>();
    private final Map<ResourceLocation, ManasSkill> values = new LinkedHashMap<>();
    private final Map<ManasSkill, ResourceLocation> ids = new IdentityHashMap<>();
    private final Map<TagKey<ManasSkill>, Set<ResourceLocation>> tags = new HashMap<>();

    public synchronized <T extends ManasSkill> RegistrySupplier<T> register(ResourceLocation id, Supplier<T> factory) {
        if (factories.containsKey(id)) throw new IllegalStateException("Duplicate skill " + id);
        factories.put(id, factory);
        return new RegistrySupplier<>() {
            @SuppressWarnings("unchecked")
            @Override public T get() { return (T) SkillRegistry.this.get(id); }
            @Override public ResourceLocation getId() { return id; }
            @Override public boolean isPresent() { return values.containsKey(id); }
        };
    }

    public synchronized void createAll() { for (ResourceLocation id : factories.keySet()) get(id); }

    public synchronized ManasSkill get(ResourceLocation id) {
        ManasSkill skill = values.get(id);
        if (skill == null && factories.containsKey(id)) {
            skill = factories.get(id).get();
            values.put(id, skill);
            ids.put(skill, id);
        }
        return skill;
    }

    public synchronized ResourceLocation getId(ManasSkill skill) { return ids.get(skill); }

    public synchronized Collection<ResourceLocation> getIds() { return new HashSet<>(factories.keySet()); }

    public synchronized void bindTag(TagKey<ManasSkill> tag, ResourceLocation... skills) {
        Set<ResourceLocation> set = tags.computeIfAbsent(tag, t -> new HashSet<>());
        for (ResourceLocation id : skills) set.add(id);
    }

    public synchronized boolean isInTag(ManasSkill skill, TagKey<ManasSkill> tag) {
        ResourceLocation id = ids.get(skill);
        return id != null && tags.getOrDefault(tag, Set.of()).contains(id);
    }
}
