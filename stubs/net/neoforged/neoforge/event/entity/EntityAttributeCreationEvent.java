// Stand-in for NeoForge's mod-bus event collecting the default attributes of living entity types.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes;

    public EntityAttributeCreationEvent() { this(new LinkedHashMap<>()); }
    public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes) { this.attributes = attributes; }

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        // Only this event's own map is checked, while NeoForge's event rejects types that already
        // have vanilla default attributes.
        if (attributes.containsKey(type)) throw new IllegalStateException("Duplicate attributes for " + type);
        attributes.put(type, supplier);
    }

    public Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributes() { return attributes; }
}
