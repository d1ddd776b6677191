// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.firebolt.FireboltProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.firebolt;

public class FireboltProjectile {
}
