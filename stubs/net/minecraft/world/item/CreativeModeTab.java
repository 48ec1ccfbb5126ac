// Stand-in for Minecraft's creative inventory tab; the mod only names tabs by key.
package net.minecraft.world.item;

public class CreativeModeTab {
}
