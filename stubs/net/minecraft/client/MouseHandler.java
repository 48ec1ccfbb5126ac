// Stand-in for Minecraft's mouse handler: the cursor position in screen pixels.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }
    public void setPosition(double xpos, double ypos) { this.xpos = xpos; this.ypos = ypos; }
}
