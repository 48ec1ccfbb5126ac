// Stand-in for Tensura's block tags.
package io.github.manasmods.tensura.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class TensuraBlockTags {
    public static final TagKey<Block> LABYRINTH_BLOCKS = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("tensura", "labyrinth_blocks"));
}
