// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.guiding_bolt.GuidingBoltProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.guiding_bolt;

public class GuidingBoltProjectile {
}
