// Stand-in of another mod (com.gametechbc.traveloptics.util.TravelopticsParticleHelper), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.util;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import org.joml.Vector3f;

public class TravelopticsParticleHelper {
    public static final ParticleOptions ABYSS_SPIKE_PARTICLE = ParticleTypes.f_123760_;
    public static final ParticleOptions BLOOD_FOG = new DustParticleOptions(new Vector3f(0.5F, 0.0F, 0.0F), 2.0F);
}
