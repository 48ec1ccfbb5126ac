// Stand-in for Minecraft's per-spawn-group data passed through finalizeSpawn.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
