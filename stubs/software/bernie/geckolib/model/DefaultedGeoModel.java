// Stand-in for GeckoLib's defaulted model: derives geo/texture/animation paths from one asset id and a subtype folder.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;

public abstract class DefaultedGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation assetSubpath;

    public DefaultedGeoModel(ResourceLocation assetSubpath) { this.assetSubpath = assetSubpath; }

    protected abstract String subtype();

    private ResourceLocation path(String prefix, String suffix) { return ResourceLocation.fromNamespaceAndPath(assetSubpath.getNamespace(), prefix + "/" + subtype() + "/" + assetSubpath.getPath() + suffix); }

    @Override public ResourceLocation getModelResource(T animatable) { return path("geo", ".geo.json"); }
    @Override public ResourceLocation getTextureResource(T animatable) { return path("textures", ".png"); }
    @Override public ResourceLocation getAnimationResource(T animatable) { return path("animations", ".animation.json"); }
}
