// Stand-in for GeckoLib's model definition: model/texture/animation ids, render type and the baked model lookup.
package software.bernie.geckolib.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public RenderType getRenderType(T animatable, ResourceLocation texture) { return RenderType.entityCutoutNoCull(texture); }

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        // Loads the file on first request; GeckoLib only looks the id up in a cache filled at
        // resource reload.
        BakedGeoModel model = GeckoLibCache.getBakedModels().computeIfAbsent(location, GeckoLibCache::load);
        if (model == null) throw new IllegalStateException("Unable to find model: " + location);
        return model;
    }
}
