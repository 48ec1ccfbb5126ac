// Stand-in for Minecraft's GUI drawing context: a pose stack and a buffer source; fills emit transformed vertices, text and blits are inert.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private boolean managed;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) { this.minecraft = minecraft; this.bufferSource = bufferSource; }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public void flush() { bufferSource.endBatch(); }

    public void drawManaged(Runnable draw) {
        flush();
        managed = true;
        try {
            draw.run();
        } finally {
            managed = false;
        }
        flush();
    }

    public void hLine(int minX, int maxX, int y, int color) { fill(Math.min(minX, maxX), y, Math.max(minX, maxX) + 1, y + 1, color); }
    public void vLine(int x, int minY, int maxY, int color) { fill(x, Math.min(minY, maxY) + 1, x + 1, Math.max(minY, maxY), color); }
    public void fill(int minX, int minY, int maxX, int maxY, int color) { fill(RenderType.gui(), minX, minY, maxX, maxY, color); }

    public void fill(RenderType renderType, int minX, int minY, int maxX, int maxY, int color) {
        Matrix4f matrix = pose.last().pose();
        float x0 = Math.min(minX, maxX), x1 = Math.max(minX, maxX), y0 = Math.min(minY, maxY), y1 = Math.max(minY, maxY);
        VertexConsumer consumer = bufferSource.getBuffer(renderType);
        consumer.addVertex(matrix, x0, y0, 0.0F).setColor(color);
        consumer.addVertex(matrix, x0, y1, 0.0F).setColor(color);
        consumer.addVertex(matrix, x1, y1, 0.0F).setColor(color);
        consumer.addVertex(matrix, x1, y0, 0.0F).setColor(color);
        if (!managed) flush();
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { return drawString(font, text, (float) x, (float) y, color, dropShadow); }
    /**
     * Text is not drawn in this stub, unlike Minecraft; only the end x that a draw would return is
     * worked out from the font widths, so "hi" at x 10 with a shadow gives 10 + 6 + 2 + 1 = 19.
     */
    public int drawString(Font font, String text, float x, float y, int color, boolean dropShadow) { return text == null ? 0 : (int) x + font.width(text) + (dropShadow ? 1 : 0); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) { return drawString(font, text.getString(), x, y, color, dropShadow); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }

    /**
     * Does nothing in this stub, whereas Minecraft draws the textured quad.
     */
    public void blit(ResourceLocation atlas, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {}
}
