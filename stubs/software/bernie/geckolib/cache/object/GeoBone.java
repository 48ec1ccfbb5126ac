// Stand-in for GeckoLib's bone: name, parent, children, cubes and pivot/position/rotation/scale as plain state.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.jetbrains.annotations.Nullable;

public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    private float pivotX, pivotY, pivotZ;
    private float posX, posY, posZ;
    private float rotX, rotY, rotZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden;

    public GeoBone(@Nullable GeoBone parent, String name) { this.parent = parent; this.name = name; }

    public String getName() { return name; }
    public @Nullable GeoBone getParent() { return parent; }
    public List<GeoBone> getChildBones() { return children; }
    public List<GeoCube> getCubes() { return cubes; }
    public boolean isHidden() { return hidden; }
    /**
     * Sets only this bone's flag; GeckoLib's setHidden also makes the bone hide its children.
     */
    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }
    public void updatePivot(float x, float y, float z) { pivotX = x; pivotY = y; pivotZ = z; }
    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public void updatePosition(float x, float y, float z) { posX = x; posY = y; posZ = z; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    /**
     * Only stores the angles; GeckoLib's bone also marks its rotation as changed.
     */
    public void updateRotation(float x, float y, float z) { rotX = x; rotY = y; rotZ = z; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public void updateScale(float x, float y, float z) { scaleX = x; scaleY = y; scaleZ = z; }

    Optional<GeoBone> find(String boneName) {
        if (name.equals(boneName)) return Optional.of(this);
        for (GeoBone child : children) {
            Optional<GeoBone> found = child.find(boneName);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }
}
