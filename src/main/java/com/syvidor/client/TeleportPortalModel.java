/*
 * GeckoLib model for the teleport portal entity. It reuses the tensura warp_portal assets and
 * looks them up under the entity/misc folders, with head turning off.
 */
package com.syvidor.client;

import com.syvidor.entity.TeleportPortalEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

public final class TeleportPortalModel extends DefaultedEntityGeoModel<TeleportPortalEntity> {
    public TeleportPortalModel() {
        super(ResourceLocation.fromNamespaceAndPath("tensura", "warp_portal"), false);
    }

    @Override
    protected String subtype() {
        return "entity/misc";
    }
}
