// Stand-in of another mod (software.bernie.geckolib.core.animatable.GeoAnimatable), for building and running the mod without the real product: only what the Wukong mod uses.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

public interface GeoAnimatable {
    AnimatableInstanceCache getAnimatableInstanceCache();
}
