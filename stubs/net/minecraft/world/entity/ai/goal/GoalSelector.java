// Stand-in for Minecraft's goal selector: a prioritised goal set, started, ticked and stopped each tick.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }
    public void removeAllGoals(Predicate<Goal> filter) {
        availableGoals.removeIf(wrapped -> { if (!filter.test(wrapped.getGoal())) return false; wrapped.stop(); return true; });
    }
    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }

    public void tick() {
        for (WrappedGoal wrapped : availableGoals) if (wrapped.isRunning() && !wrapped.canContinueToUse()) wrapped.stop();
        List<WrappedGoal> sorted = new ArrayList<>(availableGoals);
        sorted.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        EnumSet<Goal.Flag> taken = EnumSet.noneOf(Goal.Flag.class);
        for (WrappedGoal wrapped : sorted) if (wrapped.isRunning()) taken.addAll(wrapped.getFlags());
        for (WrappedGoal wrapped : sorted) {
            // A goal is blocked by any held flag whatever its priority; Minecraft lets a smaller
            // priority number stop an interruptible running goal holding that flag.
            if (wrapped.isRunning() || taken.stream().anyMatch(wrapped.getFlags()::contains) || !wrapped.canUse()) continue;
            wrapped.start();
            taken.addAll(wrapped.getFlags());
        }
        for (WrappedGoal wrapped : sorted) if (wrapped.isRunning()) wrapped.tick();
    }
}
