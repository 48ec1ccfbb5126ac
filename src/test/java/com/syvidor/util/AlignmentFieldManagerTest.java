/*
 * Checks AlignmentFieldManager.clipMovement against one field of radius 4 centred at (0, 100, 0)
 * and owned by a joined player. A wasp's motion is cut short where its bounding box meets the
 * field, both moving sideways and moving down. The owner's motion is handed back untouched.
 */
package com.syvidor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.syvidor.entity.AlignmentFieldEntity;
import com.syvidor.registry.ExtrasEntityTypes;
import com.syvidor.start.Start;

import io.github.manasmods.tensura.entity.monster.ArmyWaspEntity;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlignmentFieldManagerTest {
    @TempDir
    Path game;

    @Test
    void movementIntoAFieldStopsAtItsEdgeFromTheSideAndFromAboveAndTheOwnerPasses() {
        // The mod has to be loaded before the server starts, and a player has to join before the
        // field can be given an owner.
        Start.load(game);
        MinecraftServer server = Start.startServer(game.resolve("saves/field"), 1L);
        ServerLevel level = server.overworld();
        ServerPlayer owner = Start.join(server, UUID.randomUUID(), "Caster");
        AlignmentFieldEntity field = ExtrasEntityTypes.ALIGNMENT_FIELD.get().create(level);
        field.moveTo(0, 100, 0);
        field.setRadius(4.0F);
        field.setOwner(owner);
        level.addFreshEntity(field);
        ArmyWaspEntity wasp = MonsterEntityTypes.ARMY_WASP.get().create(level);
        level.addFreshEntity(wasp);
        // Half the box sizes turn the box centre that clipMovement results are added to into box
        // faces: the side stop is asserted at the +x face and the top stop at the bottom face.
        double halfWidth = wasp.getBbWidth() / 2, halfHeight = wasp.getBbHeight() / 2;

        wasp.moveTo(-10, 100, 0);
        // The centre starts at x = -10 and an unclipped move would take it to 0; the expected -(4
        // + halfWidth) leaves the box's +x face exactly on x = -4, the field's radius.
        Vec3 side = wasp.getBoundingBox().getCenter().add(AlignmentFieldManager.clipMovement(wasp, new Vec3(10, 0, 0)));
        assertEquals(-(4 + halfWidth), side.x, 1.0E-3);

        wasp.moveTo(0, 106.2, 0);
        Vec3 above = wasp.getBoundingBox().getCenter().add(AlignmentFieldManager.clipMovement(wasp, new Vec3(0, -0.5, 0)));
        // The bottom face starts at 106.2 and would reach 105.7, but it is held at 106, so only
        // 0.2 of the 0.5 drop is kept.
        assertEquals(100 + 6 + halfHeight, above.y, 1.0E-3);

        owner.moveTo(-10, 100, 0);
        Vec3 move = new Vec3(10, 0, 0);
        // assertSame requires the very same Vec3 instance, not just an equal one, so for the owner
        // clipMovement returns its argument rather than a copy.
        assertSame(move, AlignmentFieldManager.clipMovement(owner, move));
        Start.stop(server);
        AlignmentFieldManager.clear();
    }
}
