// Stand-in for Tensura's render helper: GUI text and entity preview drawing, inert here.
package io.github.manasmods.tensura.util.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * Every method has an empty body, so nothing is drawn.
 */
public class RenderHelper {
    public static void drawCenteredText(GuiGraphics graphics, Font font, Component text, int x, int y, int color, boolean shadow) {}

    public static void drawShortenedTextWithTooltip(GuiGraphics graphics, Font font, Component text, Component tooltip,
                                                    int x, int y, int offsetX, int offsetY, int width, int height,
                                                    int mouseX, int mouseY, int color, boolean shadow, Screen screen) {}

    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, float x1, float y1, float x2, float y2,
                                                           float scale, float mouseX, float mouseY, boolean rotate, LivingEntity entity) {}
}
