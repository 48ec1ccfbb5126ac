// Stand-in for Tensura's Arch Daemon: a tamable flying daemon subordinate with a lineage variant, smart-brain task groups and spells.
package io.github.manasmods.tensura.entity.monster;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.entity.ai.behaviour.attack.InvalidateNeutralAttackTarget;
import io.github.manasmods.tensura.entity.ai.behaviour.path.SubordinateFollowOwner;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.entity.variant.DaemonVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.util.SubordinateHelper;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.tslat.smartbrainlib.api.core.BrainActivityGroup;
import net.tslat.smartbrainlib.api.core.behaviour.FirstApplicableBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.OneRandomBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.custom.look.LookAtTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.misc.Idle;
import net.tslat.smartbrainlib.api.core.behaviour.custom.move.MoveToWalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetRandomWalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.TargetOrRetaliate;
import org.jetbrains.annotations.Nullable;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ArchDaemonEntity extends TamableAnimal implements ISubordinate, GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    @Nullable private DaemonVariant.Linage variant;
    private boolean flying;
    private int flyingTick;
    private boolean groundNavigation = true;

    public ArchDaemonEntity(EntityType<? extends ArchDaemonEntity> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder setAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 150.0D).add(Attributes.ATTACK_DAMAGE, 20.0D)
                .add(Attributes.ARMOR, 10.0D).add(Attributes.MOVEMENT_SPEED, 0.3D).add(Attributes.FLYING_SPEED, 0.5D)
                .add(TensuraAttributes.MAX_MAGICULE, 20000.0D).add(TensuraAttributes.MAX_AURA, 20000.0D)
                .add(TensuraAttributes.MAX_SPIRITUAL_HEALTH, 150.0D).add(TensuraAttributes.MULTILAYER_BARRIER, 0.0D);
    }

    @Nullable public DaemonVariant.Linage getVariant() { return variant; }

    public void setVariant(DaemonVariant.Linage variant) { this.variant = variant; }

    protected boolean canRandomizeSpawnData(MobSpawnType type) { return true; }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData groupData) {
        if (canRandomizeSpawnData(spawnType)) {
            DaemonVariant.Linage[] values = DaemonVariant.Linage.values();
            setVariant(values[getRandom().nextInt(values.length)]);
        }
        return super.finalizeSpawn(level, difficulty, spawnType, groupData);
    }

    public boolean isFlying() { return flying; }

    public void setFlying(boolean flying) { this.flying = flying; }

    public int getFlyingTick() { return flyingTick; }

    public void setFlyingTick(int flyingTick) { this.flyingTick = flyingTick; }

    public boolean canFly() { return isAlive() && !isPassenger() && !isOrderedToSit(); }

    public boolean shouldStopFlying(LivingEntity entity) {
        return entity.isInWaterOrBubble() || entity.isInLava()
                || entity.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE));
    }

    public boolean isGroundNavigation() { return groundNavigation; }

    public void switchNavigator(ArchDaemonEntity entity, boolean onLand) {
        PathNavigation old = entity.getNavigation();
        if (old != null) old.stop();
        entity.groundNavigation = onLand;
        entity.navigation = entity.createNavigation(entity.level());
    }

    // Ground navigation until switched to flying (the mob's first navigation, made while constructing, is a ground one).
    @Override
    protected PathNavigation createNavigation(Level level) {
        return groundNavigation || navigation == null ? super.createNavigation(level) : new net.minecraft.world.entity.ai.navigation.FlyingPathNavigation(this, level);
    }

    public boolean canCastMagics(LivingEntity entity) {
        return entity.isAlive() && !entity.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_MAGIC));
    }

    public boolean shouldAttack(TamableAnimal pet, LivingEntity target) {
        return target != pet && target.isAlive() && !SubordinateHelper.isAlly(pet, target);
    }

    private int behaviour;

    @Override
    public int getBehaviour() { return behaviour; }

    @Override
    public void setBehaviour(int behaviour) { this.behaviour = behaviour; }

    @Override
    public void resetOwner(@Nullable UUID owner) {
        setOwnerUUID(owner);
        setTame(owner != null, false);
    }

    private TensuraProjectile spell(String id, Vec3 from) {
        TensuraProjectile projectile = new TensuraProjectile(TensuraEntityTypes.MAGIC_PROJECTILE.get(), level());
        projectile.setOwner(this);
        projectile.setPos(from);
        projectile.setDamage((float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        projectile.setSkill(SkillAPI.getSkillsFrom(this).getSkill(ResourceLocation.fromNamespaceAndPath("tensura", id)).orElse(null));
        return projectile;
    }

    private void shootSpell(String id, LivingEntity target, float speed) {
        TensuraProjectile projectile = spell(id, getEyePosition());
        projectile.shootAt(target, speed);
        level().addFreshEntity(projectile);
    }

    private void spawnSpellAt(String id, LivingEntity target) {
        TensuraProjectile projectile = spell(id, target.position());
        projectile.setDeltaMovement(Vec3.ZERO);
        level().addFreshEntity(projectile);
    }

    public void shootFireBall(LivingEntity target, float speed) { shootSpell("fire_ball", target, speed); }

    public void shootIceBreaker(LivingEntity target, float speed) { shootSpell("ice_breaker", target, speed); }

    public void shootTornadoBlade(LivingEntity target, float speed) { shootSpell("tornado_blade", target, speed); }

    public void shootAcidShell(LivingEntity target, float speed) { shootSpell("acid_shell", target, speed); }

    public void spawnMudSpears(LivingEntity target) { spawnSpellAt("mud_spears", target); }

    public void spawnWaterJail(LivingEntity target) {
        spawnSpellAt("water_jail", target);
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE), 100, 0), this);
    }

    public void thunderOrb() {
        LivingEntity target = getTarget();
        if (target != null) shootSpell("thunder_orb", target, 1.0F);
    }

    public void burstStoneShot(Predicate<LivingEntity> canHit) {
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(12.0D),
                entity -> entity != this && entity.isAlive() && canHit.test(entity))) {
            shootSpell("stone_shot", target, 1.5F);
        }
    }

    public void activateBarrier() {
        addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER), 600, 0), this);
    }

    @Override
    protected net.minecraft.world.entity.ai.Brain<?> makeBrain() {
        return new net.minecraft.world.entity.ai.Brain<>(java.util.List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.WALK_TARGET, MemoryModuleType.PATH,
                MemoryModuleType.LOOK_TARGET, MemoryModuleType.NEAREST_LIVING_ENTITIES, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE, MemoryModuleType.HURT_BY_ENTITY));
    }

    @Nullable private BrainActivityGroup<ArchDaemonEntity> coreTasks, idleTasks, fightTasks;

    // The smart brain's tick: its sensors list the living entities within 16 blocks, nearest first, and the last attacker
    // of the last 100 ticks; then the core tasks run, with the idle tasks while the mob has no attack target, else the fight tasks.
    @Override
    protected void customServerAiStep() {
        if (coreTasks == null) { coreTasks = getCoreTasks(); idleTasks = getIdleTasks(); fightTasks = getFightTasks(); }
        getBrain().setMemory(MemoryModuleType.NEAREST_LIVING_ENTITIES, level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(16.0D),
                entity -> entity != this && entity.isAlive()).stream().sorted(java.util.Comparator.comparingDouble(this::distanceToSqr)).toList());
        LivingEntity attacker = getLastHurtByMob();
        getBrain().setMemory(MemoryModuleType.HURT_BY_ENTITY, attacker != null && attacker.isAlive() && tickCount - getLastHurtByMobTimestamp() <= 100 ? attacker : null);
        boolean fighting = getTarget() != null;
        runTasks(coreTasks, true);
        runTasks(idleTasks, !fighting);
        runTasks(fightTasks, fighting);
    }

    // An active group's behaviours start when they can and tick while they run; an inactive group's stop.
    private void runTasks(BrainActivityGroup<ArchDaemonEntity> tasks, boolean active) {
        for (var task : tasks.getBehaviours()) {
            if (!active) task.doStop(this);
            else if (task.isRunning() || task.tryStart(this)) task.tickOrStop(this);
        }
    }

    public BrainActivityGroup<ArchDaemonEntity> getCoreTasks() {
        return BrainActivityGroup.coreTasks(new LookAtTarget<>(), new MoveToWalkTarget());
    }

    public BrainActivityGroup<ArchDaemonEntity> getIdleTasks() {
        return BrainActivityGroup.idleTasks(
                new FirstApplicableBehaviour<ArchDaemonEntity>(
                        new TargetOrRetaliate<ArchDaemonEntity>().attackablePredicate(target -> shouldAttack(this, target)),
                        new SubordinateFollowOwner<ArchDaemonEntity>()),
                new OneRandomBehaviour<ArchDaemonEntity>(new SetRandomWalkTarget(), new Idle<ArchDaemonEntity>().runForBetween(30, 60)));
    }

    public BrainActivityGroup<ArchDaemonEntity> getFightTasks() {
        return BrainActivityGroup.fightTasks(new InvalidateNeutralAttackTarget<ArchDaemonEntity>());
    }

    @Override
    public void tick() {
        super.tick();
        if (flying) flyingTick++;
    }

    /**
     * Registers no animation controllers in this stub, so GeckoLib plays no animations for it,
     * unlike Tensura's Arch Daemon, which registers its own.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Behaviour", behaviour);
        if (variant != null) tag.putString("Variant", variant.name());
        tag.putBoolean("Flying", flying);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        behaviour = tag.getInt("Behaviour");
        if (tag.contains("Variant")) variant = DaemonVariant.Linage.valueOf(tag.getString("Variant"));
        flying = tag.getBoolean("Flying");
    }
}
