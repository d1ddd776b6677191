// Stand-in of another mod (software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache), for building and running the mod without the real product: only what the Wukong mod uses.
package software.bernie.geckolib.core.animatable.instance;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** The animation managers of one animatable, by id. */
public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private final Map<Long, AnimatableManager<GeoAnimatable>> managers = new HashMap<>();

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    public AnimatableManager<GeoAnimatable> getManagerForId(long uniqueId) {
        // A new manager gets only the "controller" controller; GeckoLib's managers take their
        // controllers from the animatable.
        return managers.computeIfAbsent(uniqueId, id -> new AnimatableManager<>(animatable));
    }
}
