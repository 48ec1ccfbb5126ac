// Stand-in for Minecraft's humanoid model: the named body parts and the arm poses.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.IArmPoseTransformer;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;
    public boolean crouching;
    public float swimAmount;

    public HumanoidModel(ModelPart root) {
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    public ModelPart getArm(HumanoidArm arm) { return arm == HumanoidArm.LEFT ? leftArm : rightArm; }
    // The head follows the look (degrees to radians); the arms start at rest and take their poses, a two-handed one last so it may place both arms. Vanilla poses keep the arm at rest.
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only the head and arms are set here; Minecraft's also swings arms and legs with
        // limbSwing, applies crouching, riding, swimming and attacks, and copies the head onto the
        // hat.
        head.yRot = netHeadYaw * ((float) Math.PI / 180.0F);
        head.xRot = headPitch * ((float) Math.PI / 180.0F);
        rightArm.setRotation(0.0F, 0.0F, 0.0F);
        leftArm.setRotation(0.0F, 0.0F, 0.0F);
        boolean rightLast = rightArmPose.isTwoHanded() || !leftArmPose.isTwoHanded();
        (rightLast ? leftArmPose : rightArmPose).applyTransform(this, entity, rightLast ? HumanoidArm.LEFT : HumanoidArm.RIGHT);
        (rightLast ? rightArmPose : leftArmPose).applyTransform(this, entity, rightLast ? HumanoidArm.RIGHT : HumanoidArm.LEFT);
    }
    public ModelPart getHead() { return head; }

    public enum ArmPose {
        EMPTY(false),
        ITEM(false),
        BLOCK(false),
        BOW_AND_ARROW(true),
        THROW_SPEAR(false),
        CROSSBOW_CHARGE(true),
        CROSSBOW_HOLD(true),
        SPYGLASS(false),
        TOOT_HORN(false),
        BRUSH(false);

        private final boolean twoHanded;
        private final IArmPoseTransformer forgeArmPose;

        ArmPose(boolean twoHanded) { this(twoHanded, null); }
        ArmPose(boolean twoHanded, IArmPoseTransformer forgeArmPose) { this.twoHanded = twoHanded; this.forgeArmPose = forgeArmPose; }

        public boolean isTwoHanded() { return twoHanded; }

        public <T extends LivingEntity> void applyTransform(HumanoidModel<T> model, T entity, HumanoidArm arm) {
            if (forgeArmPose != null) forgeArmPose.applyTransform(model, entity, arm);
        }
    }
}
