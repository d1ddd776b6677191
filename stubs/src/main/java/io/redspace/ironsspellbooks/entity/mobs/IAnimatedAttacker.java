// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.IAnimatedAttacker), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.entity.mobs;

public interface IAnimatedAttacker {
    void playAnimation(String animationId);
}
