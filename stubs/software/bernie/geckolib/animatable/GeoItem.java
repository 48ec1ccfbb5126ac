// Stand-in for GeckoLib's item animatable: renderer provision and client tick time.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.util.RenderUtil;

public interface GeoItem extends GeoAnimatable {
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {}

    @Override default double getTick(Object itemStack) { return RenderUtil.getCurrentTick(); }
}
