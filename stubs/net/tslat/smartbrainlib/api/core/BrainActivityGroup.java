// Stand-in for SmartBrainLib's group of behaviours run for one brain activity (core, idle, fight).
package net.tslat.smartbrainlib.api.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class BrainActivityGroup<T extends LivingEntity> {
    private final List<ExtendedBehaviour<? super T>> behaviours = new ArrayList<>();

    @SafeVarargs
    public final BrainActivityGroup<T> behaviours(ExtendedBehaviour<? super T>... behaviours) { this.behaviours.addAll(List.of(behaviours)); return this; }
    public List<ExtendedBehaviour<? super T>> getBehaviours() { return behaviours; }

    /**
     * All three factories build the same plain group in this stub, whereas in SmartBrainLib each
     * also sets its activity and priority, and fightTasks requires an attack target.
     */
    @SafeVarargs
    public static <T extends LivingEntity> BrainActivityGroup<T> coreTasks(ExtendedBehaviour<? super T>... behaviours) { return new BrainActivityGroup<T>().behaviours(behaviours); }
    @SafeVarargs
    public static <T extends LivingEntity> BrainActivityGroup<T> idleTasks(ExtendedBehaviour<? super T>... behaviours) { return new BrainActivityGroup<T>().behaviours(behaviours); }
    @SafeVarargs
    public static <T extends LivingEntity> BrainActivityGroup<T> fightTasks(ExtendedBehaviour<? super T>... behaviours) { return new BrainActivityGroup<T>().behaviours(behaviours); }
}
