// Stand-in for GeckoLib's render provider: supplies the item renderer for a GeoItem.
package software.bernie.geckolib.animatable.client;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import software.bernie.geckolib.animatable.GeoItem;

public interface GeoRenderProvider {
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {};
    Map<Item, GeoRenderProvider> PROVIDERS = new IdentityHashMap<>();

    // The provider a GeoItem gives through createGeoRenderer, asked once per item; other items get the default.
    static GeoRenderProvider of(ItemStack stack) {
        return PROVIDERS.computeIfAbsent(stack.getItem(), item -> {
            GeoRenderProvider[] given = {DEFAULT};
            if (item instanceof GeoItem geoItem) geoItem.createGeoRenderer(provider -> given[0] = provider);
            return given[0];
        });
    }

    default @Nullable BlockEntityWithoutLevelRenderer getGeoItemRenderer() { return null; }
}
