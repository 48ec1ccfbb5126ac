// Stand-in for Minecraft's relative teleport flags: which coordinates are offsets rather than absolute.
package net.minecraft.world.entity;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}
