// Stand-in of another mod (vzling.lib.util.VecUtil), for building and running the mod without the real product: only what the Wukong mod uses.
package vzling.lib.util;

import net.minecraft.world.phys.Vec3;

public class VecUtil {
    /** The point moved forward along the yaw (and pitch), by the distance. */
    public static Vec3 offsetForward(Vec3 from, float pitch, float yaw, double distance) {
        return from.m_82549_(Vec3.m_82498_(pitch, yaw).m_82490_(distance));
    }

    /** The point moved to the side of the yaw, by the distance (negative for the other side). */
    public static Vec3 offsetSide(Vec3 from, float yaw, double distance) {
        return from.m_82549_(Vec3.m_82498_(0.0F, yaw - 90.0F).m_82490_(distance));
    }
}
