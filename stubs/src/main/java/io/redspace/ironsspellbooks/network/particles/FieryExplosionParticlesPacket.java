// Stand-in of another mod (io.redspace.ironsspellbooks.network.particles.FieryExplosionParticlesPacket), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.network.particles;

import net.minecraft.world.phys.Vec3;

/**
 * Holds data only; unlike the mod's packet, it has no encoding or handler.
 */
public class FieryExplosionParticlesPacket {
    public final Vec3 pos;
    public final float radius;

    public FieryExplosionParticlesPacket(Vec3 pos, float radius) {
        this.pos = pos;
        this.radius = radius;
    }
}
