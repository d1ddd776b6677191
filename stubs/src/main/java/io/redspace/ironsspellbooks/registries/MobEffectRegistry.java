// Stand-in of another mod (io.redspace.ironsspellbooks.registries.MobEffectRegistry), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.registries;

public class MobEffectRegistry {
}
