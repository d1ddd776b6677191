// Stand-in of another mod (vzling.lib.animation.VzlingAnimation), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.lib.animation;

public class VzlingAnimation {
}
