// Stand-in for SmartBrainLib's base behaviour: start/stop conditions and run time, set builder-style.
package net.tslat.smartbrainlib.api.core.behaviour;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;

public abstract class ExtendedBehaviour<E extends LivingEntity> {
    protected Predicate<E> startCondition = entity -> true;
    protected Predicate<E> stopCondition = entity -> false;
    protected int minRunTime = 60;
    protected int maxRunTime = 60;

    public ExtendedBehaviour<E> startCondition(Predicate<E> predicate) { this.startCondition = predicate; return this; }
    public ExtendedBehaviour<E> stopIf(Predicate<E> predicate) { this.stopCondition = predicate; return this; }
    public ExtendedBehaviour<E> runFor(int ticks) { return runForBetween(ticks, ticks); }
    public ExtendedBehaviour<E> runForBetween(int min, int max) { this.minRunTime = min; this.maxRunTime = max; return this; }

    public boolean canStart(E entity) { return startCondition.test(entity); }
    public boolean shouldStop(E entity) { return stopCondition.test(entity); }
    // One tick of the running behaviour, as the brain drives it.
    public void tick(E entity) {}
    public int getMinRunTime() { return minRunTime; }
    public int getMaxRunTime() { return maxRunTime; }
}
