// Stand-in of another mod (software.bernie.geckolib.core.animation.AnimationController), for building and running the mod without the real product: only what the Wukong mod uses.
package software.bernie.geckolib.core.animation;

import javax.annotation.Nullable;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** Plays one animation at a time for its animatable. */
public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    @Nullable
    private String triggeredAnimation;
    private int resets;

    public AnimationController(T animatable, String name) {
        this.animatable = animatable;
        this.name = name;
    }

    public T getAnimatable() {
        return animatable;
    }

    public String getName() {
        return name;
    }

    public void tryTriggerAnimation(String animName) {
        // Any name is accepted and nothing plays; GeckoLib returns false unless the animation was
        // registered as triggerable.
        this.triggeredAnimation = animName;
    }

    @Nullable
    public String getTriggeredAnimation() {
        return triggeredAnimation;
    }

    /** The current animation starts again from its first frame. */
    public void forceAnimationReset() {
        resets++;
    }

    public int getResets() {
        return resets;
    }
}
