// Stand-in of another mod (software.bernie.geckolib.core.animation.AnimatableManager), for building and running the mod without the real product: only what the Wukong mod uses.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** The animation controllers of one animatable, by name; "controller" is always there. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    public AnimatableManager(T animatable) {
        controllers.put("controller", new AnimationController<>(animatable, "controller"));
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    /**
     * With no name every controller takes the trigger, and an unknown name adds a controller;
     * GeckoLib triggers only animations registered as triggerable.
     */
    public void tryTriggerAnimation(@Nullable String controllerName, String animName) {
        if (controllerName == null) {
            controllers.values().forEach(c -> c.tryTriggerAnimation(animName));
        } else {
            controllers.computeIfAbsent(controllerName, name -> new AnimationController<>(controllers.get("controller").getAnimatable(), name))
                    .tryTriggerAnimation(animName);
        }
    }
}
