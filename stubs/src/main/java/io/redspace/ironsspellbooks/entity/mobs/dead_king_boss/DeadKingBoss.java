// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingBoss), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.mobs.dead_king_boss;

public class DeadKingBoss {
    public static class AttackType {
    }
    public static class Phases {
    }
}
