// Stand-in for NeoForge's holder of saved GL state; rendering is inert here, so there is nothing to hold.
package net.neoforged.neoforge.client;

public class GlStateBackup {
}
