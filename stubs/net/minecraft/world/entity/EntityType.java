// Stand-in for Minecraft's entity type: factory, category, size and flags, plus its registry holder and tags.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * Minecraft's player type is also marked noSummon, so canSummon() is false there; here it
     * keeps the builder's true.
     */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER =
            Builder.<net.minecraft.world.entity.player.Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).noSave().build("minecraft:player");
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM =
            Builder.<net.minecraft.world.entity.item.ItemEntity>of(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).build("minecraft:item");
    public static final EntityType<net.minecraft.world.entity.item.PrimedTnt> TNT =
            Builder.<net.minecraft.world.entity.item.PrimedTnt>of(net.minecraft.world.entity.item.PrimedTnt::new, MobCategory.MISC).fireImmune().sized(0.98F, 0.98F).build("minecraft:tnt");
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB =
            Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F).build("minecraft:experience_orb");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune, canSummon, canSerialize;
    private final int clientTrackingRange, updateInterval;
    private final String id;
    private final Holder.Reference<EntityType<?>> holder;
    private final Set<TagKey<EntityType<?>>> tags = new HashSet<>();

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, boolean canSummon,
                      boolean canSerialize, int clientTrackingRange, int updateInterval, String id) {
        this.factory = factory; this.category = category; this.dimensions = dimensions; this.fireImmune = fireImmune;
        this.canSummon = canSummon; this.canSerialize = canSerialize; this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval; this.id = id;
        ResourceLocation location = id == null ? null : ResourceLocation.tryParse(id);
        // Minecraft gives each type a registry holder; here it is null when the id is null or does
        // not parse.
        this.holder = location == null ? null : new Holder.Reference<>(ResourceKey.create(Registries.ENTITY_TYPE, location), this);
    }

    public T create(Level level) { return factory.create(this, level); }
    // Spawning at a block (egg, natural spawner, command): create, place, finalize the spawn, add unless the spawn was cancelled.
    public T spawn(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, MobSpawnType reason) {
        T entity = create(level);
        if (entity == null) return null;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) { net.neoforged.neoforge.event.EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(pos), reason, null); if (mob.isSpawnCancelled()) return null; }
        // Minecraft also sets the mob's head and body yaw, plays its ambient sound and returns the
        // entity whether or not the level added it; this stub does none of these and returns null
        // when the add fails.
        return level.addFreshEntity(entity) ? entity : null;
    }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public MobCategory getCategory() { return category; }
    public boolean fireImmune() { return fireImmune; }
    public boolean canSummon() { return canSummon; }
    public boolean canSerialize() { return canSerialize; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }
    public Holder.Reference<EntityType<?>> builtInRegistryHolder() { return holder; }
    /**
     * An unregistered type is named entity.unregistered_sadface in Minecraft but
     * entity.unregistered here.
     */
    public String getDescriptionId() { return id == null ? "entity.unregistered" : "entity." + id.replace(':', '.'); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public boolean is(TagKey<EntityType<?>> tag) { return tags.contains(tag); }
    public void bindTag(TagKey<EntityType<?>> tag) { tags.add(tag); }
    @Override public String toString() { return id == null ? "entity.unregistered" : id; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune, canSummon = true, canSerialize = true;
        private int clientTrackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>((type, level) -> null, category); }
        public Builder<T> sized(float width, float height) { dimensions = EntityDimensions.scalable(width, height); return this; }
        public Builder<T> eyeHeight(float eyeHeight) { dimensions = dimensions.withEyeHeight(eyeHeight); return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public Builder<T> noSummon() { canSummon = false; return this; }
        public Builder<T> noSave() { canSerialize = false; return this; }
        public Builder<T> clientTrackingRange(int range) { clientTrackingRange = range; return this; }
        public Builder<T> updateInterval(int interval) { updateInterval = interval; return this; }
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, dimensions, fireImmune, canSummon, canSerialize, clientTrackingRange, updateInterval, id); }
    }
}
