// Stand-in for Minecraft's mob brain: a map of registered memories, each present or absent.
package net.minecraft.world.entity.ai;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public class Brain<E extends LivingEntity> {
    /**
     * Memories here never expire, and there are no sensors, activities or behaviours as in the
     * game's Brain.
     */
    private final Map<MemoryModuleType<?>, Optional<?>> memories = new HashMap<>();

    public Brain(Collection<? extends MemoryModuleType<?>> memoryTypes) { for (MemoryModuleType<?> type : memoryTypes) memories.put(type, Optional.empty()); }

    public boolean hasMemoryValue(MemoryModuleType<?> type) { return checkMemory(type, MemoryStatus.VALUE_PRESENT); }
    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<?> memory = memories.get(type);
        if (memory == null) return false;
        return status == MemoryStatus.REGISTERED || status == MemoryStatus.VALUE_PRESENT && memory.isPresent() || status == MemoryStatus.VALUE_ABSENT && memory.isEmpty();
    }
    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Optional<?> memory = memories.get(type);
        if (memory == null) throw new IllegalStateException("Unregistered memory fetched: " + type);
        return (Optional<U>) memory;
    }
    public <U> void setMemory(MemoryModuleType<U> type, U value) { setMemory(type, Optional.ofNullable(value)); }
    public <U> void setMemory(MemoryModuleType<U> type, Optional<? extends U> value) { if (memories.containsKey(type)) memories.put(type, value.filter(v -> !(v instanceof Collection<?> c) || !c.isEmpty())); }
    public <U> void eraseMemory(MemoryModuleType<U> type) { setMemory(type, Optional.empty()); }
}
