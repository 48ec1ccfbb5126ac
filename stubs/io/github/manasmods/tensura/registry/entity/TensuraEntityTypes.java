// Stand-in for Tensura's misc entity types (magic circle, disintegration, magic projectile), registered under "tensura".
package io.github.manasmods.tensura.registry.entity;

import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.barrier.DisintegrationEntity;
import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class TensuraEntityTypes {
    public static final Supplier<EntityType<MagicCircle>> MAGIC_CIRCLE =
            register("magic_circle", EntityType.Builder.<MagicCircle>of(MagicCircle::new, MobCategory.MISC).sized(3.0F, 0.1F));
    public static final Supplier<EntityType<DisintegrationEntity>> DISINTEGRATION =
            register("disintegration", EntityType.Builder.<DisintegrationEntity>of(DisintegrationEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final Supplier<EntityType<TensuraProjectile>> MAGIC_PROJECTILE =
            register("magic_projectile", EntityType.Builder.<TensuraProjectile>of(TensuraProjectile::new, MobCategory.MISC).sized(0.5F, 0.5F));

    static <T extends Entity> Supplier<EntityType<T>> register(String name, EntityType.Builder<T> builder) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", name);
        EntityType<T> type = builder.build(id.toString());
        BuiltInRegistries.ENTITY_TYPE.register(id, type);
        return () -> type;
    }
}
