package com.elneren.wukong.boss.jiaoloong;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Loong's tail — it heaves up from the water, whips along its yaw and sinks back.
 * Lifecycle:
 * <pre>
 *  0..13   TELL  — bubbles and spray at the spawn point (boil at tick 1)
 *  14      emerge — column splash and a hit around the base
 *  14..18  RISE  — the tail heaves up (emerged 0→1)
 *  19..27  WHIP  — the tail bends down along its yaw (bend 0→1), slap at tick 26
 *  28..37  SINK  — the tail settles back into the water (sunk 0→1)
 *  38      gone
 * </pre>
 * The server removes it when its owner is gone or dead, or its life is over.
 */
public class JiaoLoongTailEntity extends Entity {

    public static final int TELL = 14;   // submerged tell before the emerge
    public static final int RISE = 5;    // tail heaves up
    public static final int WHIP = 9;    // bends down along the lash
    public static final int SINK = 10;   // settles in the water
    /**
     * Ticks run from 0 to 38 inclusive, and tick() removes the tail once the age exceeds LIFE.
     */
    public static final int LIFE = TELL + RISE + WHIP + SINK; // 38
    /** Tick at which the tail slaps down. */
    public static final int SLAP_AT = 26;

    /** Reach of the slap from the base along the lash direction. */
    public static final double REACH = 5.6;
    /** Horizontal half-size of the emerge hit box. */
    public static final double WIDTH = 1.8;
    /** Model scale. */
    public static final float SIZE = 1.45F;

    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(JiaoLoongTailEntity.class, EntityDataSerializers.f_135028_);

    @Nullable
    private UUID ownerId;
    @Nullable
    private JiaoLoongEntity ownerCache;
    /**
     * Each entity is hit at most once per tail. Anyone struck at the emerge is skipped by the
     * slap.
     */
    private final Set<UUID> struck = new HashSet<>();

    public JiaoLoongTailEntity(EntityType<? extends JiaoLoongTailEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true); // no physics, no gravity
    }

    /**
     * Spawns the tail at the given point, lashing along the given yaw.
     */
    public static JiaoLoongTailEntity spawn(ServerLevel level, JiaoLoongEntity owner,
                                            Vec3 at, float yaw) {
        JiaoLoongTailEntity tail = new JiaoLoongTailEntity(JiaoLoongRegistry.TAIL.get(), level);
        tail.ownerId = owner.m_20148_();
        tail.ownerCache = owner;
        // The owner's numeric id is synced because ownerId is never synced. owner() uses it as the
        // lookup when the level is not a ServerLevel, and -1 means no owner.
        tail.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        // lash() reads this yaw, so the slap direction is fixed at spawn.
        tail.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
        tail.m_146922_(yaw);
        tail.f_19859_ = yaw;
        level.m_7967_(tail);
        return tail;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER, -1);
    }

    // ── the swing easing curves ─────────────────────────────────────────────────

    /** Unit forward of the tail's yaw — the direction the tail slaps along. */
    public Vec3 lash() {
        return Vec3.m_82498_(0, this.m_146908_());
    }

    /**
     * For example, at age 16.5 the input is (16.5 - 14) / 5 = 0.5, which gives 0.5.
     */
    public static float emerged(float age) {
        return smooth((age - TELL) / (float) RISE);
    }

    public static float bend(float age) {
        return smooth((age - TELL - RISE) / (float) WHIP);
    }

    public static float sunk(float age) {
        return smooth((age - TELL - RISE - WHIP) / (float) SINK);
    }

    /**
     * This is a clamped smoothstep. Below phase 0 it is 0, above phase 1 it is 1, and 0.25 maps to
     * 0.15625.
     */
    private static float smooth(float f) {
        f = Mth.m_14036_(f, 0, 1);
        return f * f * (3 - 2 * f);
    }

    @Nullable
    public JiaoLoongEntity owner() {
        // A cached owner is reused until it is removed. On the server it is then found again by
        // UUID.
        if (ownerCache != null && !ownerCache.m_213877_()) return ownerCache;
        if (this.m_9236_() instanceof ServerLevel server) {
            if (ownerId != null && server.m_8791_(ownerId) instanceof JiaoLoongEntity jiao) {
                ownerCache = jiao;
                return jiao;
            }
            return null;
        }
        return this.m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_OWNER)) instanceof JiaoLoongEntity jiao
                ? jiao : null;
    }

    public boolean isOwnedBy(JiaoLoongEntity jiao) {
        // ownerId is set only by spawn, so any other instance answers false here.
        return jiao.m_20148_().equals(ownerId);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Hits, effects and removal all run on the server only.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        JiaoLoongEntity owner = owner();
        // Nothing is saved, so a tail without ownerId gets a null owner and is removed here on its
        // first tick.
        if (owner == null || !owner.m_6084_() || this.f_19797_ > LIFE) {
            this.m_146870_();
            return;
        }

        Vec3 base = this.m_20182_();
        double water = base.f_82480_ + 0.35; // water surface just above the base
        int t = this.f_19797_;

        // ── TELL: bubbles and spray at the spawn point ──
        if (t < TELL && t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123772_, base.f_82479_, water + 0.05, base.f_82481_,
                6, 0.6, 0.02, 0.6, 0.02);
            level.m_8767_(JiaoLoongSplashEntity.SPRAY,
                    base.f_82479_, water + 0.1, base.f_82481_, 5, 0.5, 0.05, 0.5, 0.1);
        }

        // ── the water starts boiling ──
        if (t == 1) {
            JiaoLoongSplashEntity.spawn(level, new Vec3(base.f_82479_, water, base.f_82481_),
                    JiaoLoongSplashEntity.BOIL, 1.4, 16);
            level.m_6263_(null, base.f_82479_, water, base.f_82481_, SoundEvents.f_11775_,
                    SoundSource.HOSTILE, 1.5F, 0.6F);
        }

        // ── EMERGE: column splash, and a hit on anyone right at the base ──
        if (t == TELL) {
            JiaoLoongSplashEntity.spawn(level, new Vec3(base.f_82479_, water, base.f_82481_),
                    JiaoLoongSplashEntity.COLUMN, 1.6, 14);
            level.m_8767_(JiaoLoongSplashEntity.SPRAY,
                    base.f_82479_, water + 0.5, base.f_82481_, 20, 0.7, 0.6, 0.7, 0.3);
            level.m_6263_(null, base.f_82479_, water, base.f_82481_, SoundEvents.f_12278_,
                    SoundSource.HOSTILE, 2.0F, 0.6F);
            AABB crown = new AABB(base, base).m_82377_(WIDTH, 3.0, WIDTH);
            for (LivingEntity living : level.m_6443_(LivingEntity.class, crown,
                    owner::isFoe)) {
                // The entity's own Y is used, so only horizontal distance counts. A radius of 1.6
                // is tighter than the 1.8 query box.
                if (living.m_20275_(base.f_82479_, living.m_20186_(), base.f_82481_) < 1.6 * 1.6
                        && struck.add(living.m_20148_())) {
                    owner.tailBlow(living, 0.7F, living.m_20182_().m_82546_(base), 0.3, 0.85);
                }
            }
        }

        // ── SLAP: hits everyone along the line from the base to the tip ──
        if (t == SLAP_AT) {
            Vec3 tip = base.m_82549_(lash().m_82490_(REACH));
            // This box is only a broad prefilter; the segment test below decides the hit.
            AABB carve = new AABB(base, tip).m_82377_(2.8, 3.0, 2.8);
            for (LivingEntity living : level.m_6443_(LivingEntity.class, carve,
                    owner::isFoe)) {
                // The box is widened 0.9 sideways, and the segment runs at the entity's own height
                // plus 0.5, so only horizontal alignment matters. The end-point checks catch a
                // segment that starts or ends inside the box.
                AABB box = living.m_20191_().m_82377_(0.9, 0, 0.9);
                Vec3 a = new Vec3(base.f_82479_, living.m_20186_() + 0.5, base.f_82481_);
                Vec3 b = new Vec3(tip.f_82479_, living.m_20186_() + 0.5, tip.f_82481_);
                if ((box.m_82371_(a, b).isPresent() || box.m_82390_(a) || box.m_82390_(b))
                        && living.m_20186_() < water + 2.0 && struck.add(living.m_20148_())) {
                    owner.tailBlow(living, 0.9F, lash(), 0.9, 0.3);
                }
            }
            // the crack — dense spray marching from the base to the tip
            for (int i = 1; i <= 6; i++) {
                // Six points are spaced REACH / 6 ≈ 0.93 apart. The tip is included and the base
                // is not.
                Vec3 p = base.m_82549_(lash().m_82490_(REACH * i / 6.0));
                level.m_8767_(JiaoLoongSplashEntity.SPRAY,
                        p.f_82479_, water + 0.2, p.f_82481_, 12, 0.5, 0.2, 0.5, 0.25);
            }
            JiaoLoongSplashEntity.spawn(level,
                    new Vec3(tip.f_82479_, water, tip.f_82481_).m_82546_(lash().m_82490_(1.0)),
                    JiaoLoongSplashEntity.RING, 2.2, 14);
            level.m_6263_(null, tip.f_82479_, water, tip.f_82481_, SoundEvents.f_11917_,
                    SoundSource.HOSTILE, 2.5F, 0.5F);
        }
        // water streaming off the rising tail before the slap
        if (t > TELL + 2 && t < SLAP_AT && t % 2 == 0) {
            double h = 3.0 * emerged(t) * (1 - 0.6 * bend(t)); // height follows the rise, lower as it bends
            level.m_8767_(JiaoLoongSplashEntity.SPRAY,
                    base.f_82479_, water + h, base.f_82481_, 6, 0.4, h * 0.4, 0.4, 0.0);
        }
    }

    // ── Entity plumbing ─────────────────────────────────────────────────────────

    @Override
    public AABB m_6921_() {
        // wide enough to cover the whole lash
        double r = 8.6;
        // A radius of 8.6 is REACH 5.6 plus a 3-block margin.
        return new AABB(this.m_20185_() - r, this.m_20186_() - 2, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + 9, this.m_20189_() + r);
    }

    @Override public boolean m_6783_(double distance) { return distance < 128.0 * 128.0; }
    @Override public boolean m_142391_() { return false; }
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public void m_7334_(Entity entity) {}
}
