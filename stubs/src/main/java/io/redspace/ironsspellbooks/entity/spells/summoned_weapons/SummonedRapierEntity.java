// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedRapierEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.summoned_weapons;

public class SummonedRapierEntity {
}
