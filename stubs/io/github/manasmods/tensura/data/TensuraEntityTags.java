// Stand-in for Tensura's entity type tags.
package io.github.manasmods.tensura.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public class TensuraEntityTags {
    public static final TagKey<EntityType<?>> NO_FEAR = tag("no_fear");
    public static final TagKey<EntityType<?>> NO_SKILL_PLUNDER = tag("no_skill_plunder");
    public static final TagKey<EntityType<?>> NO_SPIRITUAL_DAMAGE = tag("no_spiritual_damage");

    private static TagKey<EntityType<?>> tag(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", name));
    }
}
