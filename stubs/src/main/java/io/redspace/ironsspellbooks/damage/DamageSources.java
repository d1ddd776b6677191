// Stand-in of another mod (io.redspace.ironsspellbooks.damage.DamageSources), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.damage;

public class DamageSources {
}
