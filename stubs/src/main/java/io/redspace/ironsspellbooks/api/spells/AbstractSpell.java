// Stand-in of another mod (io.redspace.ironsspellbooks.api.spells.AbstractSpell), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.api.spells;

public class AbstractSpell {
}
