// Stand-in of another mod (vzling.lib.util.EntityUtil), for building and running the mod without the real product: only what the Wukong mod uses.
package vzling.lib.util;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class EntityUtil {
    /** Hurts the entity past its invulnerability ticks. */
    public static boolean forceHurt(LivingEntity target, DamageSource source, float amount) {
        target.f_19802_ = 0;
        return target.m_6469_(source, amount);
    }

    /** Adds the effect even where the entity would refuse it. */
    public static void forceAddEffect(LivingEntity target, MobEffectInstance effect) {
        target.m_147215_(effect, null);
    }

    /** Knocks the entity away from the direction given, by the strength. */
    public static void knockback(LivingEntity target, double strength, double x, double z) {
        Vec3 motion = target.m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        target.m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, target.m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_, motion.f_82481_ / 2.0 - push.f_82481_);
        target.f_19864_ = true;
    }

    /** Throws the blocks in a ring around the centre up as falling blocks. */
    public static void spawnFallingBlocks(Level level, @Nullable Entity source, BlockPos center, int radius, double upSpeed, float chance) {
        RandomSource random = level.m_213780_();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius || random.m_188501_() > chance) continue;
                BlockPos pos = center.m_7918_(dx, 0, dz);
                BlockState state = level.m_8055_(pos);
                if (state.m_60795_() || !level.m_8055_(pos.m_7494_()).m_60795_()) continue;
                FallingBlockEntity block = FallingBlockEntity.m_201971_(level, pos.m_7494_(), state);
                block.m_20334_(0.0, upSpeed, 0.0);
            }
        }
    }

    /** Tilts the blocks in a ring around the centre: each is thrown up a little as a falling block. */
    public static void spawnTiltingBlocks(Level level, BlockPos center, int radius, int lifetime, int height) {
        spawnFallingBlocks(level, null, center, radius, height / 100.0, 1.0F);
    }
}
