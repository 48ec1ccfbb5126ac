// Stand-in for SmartBrainLib's brain helpers: reading and writing an entity's brain memories and attack target.
package net.tslat.smartbrainlib.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import org.jetbrains.annotations.Nullable;

public final class BrainUtils {
    private BrainUtils() {}

    public static <T> void setMemory(LivingEntity entity, MemoryModuleType<T> memory, @Nullable T value) {
        if (value == null) entity.getBrain().eraseMemory(memory);
        else entity.getBrain().setMemory(memory, value);
    }

    public static void clearMemory(LivingEntity entity, MemoryModuleType<?> memory) { entity.getBrain().eraseMemory(memory); }

    public static void setTargetOfEntity(LivingEntity entity, @Nullable LivingEntity target) {
        if (entity instanceof Mob mob) mob.setTarget(target);
        setMemory(entity, MemoryModuleType.ATTACK_TARGET, target);
    }
}
