// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.goals.melee.AttackAnimationData), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.entity.mobs.goals.melee;

import java.util.HashMap;
import java.util.Map;

/** A melee attack's animation: its length and the ticks on which it hits. */
public class AttackAnimationData {
    public final int lengthInTicks;
    public final String animationId;
    public final Map<Integer, AttackKeyframe> attacks;

    public AttackAnimationData(int lengthInTicks, String animationId, int... hitTicks) {
        this.lengthInTicks = lengthInTicks;
        this.animationId = animationId;
        Map<Integer, AttackKeyframe> map = new HashMap<>();
        for (int tick : hitTicks) map.put(tick, new AttackKeyframe(tick));
        this.attacks = map;
    }

    public boolean isHitFrame(int tick) {
        return attacks.containsKey(tick);
    }

    public record AttackKeyframe(int timeStamp) {
    }
}
