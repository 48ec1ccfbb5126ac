/*
 * Exercises RealmSpearWaypoints on plain CompoundTags with no game running. Recording keeps only
 * the newest three points and selects the latest, cycle moves the selection, and reading skips
 * stored entries whose dimension or position is unusable.
 */
package com.syvidor.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RealmSpearWaypointsTest {
    /**
     * Points differ only by dimension and x, so comparing whole lists also pins down their order.
     */
    private static RealmSpearWaypoints.Point point(String dimension, double x) {
        return new RealmSpearWaypoints.Point(dimension, new RealmSpearDeparture(new Vec3(x, 64.5, -3.25), 90f, -10f));
    }

    @Test
    void keepsThreeDropsTheOldestAndSelectsTheNewest() {
        CompoundTag memories = new CompoundTag();
        for (int i = 0; i < 4; i++) {
            RealmSpearWaypoints.record(memories, point("minecraft:overworld", i));
        }
        List<RealmSpearWaypoints.Point> points = RealmSpearWaypoints.read(memories);
        assertEquals(List.of(point("minecraft:overworld", 1), point("minecraft:overworld", 2), point("minecraft:overworld", 3)), points);
        assertEquals(point("minecraft:overworld", 3), RealmSpearWaypoints.selected(memories));
        // The selection sits on x=3, the last of three, and cycling wraps to the first, x=1.
        assertEquals(point("minecraft:overworld", 1), RealmSpearWaypoints.cycle(memories));
        // With nothing recorded there is nothing to cycle to.
        assertNull(RealmSpearWaypoints.cycle(new CompoundTag()));
    }

    @Test
    void roundTripsThroughNbtAndSkipsDamagedEntries() {
        CompoundTag memories = new CompoundTag();
        RealmSpearWaypoints.record(memories, point("minecraft:the_nether", 7.125));
        CompoundTag damaged = new CompoundTag();
        damaged.putString("Dimension", "Not A Dimension!");
        new RealmSpearDeparture(new Vec3(1, 2, 3), 0f, 0f).save(damaged, "Position");
        CompoundTag infinite = new CompoundTag();
        infinite.putString("Dimension", "minecraft:the_end");
        new RealmSpearDeparture(new Vec3(Double.POSITIVE_INFINITY, 2, 3), 0f, 0f).save(infinite, "Position");
        // 10 is the NBT compound tag id. Two hand-built entries are added to the stored list: one
        // whose dimension is not a valid resource location and one with an infinite x.
        ListTag stored = memories.getList("LordWaypoints", 10);
        stored.add(damaged);
        stored.add(infinite);

        // Reads from a copy, so the result depends only on what the NBT holds.
        CompoundTag copy = memories.copy();
        assertEquals(List.of(point("minecraft:the_nether", 7.125)), RealmSpearWaypoints.read(copy));
        // Only one valid point survives, so the selection is at index 0.
        assertEquals(0, RealmSpearWaypoints.selectedIndex(copy));
    }
}
