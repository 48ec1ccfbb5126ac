/*
 * Draws a fixed 224×192 camera HUD into the given render target: render saves the framebuffer
 * bindings, viewport, projection, shader, texture, shader color and GL state, binds the target
 * with an orthographic projection and identity model-view, draws everything through one
 * GuiGraphics, then restores all of it in a finally block. drawHud paints the outer frame, the
 * central array, the top indicators and the coordinates, in that order. The drawing helpers share
 * the GuiGraphics pose stack, so each rotated or scaled piece is wrapped in pushPose/popPose to
 * keep its transform from reaching the next piece. render must run on the render thread, which it
 * asserts.
 */
package com.syvidor.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.GlStateBackup;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

final class MagicCameraHud {
    /**
     * Size of the logical canvas in orthographic units; every coordinate in the drawing methods is
     * in this space, with y growing downwards.
     */
    private static final int WIDTH = 224;
    private static final int HEIGHT = 192;
    private static final long TICKS_PER_DAY = 24000L;
    private static final int MINUTES_PER_DAY = 24 * 60;

    /**
     * ARGB colors; SHADOW_COLOR and BADGE_COLOR carry partial alpha (B0 and E0), so with blending
     * on they darken what lies under the HUD_COLOR strokes and give them an outline.
     */
    private static final int HUD_COLOR = 0xFFBFE4FF;
    private static final int SHADOW_COLOR = 0xB0000814;
    private static final int BADGE_COLOR = 0xE003070F;
    private static final int SIGIL_COLOR = 0xFFD8A0FF;
    private static final int SIGIL_DIM_COLOR = 0xFF57407A;
    private static final int CRYSTAL_COLOR = 0xFF9BEBFF;
    private static final int CRYSTAL_SPENT_COLOR = 0xFF2B4658;

    /**
     * Text built by rune is drawn in the default-namespace font with id alt instead of the normal
     * font.
     */
    private static final ResourceLocation RUNE_FONT = ResourceLocation.withDefaultNamespace("alt");
    private static final Component RUNE_MANA = rune("MANA");
    private static final Component RUNE_SIGHT = rune("SIGHT");
    private static final Component RUNE_SEAL = rune("SEAL");
    /**
     * One immediate buffer source with a 65536-byte (1 << 16) builder, shared by every call and
     * reused each frame, so render must stay on one thread.
     */
    private static final MultiBufferSource.BufferSource HUD_BUFFER = MultiBufferSource.immediate(new ByteBufferBuilder(1 << 16));

    private MagicCameraHud() {
    }

    static void render(Minecraft minecraft, RenderTarget target) {
        Player player = minecraft.player;
        // With no level or player, nothing is drawn and no GL state is touched.
        if (minecraft.level == null || player == null) {
            return;
        }

        RenderSystem.assertOnRenderThread();

        // Everything render changes is captured before the first change, so the finally block can
        // put it back even if drawing throws.
        int previousReadFramebuffer = GlStateManager._getInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GlStateManager._getInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int[] previousViewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, previousViewport);
        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting previousVertexSorting = RenderSystem.getVertexSorting();
        ShaderInstance previousShader = RenderSystem.getShader();
        int previousTexture = RenderSystem.getShaderTexture(0);
        // clone gives a snapshot that stays independent of the array getShaderColor returns, so it
        // still holds the old color after setShaderColor(1, 1, 1, 1) below.
        float[] previousShaderColor = RenderSystem.getShaderColor().clone();
        GlStateBackup stateBackup = new GlStateBackup();
        RenderSystem.backupGlState(stateBackup);

        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        // Lets the finally block pop only after a matching push; an exception before pushMatrix
        // would otherwise pop a matrix that was never pushed.
        boolean modelViewPushed = false;
        try {
            // Passing true also sets the viewport to the target's size, so the 224×192 ortho space
            // below is stretched over the whole target.
            target.bindWrite(true);
            RenderSystem.disableScissor();
            // Depth testing and depth writes are off so every layered fill shows in drawing order
            // and the HUD leaves the target's depth untouched; blending is on so the translucent
            // shadow colors mix.
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            // Maps x 0..224 left to right and y 0..192 top to bottom; the ±1000 z range holds the
            // small z offsets GuiGraphics gives text.
            RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0F, WIDTH, HEIGHT, 0F, -1000F, 1000F), VertexSorting.ORTHOGRAPHIC_Z);

            modelViewStack.pushMatrix();
            modelViewPushed = true;
            // Clears any model-view transform already on the stack so HUD coordinates are not
            // offset, and applyModelViewMatrix sends it to the shader.
            modelViewStack.identity();
            RenderSystem.applyModelViewMatrix();

            GuiGraphics graphics = new GuiGraphics(minecraft, HUD_BUFFER);
            // drawManaged flushes HUD_BUFFER once the lambda returns, so the HUD is on the target
            // before the state is restored; both times are read from the level that was checked
            // non-null above.
            graphics.drawManaged(() -> drawHud(graphics, minecraft.font, player, minecraft.level.getDayTime(), minecraft.level.getGameTime()));
        } finally {
            if (modelViewPushed) {
                modelViewStack.popMatrix();
                RenderSystem.applyModelViewMatrix();
            }
            RenderSystem.setProjectionMatrix(previousProjection, previousVertexSorting);
            RenderSystem.setShaderColor(previousShaderColor[0], previousShaderColor[1], previousShaderColor[2], previousShaderColor[3]);
            RenderSystem.setShaderTexture(0, previousTexture);
            // The shader is put back only when one was bound before.
            if (previousShader != null) {
                RenderSystem.setShader(() -> previousShader);
            }
            RenderSystem.restoreGlState(stateBackup);
            // The framebuffers and viewport captured at the start are rebound explicitly after the
            // GL state backup is applied.
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
            GlStateManager._viewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3]);
        }
    }

    private static void drawHud(GuiGraphics graphics, Font font, Player player, long dayTime, long gameTime) {
        drawOuterFrame(graphics);
        drawMagicArray(graphics);
        drawTopIndicators(graphics, font, dayTime, gameTime);
        drawCoordinates(graphics, font, player.blockPosition());
    }

    /**
     * Four L-shaped corner brackets: left and top are inset 7, right = 224 − 8 = 216 and bottom =
     * 192 − 8 = 184, with 42-unit horizontal and 27-unit vertical arms and a stud on each corner
     * point.
     */
    private static void drawOuterFrame(GuiGraphics graphics) {
        int left = 7;
        int right = WIDTH - 8;
        int top = 7;
        int bottom = HEIGHT - 8;
        int horizontalLength = 42;
        int verticalLength = 27;

        outlinedHLine(graphics, left, left + horizontalLength, top);
        outlinedVLine(graphics, left, top, top + verticalLength);
        outlinedHLine(graphics, right - horizontalLength, right, top);
        outlinedVLine(graphics, right, top, top + verticalLength);
        outlinedHLine(graphics, left, left + horizontalLength, bottom);
        outlinedVLine(graphics, left, bottom - verticalLength, bottom);
        outlinedHLine(graphics, right - horizontalLength, right, bottom);
        outlinedVLine(graphics, right, bottom - verticalLength, bottom);

        drawStud(graphics, left, top, 3);
        drawStud(graphics, right, top, 3);
        drawStud(graphics, left, bottom, 3);
        drawStud(graphics, right, bottom, 3);
    }

    /**
     * Centre is (112, 96); the square and the same square turned 45° make an eight-pointed star.
     */
    private static void drawMagicArray(GuiGraphics graphics) {
        int centerX = WIDTH / 2;
        int centerY = HEIGHT / 2;
        int radius = 22;

        outlinedSquare(graphics, centerX, centerY, radius);
        outlinedDiamond(graphics, centerX, centerY, radius);
        // The turned square's tips reach 22 × √2 ≈ 31.1 from the centre, so these 5-unit ticks
        // from 33 to 38 sit just beyond them on each axis.
        outlinedHLine(graphics, centerX - 38, centerX - 33, centerY);
        outlinedHLine(graphics, centerX + 33, centerX + 38, centerY);
        outlinedVLine(graphics, centerX, centerY - 38, centerY - 33);
        outlinedVLine(graphics, centerX, centerY + 33, centerY + 38);
        drawStud(graphics, centerX, centerY, 2);
    }

    private static void drawTopIndicators(GuiGraphics graphics, Font font, long dayTime, long gameTime) {
        // Badge: a shadow rectangle from (13, 11) to (44, 25) with a 1-unit-smaller inner panel,
        // studs on its left and right edges, the mana rune centred at x 28 and the clock under it
        // at y 27.
        graphics.fill(13, 11, 44, 25, SHADOW_COLOR);
        graphics.fill(14, 12, 43, 24, BADGE_COLOR);
        drawStud(graphics, 13, 18, 3);
        drawStud(graphics, 44, 18, 3);
        graphics.drawCenteredString(font, RUNE_MANA, 28, 14, HUD_COLOR);
        graphics.drawString(font, formatTime(dayTime), 14, 27, HUD_COLOR, true);

        // The sight rune is centred on x 112 and then shifted 8 units left.
        graphics.drawString(font, RUNE_SIGHT, WIDTH / 2 - font.width(RUNE_SIGHT) / 2 - 8, 13, HUD_COLOR, true);

        drawMagiculeGauge(graphics, 130, 18);

        // floorMod keeps the phase in 0..23 even for negative times; the sigil is lit for 14 of
        // every 24 ticks and dim for the other 10.
        boolean lit = Math.floorMod(gameTime, 24L) < 14L;
        filledDiamond(graphics, 179, 18, 5, SHADOW_COLOR);
        filledDiamond(graphics, 179, 18, 3, lit ? SIGIL_COLOR : SIGIL_DIM_COLOR);
        graphics.drawString(font, RUNE_SEAL, 187, 13, HUD_COLOR, true);
    }

    private static void drawMagiculeGauge(GuiGraphics graphics, int x, int y) {
        // charged is fixed at 3, so crystals at x 130, 139 and 148 are lit and the fourth at 157
        // is always drawn spent.
        int charged = 3;
        for (int i = 0; i < 4; i++) {
            int centerX = x + i * 9;
            filledDiamond(graphics, centerX, y, 4, SHADOW_COLOR);
            filledDiamond(graphics, centerX, y, 3, i < charged ? CRYSTAL_COLOR : CRYSTAL_SPENT_COLOR);
        }
    }

    private static void drawCoordinates(GuiGraphics graphics, Font font, BlockPos position) {
        String coordinates = String.format(Locale.ROOT, "X:%d  Y:%d  Z:%d", position.getX(), position.getY(), position.getZ());
        int textWidth = font.width(coordinates);
        // Text wider than 196 units is shrunk to fit and narrower text stays at scale 1, e.g.
        // width 245 gives 196 / 245 = 0.8; Math.max avoids dividing by zero for empty width.
        float scale = Math.min(1F, 196F / Math.max(1, textWidth));

        graphics.pose().pushPose();
        // Translating to (112, 170) first and then drawing at −textWidth / 2 after scaling keeps
        // the text centred however it is shrunk.
        graphics.pose().translate(WIDTH / 2F, HEIGHT - 22F, 0F);
        graphics.pose().scale(scale, scale, 1F);
        graphics.drawString(font, coordinates, -textWidth / 2F, 0F, HUD_COLOR, true);
        graphics.pose().popPose();
    }

    private static String formatTime(long dayTime) {
        // floorMod turns any day time, negative included, into 0..23999; adding 6000 moves tick 0
        // to 06:00, e.g. 0 → 6000 × 1440 / 24000 = 360 minutes → "06:00", and 18000 → 0 → "00:00".
        long timeOfDay = Math.floorMod(dayTime, TICKS_PER_DAY);
        long shiftedTime = (timeOfDay + 6_000L) % TICKS_PER_DAY;
        int totalMinutes = (int) (shiftedTime * MINUTES_PER_DAY / TICKS_PER_DAY);
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        return String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
    }

    private static Component rune(String text) {
        return Component.literal(text).withStyle(style -> style.withFont(RUNE_FONT));
    }

    /**
     * A shadow diamond one unit larger sits under the HUD-colored one, leaving a 1-unit dark rim.
     */
    private static void drawStud(GuiGraphics graphics, int centerX, int centerY, int radius) {
        filledDiamond(graphics, centerX, centerY, radius + 1, SHADOW_COLOR);
        filledDiamond(graphics, centerX, centerY, radius, HUD_COLOR);
    }

    /**
     * Translating to the pixel centre and turning 45° makes the 2·radius square a diamond whose
     * tips lie radius × √2 from the centre, e.g. radius 3 gives about 4.24.
     */
    private static void filledDiamond(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        graphics.pose().pushPose();
        graphics.pose().translate(centerX + 0.5F, centerY + 0.5F, 0F);
        graphics.pose().mulPose(Axis.ZP.rotationDegrees(45F));
        graphics.fill(-radius, -radius, radius, radius, color);
        graphics.pose().popPose();
    }

    private static void outlinedSquare(GuiGraphics graphics, int centerX, int centerY, int radius) {
        outlinedHLine(graphics, centerX - radius, centerX + radius, centerY - radius);
        outlinedHLine(graphics, centerX - radius, centerX + radius, centerY + radius);
        outlinedVLine(graphics, centerX - radius, centerY - radius, centerY + radius);
        outlinedVLine(graphics, centerX + radius, centerY - radius, centerY + radius);
    }

    /**
     * The four lines are drawn in the turned frame, so the same square edges come out as a diamond
     * around the centre pixel.
     */
    private static void outlinedDiamond(GuiGraphics graphics, int centerX, int centerY, int radius) {
        graphics.pose().pushPose();
        graphics.pose().translate(centerX + 0.5F, centerY + 0.5F, 0F);
        graphics.pose().mulPose(Axis.ZP.rotationDegrees(45F));
        outlinedHLine(graphics, -radius, radius, -radius);
        outlinedHLine(graphics, -radius, radius, radius);
        outlinedVLine(graphics, -radius, -radius, radius);
        outlinedVLine(graphics, radius, -radius, radius);
        graphics.pose().popPose();
    }

    private static void outlinedHLine(GuiGraphics graphics, int minX, int maxX, int y) {
        // fill's max edge is exclusive and hLine covers minX to maxX inclusive, so the shadow
        // spans minX − 1 to maxX + 1 and leaves a 1-unit dark border on every side.
        graphics.fill(minX - 1, y - 1, maxX + 2, y + 2, SHADOW_COLOR);
        graphics.hLine(minX, maxX, y, HUD_COLOR);
    }

    private static void outlinedVLine(GuiGraphics graphics, int x, int minY, int maxY) {
        graphics.fill(x - 1, minY - 1, x + 2, maxY + 2, SHADOW_COLOR);
        graphics.vLine(x, minY, maxY, HUD_COLOR);
    }
}
