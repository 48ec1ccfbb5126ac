// Stand-in for Minecraft's attribute map: an entity's attribute instances, created from its supplier on demand.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    public AttributeInstance getInstance(Holder<Attribute> attribute) { return attributes.computeIfAbsent(attribute, supplier::createInstance); }
    public boolean hasAttribute(Holder<Attribute> attribute) { return attributes.get(attribute) != null || supplier.hasAttribute(attribute); }
    /**
     * For an attribute its supplier lacks, this gives the default value; the game's map throws
     * instead.
     */
    public double getValue(Holder<Attribute> attribute) { AttributeInstance i = getInstance(attribute); return i != null ? i.getValue() : attribute.value().getDefaultValue(); }
    public double getBaseValue(Holder<Attribute> attribute) { AttributeInstance i = getInstance(attribute); return i != null ? i.getBaseValue() : attribute.value().getDefaultValue(); }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) if (instance != null) list.add(instance.save());
        return list;
    }
    public void load(ListTag list) {
        java.util.Set<Holder<Attribute>> known = new java.util.HashSet<>(supplier.instances.keySet());
        known.addAll(attributes.keySet());
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            for (Holder<Attribute> attribute : known) {
                AttributeInstance instance = attribute.getRegisteredName().equals(tag.getString("id")) ? getInstance(attribute) : null;
                if (instance != null) instance.load(tag);
            }
        }
    }
}
