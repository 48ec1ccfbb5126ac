/*
 * Writes a position and facing as a nested compound under a key the caller chooses, with X, Y and
 * Z as doubles and Yaw and Pitch as floats. read returns null when that key is absent or not a
 * compound, when any coordinate is missing or not numeric, or when any value is NaN or infinite. A
 * missing Yaw or Pitch reads as 0.
 */
package com.syvidor.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A remembered position and facing, stored under a key of a compound tag.
 *
 * <p>The position is kept in full Vec3 precision; non-finite values are rejected on read.
 */
public record RealmSpearDeparture(Vec3 position, float yaw, float pitch) {
    public void save(CompoundTag memories, String dimension) {
        CompoundTag departure = new CompoundTag();
        departure.putDouble("X", this.position.x);
        departure.putDouble("Y", this.position.y);
        departure.putDouble("Z", this.position.z);
        departure.putFloat("Yaw", this.yaw);
        departure.putFloat("Pitch", this.pitch);
        // This replaces any earlier entry under the same key, so each key holds at most one
        // departure.
        memories.put(dimension, departure);
    }

    @Nullable
    public static RealmSpearDeparture read(CompoundTag memories, String dimension) {
        if (!memories.contains(dimension, Tag.TAG_COMPOUND)) return null;

        CompoundTag departure = memories.getCompound(dimension);
        // Any numeric tag type is accepted, so a coordinate stored as an int still reads back as a
        // double.
        if (!departure.contains("X", Tag.TAG_ANY_NUMERIC)
            || !departure.contains("Y", Tag.TAG_ANY_NUMERIC)
            || !departure.contains("Z", Tag.TAG_ANY_NUMERIC)) return null;

        Vec3 position = new Vec3(
            departure.getDouble("X"),
            departure.getDouble("Y"),
            departure.getDouble("Z")
        );
        float yaw = departure.getFloat("Yaw");
        float pitch = departure.getFloat("Pitch");
        // The finiteness check covers all five values, so a single NaN in any of them discards the
        // whole departure.
        if (Double.isFinite(position.x) && Double.isFinite(position.y) && Double.isFinite(position.z)
            && Float.isFinite(yaw) && Float.isFinite(pitch)) {
            return new RealmSpearDeparture(position, yaw, pitch);
        }
        return null;
    }
}
