package com.elneren.wukong.boss.heavenlykings;

import java.util.ArrayDeque;
import java.util.Deque;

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
 * A heavenly king's dragon: it takes off from the king's shoulder and flies a scripted path, either a
 * charge through the foe, a coil around it that bites twice, or an escort circling an ally without
 * striking. It is spawned server-side and vanishes after {@link #life()} ticks, so nothing is saved.
 */
public class HeavenlyKingsJiaoEntity extends Entity {
    /**
     * Modes are synced ints. Any value other than COIL or ESCORT flies, lives and strikes as
     * CHARGE.
     */
    public static final int CHARGE = 0;     // dives past the foe, then loops back to the king
    public static final int COIL = 1;       // circles the foe, climbing, and bites twice
    public static final int ESCORT = 2;     // circles the escorted entity without striking
    /**
     * Each lifetime equals its path's length: charge 26+30=56, coil 16+60+16=92, escort 12+48=60.
     */
    public static final int CHARGE_LIFE = 56;
    public static final int COIL_LIFE = 92;
    public static final int ESCORT_LIFE = 60;
    /**
     * One position is added per tick, so the body spans the last 44 ticks.
     */
    public static final int TRAIL = 44;             // positions kept for the drawn body
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(HeavenlyKingsJiaoEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_KING =
            SynchedEntityData.m_135353_(HeavenlyKingsJiaoEntity.class, EntityDataSerializers.f_135028_);

    /** The king that summoned it (server side only). */
    @Nullable
    private HeavenlyKingEntity king;
    /** The entity it flies at or escorts. */
    @Nullable
    private LivingEntity foe;
    /**
     * Only summon() sets start and aim. A dragon built any other way also has no king and removes
     * itself on its first server tick.
     */
    private Vec3 start = Vec3.f_82478_;  // where it took off
    private Vec3 aim = Vec3.f_82478_;    // the foe's centre, tracked for the first 24 ticks
    private boolean struck;  // whether the charge has caught anyone yet
    private int bites;       // victims caught so far
    /** Recent positions, newest first, for drawing its body. */
    public final Deque<Vec3> trail = new ArrayDeque<>();

    public HeavenlyKingsJiaoEntity(EntityType<? extends HeavenlyKingsJiaoEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;       // it flies a scripted path, not a physics vector
        this.f_19811_ = true;       // not culled
        this.m_20242_(true);
    }

    /**
     * king and foe live only on this server object. The client learns the king through DATA_KING.
     */
    public static HeavenlyKingsJiaoEntity summon(ServerLevel level, HeavenlyKingEntity king, LivingEntity foe, int mode) {
        HeavenlyKingsJiaoEntity jiao = new HeavenlyKingsJiaoEntity(HeavenlyKingsRegistry.JIAO.get(), level);
        Vec3 shoulder = king.bodyPoint(1.6, 3.6, 0.8);  // takes off from above the king's shoulder
        // starts facing the king's way
        jiao.m_7678_(shoulder.f_82479_, shoulder.f_82480_, shoulder.f_82481_, king.m_146908_(), 0.0f);
        jiao.king = king;
        jiao.foe = foe;
        jiao.start = shoulder;
        jiao.aim = foe.m_20182_().m_82520_(0.0, foe.m_20206_() * 0.5, 0.0);
        jiao.f_19804_.m_135381_(DATA_MODE, mode);
        jiao.f_19804_.m_135381_(DATA_KING, king.m_19879_());
        level.m_7967_(jiao);
        level.m_6263_(null, shoulder.f_82479_, shoulder.f_82480_, shoulder.f_82481_,
                SoundEvents.f_11894_, SoundSource.HOSTILE, 1.0f, 1.6f);
        return jiao;
    }

    /** The flight mode: {@link #CHARGE}, {@link #COIL} or {@link #ESCORT}. */
    public int getMode() { return this.f_19804_.m_135370_(DATA_MODE); }

    /** How many ticks it flies in its mode. */
    public int life() { return getMode() == COIL ? COIL_LIFE : getMode() == ESCORT ? ESCORT_LIFE : CHARGE_LIFE; }

    /** Sends a dragon to circle {@code vaishravana} without striking. */
    public static HeavenlyKingsJiaoEntity escort(ServerLevel level, HeavenlyKingEntity king, LivingEntity vaishravana) {
        return summon(level, king, vaishravana, ESCORT);
    }

    /** Opacity at the given age: fades in over 5 ticks and out over the last 8. */
    public float alpha(float age) {
        // Example for a charge (life 56): at age 2 the alpha is min(0.4, 6.75)=0.4, and at age 52
        // it is min(10.4, 0.5)=0.5.
        return Mth.m_14036_(Math.min(age / 5.0F, (life() - age) / 8.0F), 0.0F, 1.0F);
    }

    @Override
    public void m_8119_() {
        this.f_19854_ = m_20185_(); this.f_19855_ = m_20186_(); this.f_19856_ = m_20189_();
        super.m_8119_();
        // This runs before the side check, so the client keeps a trail to draw.
        this.trail.addFirst(m_20182_());
        while (this.trail.size() > TRAIL) this.trail.removeLast();
        if (m_9236_().f_46443_) {
            if (this.f_19797_ % 2 == 0) m_9236_().m_7106_(ParticleTypes.f_123796_, m_20185_(), m_20186_(), m_20189_(), 0.0, 0.01, 0.0);
            return;
        }
        ServerLevel level = (ServerLevel) m_9236_();
        if (this.king == null || !this.king.m_6084_() || this.f_19797_ >= life()) {
            // its own exit: a burst where it vanishes
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_(), m_20189_(), 20, 0.8, 0.8, 0.8, 0.05);
            m_146870_();
            return;
        }
        // After tick 24, aim stays fixed, so the charge stops following the foe.
        if (this.foe != null && this.foe.m_6084_() && this.f_19797_ < 24) {
            this.aim = this.foe.m_20182_().m_82520_(0.0, this.foe.m_20206_() * 0.5, 0.0);
        }
        // The path is evaluated one tick ahead, and the heading is taken from the current position
        // toward that next point.
        Vec3 next = getMode() == COIL ? coilPath(this.f_19797_ + 1)
                : getMode() == ESCORT ? escortPath(this.f_19797_ + 1) : chargePath(this.f_19797_ + 1);
        Vec3 facing = next.m_82546_(m_20182_());
        // A near-zero step leaves the rotation unchanged instead of taking the angle of a zero
        // vector.
        if (facing.m_82556_() > 1.0E-6) {
            // face along the heading
            m_146922_((float) (Mth.m_14136_(facing.f_82481_, facing.f_82479_) * 57.2957763671875) - 90.0F);
            m_146926_((float) (-Mth.m_14136_(facing.f_82480_, facing.m_165924_()) * 57.2957763671875));
        }
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        strike(level);
    }

    /** Dive past the foe, then arc back toward the king's other shoulder. */
    private Vec3 chargePath(int t) {
        Vec3 over = this.aim.m_82546_(this.start);
        // The point past is 8 blocks beyond the aim, along the line from start to aim.
        Vec3 past = this.aim.m_82549_(over.m_82541_().m_82490_(8.0));  // overshoot the foe
        if (t <= 26) {
            double f = t / 26.0;
            // This is a smoothstep that eases in and out: f=0.5 gives s=0.5, and f=0.25 gives
            // s≈0.156.
            double s = f * f * (3.0 - 2.0 * f);
            return this.start.m_165921_(past, s).m_82520_(0.0, Math.sin(f * Math.PI) * 1.5, 0.0);
        }
        double f = (t - 26) / 30.0;
        Vec3 home = this.king == null ? this.start : this.king.bodyPoint(-1.6, 4.4, 0.4); // back onto his other shoulder
        // The offset is perpendicular to the dive in the horizontal plane. It swings out up to 6
        // blocks and rises up to 4 at mid-return.
        Vec3 side = new Vec3(-over.f_82481_, 0.0, over.f_82479_).m_82541_().m_82490_(6.0);
        return past.m_165921_(home, f).m_82549_(side.m_82490_(Math.sin(f * Math.PI))).m_82520_(0.0, Math.sin(f * Math.PI) * 4.0, 0.0);
    }

    /** Wheel around the foe in a climbing coil, lunging in twice, then fly off. */
    private Vec3 coilPath(int t) {
        Vec3 centre = this.foe != null && this.foe.m_6084_() ? this.foe.m_20182_() : this.aim;
        if (t <= 16) {
            double f = t / 16.0;
            Vec3 shoulder = centre.m_82520_(3.4, 1.2, 0.0);
            return this.start.m_165921_(shoulder, f).m_82520_(0.0, Math.sin(f * Math.PI) * 2.0, 0.0);
        }
        if (t <= 76) {
            double f = (t - 16) / 60.0;
            // 2.2 turns over 60 ticks is about 13.2° per tick.
            double a = f * 6.2831854820251465 * 2.2;                  // a little over two turns
            double r = 3.4;
            // The radius dips to 3.4-2.6=0.8 at k=3 (ticks 41 and 61). Strikes happen at age 41
            // after the move to path point 42, where k=4 and r≈3.4-2.6·0.866≈1.15.
            if ((t >= 38 && t <= 44) || (t >= 58 && t <= 64)) {       // lunges in for the two bites
                double k = t >= 58 ? t - 58 : t - 38;
                r = 3.4 - Math.sin(k / 6.0 * Math.PI) * 2.6;
            }
            return centre.m_82520_(Math.cos(a) * r, 1.2 + f * 3.6, Math.sin(a) * r);
        }
        double f = (t - 76) / 16.0;                                   // then away, up and off
        return centre.m_82520_(3.4, 4.8 + f * 10.0, f * 8.0);
    }

    /** Fly out beside the escorted entity, then circle it, bobbing up and down. */
    private Vec3 escortPath(int t) {
        Vec3 centre = this.foe != null && this.foe.m_6084_() ? this.foe.m_20182_().m_82520_(0.0, this.foe.m_20206_() * 0.5, 0.0) : this.aim;
        if (t <= 12) {                                                // out to its side
            double f = t / 12.0;
            return this.start.m_165921_(centre.m_82520_(4.0, 0.0, 0.0), f).m_82520_(0.0, Math.sin(f * Math.PI) * 2.0, 0.0);
        }
        double f = (t - 12) / 48.0;
        double a = f * 6.2831854820251465 * 1.6;                      // 1.6 turns around it
        return centre.m_82520_(Math.cos(a) * 4.0, Math.sin(f * Math.PI * 3.0) * 1.5, Math.sin(a) * 4.0);
    }

    /** The charge strikes the king's foes it meets within its first 30 ticks until it has caught one;
     *  the coil bites at ticks 41 and 61; the escort never strikes. */
    private void strike(ServerLevel level) {
        if (this.king == null) return;
        if (getMode() == ESCORT) return;
        // the coil's two bites
        boolean cutA = getMode() == COIL && this.f_19797_ == 41;
        boolean cutB = getMode() == COIL && this.f_19797_ == 61;
        boolean pierce = getMode() == CHARGE && !this.struck && this.f_19797_ <= 30;
        if (!cutA && !cutB && !pierce) return;
        // Bites reach 1.6 around the body, charge hits 1.2.
        AABB box = m_20191_().m_82400_(cutA || cutB ? 1.6 : 1.2);
        for (LivingEntity unit : level.m_6443_(LivingEntity.class, box, this.king::isGauntletFoe)) {
            // Each bite does a 0.6 share of the king's attack, and a charge hit does a 0.9 share.
            if (unit.m_6469_(this.king.gauntletBlow(), this.king.gauntletDamage(cutA || cutB ? 0.6f : 0.9f))) {
                level.m_8767_(ParticleTypes.f_123797_, unit.m_20185_(), unit.m_20227_(0.6),
                        unit.m_20189_(), 14, 0.4, 0.6, 0.4, 0.3);
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_11865_, SoundSource.HOSTILE, 1.4f, 0.7f);
                if (pierce) {  // knocked along its flight
                    // When that vector is near zero, the push falls back to the start-to-aim
                    // direction.
                    Vec3 heave = m_20184_().m_82556_() > 1.0E-4 ? m_20184_() : this.aim.m_82546_(this.start);
                    // The push is flattened to horizontal before normalizing, so knockback never
                    // lifts or drops the target.
                    heave = heave.m_82542_(1.0, 0.0, 1.0).m_82541_();
                    unit.m_147240_(0.8, -heave.f_82479_, -heave.f_82481_);
                    unit.f_19864_ = true;
                }
            }
            // These are set for every foe found in the box, even if the hurt call returned false.
            // A charge therefore hits everyone caught on its first contact tick, then stops.
            this.struck = true;
            this.bites++;
        }
    }

    /** The king who released this dragon, from the synced id. */
    @Nullable
    public HeavenlyKingEntity king() {
        // This works on both sides through the synced id. The default of -1 means no king, which
        // gives null.
        Entity e = m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_KING));
        return e instanceof HeavenlyKingEntity k ? k : null;
    }

    /** Whether {@code k} summoned this dragon (server side). */
    public boolean ownedBy(HeavenlyKingEntity k) { return this.king == k; }

    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6783_(double distance) { return distance < 160.0 * 160.0; }
    /**
     * The render box is widened by 16 because the drawn trail reaches far from the head.
     */
    @Override public AABB m_6921_() { return m_20191_().m_82400_(16.0); }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_MODE, CHARGE);
        this.f_19804_.m_135372_(DATA_KING, -1);
    }
    /**
     * Nothing is saved. A reloaded dragon has no king and removes itself on its first server tick.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
