// Stand-in for Minecraft's read-only 3D double position.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
