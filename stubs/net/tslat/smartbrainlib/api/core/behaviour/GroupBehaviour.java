// Stand-in for SmartBrainLib's behaviour made of child behaviours: it runs while the child it started runs.
package net.tslat.smartbrainlib.api.core.behaviour;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;

public abstract class GroupBehaviour<E extends LivingEntity> extends ExtendedBehaviour<E> {
    protected final List<ExtendedBehaviour<? super E>> behaviours;
    private ExtendedBehaviour<? super E> running;

    @SafeVarargs
    protected GroupBehaviour(ExtendedBehaviour<? super E>... behaviours) { this.behaviours = new ArrayList<>(List.of(behaviours)); }

    public Iterator<ExtendedBehaviour<? super E>> getBehaviours() { return behaviours.iterator(); }
    // The child it started, or null if none started.
    protected abstract ExtendedBehaviour<? super E> startBehaviour(E entity);

    @Override
    public boolean canStart(E entity) { return super.canStart(entity) && (running = startBehaviour(entity)) != null; }
    @Override
    public void tickOrStop(E entity) {
        if (shouldStop(entity)) doStop(entity);
        else { running.tickOrStop(entity); if (!running.isRunning()) doStop(entity); }
    }
    @Override
    protected void stop(E entity) { running.doStop(entity); }
}
