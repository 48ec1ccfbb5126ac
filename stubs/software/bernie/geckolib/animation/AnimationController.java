// Stand-in for GeckoLib's animation controller: current/triggered animation, transition state and speed, ticked by process().
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import org.jetbrains.annotations.Nullable;
import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    protected double transitionLength;
    protected RawAnimation currentRawAnimation;
    protected RawAnimation triggeredAnimation;
    protected State animationState = State.STOPPED;
    protected boolean shouldResetTick;
    protected double tickOffset;
    protected double animationTick;
    protected Function<T, Double> animationSpeedModifier = animatable -> 1.0;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() { return name; }
    public State getAnimationState() { return animationState; }
    public @Nullable RawAnimation getCurrentRawAnimation() { return currentRawAnimation; }
    public @Nullable RawAnimation getTriggeredAnimation() { return triggeredAnimation; }
    public double getAnimationTick() { return animationTick; }
    public double getAnimationSpeed() { return animationSpeedModifier.apply(animatable); }

    public AnimationController<T> setAnimationSpeedHandler(Function<T, Double> speedHandler) { this.animationSpeedModifier = speedHandler; return this; }
    public AnimationController<T> setAnimationSpeed(double speed) { return setAnimationSpeedHandler(animatable -> speed); }
    public AnimationController<T> transitionLength(int ticks) { this.transitionLength = ticks; return this; }
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) { triggerableAnimations.put(name, animation); return this; }

    /**
     * This only stores the raw animation, whereas GeckoLib's controller also looks up its baked
     * animations and queues them.
     */
    public void setAnimation(@Nullable RawAnimation animation) {
        if (animation == null || animation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (animationState == State.STOPPED || !animation.equals(currentRawAnimation)) {
            currentRawAnimation = animation;
            animationState = transitionLength > 0 ? State.TRANSITIONING : State.RUNNING;
            shouldResetTick = true;
        }
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) return false;
        triggeredAnimation = animation;
        if (animationState == State.STOPPED) {
            animationState = transitionLength > 0 ? State.TRANSITIONING : State.RUNNING;
            shouldResetTick = true;
        }
        return true;
    }

    public void stopTriggeredAnimation(@Nullable String animName) {
        if (triggeredAnimation != null && (animName == null || triggeredAnimation == triggerableAnimations.get(animName))) {
            triggeredAnimation = null;
            shouldResetTick = true;
        }
    }

    public void forceAnimationReset() { shouldResetTick = true; }

    public void stop() {
        animationState = State.STOPPED;
        currentRawAnimation = null;
    }

    /**
     * This only updates state and tick, whereas GeckoLib's controller also advances the queued
     * animation's keyframes and applies them to bones.
     */
    public void process(AnimationState<T> state, double tick) {
        state.withController(this);
        PlayState result = stateHandler.handle(state);
        if (triggeredAnimation != null) setAnimation(triggeredAnimation);
        else if (result == PlayState.STOP) stop();
        if (animationState == State.STOPPED) return;
        animationTick = adjustTick(tick);
        if (animationState == State.TRANSITIONING && animationTick >= transitionLength) {
            animationState = State.RUNNING;
            shouldResetTick = true;
        }
    }

    protected double adjustTick(double tick) {
        if (shouldResetTick) {
            tickOffset = tick;
            shouldResetTick = false;
            return 0;
        }
        return getAnimationSpeed() * Math.max(tick - tickOffset, 0);
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    public enum State {
        RUNNING,
        TRANSITIONING,
        PAUSED,
        STOPPED
    }
}
