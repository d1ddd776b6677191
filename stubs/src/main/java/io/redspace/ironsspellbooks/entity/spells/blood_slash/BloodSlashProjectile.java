// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.blood_slash.BloodSlashProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.blood_slash;

public class BloodSlashProjectile {
}
