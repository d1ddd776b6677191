// Stand-in of another mod (io.redspace.ironsspellbooks.api.spells.CastSource), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    SPELLBOOK, SCROLL, SWORD, MOB, COMMAND, NONE
}
