/*
 * Spawns short-lived effect entities for the loong, and every factory method (mark, frost, whirl)
 * goes through spawn. spawn places the entity, writes kind, owner id, life, radius and spread into
 * synced data, and adds it to the owner's level. Each tick a FROST effect is moved to the owner's
 * mouthPoint. When f_46443_ is set, the tick only draws particles for the kind. Otherwise it
 * removes the entity if the owner is gone or not m_6084_, and ends it by comparing f_19797_ with
 * life. A MARK calls strike when f_19797_ equals life, then lingers three ticks before removal.
 */
package com.elneren.wukong.boss.kangjinloong;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Transient area effects owned by the loong. One entity, three behaviours ({@link #kind}):
 *
 * <ul>
 *   <li>{@link #MARK} — a marked spot on the ground that, once its fuse runs out, strikes with
 *       lightning damage around that spot.</li>
 *   <li>{@link #FROST} — a breath cone that follows the owner's mouth every tick.</li>
 *   <li>{@link #WHIRL} — a rotating vortex of particles rising around its position.</li>
 * </ul>
 *
 * Each effect removes itself when its life runs out or when its owner is gone or dead.
 */
public class KangJinLoongEffect extends Entity {

    /**
     * Values kept in DATA_KIND. Any other value draws no particles and is removed once f_19797_
     * reaches life, like FROST and WHIRL.
     */
    public static final int MARK = 0;
    public static final int FROST = 1;
    public static final int WHIRL = 2;

    /**
     * The owner is stored as an id, so owner() resolves it on each call instead of holding a
     * reference.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(KangJinLoongEffect.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(KangJinLoongEffect.class, EntityDataSerializers.f_135028_);
    /**
     * The tick on which the effect ends, or for a MARK the tick on which it strikes. spawn raises
     * any value below 1 to 1.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(KangJinLoongEffect.class, EntityDataSerializers.f_135028_);
    /** MARK: strike radius. FROST: cone length. WHIRL: vortex radius. */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(KangJinLoongEffect.class, EntityDataSerializers.f_135029_);
    /** FROST only: cone angle half, in degrees. */
    private static final EntityDataAccessor<Integer> DATA_SPREAD =
            SynchedEntityData.m_135353_(KangJinLoongEffect.class, EntityDataSerializers.f_135028_);

    /** MARK's strike power. Not synced — the client never reads it. */
    private float strength;

    /**
     * The flags are set in the constructor rather than in spawn, so instances built by the
     * registered EFFECT factory get them as well.
     */
    public KangJinLoongEffect(EntityType<? extends KangJinLoongEffect> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * strength is not one of spawn's parameters, so it is assigned on the returned entity. warmup
     * becomes the life, which is the tick on which strike fires.
     */
    public static KangJinLoongEffect mark(KangJinLoongEntity owner, Vec3 at, int warmup, double r, float strength) {
        KangJinLoongEffect e = spawn(owner, MARK, at, warmup, r, 0);
        e.strength = strength;
        return e;
    }

    /**
     * length is stored as the radius and spreadDeg as the cone half-angle in degrees.
     */
    public static KangJinLoongEffect frost(KangJinLoongEntity owner, int life, double length, int spreadDeg) {
        // Spawned at the mouth; each tick moves it back to the mouth while the owner exists.
        return spawn(owner, FROST, owner.mouthPoint(), life, length, spreadDeg);
    }

    public static KangJinLoongEffect whirl(KangJinLoongEntity owner, Vec3 at, int life, double radius) {
        return spawn(owner, WHIRL, at, life, radius, 0);
    }

    /**
     * Builds the entity in the owner's level, puts it at the given point with zero rotations,
     * writes all five synced entries and adds it to the level before returning. A life of 0 or -5
     * becomes 1, and the radius is narrowed from double to float.
     */
    private static KangJinLoongEffect spawn(KangJinLoongEntity owner, int kind, Vec3 at, int life, double radius, int spread) {
        KangJinLoongEffect e = new KangJinLoongEffect(KangJinLoongRegistry.EFFECT.get(), owner.m_9236_());
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        e.f_19804_.m_135381_(DATA_KIND, kind);
        e.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        e.f_19804_.m_135381_(DATA_LIFE, Math.max(1, life));
        e.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        e.f_19804_.m_135381_(DATA_SPREAD, spread);
        owner.m_9236_().m_7967_(e);
        return e;
    }

    @Override
    protected void m_8097_() {
        // Starting values until spawn overwrites them: MARK, owner id -1, life 20, radius 2 and
        // spread 15.
        f_19804_.m_135372_(DATA_KIND, MARK);
        f_19804_.m_135372_(DATA_OWNER, -1);
        f_19804_.m_135372_(DATA_LIFE, 20);
        f_19804_.m_135372_(DATA_RADIUS, 2f);
        f_19804_.m_135372_(DATA_SPREAD, 15);
    }

    public int kind() {
        return f_19804_.m_135370_(DATA_KIND);
    }

    public int life() {
        return f_19804_.m_135370_(DATA_LIFE);
    }

    public float radius() {
        return f_19804_.m_135370_(DATA_RADIUS);
    }

    public int spread() {
        return f_19804_.m_135370_(DATA_SPREAD);
    }

    /**
     * Passes the synced id to m_6815_ and keeps the result only when it is a KangJinLoongEntity,
     * so any other result becomes null. Both the tick and particles handle that null.
     */
    @Nullable
    public KangJinLoongEntity owner() {
        return m_9236_().m_6815_(f_19804_.m_135370_(DATA_OWNER)) instanceof KangJinLoongEntity e ? e : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        KangJinLoongEntity owner = owner();
        // This runs before the f_46443_ branch, so the move happens on both paths and the FROST
        // particle cone starts from the current mouth.
        if (kind() == FROST && owner != null) {
            Vec3 mouth = owner.mouthPoint();
            m_6034_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_);
        }
        // On this side only particles are drawn; the owner checks, the strike and removal below
        // are skipped.
        if (m_9236_().f_46443_) {
            particles(owner);
            return;
        }
        // A missing or not-m_6084_ owner removes an effect of any kind at once, before its life is
        // compared.
        if (owner == null || !owner.m_6084_()) {
            m_146870_();
            return;
        }

        int life = life();
        // With life 40, strike runs when f_19797_ is 40 and removal happens at 43. The == test
        // ties the strike to that one tick value.
        if (kind() == MARK) {
            if (f_19797_ == life) strike((ServerLevel) m_9236_(), owner);
            if (f_19797_ >= life + 3) m_146870_();
        } else if (f_19797_ >= life) {
            m_146870_();
        }
    }

    /**
     * Strikes at the entity's current position with the synced radius and the stored strength. The
     * sound's pitch is 1.4 plus a random float scaled by 0.3.
     */
    private void strike(ServerLevel level, KangJinLoongEntity owner) {
        Vec3 at = m_20182_();
        float r = radius();
        owner.thunderFlash(level, at, r, 2);
        owner.zap(at, r, strength, 0.6, 0.3);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_12090_, SoundSource.HOSTILE, 0.5f, 1.4f + f_19796_.m_188501_() * 0.3f);
    }

    /**
     * owner may be null here; only FROST depends on it, and it draws nothing without one.
     */
    private void particles(@Nullable KangJinLoongEntity owner) {
        float r = radius();
        switch (kind()) {
            case MARK -> {
                // Random points inside the marked circle until the fuse runs out.
                if (f_19797_ < life() && f_19796_.m_188503_(2) == 0) {
                    double ang = f_19796_.m_188500_() * Math.PI * 2.0;
                    // rr is r scaled by a random factor, so points spread from the centre out
                    // towards the circle's edge.
                    double rr = r * f_19796_.m_188500_();
                    m_9236_().m_7106_(ParticleTypes.f_175830_,
                            m_20185_() + Math.cos(ang) * rr, m_20186_() + 0.1, m_20189_() + Math.sin(ang) * rr,
                            0.0, 0.08, 0.0);
                }
            }
            case FROST -> {
                if (owner == null) return;
                // The cone axis is headDirection, and each of six particles sits at a random
                // fraction along of the length. Sideways scatter grows as tan(spread) * r * along:
                // spread 15, r 8, along 0.5 gives about 0.268 * 8 * 0.5 ≈ 1.07, then scaled by 0.6
                // per axis.
                Vec3 dir = owner.headDirection();
                for (int i = 0; i < 6; i++) {
                    double along = f_19796_.m_188500_();
                    double spread = Math.tan(Math.toRadians(spread())) * r * along;
                    Vec3 pos = m_20182_()
                            .m_82549_(dir.m_82490_(r * along))
                            .m_82520_(f_19796_.m_188583_() * spread * 0.6, f_19796_.m_188583_() * spread * 0.6, f_19796_.m_188583_() * spread * 0.6);
                    // Particles drift along the cone's direction.
                    Vec3 drift = dir.m_82490_(0.25 + f_19796_.m_188500_() * 0.2);
                    // i = 0 and 3 use the first particle type, the other four use the second.
                    m_9236_().m_7106_(i % 3 == 0 ? ParticleTypes.f_123796_ : ParticleTypes.f_175821_,
                            pos.f_82479_, pos.f_82480_, pos.f_82481_, drift.f_82479_, drift.f_82480_, drift.f_82481_);
                }
            }
            case WHIRL -> {
                // A column up to 7 blocks high that widens towards the top.
                for (int i = 0; i < 5; i++) {
                    double a = f_19796_.m_188500_() * Math.PI * 2.0;
                    double y = f_19796_.m_188500_() * 7.0;
                    // The ring radius grows from 0.3r at the base to r at height 7. For example, r
                    // 4 and y 3.5 give 4 * (0.3 + 0.35) = 2.6.
                    double rr = r * (0.3 + y / 7.0 * 0.7);
                    double x = m_20185_() + Math.cos(a) * rr;
                    double z = m_20189_() + Math.sin(a) * rr;
                    // Tangential velocity makes the column spin.
                    m_9236_().m_7106_(i % 2 == 0 ? ParticleTypes.f_175821_ : ParticleTypes.f_123796_,
                            x, m_20186_() + y, z, -Math.sin(a) * 0.35, 0.12, Math.cos(a) * 0.35);
                }
            }
            default -> {
            }
        }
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
        // Grows the box by radius + 2 on each side, for example 5 for radius 3. A WHIRL instead
        // gets 9 vertically, to cover its 7-block column.
        double r = radius() + 2;
        return m_20191_().m_82377_(r, kind() == WHIRL ? 9.0 : r, r);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared against 128 squared, which is 16384.
        return distance < 128.0 * 128.0;
    }

    /**
     * Both tag methods are empty, so kind, owner, life, radius, spread and strength never go into
     * or come out of a tag.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
