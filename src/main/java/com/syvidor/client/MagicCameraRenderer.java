/*
 * GeckoLib item renderer for the camera that adds the screen layer and tells it whether the item
 * is drawn in a hand.
 */
package com.syvidor.client;

import com.syvidor.item.MagicCameraItem;

import net.minecraft.world.item.ItemDisplayContext;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class MagicCameraRenderer extends GeoItemRenderer<MagicCameraItem> {
    public MagicCameraRenderer() {
        super(new MagicCameraModel());

        addRenderLayer(new MagicCameraScreenLayer(this));
    }

    /**
     * True for first-person and both third-person hand contexts; null, before any perspective is
     * set, and every other display context give false.
     */
    boolean isHandPerspective() {
        return renderPerspective != null && (
                renderPerspective.firstPerson()
                        || renderPerspective == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                        || renderPerspective == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
    }
}
