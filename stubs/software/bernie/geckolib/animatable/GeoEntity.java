// Stand-in for GeckoLib's entity animatable: entity tick time and triggered animations on the entity's manager.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoEntity extends GeoAnimatable {
    @Override default double getTick(Object entity) { return ((Entity) entity).tickCount; }

    private AnimatableManager<GeoEntity> manager() { return getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()); }

    /**
     * This triggers on either side, whereas GeckoLib sends a trigger made on the server to clients
     * instead.
     */
    default void triggerAnim(@Nullable String controllerName, String animName) { manager().tryTriggerAnimation(controllerName, animName); }

    default void stopTriggeredAnim(@Nullable String controllerName, @Nullable String animName) { manager().stopTriggeredAnimation(controllerName, animName); }
}
