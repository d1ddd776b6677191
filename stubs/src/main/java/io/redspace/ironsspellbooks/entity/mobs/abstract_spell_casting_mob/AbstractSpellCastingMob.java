// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

public class AbstractSpellCastingMob {
}
