/*
 * Sets the camera item's GeckoLib model to the magic_camera resources built by TensuraExtras.id.
 */
package com.syvidor.client;

import com.syvidor.TensuraExtras;
import com.syvidor.item.MagicCameraItem;

import software.bernie.geckolib.model.DefaultedItemGeoModel;

public class MagicCameraModel extends DefaultedItemGeoModel<MagicCameraItem> {
    public MagicCameraModel() {
        super(TensuraExtras.id("magic_camera"));
    }
}
