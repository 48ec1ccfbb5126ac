/*
 * Makes an item that GeckoLib renders with a custom model renderer, supplied through a render
 * provider. The renderer is built only the first time it is asked for and then reused. No
 * animation controllers are registered, so the per-instance cache holds animation state but no
 * animations are driven.
 */
package com.syvidor.item;

import com.syvidor.client.MagicCameraRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MagicCameraItem extends Item implements GeoItem {

    /**
     * Each item instance gets its own cache, which GeckoLib reads through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MagicCameraItem(Properties properties) {
        super(properties);
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private MagicCameraRenderer renderer;

            // Created lazily on first render.
            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (this.renderer == null) {
                    this.renderer = new MagicCameraRenderer();
                }
                return this.renderer;
            }
        });
    }

    /**
     * Left empty, so the model renders with no animation controllers.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
