// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.fire_arrow.FireArrowProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.fire_arrow;

public class FireArrowProjectile {
}
