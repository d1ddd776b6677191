// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.targeting.TargetingConditions), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    public static final TargetingConditions f_26872_ = m_148352_();
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions m_148352_() {
        return new TargetingConditions(true);
    }

    public static TargetingConditions m_148353_() {
        return new TargetingConditions(false);
    }

    public TargetingConditions m_26883_(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions m_148355_() {
        this.checkLineOfSight = false;
        return this;
    }

    /** The stand-in doesn't shorten range for invisible targets, so this only keeps the chain. */
    public TargetingConditions m_26893_() {
        return this;
    }

    public TargetingConditions m_26888_(Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    /** Whether attacker may pick target: alive, selected, attackable for combat, within range and (when asked) in sight. */
    public boolean m_26885_(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.m_6084_() || target.m_5833_()) return false;
        if (selector != null && !selector.test(target)) return false;
        // Unlike Minecraft, a combat check with no attacker does not fail on peaceful difficulty.
        if (attacker == null) return !isCombat || target.m_5789_();
        // Minecraft also requires that the attacker can attack the target's entity type, and this
        // stub skips that.
        if (isCombat && (!attacker.m_6779_(target) || attacker.m_7307_(target))) return false;
        if (range > 0.0) {
            double max = Math.max(range, 2.0);
            if (attacker.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_()) > max * max) return false;
        }
        return !checkLineOfSight || !(attacker instanceof Mob mob) || mob.m_142582_(target);
    }
}
