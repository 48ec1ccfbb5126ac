/*
 * Binds each mod entity type, and the cargo block-entity type, to the constructor of its client
 * renderer when the renderer registration event fires.
 */
package com.syvidor.client;

import com.syvidor.registry.ExtrasBlocks;
import com.syvidor.registry.ExtrasEntityTypes;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public class ExtrasClientEvents {
    /**
     * Each registry holder is resolved with get() only when the event arrives. Each constructor
     * reference is called later with a provider context. Six entity renderers and one block-entity
     * renderer are registered.
     */
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ExtrasEntityTypes.REALM_PORTAL.get(), RealmPortalRenderer::new);
        event.registerEntityRenderer(ExtrasEntityTypes.DIABLO.get(), DiabloRenderer::new);
        event.registerEntityRenderer(ExtrasEntityTypes.DIABLO_DECOY.get(), DiabloDecoyRenderer::new);
        event.registerEntityRenderer(ExtrasEntityTypes.TELEPORT_PORTAL.get(), TeleportPortalRenderer::new);
        event.registerEntityRenderer(ExtrasEntityTypes.LOOTER_BLACK_HOLE.get(), LooterBlackHoleRenderer::new);
        event.registerEntityRenderer(ExtrasEntityTypes.ALIGNMENT_FIELD.get(), AlignmentFieldRenderer::new);
        event.registerBlockEntityRenderer(ExtrasBlocks.CARGO_IN_TRANSIT_ENTITY.get(), CargoInTransitRenderer::new);
    }
}
