// Stand-in of another mod (io.redspace.ironsspellbooks.api.util.CameraShakeData), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.util;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CameraShakeData {
    public final Level level;
    public final int duration;
    public final Vec3 origin;
    public final float radius;

    public CameraShakeData(Level level, int duration, Vec3 origin, float radius) {
        this.level = level;
        this.duration = duration;
        this.origin = origin;
        this.radius = radius;
    }
}
