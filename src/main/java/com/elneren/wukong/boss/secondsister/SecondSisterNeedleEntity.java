package com.elneren.wukong.boss.secondsister;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A green needle from the Second Sister's spray: flies straight, turning to follow its
 * motion, and on contact has the Second Sister deal the blow. No gravity, no physics;
 * it vanishes when its owner is gone or its short life runs out.
 */
public class SecondSisterNeedleEntity extends Entity {

    public static final DustParticleOptions VENOM = new DustParticleOptions(new Vector3f(0.45F, 1.0F, 0.25F), 0.7F);

    /**
     * Lifetime in ticks. On the first server tick where tickCount exceeds this, the needle is
     * discarded, so its reach is roughly speed times this many blocks.
     */
    private static final int LIFE = 13;

    /**
     * -1 means no owner. Such a needle is discarded on its first server tick.
     */
    private int ownerId = -1;

    public SecondSisterNeedleEntity(EntityType<? extends SecondSisterNeedleEntity> type, Level level) {
        super(type, level);
        // With noPhysics the engine neither moves nor collides it. tick() moves it by hand with
        // setPos and does its own hit tests.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {}

    /** Fire a needle from the Second Sister in the direction {@code toward}. */
    public static void shoot(ServerLevel level, SecondSisterEntity owner, Vec3 from, Vec3 toward, double speed) {
        SecondSisterNeedleEntity needle = SecondSisterRegistry.NEEDLE.get().m_20615_(level);
        // If the type can't create an instance, nothing is fired.
        if (needle == null) return;
        // Normalizing makes speed the distance in blocks per tick, whatever the length of toward.
        Vec3 dir = toward.m_82541_().m_82490_(speed);
        needle.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0F, 0.0F);
        needle.ownerId = owner.m_19879_();
        needle.m_20256_(dir);
        // Facing is set before the spawn so the needle never appears with a zero rotation.
        needle.turnTo(dir);
        level.m_7967_(needle);
    }

    boolean ownedBy(SecondSisterEntity owner) {
        // This compares entity ids only, so it is meaningful only within one level.
        return ownerId == owner.m_19879_();
    }

    /** Face the needle along its motion (shaft along the motion vector). */
    private void turnTo(Vec3 motion) {
        double horiz = motion.m_165924_();
        // The yaw is atan2(x, z) in degrees and the pitch is positive when rising. For example,
        // motion (0, 0, 1) gives yaw 0 and pitch 0.
        m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * (180.0 / Math.PI)));
        m_146926_((float) (Mth.m_14136_(motion.f_82480_, horiz) * (180.0 / Math.PI)));
        // Matching the previous rotation stops the renderer from interpolating a swing between
        // frames.
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 motion = m_20184_();
        Vec3 pos = m_20182_();
        Vec3 next = pos.m_82549_(motion);

        // The client only advances the needle and draws its trail. Hits and discards are decided
        // on the server.
        if (m_9236_().f_46443_) {
            m_146884_(next);
            turnTo(motion);
            m_9236_().m_7106_(VENOM, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0, 0.0, 0.0);
            return;
        }

        ServerLevel level = (ServerLevel) m_9236_();
        // The owner is looked up by id every tick. A missing or dead owner discards the needle.
        Entity raw = ownerId >= 0 ? level.m_6815_(ownerId) : null;
        SecondSisterEntity owner = raw instanceof SecondSisterEntity o && o.m_6084_() ? o : null;
        if (owner == null || f_19797_ > LIFE) { m_146870_(); return; }

        // Block check first — a living target behind a wall must not be hittable. The
        // clip end also caps the hit search.
        BlockHitResult block = level.m_45547_(new ClipContext(pos, next, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // If a block is hit, the search segment ends at the contact point, so entities beyond it
        // are ignored.
        Vec3 end = block.m_6662_() == HitResult.Type.MISS ? next : block.m_82450_();

        // The nearest living foe whose box the flight crosses this tick.
        LivingEntity hit = null;
        double nearest = Double.MAX_VALUE;
        // The query box is padded by 1.0 so entities whose boxes only reach into the segment are
        // still found. Only the owner's foes are considered.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(pos, end).m_82400_(1.0),
                owner::isFoe)) {
            // Each target's box is widened by 0.25 per side before the segment test.
            Optional<Vec3> clip = e.m_20191_().m_82400_(0.25).m_82371_(pos, end);
            if (clip.isPresent()) {
                // Squared distance is enough here because the values are only compared.
                double d = clip.get().m_82557_(pos);
                if (d < nearest) {
                    nearest = d;
                    hit = e;
                }
            }
        }
        if (hit != null) {
            // The owner deals the damage, with the needle's motion passed along.
            owner.needleHits(hit, motion);
            // The burst shows at 60% of the target's height, not at the contact point.
            snap(level, hit.m_20182_().m_82520_(0.0, hit.m_20206_() * 0.6, 0.0));
            return;
        }
        if (block.m_6662_() != HitResult.Type.MISS) {
            snap(level, end);
            return;
        }
        // The needle moves only when nothing was hit, since snap() discards it.
        m_146884_(next);
        turnTo(motion);
    }

    /** Shatter on contact: a little spray and the needle's hit sound. */
    private void snap(ServerLevel level, Vec3 at) {
        level.m_8767_(VENOM, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.25, 0.25, 0.25, 0.0);
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.15, 0.15, 0.15, 0.05);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11685_, SoundSource.HOSTILE, 0.8F, 1.6F);
        m_146870_();
    }

    @Override
    public boolean m_142391_() {
        // The needle is never written to disk. ownerId is a runtime id, so the save hooks below
        // stay empty.
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}
}
