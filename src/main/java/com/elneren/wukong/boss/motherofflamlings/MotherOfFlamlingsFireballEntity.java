package com.elneren.wukong.boss.motherofflamlings;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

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
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A firebolt thrown by the Mother of Flamlings. Lobbed arcing bombs, homing bolts and Flamling
 * spit are all this one entity with a different "kind", so they share the trail and the impact burst.
 *
 * It is reflectable: once its owner is no longer on the boss side it becomes friendly and may hit
 * any living target.
 */
public class MotherOfFlamlingsFireballEntity extends Projectile {

    /** Plain firebolt; used for lobbed bombs. */
    public static final int SCATTER = 0;
    /** Turns toward its target for the first ticks of flight. */
    public static final int HOMING = 1;
    /** Small bolt with a lighter trail and a quieter burst. */
    public static final int SMALL = 2;

    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(MotherOfFlamlingsFireballEntity.class, EntityDataSerializers.f_135028_);

    private static final int MAX_LIFE = 140;
    private static final int HOMING_TICKS = 30;
    /** Degrees the homing bolt may turn toward its target per tick. */
    private static final double HOMING_TURN = 3.5;

    /**
     * damage, burstRadius and fireSeconds are set only in create. A bolt built through the
     * constructor alone deals zero damage in a zero radius.
     */
    private float damage;
    private float burstRadius;
    private int fireSeconds;

    /** Homing target. */
    @Nullable
    private UUID targetId;

    /** Arc mode, used by lobs: travel a parabola from {@code arcFrom} to {@code arcTo}. */
    private Vec3 arcFrom = Vec3.f_82478_;
    private Vec3 arcTo = Vec3.f_82478_;
    private double arcApex;
    private int arcTicks;
    private boolean inArc;

    public MotherOfFlamlingsFireballEntity(EntityType<? extends MotherOfFlamlingsFireballEntity> type, Level level) {
        super(type, level);
    }

    // =========================================================
    // Factories
    // =========================================================

    /** Lob a firebolt onto a fixed point in an arc - a mortar bomb. */
    public static MotherOfFlamlingsFireballEntity lob(ServerLevel level, LivingEntity owner, Vec3 from,
                                                      Vec3 to, double apex, int ticks, float damage) {
        MotherOfFlamlingsFireballEntity bolt = create(level, owner, SCATTER, from, damage, 1.8f, 4);
        if (bolt == null) return null;
        bolt.arcFrom = from;
        bolt.arcTo = to;
        bolt.arcApex = apex;
        // At least 4 keeps arcPoint from dividing by zero and gives the arc a few steps. arcTicks
        // stays 0 on bolts that were not lobbed, which never enter arc mode.
        bolt.arcTicks = Math.max(4, ticks);
        bolt.inArc = true;
        bolt.m_20256_(bolt.arcPoint(1).m_82546_(from)); // so it orients along its flight
        level.m_7967_(bolt);
        return bolt;
    }

    /** Shoot a homing bolt at {@code target}. Re-aims for the first ticks of flight. */
    public static MotherOfFlamlingsFireballEntity spit(ServerLevel level, LivingEntity owner, Vec3 from,
                                                       @Nullable LivingEntity target, Vec3 aim, double speed,
                                                       float damage) {
        MotherOfFlamlingsFireballEntity bolt = create(level, owner, HOMING, from, damage, 1.6f, 4);
        if (bolt == null) return null;
        bolt.targetId = target == null ? null : target.m_20148_();
        Vec3 dir = aim.m_82546_(from);
        // An aim point within 0.01 of the start gives no usable direction, so the bolt flies along
        // the owner's yaw instead.
        bolt.m_20256_(dir.m_82556_() < 1.0e-4
                ? Vec3.m_82498_(0, owner.m_146908_()).m_82490_(speed)
                : dir.m_82541_().m_82490_(speed));
        level.m_7967_(bolt);
        return bolt;
    }

    /** Shoot a small bolt toward {@code aim}. */
    public static MotherOfFlamlingsFireballEntity shoot(ServerLevel level, LivingEntity owner, Vec3 from,
                                                        Vec3 aim, double speed, float damage) {
        MotherOfFlamlingsFireballEntity bolt = create(level, owner, SMALL, from, damage, 1.0f, 3);
        if (bolt == null) return null;
        Vec3 dir = aim.m_82546_(from);
        bolt.m_20256_(dir.m_82556_() < 1.0e-4
                ? Vec3.m_82498_(0, owner.m_146908_()).m_82490_(speed)
                : dir.m_82541_().m_82490_(speed));
        level.m_7967_(bolt);
        return bolt;
    }

    @Nullable
    private static MotherOfFlamlingsFireballEntity create(ServerLevel level, LivingEntity owner, int kind,
                                                          Vec3 from, float damage, float burstRadius, int fire) {
        MotherOfFlamlingsFireballEntity bolt =
                MotherOfFlamlingsRegistry.FIREBALL.get().m_20615_(level);
        // The entity type may return null, and every factory passes that null on to its caller.
        if (bolt == null) return null;
        bolt.m_5602_(owner);
        bolt.f_19804_.m_135381_(DATA_KIND, kind);
        bolt.damage = damage;
        bolt.burstRadius = burstRadius;
        bolt.fireSeconds = fire;
        bolt.m_6027_(from.f_82479_, from.f_82480_, from.f_82481_);
        return bolt;
    }

    @Override
    protected void m_8097_() {
        // A bolt starts as SCATTER until create sets its kind.
        f_19804_.m_135372_(DATA_KIND, SCATTER);
    }

    // =========================================================
    // Accessors
    // =========================================================

    public int kind() {
        return f_19804_.m_135370_(DATA_KIND);
    }

    /** Visual scale used for the trail and burst particles. */
    public float size() {
        return switch (kind()) {
            case HOMING -> 1.3f;
            case SMALL -> 0.6f;
            default -> 1.0f;
        };
    }

    /** True once the owner is no longer on the boss side (e.g. after being reflected). */
    public boolean deflected() {
        // A bolt with no owner is never treated as deflected.
        Entity owner = m_19749_();
        return owner != null && !ChapterBossEntity.isBossSide(owner);
    }

    /** The arc's position at {@code tick}, for both the flight and the lob aim maths. */
    private Vec3 arcPoint(int tick) {
        // t is clamped to 1, so ticks past the end of the arc keep returning the target point. For
        // example, with apex 3 the lift is 2.25 at t = 0.25 and 3 at t = 0.5.
        double t = Math.min(1.0, tick / (double) arcTicks);
        Vec3 flat = arcFrom.m_165921_(arcTo, t);
        // Parabola up to the apex and back down to the target. 4*t*(1-t) peaks at 1 when t = 0.5.
        return flat.m_82520_(0, 4.0 * arcApex * t * (1.0 - t), 0);
    }

    // =========================================================
    // Flight
    // =========================================================

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Client side: only the trail and the movement; hits are resolved on the server.
        if (m_9236_().f_46443_) {
            trail();
            Vec3 v = m_20184_();
            // The client moves the bolt itself from the synced motion, because it returns before
            // the server-side move below.
            m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
            return;
        }

        // Life is counted in ticks. A bolt that hits nothing still bursts where it is once it
        // passes MAX_LIFE.
        if (f_19797_ > MAX_LIFE) {
            burst(m_20182_());
            return;
        }

        boolean friendly = deflected();
        // Arc mode is never switched back on, so a deflected lob stays on a straight course.
        if (inArc && friendly) inArc = false; // a deflected bolt leaves its arc and flies straight

        if (inArc) {
            // Motion is set to the exact gap to the next arc point each tick, so the bolt follows
            // the parabola without building up drift.
            Vec3 next = arcPoint(f_19797_ + 1);
            m_20256_(next.m_82546_(m_20182_()));
        } else if (kind() == HOMING && !friendly && f_19797_ < HOMING_TICKS && targetId != null
                && m_9236_() instanceof ServerLevel server
                && server.m_8791_(targetId) instanceof LivingEntity target && target.m_6084_()) {
            Vec3 v = m_20184_();
            double speed = v.m_82553_();
            // Aims at the target's mid-height, not its feet.
            Vec3 want = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(m_20182_()).m_82541_();
            Vec3 have = v.m_82541_();
            // Rotate `have` toward `want` by at most HOMING_TURN degrees.
            double angle = Math.acos(Mth.m_14008_(have.m_82526_(want), -1.0, 1.0));
            double max = Math.toRadians(HOMING_TURN);
            // Very small angles are skipped because sin(angle) would be near zero in the divisions
            // below. Speed is kept, only the heading changes. For example, at 10 degrees off, f =
            // 0.35 and the bolt turns 3.5 degrees.
            if (angle > 1.0e-4) {
                double f = Math.min(1.0, max / angle);
                double sa = Math.sin(angle);
                Vec3 turned = have.m_82490_(Math.sin((1 - f) * angle) / sa)
                        .m_82549_(want.m_82490_(Math.sin(f * angle) / sa)).m_82541_();
                m_20256_(turned.m_82490_(speed));
            }
        }

        // The motion is read after steering and before the hit test, so the move below uses this
        // tick's final heading.
        Vec3 motion = m_20184_();

        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hit);
            // If the hit removed the bolt, it must not move or burst again this tick.
            if (m_213877_()) return;
        }

        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);

        // A lob bursts when it reaches the end of its arc.
        if (inArc && f_19797_ + 1 >= arcTicks) burst(m_20182_());
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        Entity owner = m_19749_();
        // These exclusions run before the deflection check, so even a deflected bolt never hits
        // its current owner or non-living entities.
        if (entity == owner || !(entity instanceof LivingEntity living) || !entity.m_6084_()
                || entity instanceof ArmorStand) return false;
        if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) return false;

        // A deflected bolt hits anything living; otherwise the owner decides who is a foe.
        if (deflected()) return true;
        if (owner instanceof ChapterBossEntity boss) return boss.isFoe(living);
        if (owner instanceof MotherOfFlamlingsFlamlingEntity flamling && flamling.mother() != null) {
            return flamling.mother().isFoe(living);
        }
        // Reached when the owner is neither a boss nor a Flamling with a mother, including when
        // there is no owner. The bolt then hits anything off the boss side.
        return !ChapterBossEntity.isBossSide(entity);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        burst(result.m_82450_());
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        burst(result.m_82450_());
    }

    private void trail() {
        Vec3 v = m_20184_();
        int flames = kind() == SMALL ? 1 : 3;
        for (int i = 0; i < flames; i++) {
            double d = f_19796_.m_188500_();
            m_9236_().m_7106_(ParticleTypes.f_123744_,
                    m_20185_() - v.f_82479_ * d + (f_19796_.m_188500_() - 0.5) * size() * 0.5,
                    m_20186_() - v.f_82480_ * d + (f_19796_.m_188500_() - 0.5) * size() * 0.5,
                    m_20189_() - v.f_82481_ * d + (f_19796_.m_188500_() - 0.5) * size() * 0.5,
                    0, 0.02, 0);
        }
        if (f_19797_ % 2 == 0) {
            m_9236_().m_7106_(ParticleTypes.f_123755_, m_20185_() - v.f_82479_, m_20186_() - v.f_82480_,
                    m_20189_() - v.f_82481_, 0, 0.01, 0);
        }
        if (kind() != SMALL && f_19796_.m_188503_(6) == 0) {
            m_9236_().m_7106_(ParticleTypes.f_123756_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
        }
    }

    /** Detonate: fire damage to everything in reach, then the particles and sounds. */
    private void burst(Vec3 pos) {
        // The removed check stops a second burst in the same tick, for example from a hit followed
        // by the end of the arc.
        if (!(m_9236_() instanceof ServerLevel server) || m_213877_()) return;
        Entity owner = m_19749_();
        LivingEntity cause = owner instanceof LivingEntity l ? l : null;

        for (LivingEntity target : server.m_6443_(LivingEntity.class,
                new AABB(pos, pos).m_82400_(burstRadius + 1.0), this::m_5603_)) {
            double reach = burstRadius + target.m_20205_() * 0.5;
            Vec3 at = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            // The reach is widened by half the target's height. With radius 1.8 and a 0.6 by 1.8
            // target, its centre must be within 3.0 of pos.
            if (at.m_82557_(pos) > (reach + target.m_20206_() * 0.5)
                    * (reach + target.m_20206_() * 0.5)) continue;
            // Repeated hits from the same owner should not be swallowed by the invulnerability window.
            if (target.f_19802_ > 10 && target.m_21225_() != null
                    && target.m_21225_().m_7639_() == owner) {
                target.f_19802_ = 0;
            }
            // Fire is applied only when the damage was accepted and fireSeconds is above zero.
            if (target.m_6469_(m_269291_().m_269299_(this, cause), damage) && fireSeconds > 0) {
                target.m_20254_(fireSeconds);
            }
        }

        float s = size();
        // Particle counts scale with size(). A SMALL bolt at 0.6 gives 21 flames instead of 36.
        server.m_8767_(ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_, (int) (36 * s),
                0.35 * s, 0.30 * s, 0.35 * s, 0.12);
        server.m_8767_(ParticleTypes.f_123756_, pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_, (int) (6 * s),
                0.30 * s, 0.20, 0.30 * s, 0.0);
        server.m_8767_(ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_ + 0.3, pos.f_82481_, (int) (10 * s),
                0.40 * s, 0.30, 0.40 * s, 0.03);
        if (kind() != SMALL) {
            // One explosion puff for the larger bolts.
            server.m_8767_(ParticleTypes.f_123813_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 1, 0, 0, 0, 0);
        }
        server.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE,
                kind() == SMALL ? 0.5f : 1.0f, 1.3f + f_19796_.m_188501_() * 0.2f);
        server.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11874_, SoundSource.HOSTILE,
                1.0f, 0.8f + f_19796_.m_188501_() * 0.3f);
        m_146870_();
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 16384.0;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
