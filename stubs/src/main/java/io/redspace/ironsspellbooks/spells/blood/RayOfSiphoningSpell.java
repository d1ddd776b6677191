// Stand-in of another mod (io.redspace.ironsspellbooks.spells.blood.RayOfSiphoningSpell), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.spells.blood;

public class RayOfSiphoningSpell {
}
