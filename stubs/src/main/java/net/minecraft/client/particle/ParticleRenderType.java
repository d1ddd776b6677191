// Stand-in of Minecraft 1.20.1 (net.minecraft.client.particle.ParticleRenderType), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    /**
     * These have no begin or end render setup, unlike Minecraft's.
     */
    ParticleRenderType f_107429_ = new ParticleRenderType() {
    };
    ParticleRenderType f_107430_ = new ParticleRenderType() {
    };
    ParticleRenderType f_107431_ = new ParticleRenderType() {
    };
}
