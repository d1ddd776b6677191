// Stand-in of another mod (com.legacy.rediscovered.client.particles.LightningBoltData), for building and running the mod without the real product: only what the Wukong mod uses.
package com.legacy.rediscovered.client.particles;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

public class LightningBoltData implements ParticleOptions {
    public static final ParticleType<LightningBoltData> TYPE = new ParticleType<>(false);

    public final RandomSource random;

    public LightningBoltData(RandomSource random) {
        this.random = random;
    }

    @Override
    public ParticleType<LightningBoltData> m_6012_() {
        return TYPE;
    }
}
