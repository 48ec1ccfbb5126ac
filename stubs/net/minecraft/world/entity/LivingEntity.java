// Stand-in for Minecraft's living entity: health, effects, attributes, hands, hurt and death as plain state.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private float health;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    protected float lastHurt;
    public int hurtTime;
    public int deathTime;
    protected boolean dead;
    public float yBodyRot, yHeadRot, yBodyRotO, yHeadRotO;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int swingTime;
    private ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;
    private InteractionHand usedHand;
    private int useItemRemaining;
    private boolean sleeping, skipDropExperience;
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerTime;
    protected net.minecraft.world.entity.ai.Brain<?> brain;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.brain = makeBrain();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.SCALE).add(Attributes.GRAVITY);
    }

    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (getHealth() > 0.0F) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(LivingEntity entity) { lastHurtByMob = entity; lastHurtByMobTimestamp = tickCount; }
    public LivingEntity getKillCredit() { return lastHurtByMob; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike Minecraft, there is no fire resistance check, shield blocking, knockback or hurt
        // sound here.
        if (isInvulnerableTo(source) || level() == null || level().isClientSide() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        float applied = event.getAmount();
        if (invulnerableTime > 10) {
            if (applied <= lastHurt) return false;
            float full = applied;
            applied -= lastHurt;
            lastHurt = full;
        } else {
            lastHurt = applied;
            invulnerableTime = 20;
            hurtTime = 10;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
        if (attacker instanceof Player player) { lastHurtByPlayer = player; lastHurtByPlayerTime = 100; }
        actuallyHurt(source, applied);
        // Tensura's post-damage hook (a mixin in the game) fires once the damage is dealt.
        io.github.manasmods.tensura.event.TensuraEntityEvents.LIVING_POST_DAMAGE.invoker().postDamage(this, source, applied);
        if (isDeadOrDying()) die(source);
        return true;
    }
    /**
     * Minecraft first reduces the damage by armor, effects and enchantments and uses up
     * absorption; this stub takes the whole amount off health.
     */
    protected void actuallyHurt(DamageSource source, float amount) { if (!isInvulnerableTo(source)) setHealth(getHealth() - amount); }
    /**
     * Minecraft also awards the killer's score and broadcasts the death to clients; this stub only
     * marks the entity dead, drops loot on a server and sets the dying pose.
     */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel) dropAllDeathLoot(source);
        setPose(Pose.DYING);
    }
    protected void dropAllDeathLoot(DamageSource source) {
        // No loot table or equipment is dropped here, unlike Minecraft, so the drops event starts
        // with an empty list and only what listeners add is spawned.
        List<ItemEntity> drops = new ArrayList<>();
        dropExperience(source.getEntity());
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lastHurtByPlayerTime > 0)).isCanceled()) drops.forEach(level()::addFreshEntity);
    }
    protected void dropExperience(Entity attacker) {
        // Unlike Minecraft, the mob-loot gamerule is not checked and no entity drops experience
        // without a recent player hit.
        if (wasExperienceConsumed() || lastHurtByPlayerTime <= 0) return;
        LivingExperienceDropEvent event = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, getBaseExperienceReward()));
        if (!event.isCanceled() && event.getDroppedExperience() > 0) ExperienceOrb.award((ServerLevel) level(), position(), event.getDroppedExperience());
    }
    protected int getBaseExperienceReward() { return 0; }
    public void skipDropExperience() { skipDropExperience = true; }
    public boolean wasExperienceConsumed() { return skipDropExperience; }
    public Player getLastHurtByPlayer() { return lastHurtByPlayerTime > 0 ? lastHurtByPlayer : null; }

    public boolean canAttack(LivingEntity target) { return target.canBeSeenAsEnemy(); }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }
    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = new Vec3(getX(), getEyeY(), getZ()), to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            // Unlike Minecraft, adding an effect applies none of its attribute modifiers.
            activeEffects.put(effect.getEffect(), effect);
            effect.getEffect().value().onEffectAdded(this, effect.getAmplifier());
            return true;
        }
        return old.update(effect);
    }
    public boolean canBeAffected(MobEffectInstance effect) { return true; }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }
    public boolean removeEffectsCuredBy(net.neoforged.neoforge.common.EffectCure cure) {
        return activeEffects.values().removeIf(e -> { java.util.Set<net.neoforged.neoforge.common.EffectCure> cures = new java.util.HashSet<>(); e.getEffect().value().fillEffectCures(cures, e); return cures.contains(cure); });
    }
    public boolean removeAllEffects() { boolean any = !activeEffects.isEmpty(); activeEffects.clear(); return any; }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) if (!it.next().tick(this)) it.remove();
    }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack; }
    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffhandItem() { return offHand; }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public boolean isUsingItem() { return usedHand != null && useItemRemaining > 0; }
    public InteractionHand getUsedItemHand() { return usedHand == null ? InteractionHand.MAIN_HAND : usedHand; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public void startUsingItem(InteractionHand hand, int duration) { usedHand = hand; useItemRemaining = duration; }
    public void startUsingItem(InteractionHand hand) { startUsingItem(hand, getItemInHand(hand).getItem().getUseDuration(getItemInHand(hand), this)); }
    // The use runs out: the item finishes being used and what it returns goes back to the hand.
    protected void completeUsingItem() {
        InteractionHand hand = usedHand;
        usedHand = null;
        if (hand != null && !level().isClientSide()) setItemInHand(hand, getItemInHand(hand).getItem().finishUsingItem(getItemInHand(hand), level(), this));
    }
    public void stopUsingItem() { usedHand = null; useItemRemaining = 0; }
    public boolean hasInfiniteMaterials() { return false; }
    public net.minecraft.world.entity.ai.Brain<?> getBrain() { return brain; }
    protected net.minecraft.world.entity.ai.Brain<?> makeBrain() { return new net.minecraft.world.entity.ai.Brain<>(java.util.List.of()); }
    public boolean isAutoSpinAttack() { return false; }
    public void swing(InteractionHand hand) { swing(hand, false); }
    public void swing(InteractionHand hand, boolean updateSelf) { if (!swinging || swingTime >= 3 || swingTime < 0) { swinging = true; swingingArm = hand; swingTime = -1; } }
    public boolean isSleeping() { return sleeping; }
    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }

    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYBodyRot(float rot) { yBodyRot = rot; }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return isAlive() && !isSpectator(); }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot; yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        if (swinging && ++swingTime >= 6) { swinging = false; swingTime = 0; }
        if (useItemRemaining > 0 && --useItemRemaining == 0) completeUsingItem();
        if (!level().isClientSide()) tickEffects();
        if (isDeadOrDying()) tickDeath(); else aiStep();
    }
    protected void tickDeath() { if (++deathTime >= 20 && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED); }
    public void aiStep() { if (isEffectiveAi()) travel(Vec3.ZERO); }
    public boolean isEffectiveAi() { return !level().isClientSide(); }
    public void travel(Vec3 travelVector) {
        Vec3 motion = getDeltaMovement();
        move(MoverType.SELF, motion);
        // Minecraft reads gravity from the gravity attribute, scales horizontal drag by block
        // slipperiness on the ground and handles water and lava; this stub always applies 0.91 and
        // 0.98 drag and 0.08 gravity.
        setDeltaMovement(getDeltaMovement().multiply(0.91, isNoGravity() ? 0.98 : 0.98, 0.91).add(0.0, isNoGravity() ? 0.0 : -0.08, 0.0));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Unlike Minecraft, active effects, absorption and the brain are not saved or loaded here,
        // so effects are lost on reload.
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putInt("HurtByTimestamp", lastHurtByMobTimestamp);
        tag.putShort("DeathTime", (short) deathTime);
        tag.put("attributes", attributes.save());
        // ManasCore keeps the entity's skills with its saved data.
        CompoundTag skills = new CompoundTag();
        io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(this).save(skills);
        tag.put("manascore:skills", skills);
        // The held items, main hand then off hand, are kept with the saved data.
        net.minecraft.nbt.ListTag hands = new net.minecraft.nbt.ListTag();
        for (ItemStack stack : List.of(mainHand, offHand)) hands.add(stack.save(level().registryAccess(), new CompoundTag()));
        tag.put("HandItems", hands);
        // Tensura keeps the entity's existence with its saved data.
        tag.put("tensura:existence", io.github.manasmods.tensura.storage.TensuraStorages.saveExistence(this));
    }
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes")) attributes.load(tag.getList("attributes", net.minecraft.nbt.Tag.TAG_COMPOUND));
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        lastHurtByMobTimestamp = tag.getInt("HurtByTimestamp");
        if (tag.contains("manascore:skills")) io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(this).load(tag.getCompound("manascore:skills"));
        net.minecraft.nbt.ListTag hands = tag.getList("HandItems", net.minecraft.nbt.Tag.TAG_COMPOUND);
        if (hands.size() == 2) { mainHand = ItemStack.parseOptional(level().registryAccess(), hands.getCompound(0)); offHand = ItemStack.parseOptional(level().registryAccess(), hands.getCompound(1)); }
        if (tag.contains("tensura:existence")) io.github.manasmods.tensura.storage.TensuraStorages.loadExistence(this, tag.getCompound("tensura:existence"));
    }
}
