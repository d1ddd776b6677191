package com.elneren.wukong.boss.chenloong;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Chen Loong's tail strike. It warns, rises out of the ground at its spot, sweeps a full turn around
 * that spot and sinks again; anything the sweep catches is thrown sideways along the swing.
 *
 * Hits are dealt on the server only. DATA_YAW / DATA_SPIN are synced so the client can derive
 * rise, lean and sweep from the entity's age.
 */
public class ChenLoongTail extends Entity {
    public static final int WARN = 14;   // warning before the tail breaks out
    public static final int RISE = 8;    // rising to full height
    public static final int SWEEP = 24;  // the swing
    public static final int SINK = 10;   // sinking back down
    public static final int LIFE = WARN + RISE + SWEEP + SINK; // 56 ticks
    public static final double REACH = 3.6;

    /**
     * DATA_YAW holds the sweep's start yaw and DATA_SPIN its direction, +1 or -1. spawn sets both
     * once, and both sides read them.
     */
    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.m_135353_(ChenLoongTail.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_SPIN =
            SynchedEntityData.m_135353_(ChenLoongTail.class, EntityDataSerializers.f_135028_);

    @Nullable private ChenLoongEntity owner;
    private float strength;
    /**
     * UUIDs this tail has already hit. The breakout and the sweep share it, so each entity is
     * thrown at most once per strike.
     */
    private final Set<UUID> struck = new HashSet<>();

    public ChenLoongTail(EntityType<? extends ChenLoongTail> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** Release the tail strike at {@code origin}, starting its sweep at {@code yaw}. */
    public static ChenLoongTail spawn(ChenLoongEntity owner, Vec3 origin, float yaw, boolean clockwise, float strength) {
        // owner and strength are plain fields, neither synced nor saved, so only this server
        // instance knows them. The client gets only yaw and spin.
        ChenLoongTail t = new ChenLoongTail(ChenLoongRegistry.TAIL.get(), owner.m_9236_());
        t.owner = owner;
        t.strength = strength;
        t.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, yaw, 0.0F);
        t.f_19804_.m_135381_(DATA_YAW, yaw);
        t.f_19804_.m_135381_(DATA_SPIN, clockwise ? 1 : -1);
        owner.m_9236_().m_7967_(t);
        return t;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_SPIN, 1);
    }

    @Nullable
    public ChenLoongEntity owner() {
        return owner;
    }

    /** 0..1 rise amount by age: nothing during WARN, rise during RISE, hold through SWEEP, sink during SINK. */
    public float risen(float age) {
        if (age < WARN) {
            return 0.0F;
        }
        // Ease-out: t = 0.5 (age 18) gives 0.75, so most of the height comes early.
        if (age < WARN + RISE) {
            float t = (age - WARN) / RISE;
            return 1.0F - (1.0F - t) * (1.0F - t); // ease-out rise
        }
        if (age < WARN + RISE + SWEEP) {
            return 1.0F; // stays up for the whole sweep
        }
        // Sinks linearly from age 46 to 56. Age 51 gives 0.5, and the clamp holds 0 past LIFE.
        return Mth.m_14036_(1.0F - (age - (WARN + RISE + SWEEP)) / SINK, 0.0F, 1.0F);
    }

    /** 0..1 forward lean of the raised tail: leans in at the start of the sweep, holds, then eases back. */
    public float lean(float age) {
        // a counts ticks since the sweep phase began at age 22. The lean reaches 1 at a = 5, then
        // eases back over 6 ticks after SWEEP (age 46 to 52), before the sink ends at 56.
        float a = age - WARN - RISE;
        if (a <= 0.0F) {
            return 0.0F;
        }
        if (a < 5.0F) {
            return a / 5.0F;        // lean forward
        }
        if (a < SWEEP) {
            return 1.0F;            // hold the lean through the sweep
        }
        return Mth.m_14036_(1.0F - (a - SWEEP) / 6.0F, 0.0F, 1.0F);
    }

    /** The sweep's current world yaw, derived from the synchronized start + spin. */
    public float sweepYaw(float age) {
        float sweepStart = WARN + RISE + 3; // the swing starts a few ticks into the sweep phase
        // The turn spans SWEEP - 3 = 21 ticks, age 25 to 46. The clamp holds the start yaw before
        // that and a full turn after.
        float t = Mth.m_14036_((age - sweepStart) / (float) (SWEEP - 3), 0.0F, 1.0F);
        t = t * t * (3.0F - 2.0F * t); // smoothstep: accelerate in, settle out
        // Smoothstep maps t = 0.5 to 0.5, so halfway (age 35.5) the yaw is start + 180 * spin. The
        // sign of spin picks the turn direction.
        return this.f_19804_.m_135370_(DATA_YAW)
                + this.f_19804_.m_135370_(DATA_SPIN) * 360.0F * t;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client spawns particles and returns. Every hit below runs past this return, which
        // the ServerLevel cast relies on.
        if (this.m_9236_().f_46443_) {
            if (this.f_19797_ < WARN + RISE) { // ground breaking as it rises
                for (int i = 0; i < 3; i++) {
                    double a = this.f_19796_.m_188500_() * Math.PI * 2.0;
                    double d = this.f_19796_.m_188500_() * 1.4;
                    // The first particle type is used during WARN and the second while rising.
                    this.m_9236_().m_7106_(this.f_19797_ < WARN ? ParticleTypes.f_175830_ : ParticleTypes.f_123759_,
                            this.m_20185_() + Math.cos(a) * d, this.m_20186_() + 0.1,
                            this.m_20189_() + Math.sin(a) * d, 0.0, 0.06, 0.0);
                }
            }
            return;
        }
        // owner is not saved, so a tail with no owner is discarded on its next server tick.
        // Otherwise LIFE ends it at age 57.
        if (owner == null || !owner.m_6084_() || this.f_19797_ > LIFE) {
            this.m_146870_();
            return;
        }
        ServerLevel sl = (ServerLevel) this.m_9236_();
        // Warning cues: two ground bursts before the tail breaks out. They hurt nothing.
        if (f_19797_ == 2 || f_19797_ == 7) {
            groundBurst(sl, 0.8);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11993_, SoundSource.HOSTILE, 1.0F, 0.6F);
        }
        // Computed every tick, but only the sweep below uses it.
        float cur = sweepYaw(this.f_19797_);
        if (this.f_19797_ == WARN) {
            // The tail breaks out: a wide ground burst, and whoever stands right over it is thrown.
            groundBurst(sl, 1.8);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 0.9F, 0.7F);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12363_, SoundSource.HOSTILE, 0.8F, 1.4F);
            for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82377_(1.6, 3.0, 1.6), owner::isFoe)) {
                // Distance is measured at e's own height, so only the 1.6 horizontal radius
                // counts. The box's 3.0 bounds the height.
                if (e.m_20275_(this.m_20185_(), e.m_20186_(), this.m_20189_()) < 1.6 * 1.6 && struck.add(e.m_20148_())) {
                    // Thrown straight away from the tail's position, with a stronger upward part
                    // than the sweep's blow.
                    owner.tailBlow(e, this.strength, e.m_20182_().m_82546_(this.m_20182_()), 0.6, 0.75);
                }
            }
        }

        // Hits while sweeping: a cone in the current swing direction, out to reach. Anything caught
        // is thrown sideways along the swing.
        int sa = this.f_19797_ - WARN - RISE;
        // sa from 3 to 23 matches the three-tick delay in sweepYaw, so hits land at ages 25 to 45
        // while the swing turns.
        if (sa >= 3 && sa < SWEEP) {
            Vec3 dir = Vec3.m_82498_(0.0F, cur);
            // a whoosh every few ticks of the swing
            if (sa % 4 == 0) {
                sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0F, 0.5F);
            }
            // The query box reaches REACH + 1 = 4.6 sideways. The exact test below also allows
            // half the target's width past REACH.
            for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                    new AABB(this.m_20182_(), this.m_20182_())
                            .m_82377_(REACH + 1.0, 4.0, REACH + 1.0), owner::isFoe)) {
                Vec3 rel = e.m_20182_().m_82546_(this.m_20182_());
                // skip anything out of reach, too high or low, or right at the centre (no usable direction)
                Vec3 relFlat = new Vec3(rel.f_82479_, 0, rel.f_82481_);
                double horizontal = relFlat.m_82553_();
                if (horizontal > REACH + e.m_20205_() * 0.5 || rel.f_82480_ > 4.5 || rel.f_82480_ < -1.5
                        || horizontal < 0.3) {
                    continue;
                }
                // within the swing's cone (28 degrees each side of the current direction)
                double angle = Math.toDegrees(Math.acos(
                        Mth.m_14008_(dir.m_82526_(relFlat.m_82541_()), -1.0, 1.0)));
                if (angle < 28 && struck.add(e.m_20148_())) {
                    // (-z, 0, x) is dir turned a quarter turn in the horizontal plane. Multiplied
                    // by spin, it points along the swing, so victims fly sideways rather than
                    // outward.
                    Vec3 around = new Vec3(-dir.f_82481_, 0, dir.f_82479_)
                            .m_82490_(this.f_19804_.m_135370_(DATA_SPIN));
                    owner.tailBlow(e, this.strength, around, 1.2, 0.3);
                }
            }
        }
        // A last burst as the tail starts to sink.
        if (this.f_19797_ == WARN + RISE + SWEEP) {
            // Fires at age 46, one tick after the last sweep hit.
            groundBurst(sl, 1.2);
        }
    }

    /** Dust of the block below plus two particle puffs, scaled by {@code s}. */
    private void groundBurst(ServerLevel sl, double s) {
        BlockState sand = sl.m_8055_(BlockPos.m_274561_(
                this.m_20185_(), this.m_20186_() - 0.5, this.m_20189_()));
        if (!sand.m_60795_()) {
            // The (int) casts truncate the counts: s = 0.8 gives 24, 8 and 24 particles, and s =
            // 1.8 gives 54, 18 and 54.
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, sand), this.m_20185_(),
                    this.m_20186_() + 0.3, this.m_20189_(),
                    (int) (30 * s), s * 0.5, 0.3, s * 0.5, 0.3);
        }
        sl.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                (int) (10 * s), s * 0.4, 0.2, s * 0.4, 0.05);
        sl.m_8767_(ParticleTypes.f_123769_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                (int) (30 * s), s * 0.6, 0.2, s * 0.6, 0.2);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        // Covers the whole sweep, 4.6 sideways and 6 up and down, not just the small body.
        return m_20191_().m_82377_(REACH + 1.0, 6.0, REACH + 1.0);
    }

    @Override
    public boolean m_6783_(double d) {
        // d is compared against 96 * 96 = 9216, a squared distance.
        return d < 96 * 96;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
