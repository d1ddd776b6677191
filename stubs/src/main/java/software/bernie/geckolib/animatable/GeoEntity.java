// Stand-in of another mod (software.bernie.geckolib.animatable.GeoEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package software.bernie.geckolib.animatable;

public interface GeoEntity {
}
