// Stand-in for SmartBrainLib's behaviour made of child behaviours.
package net.tslat.smartbrainlib.api.core.behaviour;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;

public abstract class GroupBehaviour<E extends LivingEntity> extends ExtendedBehaviour<E> {
    protected final List<ExtendedBehaviour<? super E>> behaviours;

    @SafeVarargs
    protected GroupBehaviour(ExtendedBehaviour<? super E>... behaviours) { this.behaviours = new ArrayList<>(List.of(behaviours)); }

    public Iterator<ExtendedBehaviour<? super E>> getBehaviours() { return behaviours.iterator(); }
}
