// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.wizards.fire_boss.fire_orb.OminousFireOrbEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.mobs.wizards.fire_boss.fire_orb;

public class OminousFireOrbEntity {
}
