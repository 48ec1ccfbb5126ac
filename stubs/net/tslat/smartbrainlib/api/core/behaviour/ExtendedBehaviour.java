// Stand-in for SmartBrainLib's base behaviour: start/stop conditions and run time, set builder-style.
package net.tslat.smartbrainlib.api.core.behaviour;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;

public abstract class ExtendedBehaviour<E extends LivingEntity> {
    protected Predicate<E> startCondition = entity -> true;
    protected Predicate<E> stopCondition = entity -> false;
    protected int minRunTime = 60;
    protected int maxRunTime = 60;
    // The game tick its run ends at; -1 while it is not running.
    private long endTime = -1;

    public ExtendedBehaviour<E> startCondition(Predicate<E> predicate) { this.startCondition = predicate; return this; }
    public ExtendedBehaviour<E> stopIf(Predicate<E> predicate) { this.stopCondition = predicate; return this; }
    public ExtendedBehaviour<E> runFor(int ticks) { return runForBetween(ticks, ticks); }
    public ExtendedBehaviour<E> runForBetween(int min, int max) { this.minRunTime = min; this.maxRunTime = max; return this; }

    public boolean canStart(E entity) { return startCondition.test(entity); }
    public boolean shouldStop(E entity) { return stopCondition.test(entity); }
    public boolean isRunning() { return endTime >= 0; }
    // Starts when it can, to run for between its minimum and maximum run time.
    public boolean tryStart(E entity) {
        if (!canStart(entity)) return false;
        endTime = entity.level().getGameTime() + minRunTime + entity.getRandom().nextInt(maxRunTime - minRunTime + 1);
        start(entity);
        return true;
    }
    // One tick of the running behaviour, or its stop once its run time is over or its stop condition holds.
    public void tickOrStop(E entity) { if (entity.level().getGameTime() >= endTime || shouldStop(entity)) doStop(entity); else tick(entity); }
    public void doStop(E entity) { if (isRunning()) { endTime = -1; stop(entity); } }
    protected void start(E entity) {}
    // One tick of the running behaviour, as the brain drives it.
    public void tick(E entity) {}
    protected void stop(E entity) {}
}
