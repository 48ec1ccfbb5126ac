// Stand-in for Minecraft's base entity: position, rotation, motion, level, UUID, id, removal, tags and persistent data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity extends net.neoforged.neoforge.attachment.AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public boolean noPhysics;
    public boolean noCulling;
    public boolean hurtMarked;
    public boolean horizontalCollision;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    public float fallDistance;
    public int invulnerableTime;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private boolean onGround, noGravity, invulnerable, invisible, shiftKeyDown, silent, inLava, inWater, addedToLevel;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? EntityDimensions.scalable(0.6F, 1.8F) : type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}
    protected void addAdditionalSaveData(CompoundTag tag) {}

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public void setPos(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox();
    }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); setOldPosAndRot(); }
    public void moveTo(double x, double y, double z) { setPos(x, y, z); setOldPosAndRot(); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }
    public boolean teleportTo(ServerLevel destination, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        double nx = relative.contains(RelativeMovement.X) ? this.x + x : x, ny = relative.contains(RelativeMovement.Y) ? this.y + y : y, nz = relative.contains(RelativeMovement.Z) ? this.z + z : z;
        float nyRot = relative.contains(RelativeMovement.Y_ROT) ? this.yRot + yRot : yRot, nxRot = relative.contains(RelativeMovement.X_ROT) ? this.xRot + xRot : xRot;
        moveTo(nx, ny, nz, nyRot, nxRot);
        setYHeadRot(nyRot);
        // Moves this same object into the other level; Minecraft instead creates a copy there and
        // removes this entity as CHANGED_DIMENSION.
        if (destination != level) { setLevel(destination); destination.addDuringTeleport(this); }
        return true;
    }
    public void setOldPosAndRot() { xo = x; yo = y; zo = z; yRotO = yRot; xRotO = xRot; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }
    /**
     * Returns the body yaw; Minecraft's base Entity returns 0 here and leaves head yaw to living
     * entities.
     */
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float yHeadRot) {}
    public void setYBodyRot(float yBodyRot) {}
    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick; }
    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    /**
     * Ignores the mover type and treats each motion-blocking block as a full cube, with no step-up
     * or block-shape collision as in Minecraft's move.
     */
    public void move(MoverType type, Vec3 motion) {
        if (noPhysics || level == null) { setPos(x + motion.x, y + motion.y, z + motion.z); return; }
        // Each axis in turn (Y, X, Z) is stopped at the first block in the way that blocks motion.
        AABB box = getBoundingBox();
        double dy = clip(box, motion.y, 1);
        box = box.move(0, dy, 0);
        // X always goes before Z here; Minecraft moves along Z first when the Z motion is larger.
        double dx = clip(box, motion.x, 0);
        box = box.move(dx, 0, 0);
        double dz = clip(box, motion.z, 2);
        setPos(x + dx, y + dy, z + dz);
        horizontalCollision = dx != motion.x || dz != motion.z;
        onGround = motion.y < 0 && dy != motion.y;
        if (dy != motion.y) { deltaMovement = deltaMovement.multiply(1, 0, 1); if (onGround) fallDistance = 0; }
        if (dx != motion.x) deltaMovement = deltaMovement.multiply(0, 1, 1);
        if (dz != motion.z) deltaMovement = deltaMovement.multiply(1, 1, 0);
    }

    private double clip(AABB box, double d, int axis) {
        if (d == 0) return 0;
        double[] min = {box.minX, box.minY, box.minZ}, max = {box.maxX, box.maxY, box.maxZ};
        AABB swept = box.expandTowards(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(swept.minX, swept.minY, swept.minZ), BlockPos.containing(swept.maxX, swept.maxY, swept.maxZ))) {
            if (!level.getBlockState(pos).blocksMotion()) continue;
            int[] at = {pos.getX(), pos.getY(), pos.getZ()};
            boolean overlaps = true;
            for (int other = 0; other < 3; other++) if (other != axis && (max[other] <= at[other] || min[other] >= at[other] + 1)) overlaps = false;
            if (!overlaps) continue;
            if (d > 0 && max[axis] <= at[axis]) d = Math.min(d, at[axis] - max[axis]);
            else if (d < 0 && min[axis] >= at[axis] + 1) d = Math.max(d, at[axis] + 1 - min[axis]);
        }
        return d;
    }

    public static Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = xRot * (Math.PI / 180.0), yaw = -yRot * (Math.PI / 180.0);
        double cy = Math.cos(yaw), sy = Math.sin(yaw), cp = Math.cos(pitch), sp = Math.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }
    public void lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z, horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot((float) -(Math.atan2(dy, horizontal) * 180.0 / Math.PI));
        // Yaw is not wrapped to -180..180 as in Minecraft: a target along -X and slightly -Z gives
        // about -270 where Minecraft gives about 90.
        setYRot((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
        setYHeadRot(getYRot());
        xRotO = getXRot(); yRotO = getYRot();
    }
    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }

    public EntityDimensions getDimensions(Pose pose) { return type == null ? dimensions : type.getDimensions(); }
    public void refreshDimensions() { dimensions = getDimensions(pose); bb = makeBoundingBox(); }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; refreshDimensions(); }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 getEyePosition(float partialTick) {
        double px = xo + (x - xo) * partialTick, py = yo + (y - yo) * partialTick, pz = zo + (z - zo) * partialTick;
        return new Vec3(px, py + getEyeHeight(), pz);
    }
    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(x, y, z); }
    public AABB getBoundingBox() { return bb; }
    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.getX(), other.getY(), other.getZ()); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }

    public void tick() { baseTick(); }
    /**
     * Only this bookkeeping; Minecraft's baseTick also handles fire, fluids, portals and falling
     * out of the world.
     */
    public void baseTick() {
        setOldPosAndRot();
        if (invulnerableTime > 0) invulnerableTime--;
        tickCount++;
    }
    public void onAddedToLevel() { addedToLevel = true; }
    public void onRemovedFromLevel() { addedToLevel = false; }

    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        ejectPassengers();
        // Leaves the vehicle for every reason, where Minecraft does so only for reasons that
        // destroy the entity, such as KILLED or DISCARDED.
        stopRiding();
        if (addedToLevel) onRemovedFromLevel();
    }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isSpectator() { return false; }

    /**
     * Returns true unless blocked; Minecraft's base Entity.hurt returns false in every case.
     */
    public boolean hurt(DamageSource source, float amount) { return !isInvulnerableTo(source) && !isRemoved(); }
    /**
     * Checks only removal and the invulnerable flag; Minecraft also lets types tagged to bypass
     * invulnerability through and protects fire-immune entities from fire damage.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || invulnerable && !source.isCreativePlayer(); }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean shouldBeSaved() { return (removalReason == null || removalReason.shouldSave()) && !isPassenger() && (type == null || type.canSerialize()); }
    public boolean isPushedByFluid() { return true; }
    public boolean isAttackable() { return true; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    /**
     * Ignores allowPassengers; in Minecraft a true value lets a passenger use the portal too.
     */
    public boolean canUsePortal(boolean allowPassengers) { return !isPassenger() && isAlive(); }
    public boolean shouldRenderAtSqrDistance(double distance) { double size = getBoundingBox().getSize() * 64.0; return distance < size * size; }
    public boolean fireImmune() { return type != null && type.fireImmune(); }
    public boolean isAlliedTo(Entity other) { return false; }

    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    /**
     * Reads the shift key here; Minecraft's isCrouching checks for the crouching pose instead.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isInLava() { return inLava; }
    public void setInLava(boolean inLava) { this.inLava = inLava; }
    public boolean isInWater() { return inWater; }
    public void setInWater(boolean inWater) { this.inWater = inWater; }
    public boolean isInWaterOrBubble() { return inWater; }

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    public Component getName() { return customName != null ? customName : getTypeName(); }
    public Component getTypeName() { return type == null ? Component.literal("entity") : type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { this.customName = name; }

    public boolean isPassenger() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }
    public List<Entity> getPassengers() { return passengers; }
    public LivingEntity getControllingPassenger() { return null; }
    /**
     * Refuses while already riding, where Minecraft dismounts and switches vehicles; Minecraft's
     * checks for riding loops and whether the vehicle takes the passenger are absent.
     */
    public boolean startRiding(Entity vehicle) { if (vehicle == this || this.vehicle != null) return false; this.vehicle = vehicle; vehicle.passengers.add(this); return true; }
    public void stopRiding() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
    public void ejectPassengers() { for (Entity p : new ArrayList<>(passengers)) p.stopRiding(); }

    public void resetFallDistance() { fallDistance = 0.0F; }
    public void sendSystemMessage(Component message) {}
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    public void playSound(SoundEvent sound, float volume, float pitch) { if (!silent && level != null) level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch); }
    public void startSeenByPlayer(ServerPlayer player) {}
    public void stopSeenByPlayer(ServerPlayer player) {}

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(x, y, z));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rotation = new ListTag(); rotation.add(FloatTag.valueOf(yRot)); rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        // Stores the plain text, losing styling; Minecraft saves the name as a serialized JSON
        // component.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (!tags.isEmpty()) { ListTag list = new ListTag(); for (String t : tags) list.add(StringTag.valueOf(t)); tag.put("Tags", list); }
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        CompoundTag attachments = serializeAttachments();
        if (!attachments.isEmpty()) tag.put("neoforge:attachments", attachments);
        addAdditionalSaveData(tag);
        return tag;
    }
    /**
     * Refuses any removed entity, even one unloaded to a chunk whose reason says to save;
     * Minecraft instead checks that reason and refuses passengers.
     */
    public boolean save(CompoundTag tag) { if (isRemoved()) return false; String id = getEncodeId(); if (id != null) tag.putString("id", id); saveWithoutId(tag); return true; }
    public String getEncodeId() { return type == null || !type.canSerialize() ? null : type.toString(); }
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) setPos(num(pos, 0), num(pos, 1), num(pos, 2));
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        if (motion.size() == 3) setDeltaMovement(num(motion, 0), num(motion, 1), num(motion, 2));
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (rotation.size() == 2) { setYRot((float) num(rotation, 0)); setXRot((float) num(rotation, 1)); }
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        if (tag.contains("Tags")) { tags.clear(); ListTag list = tag.getList("Tags", Tag.TAG_STRING); for (int i = 0; i < list.size(); i++) tags.add(list.get(i).getAsString()); }
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        if (tag.contains("neoforge:attachments")) deserializeAttachments(tag.getCompound("neoforge:attachments"));
        readAdditionalSaveData(tag);
    }
    private static double num(ListTag list, int i) { return list.get(i) instanceof NumericTag n ? n.getAsDouble() : 0.0; }
    private static ListTag doubles(double... values) { ListTag list = new ListTag(); for (double v : values) list.add(DoubleTag.valueOf(v)); return list; }

    @Override public String toString() { return getClass().getSimpleName() + "[" + id + ", " + uuid + " @ " + x + "," + y + "," + z + "]"; }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
