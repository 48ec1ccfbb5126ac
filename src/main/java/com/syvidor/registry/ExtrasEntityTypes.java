/*
 * Registers six entity types under the syvidor namespace. Each builder sets the hitbox size in
 * blocks, the tracking range in chunks and the update interval in ticks, and is named with the
 * full id from TensuraExtras.id. DIABLO alone is in the MONSTER category and lacks noSummon, so it
 * is the only one that can be spawned with commands. noSave on the decoy, the teleport portal, the
 * black hole and the alignment field keeps those from being written to disk with their chunk.
 */
package com.syvidor.registry;

import com.syvidor.TensuraExtras;
import com.syvidor.entity.AlignmentFieldEntity;
import com.syvidor.entity.DiabloDecoyEntity;
import com.syvidor.entity.DiabloEntity;
import com.syvidor.entity.LooterBlackHoleEntity;
import com.syvidor.entity.RealmPortalEntity;
import com.syvidor.entity.TeleportPortalEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ExtrasEntityTypes {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "syvidor");

    /**
     * The realm portal is the only MISC type here without noSave, so it is kept when its chunk is
     * saved and reloaded.
     */
    public static final Supplier<EntityType<RealmPortalEntity>> REALM_PORTAL = ENTITY_TYPES.register(
            "realm_portal",
            () -> EntityType.Builder.of(RealmPortalEntity::new, MobCategory.MISC)
                    .sized(2.0F, 3.0F)
                    .fireImmune()
                    .noSummon()
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build(TensuraExtras.id("realm_portal").toString())
    );

    /**
     * A 0.6 by 2.0 block hitbox with eyes at 1.8 blocks. An update interval of 1 sends its
     * movement to clients every tick, within a 10-chunk tracking range.
     */
    public static final Supplier<EntityType<DiabloEntity>> DIABLO = ENTITY_TYPES.register(
            "diablo",
            () -> EntityType.Builder.of(DiabloEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 2.0F)
                    .eyeHeight(1.8F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build(TensuraExtras.id("diablo").toString())
    );

    public static final Supplier<EntityType<DiabloDecoyEntity>> DIABLO_DECOY = ENTITY_TYPES.register(
            "diablo_decoy",
            () -> EntityType.Builder.of(DiabloDecoyEntity::new, MobCategory.MISC)
                    .sized(0.6F, 2.0F)
                    .eyeHeight(1.8F)
                    .noSummon()
                    .noSave()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build(TensuraExtras.id("diablo_decoy").toString())
    );

    /**
     * An interval of 20 ticks gives clients position updates about once a second. The 64-chunk
     * tracking range keeps the portal known to clients far away.
     */
    public static final Supplier<EntityType<TeleportPortalEntity>> TELEPORT_PORTAL = ENTITY_TYPES.register(
            "teleport_portal",
            () -> EntityType.Builder.of(TeleportPortalEntity::new, MobCategory.MISC)
                    .sized(2.5F, 0.2F)
                    .noSummon()
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(64)
                    .updateInterval(20)
                    .build(TensuraExtras.id("teleport_portal").toString())
    );

    /**
     * Uses the same flat 0.2-block-tall shape as the teleport portal, but wider at 3.5 blocks and
     * updated every tick.
     */
    public static final Supplier<EntityType<LooterBlackHoleEntity>> LOOTER_BLACK_HOLE = ENTITY_TYPES.register(
            "looter_black_hole",
            () -> EntityType.Builder.of(LooterBlackHoleEntity::new, MobCategory.MISC)
                    .sized(3.5F, 0.2F)
                    .noSummon()
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build(TensuraExtras.id("looter_black_hole").toString())
    );

    /**
     * At 0.1 by 0.1 this is the smallest hitbox of the six. It is still tracked within 16 chunks
     * and updated every tick.
     */
    public static final Supplier<EntityType<AlignmentFieldEntity>> ALIGNMENT_FIELD = ENTITY_TYPES.register(
            "alignment_field",
            () -> EntityType.Builder.of(AlignmentFieldEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .noSummon()
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build(TensuraExtras.id("alignment_field").toString())
    );
}
