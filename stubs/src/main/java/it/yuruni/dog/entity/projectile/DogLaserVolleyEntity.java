// Stand-in of another mod (it.yuruni.dog.entity.projectile.DogLaserVolleyEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package it.yuruni.dog.entity.projectile;

public class DogLaserVolleyEntity {
    public static class Beam {
    }
}
