// Stand-in of another mod (vzling.lib.util.CameraUtil), for building and running the mod without the real product: only what the Wukong mod uses.
package vzling.lib.util;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CameraUtil {
    public record Shake(Vec3 at, double range, float magnitude, int duration) {
    }

    private static final List<Shake> SHAKES = new ArrayList<>();

    /** Shakes the cameras of the players within range (recorded in the stand-in). */
    public static void sendCameraShakePacket(Level level, double x, double y, double z, double range, float magnitude, int duration) {
        SHAKES.add(new Shake(new Vec3(x, y, z), range, magnitude, duration));
    }

    public static List<Shake> shakes() {
        return SHAKES;
    }

    public record Zoom(Vec3 at, double range, float zoom, int fadeIn, float offset, int duration, float strength) {
    }

    private static final List<Zoom> ZOOMS = new ArrayList<>();

    /** Zooms the cameras of the players within range (recorded in the stand-in). */
    public static void sendCameraZoomPacket(Level level, double x, double y, double z, double range, float zoom, int fadeIn, float offset, int duration, float strength) {
        ZOOMS.add(new Zoom(new Vec3(x, y, z), range, zoom, fadeIn, offset, duration, strength));
    }

    public static List<Zoom> zooms() {
        return ZOOMS;
    }
}
