// Stand-in of another mod (Citadel, com.github.alexthe666.citadel.animation.IAnimatedEntity), for building and running the mod without the real product.
package com.github.alexthe666.citadel.animation;

public interface IAnimatedEntity {
    Animation NO_ANIMATION = Animation.create(0);

    int getAnimationTick();

    void setAnimationTick(int tick);

    Animation getAnimation();

    void setAnimation(Animation animation);

    Animation[] getAnimations();
}
