/*
 * GeckoLib model for the realm portal entity that reuses a warp_portal model from a separate
 * resource namespace, with assets under the entity/misc subtype. A portal with a recorded
 * destination uses that namespace's warp_portal texture. Otherwise the target dimension picks the
 * nether, end or overworld texture under syvidor, and any dimension other than the nether or the
 * end gets overworld.
 */
package com.syvidor.client;

import com.syvidor.entity.RealmPortalEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

public final class RealmPortalModel extends DefaultedEntityGeoModel<RealmPortalEntity> {
    public RealmPortalModel() {
        super(ResourceLocation.fromNamespaceAndPath("tensura", "warp_portal"), false);
    }

    @Override
    protected String subtype() {
        return "entity/misc";
    }

    @Override
    public ResourceLocation getTextureResource(RealmPortalEntity portal) {
        if (portal.hasRecordedDestination()) {
            return ResourceLocation.fromNamespaceAndPath("tensura", "textures/entity/misc/warp_portal.png");
        }

        String variant = portal.getTargetDimension().equals(Level.NETHER)
                ? "nether"
                : portal.getTargetDimension().equals(Level.END) ? "end" : "overworld";
        return ResourceLocation.fromNamespaceAndPath("syvidor", "textures/entity/realm_portal/" + variant + ".png");
    }
}
