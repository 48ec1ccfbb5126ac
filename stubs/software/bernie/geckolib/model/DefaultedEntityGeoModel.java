// Stand-in for GeckoLib's defaulted entity model (assets under the "entity" folder; optional head turning).
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;

public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
    private final boolean turnsHead;

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath) { this(assetSubpath, false); }
    public DefaultedEntityGeoModel(ResourceLocation assetSubpath, boolean turnsHead) { super(assetSubpath); this.turnsHead = turnsHead; }

    public boolean turnsHead() { return turnsHead; }
    @Override protected String subtype() { return "entity"; }
}
