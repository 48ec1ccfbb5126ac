// Stand-in for Tensura's monster entity types (the Arch Daemon), registered under "tensura" with its default attributes.
package io.github.manasmods.tensura.registry.entity;

import io.github.manasmods.tensura.entity.monster.ArchDaemonEntity;
import io.github.manasmods.tensura.entity.monster.ArmyWaspEntity;
import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public class MonsterEntityTypes {
    public static final Supplier<EntityType<ArchDaemonEntity>> ARCH_DAEMON = TensuraEntityTypes.register("arch_daemon",
            EntityType.Builder.<ArchDaemonEntity>of(ArchDaemonEntity::new, MobCategory.MONSTER).sized(0.6F, 2.0F).fireImmune());
    public static final Supplier<EntityType<ArmyWaspEntity>> ARMY_WASP = TensuraEntityTypes.register("army_wasp",
            EntityType.Builder.<ArmyWaspEntity>of(ArmyWaspEntity::new, MobCategory.MONSTER).sized(0.8F, 0.8F));

    static {
        DefaultAttributes.put(ARCH_DAEMON.get(), ArchDaemonEntity.setAttributes().build());
        DefaultAttributes.put(ARMY_WASP.get(), ArmyWaspEntity.setAttributes().build());
    }
}
