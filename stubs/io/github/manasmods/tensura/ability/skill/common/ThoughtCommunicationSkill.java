// Stand-in for Tensura's Thought Communication: commanding an owner's subordinates nearby to attack a target.
package io.github.manasmods.tensura.ability.skill.common;

import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.SubordinateHelper;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class ThoughtCommunicationSkill extends Skill {
    public ThoughtCommunicationSkill() { super(SkillType.COMMON); }

    public static void attackCommand(LivingEntity user, LivingEntity owner, LivingEntity target, int range) {
        for (Mob mob : user.level().getEntitiesOfClass(Mob.class, user.getBoundingBox().inflate(range), mob ->
                mob != user && mob != target && mob.isAlive() && owner.getUUID().equals(SubordinateHelper.getSubordinateOwnerUUID(mob)))) {
            mob.setTarget(target);
        }
    }
}
