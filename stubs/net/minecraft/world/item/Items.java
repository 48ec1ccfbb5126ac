// Stand-in for Minecraft's vanilla item list: the items the mod and the stand-ins use, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item SPYGLASS = register("spyglass", new Item(new Item.Properties().stacksTo(1)));
    /**
     * No crafting remainder is set here; the game's milk bucket leaves a bucket behind when
     * crafted.
     */
    public static final Item MILK_BUCKET = register("milk_bucket", new MilkBucketItem(new Item.Properties().stacksTo(1)));
    public static final Item CHEST = register("chest", new Item(new Item.Properties()));
    static { Item.BY_BLOCK.put(net.minecraft.world.level.block.Blocks.CHEST, CHEST); }

    private static Item register(String name, Item item) { return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item); }
}
