/*
 * Keeps up to LIMIT waypoints in one compound tag: a list of entries under LordWaypoints and a
 * selected index under LordSelected. Each entry holds a dimension id and a departure. Every query
 * re-reads and validates the list, so skipping an invalid entry shifts the indices after it, and
 * the stored selection is clamped on each use. record rewrites the list from the validated read,
 * which also drops bad entries from storage. cycle changes only the selection.
 */
package com.syvidor.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * A bounded, ordered list of remembered waypoints with one selected entry, stored in a compound tag.
 *
 * <p>Entries with an invalid dimension id or position are skipped on read.
 */
public final class RealmSpearWaypoints {
    private static final String POINTS = "LordWaypoints";
    private static final String SELECTED = "LordSelected";

    public static final int LIMIT = 3;

    public record Point(String dimension, RealmSpearDeparture departure) {
    }

    private RealmSpearWaypoints() {
    }

    public static List<Point> read(CompoundTag memories) {
        List<Point> points = new ArrayList<>();
        ListTag stored = memories.getList(POINTS, Tag.TAG_COMPOUND);
        // Only the first LIMIT stored entries are examined; valid entries beyond them are ignored.
        for (int index = 0; index < Math.min(stored.size(), LIMIT); index++) {
            CompoundTag entry = stored.getCompound(index);
            String dimension = entry.getString("Dimension");
            RealmSpearDeparture departure = RealmSpearDeparture.read(entry, "Position");
            // An entry needs both a parseable dimension id and a readable position; missing either
            // one, it is skipped.
            if (ResourceLocation.tryParse(dimension) != null && departure != null) {
                points.add(new Point(dimension, departure));
            }
        }
        return points;
    }

    public static int selectedIndex(CompoundTag memories) {
        // With a stored selection of 5 and two valid points, the result is clamped to 1. With no
        // points the upper bound is max(0, -1) = 0, so the result is 0.
        return Math.clamp(memories.getInt(SELECTED), 0, Math.max(0, read(memories).size() - 1));
    }

    @Nullable
    public static Point selected(CompoundTag memories) {
        List<Point> points = read(memories);
        return points.isEmpty() ? null : points.get(selectedIndex(memories));
    }

    /** Appends a waypoint, dropping the oldest one when full, and selects the new one. */
    public static void record(CompoundTag memories, Point point) {
        List<Point> points = read(memories);
        if (points.size() == LIMIT) {
            // Worked case: [A, B, C] plus D becomes [B, C, D] with selection 2.
            points.removeFirst();
        }
        points.add(point);

        ListTag stored = new ListTag();
        for (Point saved : points) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Dimension", saved.dimension());
            saved.departure().save(entry, "Position");
            stored.add(entry);
        }
        memories.put(POINTS, stored);
        memories.putInt(SELECTED, points.size() - 1);
    }

    @Nullable
    public static Point cycle(CompoundTag memories) {
        List<Point> points = read(memories);
        if (points.isEmpty()) {
            return null;
        }

        // The selection wraps around: with three points and selection 2, the next is (2 + 1) % 3 =
        // 0.
        int selected = (selectedIndex(memories) + 1) % points.size();
        memories.putInt(SELECTED, selected);
        return points.get(selected);
    }
}
