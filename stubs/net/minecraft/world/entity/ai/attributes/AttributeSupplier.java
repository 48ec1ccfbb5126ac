// Stand-in for Minecraft's attribute supplier: the attributes an entity type has, with their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    final Map<Holder<Attribute>, AttributeInstance> instances;

    AttributeSupplier(Map<Holder<Attribute>, AttributeInstance> instances) { this.instances = Map.copyOf(instances); }

    public static Builder builder() { return new Builder(); }
    public boolean hasAttribute(Holder<Attribute> attribute) { return instances.containsKey(attribute); }
    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        AttributeInstance template = instances.get(attribute);
        if (template == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute);
        instance.replaceFrom(template);
        return instance;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, AttributeInstance> builder = new HashMap<>();
        public Builder add(Holder<Attribute> attribute) { builder.put(attribute, new AttributeInstance(attribute)); return this; }
        public Builder add(Holder<Attribute> attribute, double value) { AttributeInstance i = new AttributeInstance(attribute); i.setBaseValue(value); builder.put(attribute, i); return this; }
        /**
         * Unlike vanilla, building does not freeze the template instances, so changing a
         * template's value after build() is not rejected in this stub.
         */
        public AttributeSupplier build() { return new AttributeSupplier(builder); }
    }
}
