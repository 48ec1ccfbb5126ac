// Stand-in for Minecraft's flying path navigation: flies straight at the target point, climbing or sinking at the flying speed too.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) { super(mob, level); }

    @Override
    public void tick() {
        Vec3 to = getTargetPos();
        double step = mob.getAttributeValue(Attributes.FLYING_SPEED) * getSpeedModifier();
        if (to != null) mob.move(MoverType.SELF, new Vec3(0.0, Math.max(-step, Math.min(step, to.y - mob.getY())), 0.0));
        super.tick();
    }
}
