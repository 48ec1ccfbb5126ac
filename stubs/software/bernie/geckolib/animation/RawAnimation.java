// Stand-in for GeckoLib's raw animation: an ordered list of named stages with loop types.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stages hold only a name and loop type; GeckoLib's stages also carry wait ticks, used by
 * thenWait, which this stub lacks.
 */
public final class RawAnimation {
    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenPlay(String animationName) { return then(animationName, Animation.LoopType.DEFAULT); }
    public RawAnimation thenLoop(String animationName) { return then(animationName, Animation.LoopType.LOOP); }
    public RawAnimation thenPlayAndHold(String animationName) { return then(animationName, Animation.LoopType.HOLD_ON_LAST_FRAME); }
    public RawAnimation then(String animationName, Animation.LoopType loopType) { animationList.add(new Stage(animationName, loopType)); return this; }

    public List<Stage> getAnimationStages() { return animationList; }

    @Override public boolean equals(Object o) { return this == o || o instanceof RawAnimation other && animationList.equals(other.animationList); }
    @Override public int hashCode() { return animationList.hashCode(); }
    @Override public String toString() { return "RawAnimation" + animationList; }

    public record Stage(String animationName, Animation.LoopType loopType) {}
}
