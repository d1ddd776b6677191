// Stand-in of another mod (io.redspace.ironsspellbooks.api.util.Utils), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

public class Utils {
    public static final RandomSource random = RandomSource.m_216327_();

    /** Nudges an entity up out of any block it was placed in. */
    public static void fudgeNoCollision(Level level, Entity entity) {
        for (int i = 0; i < 4 && !level.m_45786_(entity); i++) {
            entity.m_6034_(entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_());
        }
    }

    public static Vec3 getRandomVec3(double range) {
        return new Vec3((random.m_188500_() * 2 - 1) * range, (random.m_188500_() * 2 - 1) * range, (random.m_188500_() * 2 - 1) * range);
    }

    public static Vec3 lerp(float delta, Vec3 start, Vec3 end) {
        return start.m_82549_(end.m_82546_(start).m_82490_(delta));
    }

    public static Vec3 moveToRelativeGroundLevel(Level level, Vec3 start, int maxSteps) {
        return moveToRelativeGroundLevel(level, start, maxSteps, maxSteps);
    }

    /** The point moved up out of solid blocks or down onto the ground, at most the given steps each way. */
    public static Vec3 moveToRelativeGroundLevel(Level level, Vec3 start, int upSteps, int downSteps) {
        BlockPos pos = BlockPos.m_274446_(start);
        int up = 0;
        while (up < upSteps && !level.m_8055_(pos).m_60795_()) {
            pos = pos.m_7494_();
            up++;
        }
        int down = 0;
        while (down < downSteps && level.m_8055_(pos.m_7495_()).m_60795_()) {
            pos = pos.m_7495_();
            down++;
        }
        return new Vec3(start.f_82479_, pos.m_123342_(), start.f_82481_);
    }

    public static boolean hasLineOfSight(Level level, Entity from, Entity to, boolean checkForShields) {
        Vec3 start = from.m_146892_();
        Vec3 end = to.m_146892_();
        // checkForShields is ignored in this stub; only blocks can break the line, while the
        // library also lets shield entities block it.
        return level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, from)).m_6662_() == HitResult.Type.MISS;
    }

    public static BlockHitResult raycastForBlock(Level level, Vec3 start, Vec3 end, ClipContext.Fluid fluid) {
        return level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, fluid, null));
    }

    /** The angle from the first point to the second, in radians. */
    public static float getAngle(double x1, double z1, double x2, double z2) {
        return (float) (Math.atan2(z2 - z1, x2 - x1) + Math.PI * 2) % (float) (Math.PI * 2);
    }

    /** Raises the effect's amplifier by one each time, up to the cap, refreshing its duration. */
    public static void addEffectStack(LivingEntity target, MobEffect effect, int maxAmplifier, int duration) {
        MobEffectInstance current = target.m_21124_(effect);
        int amplifier = current == null ? 0 : Math.min(maxAmplifier, current.m_19564_() + 1);
        target.m_7292_(new MobEffectInstance(effect, duration, amplifier));
    }
}
