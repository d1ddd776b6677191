// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathAttackGoal), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss;

import io.redspace.ironsspellbooks.entity.mobs.goals.melee.AttackAnimationData;
import java.util.Map;
import javax.annotation.Nullable;

public class ZaevorathAttackGoal {
    public enum AttackType {
        HEAD_SWIPE_RIGHT(new AttackAnimationData(50, "head_swipe_right", 20), BOX_HEAD_SWIPE, 5.0F, 1.2F, 0.02F, 0.0F, 20),
        HEAD_SWIPE_LEFT(new AttackAnimationData(50, "head_swipe_left", 20), BOX_HEAD_SWIPE, 5.0F, 1.2F, 0.02F, 0.0F, 20),
        HEAD_SLAM(new AttackAnimationData(60, "head_slam", 30), BOX_HEAD_SLAM, 6.0F, 1.5F, 0.03F, 0.0F, 20),
        HEAD_COMBO(new AttackAnimationData(100, "head_combo", 25, 50, 75), BOX_HEAD_SWIPE, 6.0F, 1.0F, 0.02F, 0.0F, 30),
        TAIL_STOMP(new AttackAnimationData(60, "tail_stomp", 30), BOX_TAIL, 7.0F, 1.3F, 0.02F, 0.0F, 20),
        MAGMA_STOMP(new AttackAnimationData(70, "magma_stomp", 35), BOX_TAIL, 7.0F, 1.3F, 0.02F, 0.0F, 20),
        LASER_BREATH(new AttackAnimationData(120, "laser_breath"), null, 32.0F, 0.3F, 0.0F, 0.0F, 40),
        SWEEPING_LASER_BREATH(new AttackAnimationData(140, "sweeping_laser_breath"), null, 32.0F, 0.3F, 0.0F, 0.0F, 40),
        CATALYTIC_STRIKE(new AttackAnimationData(80, "catalytic_strike"), null, 24.0F, 1.0F, 0.0F, 0.0F, 30),
        SHOOT_CATALYTIC_BOLT(new AttackAnimationData(60, "shoot_catalytic_bolt"), null, 32.0F, 1.0F, 0.0F, 0.0F, 20),
        BASIC_RANGED(new AttackAnimationData(40, "basic_ranged"), null, 32.0F, 1.0F, 0.0F, 0.0F, 10),
        BURROWED_STRIKE(new AttackAnimationData(120, "burrowed_strike"), null, 24.0F, 1.5F, 0.03F, 0.0F, 40),
        DESCENT_OF_DECAY(new AttackAnimationData(200, "descent_of_decay"), null, 32.0F, 1.0F, 0.0F, 0.0F, 60),
        RIFT_OF_THE_WANING_MOON(new AttackAnimationData(200, "rift_of_the_waning_moon"), null, 32.0F, 1.0F, 0.0F, 0.0F, 60),
        REAPPEARANCE_OF_RUIN(new AttackAnimationData(180, "reappearance_of_ruin"), null, 32.0F, 1.0F, 0.0F, 0.0F, 60),
        DELUGE_BENEATH_THE_HEAVENS(new AttackAnimationData(240, "deluge_beneath_the_heavens"), null, 32.0F, 1.0F, 0.0F, 0.0F, 60),
        DEVOUR(new AttackAnimationData(220, "devour"), null, 6.0F, 2.0F, 0.05F, 0.25F, 60);

        public final AttackAnimationData data;
        @Nullable
        public final MultiHitBoxConfig hitBoxes;
        public final float attackRange;
        public final float damageMultiplier;
        public final float hpBasedDamage;
        public final float lifesteal;
        public final int minInterval;

        AttackType(AttackAnimationData data, @Nullable MultiHitBoxConfig hitBoxes, float attackRange, float damageMultiplier,
                   float hpBasedDamage, float lifesteal, int minInterval) {
            this.data = data;
            this.hitBoxes = hitBoxes;
            this.attackRange = attackRange;
            this.damageMultiplier = damageMultiplier;
            this.hpBasedDamage = hpBasedDamage;
            this.lifesteal = lifesteal;
            this.minInterval = minInterval;
        }
    }

    private static final MultiHitBoxConfig BOX_HEAD_SWIPE = new MultiHitBoxConfig(Map.of(20, new HitBoxConfig(6.0, 8.0, 4.0, 3.0, 0.0, 0.0)));
    private static final MultiHitBoxConfig BOX_HEAD_SLAM = new MultiHitBoxConfig(Map.of(30, new HitBoxConfig(7.0, 5.0, 4.0, 4.0, 0.0, 0.0)));
    private static final MultiHitBoxConfig BOX_TAIL = new MultiHitBoxConfig(Map.of(30, new HitBoxConfig(8.0, 8.0, 4.0, -3.0, 0.0, 0.0), 35, new HitBoxConfig(8.0, 8.0, 4.0, -3.0, 0.0, 0.0)));

    /** A box in front of the boss: its size along the look, across and up, and its offsets from the boss. */
    public static class HitBoxConfig {
        public final double forward;
        public final double width;
        public final double height;
        public final double forwardOffset;
        public final double sideOffset;
        public final double upOffset;

        public HitBoxConfig(double forward, double width, double height, double forwardOffset, double sideOffset, double upOffset) {
            this.forward = forward;
            this.width = width;
            this.height = height;
            this.forwardOffset = forwardOffset;
            this.sideOffset = sideOffset;
            this.upOffset = upOffset;
        }
    }

    /** The hit boxes of an attack, by the tick they strike on. */
    public static class MultiHitBoxConfig {
        private final Map<Integer, HitBoxConfig> boxes;

        public MultiHitBoxConfig(Map<Integer, HitBoxConfig> boxes) {
            this.boxes = boxes;
        }

        public boolean hasHitBoxes() {
            return !boxes.isEmpty();
        }

        @Nullable
        public HitBoxConfig getHitBoxForTimestamp(int tick) {
            return boxes.get(tick);
        }
    }
}
