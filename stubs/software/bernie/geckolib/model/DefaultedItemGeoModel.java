// Stand-in for GeckoLib's defaulted item model (assets under the "item" folder).
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;

public class DefaultedItemGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
    public DefaultedItemGeoModel(ResourceLocation assetSubpath) { super(assetSubpath); }

    @Override protected String subtype() { return "item"; }
}
