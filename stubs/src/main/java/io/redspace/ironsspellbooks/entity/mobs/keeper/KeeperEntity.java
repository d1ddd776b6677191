// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.keeper.KeeperEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.mobs.keeper;

public class KeeperEntity {
    public static class AttackType {
        public static class Lunge {
        }
    }
}
