// Stand-in of another mod (com.gametechbc.traveloptics.entity.projectiles.void_slash.VoidSlashProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.projectiles.void_slash;

public class VoidSlashProjectile {
}
