// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.GoalSelector), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** Runs a mob's goals: each tick stops goals that can't continue, starts usable ones whose flags are free (or held by a lower priority, interruptable goal), then ticks the running ones. */
public class GoalSelector {
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void m_262460_(Predicate<Goal> filter) {
        availableGoals.removeIf(wrapped -> {
            if (!filter.test(wrapped.m_26015_())) return false;
            if (wrapped.m_7620_()) wrapped.m_8041_();
            return true;
        });
    }

    private boolean blocked(WrappedGoal goal) {
        for (Goal.Flag flag : goal.m_7684_()) if (disabledFlags.contains(flag)) return true;
        return false;
    }

    private boolean replaceable(WrappedGoal goal) {
        for (Goal.Flag flag : goal.m_7684_()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder != goal && !holder.m_25625_(goal)) return false;
        }
        return true;
    }

    public void m_25373_() {
        for (WrappedGoal goal : new ArrayList<>(availableGoals)) {
            if (goal.m_7620_() && (blocked(goal) || !goal.m_8045_())) goal.m_8041_();
        }
        lockedFlags.entrySet().removeIf(e -> !e.getValue().m_7620_());
        for (WrappedGoal goal : new ArrayList<>(availableGoals)) {
            if (!goal.m_7620_() && !blocked(goal) && replaceable(goal) && goal.m_8036_()) {
                for (Goal.Flag flag : goal.m_7684_()) {
                    WrappedGoal old = lockedFlags.get(flag);
                    if (old != null) old.m_8041_();
                    lockedFlags.put(flag, goal);
                }
                goal.m_8056_();
            }
        }
        m_186081_(true);
    }

    public void m_186081_(boolean tickAll) {
        for (WrappedGoal goal : new ArrayList<>(availableGoals)) {
            if (goal.m_7620_() && (tickAll || goal.m_183429_())) goal.m_8037_();
        }
    }

    public void m_25355_(Goal.Flag flag) {
        disabledFlags.add(flag);
    }

    public void m_25374_(Goal.Flag flag) {
        disabledFlags.remove(flag);
    }
}
