// Stand-in for Tensura's Charm: mind control of an aimed target that is not stronger than the user.
package io.github.manasmods.tensura.ability.skill.intrinsic;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.config.ability.skill.IntrinsicSkillConfig;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class CharmSkill extends Skill {
    public CharmSkill() { super(SkillType.INTRINSIC); }

    public static boolean canMindControl(LivingEntity target, Level level) { return canMindControl(target, level, false, false); }

    public static boolean canMindControl(LivingEntity target, Level level, boolean allowPlayers, boolean allowOwned) {
        return target.isAlive() && target.level() == level
                && (allowPlayers || !(target instanceof Player))
                && (allowOwned || SubordinateHelper.getSubordinateOwnerUUID(target) == null);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || instance.onCoolDown(mode)) return;
        IntrinsicSkillConfig.Charm config = ConfigRegistry.getConfig(IntrinsicSkillConfig.class).Charm;
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, config.range, false);
        if (target == null || !canMindControl(target, entity.level())
                || EnergyHelper.getMaxEP(target) > EnergyHelper.getMaxEP(entity) * config.neutralMultiplier) return;
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        existence.setTemporaryOwner(entity.getUUID());
        existence.markDirty();
        if (target instanceof Mob mob) SubordinateHelper.removeTarget(mob);
        instance.setCoolDown(config.cooldown, mode);
        instance.addMasteryPoint(entity);
    }
}
