// Stand-in for Tensura's magic circle entity: a timed circle at its caster (or a position), reused through an id kept in the caster's data.
package io.github.manasmods.tensura.entity.magic;

import com.mojang.datafixers.util.Pair;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class MagicCircle extends Entity {
    public static final String CIRCLE_ID = "MagicCircleID";

    private float size = 1.0F;
    private int life = 20;
    private MagicCircleVariant variant = MagicCircleVariant.BARRIER;
    @Nullable private LivingEntity caster;
    private float yOffset;
    private Vec3 offset = Vec3.ZERO;
    private boolean followCaster = true;
    @Nullable private ManasSkill skill;
    private int mode;
    private Pair<Double, Double> cost = Pair.of(0.0D, 0.0D);

    public MagicCircle(EntityType<? extends MagicCircle> type, Level level) { super(type, level); }

    public float getSize() { return size; }
    public int getLife() { return life; }
    public MagicCircleVariant getVariant() { return variant; }
    @Nullable public LivingEntity getCaster() { return caster; }
    @Nullable public ManasSkill getSkill() { return skill; }
    public int getMode() { return mode; }
    public Pair<Double, Double> getCost() { return cost; }

    public static MagicCircle castMagicCircle(float size, int life, MagicCircleVariant variant, LivingEntity caster, CompoundTag data,
                                              float yOffset, Vec3 offset, @Nullable ManasSkillInstance instance, int mode, Pair<Double, Double> cost) {
        MagicCircle circle = cast(data, caster.level(), size, life, variant, caster, instance == null ? null : instance.getSkill(), mode, cost);
        circle.followCaster = true;
        circle.yOffset = yOffset;
        circle.offset = offset;
        circle.followCaster();
        return circle;
    }

    public static MagicCircle castMagicCircle(String name, float size, int life, Vec3 position, MagicCircleVariant variant, boolean fixed,
                                              LivingEntity caster, CompoundTag data, @Nullable ManasSkill skill, int mode, Pair<Double, Double> cost) {
        MagicCircle circle = cast(data, caster.level(), size, life, variant, caster, skill, mode, cost);
        circle.followCaster = !fixed;
        circle.setCustomName(net.minecraft.network.chat.Component.literal(name));
        circle.setPos(position);
        return circle;
    }

    private static MagicCircle cast(CompoundTag data, Level level, float size, int life, MagicCircleVariant variant, LivingEntity caster,
                                    @Nullable ManasSkill skill, int mode, Pair<Double, Double> cost) {
        if (data.contains(CIRCLE_ID) && level.getEntity(data.getInt(CIRCLE_ID)) instanceof MagicCircle existing
                && existing.isAlive() && existing.caster == caster) {
            existing.tickCount = 0;
            existing.life = life;
            existing.size = size;
            return existing;
        }
        MagicCircle circle = new MagicCircle(TensuraEntityTypes.MAGIC_CIRCLE.get(), level);
        circle.size = size;
        circle.life = life;
        circle.variant = variant;
        circle.caster = caster;
        circle.skill = skill;
        circle.mode = mode;
        circle.cost = cost;
        circle.setPos(caster.position());
        level.addFreshEntity(circle);
        data.putInt(CIRCLE_ID, circle.getId());
        return circle;
    }

    private void followCaster() {
        if (caster != null) setPos(caster.position().add(offset).add(0.0D, yOffset, 0.0D));
    }

    @Override
    public void tick() {
        super.tick();
        if (followCaster) followCaster();
        if (caster != null && !caster.isAlive() || tickCount >= life) discard();
    }
}
