/*
 * Defines a client spray particle and its provider. The provider passes each spawn's position,
 * velocity and shared sprite set to the constructor, which jitters the motion and randomizes
 * lifetime, size and tint. Each tick runs the base update before the particle is removed or faded.
 */
package com.elneren.wukong.client.boss.waterwoodbeast;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/** A small fleck of spray. Launched upward with its velocity, it arcs under
 *  gravity with 0.97 damping, fades over its last ticks and is removed on
 *  landing. */
public class WaterWoodBeastSprayParticle extends TextureSheetParticle {

    WaterWoodBeastSprayParticle(ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z);
        this.f_107215_ = vx + (this.f_107223_.m_188500_() - 0.5) * 0.06;
        // Taking abs(vy)·0.8 launches upward even from a downward velocity: vy=-0.2 gives
        // 0.16+0.06 plus up to 0.08.
        this.f_107216_ = Math.abs(vy) * 0.8 + 0.06 + this.f_107223_.m_188500_() * 0.08;
        this.f_107217_ = vz + (this.f_107223_.m_188500_() - 0.5) * 0.06;
        this.f_107226_ = 1.1f;
        this.f_172258_ = 0.97f;
        this.f_107225_ = 12 + this.f_107223_.m_188503_(14);
        this.f_107663_ = 0.06f + this.f_107223_.m_188501_() * 0.08f;
        float shade = 0.9f + this.f_107223_.m_188501_() * 0.1f;
        // Blue is raised by 0.04 and capped at 1, which gives the grey shade a cool tint.
        this.m_107253_(shade, shade, Math.min(1f, shade + 0.04f));
        this.f_107230_ = 0.9f;
        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        // The base update runs first, so the landing check sees this tick's movement.
        super.m_5989_();
        if (this.f_107218_) {
            this.m_107274_(); // removed on landing
            return;
        }
        int remaining = this.f_107225_ - this.f_107224_;
        if (remaining < 6) {
            // Alpha falls linearly from 0.9: with 3 ticks left it is 0.45.
            this.f_107230_ = 0.9f * remaining / 6f;
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double vx, double vy, double vz) {
            return new WaterWoodBeastSprayParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
