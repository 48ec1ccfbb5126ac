// Stand-in for Minecraft's player: name, abilities, inventory, spectator flag and chat messages as plain state.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Abilities abilities = new Abilities();
    private boolean spectator;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    private final List<Component> messages = new ArrayList<>();
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        setUUID(uuid);
        this.name = name;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.LUCK).add(Attributes.ENTITY_INTERACTION_RANGE).add(Attributes.BLOCK_INTERACTION_RANGE);
    }

    public Abilities getAbilities() { return abilities; }
    /**
     * Creative here is only the instabuild flag; Minecraft's players take it from their game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }
    @Override public boolean isSpectator() { return spectator; }
    public void setSpectator(boolean spectator) { this.spectator = spectator; }
    @Override public boolean hasInfiniteMaterials() { return isCreative(); }
    /**
     * Only self-harm is refused; Minecraft's check also refuses it between allied players when
     * their team disallows friendly fire.
     */
    public boolean canHarmPlayer(Player other) { return other != this; }
    // NeoForge's player tick events wrap the player's own tick.
    @Override public void tick() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(this));
        super.tick();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }
    // A melee hit: AttackEntityEvent, then the target takes the player's attack damage.
    public void attack(net.minecraft.world.entity.Entity target) {
        // The hit deals just the attack damage attribute, without the crits, cooldown,
        // enchantments and knockback of Minecraft's attack.
        if (!net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.AttackEntityEvent(this, target)).isCanceled())
            target.hurt(level().damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }
    // A click on an entity: EntityInteractSpecific first; the plain interaction does nothing here.
    public net.minecraft.world.InteractionResult interactOn(net.minecraft.world.entity.Entity target, net.minecraft.world.InteractionHand hand) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteractSpecific(this, hand, target, net.minecraft.world.phys.Vec3.ZERO));
        return event.isCanceled() ? event.getCancellationResult() : net.minecraft.world.InteractionResult.PASS;
    }
    private final net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();
    public net.minecraft.world.food.FoodData getFoodData() { return foodData; }
    public boolean canEat(boolean canAlwaysEat) { return abilities.invulnerable || canAlwaysEat || foodData.needsFood(); }
    @Override public HumanoidArm getMainArm() { return mainArm; }
    public void setMainArm(HumanoidArm arm) { this.mainArm = arm; }
    @Override public Component getName() { return Component.literal(name); }

    public Inventory getInventory() { return inventory; }
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }
    /**
     * throwRandomly is ignored and the item always goes along the look direction; Minecraft throws
     * it in a random direction in that case.
     */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty() || level() == null) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        return level().addFreshEntity(item) ? item : null;
    }
    public boolean isScoping() { return isUsingItem() && getItemInHand(getUsedItemHand()).is(Items.SPYGLASS); }
    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }
    @Override public void sendSystemMessage(Component message) { messages.add(message); }
    public List<Component> getReceivedMessages() { return messages; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Food, experience and selected slot, which Minecraft also saves, are not written.
        tag.put("abilities", abilities.save());
        tag.put("Inventory", inventory.save(new ListTag()));
    }
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("abilities")) abilities.load(tag.getCompound("abilities"));
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
    }
}
