// Stand-in for GeckoLib's render maths: pivot translations and cube/bone rotations on a PoseStack.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

public final class RenderUtil {
    private RenderUtil() {}

    public static void translateToPivotPoint(PoseStack poseStack, GeoCube cube) { Vec3 p = cube.pivot(); poseStack.translate(p.x / 16.0, p.y / 16.0, p.z / 16.0); }
    public static void translateAwayFromPivotPoint(PoseStack poseStack, GeoCube cube) { Vec3 p = cube.pivot(); poseStack.translate(-p.x / 16.0, -p.y / 16.0, -p.z / 16.0); }

    public static void rotateMatrixAroundCube(PoseStack poseStack, GeoCube cube) {
        Vec3 r = cube.rotation();
        poseStack.mulPose(Axis.ZP.rotation((float) r.z));
        poseStack.mulPose(Axis.YP.rotation((float) r.y));
        poseStack.mulPose(Axis.XP.rotation((float) r.x));
    }

    public static void translateToPivotPoint(PoseStack poseStack, GeoBone bone) { poseStack.translate(bone.getPivotX() / 16.0F, bone.getPivotY() / 16.0F, bone.getPivotZ() / 16.0F); }
    public static void translateAwayFromPivotPoint(PoseStack poseStack, GeoBone bone) { poseStack.translate(-bone.getPivotX() / 16.0F, -bone.getPivotY() / 16.0F, -bone.getPivotZ() / 16.0F); }
    public static void translateMatrixToBone(PoseStack poseStack, GeoBone bone) { poseStack.translate(-bone.getPosX() / 16.0F, bone.getPosY() / 16.0F, bone.getPosZ() / 16.0F); }

    public static void rotateMatrixAroundBone(PoseStack poseStack, GeoBone bone) {
        if (bone.getRotZ() != 0) poseStack.mulPose(Axis.ZP.rotation(bone.getRotZ()));
        if (bone.getRotY() != 0) poseStack.mulPose(Axis.YP.rotation(bone.getRotY()));
        if (bone.getRotX() != 0) poseStack.mulPose(Axis.XP.rotation(bone.getRotX()));
    }

    public static void scaleMatrixForBone(PoseStack poseStack, GeoBone bone) { poseStack.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ()); }

    public static void prepMatrixForBone(PoseStack poseStack, GeoBone bone) {
        translateMatrixToBone(poseStack, bone);
        translateToPivotPoint(poseStack, bone);
        rotateMatrixAroundBone(poseStack, bone);
        scaleMatrixForBone(poseStack, bone);
        translateAwayFromPivotPoint(poseStack, bone);
    }

    /**
     * Whole game ticks from the loaded level, 0 without one; GeckoLib derives a fractional tick
     * from the render clock instead.
     */
    public static double getCurrentTick() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level == null ? 0 : minecraft.level.getGameTime();
    }
}
