// Stand-in of another mod (io.redspace.ironsspellbooks.network.particles.FieryExplosionParticlesPacket), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.network.particles;

public class FieryExplosionParticlesPacket {
}
