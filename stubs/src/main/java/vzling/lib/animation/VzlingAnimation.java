// Stand-in of another mod (vzling.lib.animation.VzlingAnimation), for building and running the mod without the real product.
package vzling.lib.animation;

public class VzlingAnimation {
    private final String name;

    public VzlingAnimation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
