// Stand-in for Minecraft's player model: the humanoid parts plus the outer layers.
package net.minecraft.client.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        // Unlike Minecraft's, the ear and cloak parts are not looked up, so a root without them is
        // accepted.
        this.leftSleeve = root.getChild("left_sleeve");
        this.rightSleeve = root.getChild("right_sleeve");
        this.leftPants = root.getChild("left_pants");
        this.rightPants = root.getChild("right_pants");
        this.jacket = root.getChild("jacket");
    }

    public boolean isSlim() { return slim; }

    public static ModelPart createRoot() {
        Map<String, ModelPart> parts = new HashMap<>();
        for (String name : new String[] {"head", "hat", "body", "jacket", "right_arm", "left_arm", "right_sleeve", "left_sleeve", "right_leg", "left_leg", "right_pants", "left_pants"}) {
            parts.put(name, new ModelPart(Map.of()));
        }
        parts.get("right_arm").setPos(-5.0F, 2.0F, 0.0F);
        parts.get("left_arm").setPos(5.0F, 2.0F, 0.0F);
        parts.get("right_leg").setPos(-1.9F, 12.0F, 0.0F);
        parts.get("left_leg").setPos(1.9F, 12.0F, 0.0F);
        return new ModelPart(parts);
    }
}
