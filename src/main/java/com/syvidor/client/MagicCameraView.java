/*
 * Keeps a small offscreen copy of the rendered world for a handheld camera item, and draws the
 * camera's first-person hands itself. Each frame, onRenderFramePre resets the per-frame flags and
 * the captured hands. onRenderHand then cancels vanilla hand drawing while the camera is held and
 * records the camera hand's matrices, light and swing. At the AFTER_LEVEL stage the main render
 * target is centre-cropped and blitted into a 224x192 texture registered under VIEW_TEXTURE. After
 * that, GUI pre (or frame post as a fallback) draws the recorded hands once, and the GL-heavy
 * helpers save bindings first and restore them in finally blocks.
 */
package com.syvidor.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;
import com.syvidor.TensuraExtras;
import com.syvidor.registry.ExtrasItems;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.GlStateBackup;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;

public final class MagicCameraView {
    /**
     * Output size of the captured view; its 224:192 ratio (about 1.167) is the aspect
     * copyFramebuffer crops the main target to before scaling.
     */
    private static final int VIEW_WIDTH = 224;
    private static final int VIEW_HEIGHT = 192;
    /**
     * Texture id other renderers can bind; it resolves to viewTarget's colour texture through
     * RenderTargetTexture once ensureInitialized has registered it.
     */
    private static final ResourceLocation VIEW_TEXTURE = TensuraExtras.id("dynamic/magic_camera_view");
    /**
     * Offsets for the two-handed pose, applied in renderTwoHandedCamera after the swing offsets.
     */
    private static final float TWO_HANDED_RAISE = -0.18F;
    private static final float TWO_HANDED_FORWARD = -0.70F;
    /**
     * Rotation in degrees and offsets shared by both arms in renderCameraArm; roll and spread are
     * multiplied by +1 for the right arm and -1 for the left so the pair mirrors.
     */
    private static final float ARM_YAW = 92.0F;
    private static final float ARM_PITCH = 45.0F;
    private static final float ARM_ROLL = -41.0F;
    private static final float ARM_SPREAD = 0.30F;
    private static final float ARM_DROP = -1.10F;
    private static final float ARM_REACH = 0.45F;

    /**
     * Created lazily on the first AFTER_LEVEL capture and never set back to null here.
     */
    private static TextureTarget viewTarget;
    /**
     * Holds at most one recorded hand per InteractionHand per frame; cleared at frame start and
     * read when the deferred hands are drawn.
     */
    private static final Map<InteractionHand, DeferredCameraHand> deferredCameraHands = new EnumMap<>(InteractionHand.class);
    /**
     * Per-frame flags reset in onRenderFramePre: capturedThisFrame limits the world copy to one
     * per frame, afterLevelReached stops hand capture once AFTER_LEVEL has run, and
     * handsRenderedThisFrame keeps GUI pre and frame post from both drawing the hands.
     */
    private static boolean capturedThisFrame;
    private static boolean afterLevelReached;
    private static boolean handsRenderedThisFrame;

    private MagicCameraView() {
    }

    /**
     * Without this clear, matrices captured in an earlier frame would be drawn again in this one.
     */
    public static void onRenderFramePre(RenderFrameEvent.Pre event) {
        capturedThisFrame = false;
        afterLevelReached = false;
        handsRenderedThisFrame = false;
        deferredCameraHands.clear();
    }

    /**
     * Cancels vanilla drawing for the camera hand, and also for the empty hand when the camera is
     * held alone, so only the deferred path draws them; a non-camera item in the other hand is
     * left to vanilla.
     */
    public static void onRenderHand(RenderHandEvent event) {
        if (afterLevelReached) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        if (player == null || !isHoldingCamera(player)) {
            return;
        }

        boolean cameraHand = event.getItemStack().is(ExtrasItems.MAGIC_CAMERA.get());
        if (!cameraHand && !isTwoHanded(player)) {
            return;
        }

        if (cameraHand) {
            // putIfAbsent keeps the first capture if the event fires twice for the same hand in
            // one frame.
            deferredCameraHands.putIfAbsent(event.getHand(), DeferredCameraHand.capture(event));
        }
        event.setCanceled(true);
    }

    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        // Set before the holding check, so hand capture stops for the rest of the frame even when
        // no copy is taken.
        afterLevelReached = true;

        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        if (player == null || !isHoldingCamera(player)) {
            return;
        }

        if (capturedThisFrame) {
            return;
        }

        // The target is built here on first use, so VIEW_TEXTURE has nothing behind it until a
        // frame with the camera held reaches AFTER_LEVEL; isReady reports this.
        ensureInitialized(minecraft);
        copyWorldView(minecraft, minecraft.getMainRenderTarget());
        capturedThisFrame = true;
    }

    /**
     * First chance to draw the deferred hands in a frame.
     */
    public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        if (handsRenderedThisFrame || deferredCameraHands.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        if (minecraft.level == null || player == null || !isHoldingCamera(player)) {
            return;
        }

        renderDeferredCameraHands(minecraft);
        handsRenderedThisFrame = true;
    }

    /**
     * Fallback for frames where GUI pre did not draw the hands; it declines while a screen is
     * open.
     */
    public static void onRenderFramePost(RenderFrameEvent.Post event) {
        if (handsRenderedThisFrame || deferredCameraHands.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        if (minecraft.screen != null || minecraft.level == null || player == null || !isHoldingCamera(player)) {
            return;
        }

        renderDeferredCameraHands(minecraft);
        handsRenderedThisFrame = true;
    }

    /**
     * Stays true once the view target exists, since nothing here resets viewTarget.
     */
    public static boolean isReady() {
        return viewTarget != null;
    }

    public static ResourceLocation textureLocation() {
        return VIEW_TEXTURE;
    }

    private static boolean isHoldingCamera(Player player) {
        return player.getMainHandItem().is(ExtrasItems.MAGIC_CAMERA.get())
                || player.getOffhandItem().is(ExtrasItems.MAGIC_CAMERA.get());
    }

    /**
     * True only when the camera is in one hand and the other is empty; with a camera in both hands
     * the main-hand branch sees a non-empty off hand and returns false.
     */
    private static boolean isTwoHanded(Player player) {
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        if (mainHand.is(ExtrasItems.MAGIC_CAMERA.get())) {
            return offHand.isEmpty();
        }
        return offHand.is(ExtrasItems.MAGIC_CAMERA.get()) && mainHand.isEmpty();
    }

    /**
     * Creates and registers the view target once; framebuffer bindings, viewport and scissor are
     * saved first and restored in finally, so the caller's GL state survives target creation even
     * if it throws.
     */
    private static void ensureInitialized(Minecraft minecraft) {
        if (viewTarget != null) {
            return;
        }

        RenderSystem.assertOnRenderThread();
        int previousReadFramebuffer = GlStateManager._getInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GlStateManager._getInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int[] previousViewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, previousViewport);
        boolean scissorEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        try {
            // With scissor on, clear would only touch the scissor box, so it is turned off for the
            // clear and restored afterwards.
            if (scissorEnabled) {
                GlStateManager._disableScissorTest();
            }

            viewTarget = new TextureTarget(VIEW_WIDTH, VIEW_HEIGHT, false, Minecraft.ON_OSX);
            // Linear filtering smooths the view when it is sampled at a size other than 224x192.
            viewTarget.setFilterMode(GL11.GL_LINEAR);
            viewTarget.setClearColor(0.11764706F, 0.11764706F, 0.11764706F, 1.0F);
            viewTarget.clear(Minecraft.ON_OSX);
            minecraft.getTextureManager().register(VIEW_TEXTURE, new RenderTargetTexture(viewTarget));
        } finally {
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
            GlStateManager._viewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3]);
            if (scissorEnabled) {
                GlStateManager._enableScissorTest();
            }
        }
    }

    /**
     * Blits the main target into viewTarget and passes the target to MagicCameraHud.render. It
     * then rebinds the source for writing, so the rest of the frame draws to the main target
     * again.
     */
    private static void copyWorldView(Minecraft minecraft, RenderTarget source) {
        copyFramebuffer(source.frameBufferId, 0, 0, source.viewWidth, source.viewHeight);
        MagicCameraHud.render(minecraft, viewTarget);
        source.bindWrite(true);
    }

    /**
     * Draws the recorded hands after the world copy, so the captured view does not contain them.
     * It saves projection, vertex sorting, shader, textures, colour, GL state and the model-view
     * stack, and puts all of them back in finally.
     */
    private static void renderDeferredCameraHands(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        // Nothing is drawn while the player is scoping.
        if (player == null || player.isScoping()) {
            return;
        }

        RenderSystem.assertOnRenderThread();
        int previousReadFramebuffer = GlStateManager._getInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GlStateManager._getInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int[] previousViewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, previousViewport);
        int previousActiveTexture = GlStateManager._getInteger(GL13.GL_ACTIVE_TEXTURE);
        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting previousVertexSorting = RenderSystem.getVertexSorting();
        ShaderInstance previousShader = RenderSystem.getShader();
        // Twelve shader texture slots are saved and restored one by one.
        int[] previousTextures = new int[12];
        for (int textureUnit = 0; textureUnit < previousTextures.length; textureUnit++) {
            previousTextures[textureUnit] = RenderSystem.getShaderTexture(textureUnit);
        }
        float[] previousShaderColor = RenderSystem.getShaderColor().clone();
        GlStateBackup stateBackup = new GlStateBackup();
        RenderSystem.backupGlState(stateBackup);
        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.pushMatrix();
        try {
            minecraft.getMainRenderTarget().bindWrite(true);
            RenderSystem.disableScissor();
            RenderSystem.depthMask(true);
            RenderSystem.colorMask(true, true, true, true);
            // Only depth is cleared, so the hands are depth-tested against each other but not
            // hidden by world geometry already in the depth buffer.
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);

            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            minecraft.gameRenderer.lightTexture().turnOnLightLayer();
            // Two-handed mode comes from the current items, not from the capture. In that mode
            // only the camera hand was recorded, so one recorded hand draws the full two-armed
            // pose.
            boolean twoHanded = isTwoHanded(player);
            MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
            for (DeferredCameraHand hand : deferredCameraHands.values()) {
                // Each hand is drawn with the projection, vertex sorting and model-view it had
                // when captured.
                RenderSystem.setProjectionMatrix(hand.projection(), hand.vertexSorting());
                modelViewStack.set(hand.modelView());
                RenderSystem.applyModelViewMatrix();

                if (twoHanded) {
                    renderTwoHandedCamera(minecraft, player, bufferSource, hand);
                    continue;
                }
                renderDeferredCameraHand(minecraft, player, bufferSource, hand);
            }
            // Flushes the buffered geometry while the hand matrices and light layer are still set;
            // flushing after the restore would draw with the caller's state.
            bufferSource.endBatch();
        } finally {
            minecraft.gameRenderer.lightTexture().turnOffLightLayer();
            // popMatrix undoes the push made before the try, and applyModelViewMatrix uploads the
            // restored matrix.
            modelViewStack.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(previousProjection, previousVertexSorting);
            RenderSystem.setShaderColor(previousShaderColor[0], previousShaderColor[1], previousShaderColor[2], previousShaderColor[3]);
            for (int textureUnit = 0; textureUnit < previousTextures.length; textureUnit++) {
                RenderSystem.setShaderTexture(textureUnit, previousTextures[textureUnit]);
            }
            RenderSystem.setShader(() -> previousShader);
            RenderSystem.restoreGlState(stateBackup);
            RenderSystem.activeTexture(previousActiveTexture);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
            GlStateManager._viewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3]);
        }
    }

    /**
     * Draws both arms and the camera from one captured hand; the item always uses the right-hand
     * display context, whichever hand holds it.
     */
    private static void renderTwoHandedCamera(
        Minecraft minecraft,
        LocalPlayer player,
        MultiBufferSource bufferSource,
        DeferredCameraHand hand
    ) {
        PoseStack poseStack = hand.createPoseStack();
        poseStack.pushPose();

        // Example: at swingProgress 0.25, swingRoot is 0.5 and swingDip is -0.2*sin(pi/4) ≈
        // -0.141, so the stack rises ≈0.071; swingPush is -0.4*sin(pi/2) = -0.4. At progress 0
        // both offsets are 0.
        float swingRoot = Mth.sqrt(hand.swingProgress());
        float swingDip = -0.2F * Mth.sin(hand.swingProgress() * (float) Math.PI);
        float swingPush = -0.4F * Mth.sin(swingRoot * (float) Math.PI);
        poseStack.translate(0.0F, -swingDip / 2.0F, swingPush);
        // Equip progress lowers the whole pose: at 1.0 it drops 1.2 below the raised rest
        // position.
        poseStack.translate(0.0F, TWO_HANDED_RAISE + hand.equipProgress() * -1.2F, TWO_HANDED_FORWARD);

        // An invisible player gets no arms, but the camera is still drawn.
        if (!player.isInvisible()) {
            poseStack.pushPose();
            // The quarter turn about Y is shared by both arms and undone by popPose before the
            // item is drawn.
            poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            renderCameraArm(minecraft, player, poseStack, bufferSource, hand.packedLight(), HumanoidArm.RIGHT);
            renderCameraArm(minecraft, player, poseStack, bufferSource, hand.packedLight(), HumanoidArm.LEFT);
            poseStack.popPose();
        }

        minecraft.gameRenderer.itemInHandRenderer.renderItem(
            player,
            hand.stack(),
            ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
            false,
            poseStack,
            bufferSource,
            hand.packedLight()
        );
        poseStack.popPose();
    }

    /**
     * Draws one arm through the player's renderer, and returns with nothing drawn when that
     * renderer is not a PlayerRenderer.
     */
    private static void renderCameraArm(
        Minecraft minecraft,
        LocalPlayer player,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int packedLight,
        HumanoidArm arm
    ) {
        if (!(minecraft.getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer renderer)) {
            return;
        }

        // For the left arm side is -1, so roll becomes +41 degrees and the arm shifts -0.30 on X,
        // mirroring the right arm.
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(ARM_YAW));
        poseStack.mulPose(Axis.XP.rotationDegrees(ARM_PITCH));
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * ARM_ROLL));
        poseStack.translate(side * ARM_SPREAD, ARM_DROP, ARM_REACH);
        if (arm == HumanoidArm.RIGHT) {
            renderer.renderRightHand(poseStack, bufferSource, packedLight, player);
        } else {
            renderer.renderLeftHand(poseStack, bufferSource, packedLight, player);
        }
        poseStack.popPose();
    }

    /**
     * Draws one camera hand on its own side: the main hand maps to the player's main arm and the
     * off hand to the opposite one, so left-handed players get mirrored placement.
     */
    private static void renderDeferredCameraHand(
        Minecraft minecraft,
        LocalPlayer player,
        MultiBufferSource bufferSource,
        DeferredCameraHand hand
    ) {
        PoseStack poseStack = hand.createPoseStack();
        HumanoidArm arm = hand.hand() == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        boolean rightArm = arm == HumanoidArm.RIGHT;

        poseStack.pushPose();
        // An item's client extension may supply its own transform; when it returns true, none of
        // the branches below run.
        boolean customTransform = IClientItemExtensions.of(hand.stack()).applyForgeHandTransform(
            poseStack,
            player,
            arm,
            hand.stack(),
            hand.partialTick(),
            hand.equipProgress(),
            hand.swingProgress()
        );
        if (!customTransform) {
            // Three cases: this hand is using its item, the player is in an auto spin attack, or
            // the default swing motion applies.
            if (player.isUsingItem() && player.getUseItemRemainingTicks() > 0 && player.getUsedItemHand() == hand.hand()) {
                applyItemArmTransform(poseStack, arm, hand.equipProgress());
            } else if (player.isAutoSpinAttack()) {
                applyItemArmTransform(poseStack, arm, hand.equipProgress());
                int side = rightArm ? 1 : -1;
                poseStack.translate(side * -0.4F, 0.8F, 0.3F);
                poseStack.mulPose(Axis.YP.rotationDegrees(side * 65.0F));
                poseStack.mulPose(Axis.ZP.rotationDegrees(side * -85.0F));
            } else {
                // Example: at swingProgress 0.25, swingRoot 0.5 gives x = -0.4, y = 0.2*sin(pi) ≈
                // 0 and z = -0.2*sin(pi/4) ≈ -0.141; x is negated for the left arm.
                float swingRoot = Mth.sqrt(hand.swingProgress());
                float x = -0.4F * Mth.sin(swingRoot * (float) Math.PI);
                float y = 0.2F * Mth.sin(swingRoot * (float) (Math.PI * 2.0D));
                float z = -0.2F * Mth.sin(hand.swingProgress() * (float) Math.PI);
                int side = rightArm ? 1 : -1;
                poseStack.translate(side * x, y, z);
                applyItemArmTransform(poseStack, arm, hand.equipProgress());
                applyItemArmAttackTransform(poseStack, arm, hand.swingProgress());
            }
        }

        // A left arm uses the left display context with the left-hand flag set, so the model is
        // mirrored.
        minecraft.gameRenderer.itemInHandRenderer.renderItem(
            player,
            hand.stack(),
            rightArm ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
            !rightArm,
            poseStack,
            bufferSource,
            hand.packedLight()
        );
        poseStack.popPose();
    }

    /**
     * Rest position of a hand: 0.56 toward its side, 0.52 down and -0.72 on Z, plus 0.6 lower per
     * unit of equip progress.
     */
    private static void applyItemArmTransform(PoseStack poseStack, HumanoidArm arm, float equipProgress) {
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        poseStack.translate(side * 0.56F, -0.52F + equipProgress * -0.6F, -0.72F);
    }

    /**
     * At swingProgress 0 the +45 and -45 degree yaws cancel to no rotation. The Z and X turns peak
     * where sqrt(progress) is 0.5, that is at progress 0.25, with X reaching -80 degrees.
     */
    private static void applyItemArmAttackTransform(PoseStack poseStack, HumanoidArm arm, float swingProgress) {
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        float swing = Mth.sin(swingProgress * swingProgress * (float) Math.PI);
        poseStack.mulPose(Axis.YP.rotationDegrees(side * (45.0F + swing * -20.0F)));
        float swingRoot = Mth.sin(Mth.sqrt(swingProgress) * (float) Math.PI);
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * swingRoot * -20.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(swingRoot * -80.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(side * -45.0F));
    }

    /**
     * Scales the centre of the source into viewTarget at the view's aspect ratio; returns early on
     * a zero-sized source or when the source is viewTarget itself.
     */
    private static void copyFramebuffer(int sourceFramebuffer, int sourceX, int sourceY, int sourceWidth, int sourceHeight) {
        if (sourceWidth <= 0 || sourceHeight <= 0 || sourceFramebuffer == viewTarget.frameBufferId) {
            return;
        }

        // Crop the centre of the source to the view's aspect ratio
        double targetAspect = (double) VIEW_WIDTH / VIEW_HEIGHT;
        int cropWidth = sourceWidth;
        int cropHeight = sourceHeight;
        // Example: a 1920x1080 source (≈1.778) is wider than ≈1.167, so cropWidth =
        // round(1080*1.167) = 1260 and minX = (1920-1260)/2 = 330. An 800x900 source keeps its
        // width instead, with cropHeight round(800/1.167) = 686 at minY 107.
        if ((double) sourceWidth / sourceHeight > targetAspect) {
            // Math.max keeps the crop at least one pixel wide on a very thin source.
            cropWidth = Math.max(1, (int) Math.round(sourceHeight * targetAspect));
        } else {
            cropHeight = Math.max(1, (int) Math.round(sourceWidth / targetAspect));
        }

        int minX = sourceX + (sourceWidth - cropWidth) / 2;
        int minY = sourceY + (sourceHeight - cropHeight) / 2;
        int previousReadFramebuffer = GlStateManager._getInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDrawFramebuffer = GlStateManager._getInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int[] previousViewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, previousViewport);
        boolean scissorEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        // Holds the source framebuffer's own read buffer so it can be put back after the blit.
        int sourceReadBuffer = 0;
        try {
            if (scissorEnabled) {
                GlStateManager._disableScissorTest();
            }

            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, sourceFramebuffer);
            sourceReadBuffer = GlStateManager._getInteger(GL11.GL_READ_BUFFER);
            // The default framebuffer (id 0) reads from its back buffer; any other framebuffer
            // reads its first colour attachment.
            GL11.glReadBuffer(sourceFramebuffer == 0 ? GL11.GL_BACK : GL30.GL_COLOR_ATTACHMENT0);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, viewTarget.frameBufferId);
            // Linear filtering scales the crop to exactly 224x192; only colour is copied.
            GlStateManager._glBlitFrameBuffer(
                minX,
                minY,
                minX + cropWidth,
                minY + cropHeight,
                0,
                0,
                VIEW_WIDTH,
                VIEW_HEIGHT,
                GL11.GL_COLOR_BUFFER_BIT,
                GL11.GL_LINEAR
            );
        } finally {
            // Read buffer selection belongs to the bound framebuffer, so the source is rebound
            // first to restore its read buffer before the previous bindings return.
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, sourceFramebuffer);
            GL11.glReadBuffer(sourceReadBuffer);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousReadFramebuffer);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDrawFramebuffer);
            GlStateManager._viewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3]);
            if (scissorEnabled) {
                GlStateManager._enableScissorTest();
            }
        }
    }

    /**
     * Snapshot of one hand's render inputs taken in onRenderHand, so that hand can be drawn later
     * in the frame with the same pose, projection and light.
     */
    private record DeferredCameraHand(
        InteractionHand hand,
        ItemStack stack,
        int packedLight,
        float partialTick,
        float swingProgress,
        float equipProgress,
        Matrix4f pose,
        Matrix3f normal,
        Matrix4f projection,
        Matrix4f modelView,
        VertexSorting vertexSorting
    ) {
        /**
         * Copies the item stack and every matrix, so later changes to the event's pose stack or to
         * RenderSystem matrices do not alter the capture.
         */
        private static DeferredCameraHand capture(RenderHandEvent event) {
            PoseStack.Pose pose = event.getPoseStack().last();
            return new DeferredCameraHand(
                event.getHand(),
                event.getItemStack().copy(),
                event.getPackedLight(),
                event.getPartialTick(),
                event.getSwingProgress(),
                event.getEquipProgress(),
                new Matrix4f(pose.pose()),
                new Matrix3f(pose.normal()),
                new Matrix4f(RenderSystem.getProjectionMatrix()),
                new Matrix4f(RenderSystem.getModelViewMatrix()),
                RenderSystem.getVertexSorting()
            );
        }

        /**
         * Builds a fresh PoseStack whose top entry is the captured pose and normal, giving each
         * draw its own stack to push and pop.
         */
        private PoseStack createPoseStack() {
            PoseStack poseStack = new PoseStack();
            poseStack.last().pose().set(pose);
            poseStack.last().normal().set(normal);
            return poseStack;
        }
    }

    /**
     * Puts a render target into the texture manager; getId asks the target for its current colour
     * texture id on each call, so binding VIEW_TEXTURE samples viewTarget.
     */
    private static final class RenderTargetTexture extends AbstractTexture {
        private final RenderTarget target;

        private RenderTargetTexture(RenderTarget target) {
            this.target = target;
        }

        @Override
        public int getId() {
            RenderSystem.assertOnRenderThreadOrInit();
            return target.getColorTextureId();
        }

        @Override
        public void load(ResourceManager resourceManager) {
        }

        @Override
        public void releaseId() {
        }

        /**
         * Closing frees the target's buffers, which own the texture id.
         */
        @Override
        public void close() {
            target.destroyBuffers();
        }
    }
}
