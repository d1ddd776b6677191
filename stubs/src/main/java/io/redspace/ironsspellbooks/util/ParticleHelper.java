// Stand-in of another mod (io.redspace.ironsspellbooks.util.ParticleHelper), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.util;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import org.joml.Vector3f;

public class ParticleHelper {
    public static final ParticleOptions FIRE = ParticleTypes.f_123744_;
    public static final ParticleOptions SOUL_FIRE = ParticleTypes.f_123745_;
    public static final ParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.6F, 0.0F, 0.0F), 1.0F);
    public static final ParticleOptions FIRE_EMITTER = ParticleTypes.f_123756_;
    public static final ParticleOptions UNSTABLE_ENDER = ParticleTypes.f_123760_;
    public static final ParticleOptions TRIAL_OMEN = ParticleTypes.f_123745_;
}
