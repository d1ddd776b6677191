// Stand-in of another mod (vzling.lib.animation.VzlingAnimatable), for building and running the mod without the real product.
package vzling.lib.animation;

public interface VzlingAnimatable {
    void playAnimation(VzlingAnimation animation);

    void stopAnimation(VzlingAnimation animation);
}
