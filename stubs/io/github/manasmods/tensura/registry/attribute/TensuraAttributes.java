// Stand-in for Tensura's attribute registry: energy maxima, spiritual health and barrier layers.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public class TensuraAttributes {
    public static final Holder<Attribute> MAX_MAGICULE = register("max_magicule", 100.0D, 0.0D, 1.0E12D);
    public static final Holder<Attribute> MAX_AURA = register("max_aura", 100.0D, 0.0D, 1.0E12D);
    public static final Holder<Attribute> MAX_SPIRITUAL_HEALTH = register("max_spiritual_health", 20.0D, 0.0D, 1.0E9D);
    public static final Holder<Attribute> MULTILAYER_BARRIER = register("multilayer_barrier", 0.0D, 0.0D, 1.0E9D);

    private static Holder<Attribute> register(String name, double base, double min, double max) {
        return BuiltInRegistries.ATTRIBUTE.register(ResourceLocation.fromNamespaceAndPath("tensura", name),
                new RangedAttribute("attribute.name.tensura." + name, base, min, max));
    }
}
