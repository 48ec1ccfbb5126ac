// Stand-in for Minecraft's resource manager: the source of loaded resource pack files (no resources are read here).
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
