// Stand-in for Minecraft's loot table; only its registry key is handled here.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
