// Stand-in of another mod (io.redspace.ironsspellbooks.spells.fire.FireArrowSpell), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.spells.fire;

public class FireArrowSpell {
}
