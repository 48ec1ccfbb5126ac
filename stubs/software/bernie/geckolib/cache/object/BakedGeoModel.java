// Stand-in for GeckoLib's baked model: its top-level bones.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

/**
 * GeckoLib's record also holds model properties.
 */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
    public Optional<GeoBone> getBone(String name) {
        for (GeoBone bone : topLevelBones) {
            Optional<GeoBone> found = bone.find(name);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }
}
