// Stand-in of another mod (software.bernie.geckolib.core.animatable.GeoAnimatable), for building and running the mod without the real product: a shell, filled as the mod needs.
package software.bernie.geckolib.core.animatable;

public interface GeoAnimatable {
}
