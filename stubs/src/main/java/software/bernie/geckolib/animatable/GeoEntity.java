// Stand-in of another mod (software.bernie.geckolib.animatable.GeoEntity), for building and running the mod without the real product: only what the Wukong mod uses.
package software.bernie.geckolib.animatable;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoEntity extends GeoAnimatable {
    /** Starts the named animation on the named controller of this entity. */
    default void triggerAnim(@Nullable String controllerName, String animName) {
        // Triggers on the local manager on either side; GeckoLib sends the trigger to tracking
        // clients when called on the server.
        if (this instanceof Entity entity) {
            getAnimatableInstanceCache().getManagerForId(entity.m_19879_()).tryTriggerAnimation(controllerName, animName);
        }
    }
}
