/*
 * Lays a live texture over the camera's screen: for the bone named camera, only in hand
 * perspectives and once MagicCameraView is ready, it finds the first east-facing quad whose UVs
 * span the screen region of the model texture and draws it again, fully lit, with
 * MagicCameraView's texture. The copy sits slightly in front of the face along its normal, and its
 * UVs are stretched from the screen region to the whole 0..1 texture.
 */
package com.syvidor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.syvidor.item.MagicCameraItem;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

public class MagicCameraScreenLayer extends GeoRenderLayer<MagicCameraItem> {
    private static final String CAMERA_BONE = "camera";
    /**
     * The screen region in a 128×64 texture is u 48..76 and v 0..12 pixels, stored here as 0..1
     * fractions.
     */
    private static final float SCREEN_MIN_U = 48F / 128F;
    private static final float SCREEN_MAX_U = 76F / 128F;
    private static final float SCREEN_MIN_V = 0F / 64F;
    private static final float SCREEN_MAX_V = 12F / 64F;
    /**
     * Float UVs from the model need not match the fractions exactly, so they count as equal within
     * this tolerance.
     */
    private static final float UV_EPSILON = 0.0001F;
    /**
     * Moving the copy 1/2048 along the face normal keeps it from sharing depth with the original
     * face and flickering against it.
     */
    private static final float SURFACE_OFFSET = 1F / 2048F;

    private final MagicCameraRenderer cameraRenderer;

    public MagicCameraScreenLayer(MagicCameraRenderer renderer) {
        super(renderer);
        this.cameraRenderer = renderer;
    }

    @Override
    public void renderForBone(PoseStack poseStack, MagicCameraItem animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        if (!CAMERA_BONE.equals(bone.getName()) || !cameraRenderer.isHandPerspective() || !MagicCameraView.isReady()) {
            return;
        }

        for (GeoCube cube : bone.getCubes()) {
            for (GeoQuad quad : cube.quads()) {
                if (isScreenQuad(quad)) {
                    renderScreenQuad(poseStack, cube, quad, bufferSource, packedOverlay);
                    // Returns after the first match, so at most one screen quad is drawn per bone.
                    return;
                }
            }
        }
    }

    private static boolean isScreenQuad(GeoQuad quad) {
        // Only an east face is checked; a quad on any other side is never treated as the screen,
        // even with matching UVs.
        if (quad.direction() != Direction.EAST) {
            return false;
        }

        float minU = Float.POSITIVE_INFINITY;
        float maxU = Float.NEGATIVE_INFINITY;
        float minV = Float.POSITIVE_INFINITY;
        float maxV = Float.NEGATIVE_INFINITY;
        for (GeoVertex vertex : quad.vertices()) {
            minU = Math.min(minU, vertex.texU());
            maxU = Math.max(maxU, vertex.texU());
            minV = Math.min(minV, vertex.texV());
            maxV = Math.max(maxV, vertex.texV());
        }

        return close(minU, SCREEN_MIN_U) && close(maxU, SCREEN_MAX_U)
                && close(minV, SCREEN_MIN_V) && close(maxV, SCREEN_MAX_V);
    }

    private static boolean close(float first, float second) {
        return Math.abs(first - second) <= UV_EPSILON;
    }

    private static void renderScreenQuad(PoseStack poseStack, GeoCube cube, GeoQuad quad, MultiBufferSource bufferSource, int packedOverlay) {
        poseStack.pushPose();
        // Applies the cube's own pivot rotation, so the copied quad lines up with the face as the
        // cube is drawn.
        RenderUtil.translateToPivotPoint(poseStack, cube);
        RenderUtil.rotateMatrixAroundCube(poseStack, cube);
        RenderUtil.translateAwayFromPivotPoint(poseStack, cube);

        VertexConsumer screenBuffer = bufferSource.getBuffer(RenderType.entityCutoutNoCullZOffset(MagicCameraView.textureLocation()));
        Vector3f normal = quad.normal();
        PoseStack.Pose pose = poseStack.last();

        for (GeoVertex vertex : quad.vertices()) {
            Vector3f position = new Vector3f(vertex.position()).fma(SURFACE_OFFSET, normal);
            // Stretches the screen region to 0..1: u 48/128 maps to 0 and u 76/128 to 1; v is
            // turned over, so the region's top edge gets v 1 and its bottom edge v 0.
            float u = (vertex.texU() - SCREEN_MIN_U) / (SCREEN_MAX_U - SCREEN_MIN_U);
            float v = 1F - (vertex.texV() - SCREEN_MIN_V) / (SCREEN_MAX_V - SCREEN_MIN_V);

            screenBuffer.addVertex(pose, position)
                    .setColor(255, 255, 255, 255)
                    .setUv(u, v)
                    .setOverlay(packedOverlay)
                    .setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }

        poseStack.popPose();
    }
}
