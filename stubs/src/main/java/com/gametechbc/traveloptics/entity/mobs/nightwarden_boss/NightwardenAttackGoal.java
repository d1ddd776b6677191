// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenAttackGoal), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.entity.mobs.nightwarden_boss;

import io.redspace.ironsspellbooks.entity.mobs.goals.melee.AttackAnimationData;

public class NightwardenAttackGoal {
    public enum AttackType {
        LEFT_SWING(new AttackAnimationData(30, "left_swing", 15), 4.5F, 1.0F, 0.02F, 0.1F),
        RIGHT_SWING(new AttackAnimationData(30, "right_swing", 15), 4.5F, 1.0F, 0.02F, 0.1F),
        BIG_SLAM(new AttackAnimationData(50, "big_slam", 30), 6.0F, 1.6F, 0.03F, 0.1F),
        BIG_SLAM_CLONES(new AttackAnimationData(70, "big_slam_clones", 40), 6.0F, 1.4F, 0.03F, 0.1F),
        JUMP_COMBO(new AttackAnimationData(80, "jump_combo", 30, 55), 5.0F, 1.2F, 0.02F, 0.1F),
        TELEPORT_COMBO(new AttackAnimationData(90, "teleport_combo", 30, 60), 5.0F, 1.2F, 0.02F, 0.1F),
        TEN_COMBO(new AttackAnimationData(160, "ten_combo", 15, 30, 45, 60, 75, 90, 105, 120, 135, 150), 4.5F, 0.6F, 0.01F, 0.1F),
        SCYTHE_CLONE_SLASHES(new AttackAnimationData(80, "scythe_clone_slashes", 40), 6.0F, 1.0F, 0.02F, 0.1F),
        SCYTHE_GROUND_SLAM_CLONE(new AttackAnimationData(70, "scythe_ground_slam_clone", 35), 6.0F, 1.3F, 0.02F, 0.1F),
        SCYTHE_SPINNING_CLONE(new AttackAnimationData(80, "scythe_spinning_clone", 40), 5.0F, 1.0F, 0.02F, 0.1F),
        SCYTHE_SPIN_FORWARD(new AttackAnimationData(60, "scythe_spin_forward", 20, 30, 40), 4.5F, 0.8F, 0.01F, 0.1F),
        SCYTHE_SPIN_FORWARD_PHASE_THREE(new AttackAnimationData(70, "scythe_spin_forward_phase_three", 20, 30, 40, 50), 4.5F, 0.8F, 0.01F, 0.15F),
        SCYTHE_THROW(new AttackAnimationData(60, "scythe_throw", 30), 16.0F, 1.0F, 0.02F, 0.1F),
        SHEAR_OF_THE_STARS(new AttackAnimationData(120, "shear_of_the_stars", 60), 8.0F, 2.0F, 0.05F, 0.2F);

        public final AttackAnimationData data;
        public final float attackRange;
        public final float damageMultiplier;
        public final float hpBasedDamage;
        public final float lifesteal;

        AttackType(AttackAnimationData data, float attackRange, float damageMultiplier, float hpBasedDamage, float lifesteal) {
            this.data = data;
            this.attackRange = attackRange;
            this.damageMultiplier = damageMultiplier;
            this.hpBasedDamage = hpBasedDamage;
            this.lifesteal = lifesteal;
        }

        /** The reach of the hit on the given tick; the attack's range for any other tick. */
        public float getRangeForHitFrame(int tick) {
            return attackRange;
        }
    }
}
