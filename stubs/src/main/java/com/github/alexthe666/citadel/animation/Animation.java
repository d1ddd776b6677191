// Stand-in of another mod (Citadel, com.github.alexthe666.citadel.animation.Animation), for building and running the mod without the real product.
package com.github.alexthe666.citadel.animation;

public class Animation {
    private final int duration;

    private Animation(int duration) {
        this.duration = duration;
    }

    public static Animation create(int duration) {
        return new Animation(duration);
    }

    public int getDuration() {
        return duration;
    }
}
