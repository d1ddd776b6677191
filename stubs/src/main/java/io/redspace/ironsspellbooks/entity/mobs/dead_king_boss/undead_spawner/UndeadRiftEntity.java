// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.undead_spawner.UndeadRiftEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.undead_spawner;

public class UndeadRiftEntity {
}
