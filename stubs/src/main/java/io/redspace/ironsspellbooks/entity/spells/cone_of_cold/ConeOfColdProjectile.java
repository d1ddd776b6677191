// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.cone_of_cold.ConeOfColdProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.cone_of_cold;

public class ConeOfColdProjectile {
}
