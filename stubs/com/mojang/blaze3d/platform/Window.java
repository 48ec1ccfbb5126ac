// Stand-in for the game window: framebuffer size, screen size and GUI scale as plain state.
package com.mojang.blaze3d.platform;

public class Window {
    private int width;
    private int height;
    private int screenWidth;
    private int screenHeight;
    private double guiScale = 1.0;

    /**
     * Framebuffer and screen size stay equal here, while the game's window can differ on
     * high-density displays.
     */
    public Window(int width, int height) { this.width = this.screenWidth = width; this.height = this.screenHeight = height; }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }
    public double getGuiScale() { return guiScale; }
    public void setGuiScale(double guiScale) { this.guiScale = guiScale; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
    public void setSize(int width, int height) { this.width = this.screenWidth = width; this.height = this.screenHeight = height; }
}
