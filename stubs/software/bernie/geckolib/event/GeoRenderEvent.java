// Stand-in for GeckoLib's render events: the compile-layers event lets other mods add layers to a GeoEntityRenderer.
package software.bernie.geckolib.event;

import net.neoforged.bus.api.Event;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public interface GeoRenderEvent {
    GeoRenderer<?> getRenderer();

    abstract class Entity extends Event implements GeoRenderEvent {
        private final GeoEntityRenderer<?> renderer;

        protected Entity(GeoEntityRenderer<?> renderer) { this.renderer = renderer; }

        @Override public GeoEntityRenderer<?> getRenderer() { return renderer; }

        public static class CompileRenderLayers extends Entity {
            public CompileRenderLayers(GeoEntityRenderer<?> renderer) { super(renderer); }

            @SuppressWarnings({"unchecked", "rawtypes"})
            public void addLayer(GeoRenderLayer renderLayer) { getRenderer().addRenderLayer(renderLayer); }
        }
    }
}
