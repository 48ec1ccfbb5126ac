// Stand-in for Minecraft's mob: goals, target, brain, navigation, look control and spawn flags as plain state.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.MobDespawnEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired, noAi, canPickUpLoot, spawnCancelled;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() { return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK); }
    protected void registerGoals() {}
    protected PathNavigation createNavigation(Level level) { return new PathNavigation(this, level); }
    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public Sensing getSensing() { return sensing; }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isSpawnCancelled() { return spawnCancelled; }
    public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }
    public boolean canPickUpLoot() { return canPickUpLoot; }
    public void setCanPickUpLoot(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }
    @Override protected int getBaseExperienceReward() { return xpReward; }
    // The server's despawn check before each tick: MobDespawnEvent decides; by default a mob that is not persistent goes
    // when players are in its level but none within 128 blocks.
    public void checkDespawn() {
        // Unlike the game's check, this one ignores peaceful difficulty, the chance despawn of far
        // mobs beyond 32 blocks, and the per-category despawn distances.
        if (!(level() instanceof ServerLevel server) || persistenceRequired || server.players().isEmpty()) return;
        MobDespawnEvent.Result result = NeoForge.EVENT_BUS.post(new MobDespawnEvent(this, server)).getResult();
        if (result == MobDespawnEvent.Result.ALLOW || result == MobDespawnEvent.Result.DEFAULT
                && server.players().stream().noneMatch(player -> player.distanceToSqr(this) < 128.0 * 128.0)) discard();
    }
    /**
     * The game calls checkDespawn from the server level before each tick, not from Mob.tick.
     */
    @Override public void tick() { checkDespawn(); if (!isRemoved()) super.tick(); }

    /**
     * Only damage is dealt here; the game's version also applies knockback, fire and enchantment
     * effects.
     */
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurt(level().damageSources().mobAttack(this), damage);
        if (hurt && target instanceof LivingEntity living) living.setLastHurtByMob(this);
        return hurt;
    }
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getBoundingBox().inflate(Math.sqrt(2.04) - 0.6, 0.0, Math.sqrt(2.04) - 0.6).intersects(target.getBoundingBox());
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData groupData) { return groupData; }
    protected SoundEvent getAmbientSound() { return null; }
    protected SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }

    @Override
    public void aiStep() {
        if (!level().isClientSide() && !noAi) serverAiStep();
        super.aiStep();
    }
    /**
     * The game runs full goal-selector ticks only on alternate ticks, otherwise just the running
     * goals, and also ticks move and jump controls.
     */
    protected void serverAiStep() {
        sensing.tick();
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        lookControl.tick();
    }
    protected void customServerAiStep() {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) tag.putBoolean("NoAI", true);
    }
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        canPickUpLoot = tag.getBoolean("CanPickUpLoot");
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
    }
}
