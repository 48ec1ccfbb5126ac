/*
 * Registers four items in the syvidor namespace: three custom item classes that stack to one, and
 * a spawn egg for ExtrasEntityTypes.DIABLO. The honey's food properties are built once as a
 * constant before any register call uses them.
 */
package com.syvidor.registry;

import com.syvidor.item.HighQualityHoneyItem;
import com.syvidor.item.MagicCameraItem;
import com.syvidor.item.TeleportMagicTubeItem;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ExtrasItems {

    /**
     * Nutrition 20 refills the whole hunger bar from empty, while zero saturation adds none.
     * alwaysEdible allows eating at full hunger, and usingConvertsTo leaves an empty bucket after
     * eating.
     */
    private static final FoodProperties HIGH_QUALITY_HONEY_FOOD = new FoodProperties.Builder()
            .nutrition(20)
            .saturationModifier(0.0F)
            .alwaysEdible()
            .usingConvertsTo(Items.BUCKET)
            .build();

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "syvidor");

    public static final Supplier<Item> TELEPORT_MAGIC_TUBE = ITEMS.register(
            "teleport_magic_tube",
            () -> new TeleportMagicTubeItem(new Item.Properties().stacksTo(1))
    );

    public static final Supplier<Item> HIGH_QUALITY_HONEY = ITEMS.register(
            "high_quality_honey",
            () -> new HighQualityHoneyItem(new Item.Properties().stacksTo(1).food(HIGH_QUALITY_HONEY_FOOD))
    );

    public static final Supplier<Item> MAGIC_CAMERA = ITEMS.register(
            "magic_camera",
            () -> new MagicCameraItem(new Item.Properties().stacksTo(1))
    );

    public static final Supplier<Item> DIABLO_SPAWN_EGG = ITEMS.register(
            "diablo_spawn_egg",
            () -> new DeferredSpawnEggItem(ExtrasEntityTypes.DIABLO, 0x211D27, 0xB62A32, new Item.Properties())
    );
}
