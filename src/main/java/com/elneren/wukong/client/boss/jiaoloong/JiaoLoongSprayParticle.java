/*
 * Produces a single spray droplet: Provider builds one per spawn request and passes on the
 * requested velocity, the constructor randomizes its motion, lifetime, size and tint, and on each
 * tick the base particle moves it before m_5989_ checks for landing and fades it out.
 */
package com.elneren.wukong.client.boss.jiaoloong;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * One droplet of fountain spray: white, a little gravity, fading out at the end of its life and
 * removed as soon as it lands.
 */
public class JiaoLoongSprayParticle extends TextureSheetParticle {

    JiaoLoongSprayParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z);
        // Horizontal velocity keeps the requested value plus a jitter of up to 0.03 either way.
        this.f_107215_ = xd + (this.f_107223_.m_188500_() - 0.5) * 0.06;
        // Vertical speed is always upward whatever the sign of yd; for a yd of 0 it lands between
        // 0.06 and 0.14.
        this.f_107216_ = Math.abs(yd) * 0.8 + 0.06 + this.f_107223_.m_188500_() * 0.08;
        this.f_107217_ = zd + (this.f_107223_.m_188500_() - 0.5) * 0.06;
        this.f_107226_ = 1.1f;
        this.f_172258_ = 0.97f;
        // Lifetime is 12 to 25 ticks, and size is 0.06 to 0.14.
        this.f_107225_ = 12 + this.f_107223_.m_188503_(14);
        this.f_107663_ = 0.06f + this.f_107223_.m_188501_() * 0.08f;
        float shade = 0.9f + this.f_107223_.m_188501_() * 0.1f;
        this.m_107253_(shade, shade, Math.min(1f, shade + 0.04f));
        this.f_107230_ = 0.9f;
        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // A grounded droplet is removed at once, skipping the fade.
        if (this.f_107218_) {
            this.m_107274_();
            return;
        }
        int left = this.f_107225_ - this.f_107224_;
        // Alpha ramps down linearly over the last 6 ticks, so 3 ticks left gives 0.9 * 3 / 6 =
        // 0.45.
        if (left < 6) {
            this.f_107230_ = 0.9f * left / 6f;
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
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new JiaoLoongSprayParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
