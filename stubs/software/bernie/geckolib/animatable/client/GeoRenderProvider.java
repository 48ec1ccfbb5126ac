// Stand-in for GeckoLib's render provider: supplies the item renderer for a GeoItem.
package software.bernie.geckolib.animatable.client;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import org.jetbrains.annotations.Nullable;

public interface GeoRenderProvider {
    default @Nullable BlockEntityWithoutLevelRenderer getGeoItemRenderer() { return null; }
}
