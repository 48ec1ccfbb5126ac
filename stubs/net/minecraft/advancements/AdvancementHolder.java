// Stand-in for Minecraft's loaded advancement: its id and the names of the criteria it needs.
package net.minecraft.advancements;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, Set<String> criteria) {
}
