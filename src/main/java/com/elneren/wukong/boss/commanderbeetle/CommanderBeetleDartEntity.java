package com.elneren.wukong.boss.commanderbeetle;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * A poison dart thrown by Commander Beetle.
 * <p>
 * It flies along a quadratic Bezier arc: from its origin, through a bow point ahead along its launch
 * velocity, to the target's aim point, which is nudged toward the live target each tick. A dart that
 * changes owner or is turned sharply off its course counts as deflected: it then only falls and
 * harms no one.
 */
public class CommanderBeetleDartEntity extends Projectile {
    public static final int LIFE = 60;
    public static final int POISON_TICKS = 60;
    public static final double LAUNCH_SPEED = 0.62;
    public static final double SPEED = 0.6;
    public static final double ARC_RISE = 4.0;
    public static final double TRACK = 0.12;
    public static final double PUFF = 1.1;

    private @Nullable CommanderBeetleEntity boss;
    private @Nullable LivingEntity target;
    private float strength = 0.15f;
    private boolean deflected;
    private Vec3 steered = Vec3.f_82478_;
    private int flying;

    private Vec3 arcFrom = Vec3.f_82478_;
    private Vec3 arcBow = Vec3.f_82478_;
    private Vec3 arcTo = Vec3.f_82478_;
    private int arcTicks = 1;

    public final Deque<Vec3> trail = new ArrayDeque<>();

    public CommanderBeetleDartEntity(EntityType<? extends CommanderBeetleDartEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Launch a dart from {@code from} along {@code velocity}, arcing to the target (or ahead of the boss).
     * Returns null if the dart could not be created. */
    public static @Nullable CommanderBeetleDartEntity launch(ServerLevel level, CommanderBeetleEntity boss,
                                                             Vec3 from, Vec3 velocity,
                                                             @Nullable LivingEntity target, float strength) {
        CommanderBeetleDartEntity dart = CommanderBeetleRegistry.DART.get().m_20615_(level);
        // Callers must handle null; nothing is spawned in that case.
        if (dart == null) return null;
        dart.m_5602_(boss);
        dart.boss = boss;
        dart.target = target;
        dart.strength = strength;
        dart.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        dart.m_20256_(velocity);
        dart.steered = velocity;
        dart.arcFrom = from;
        // The bow point is 4 blocks ahead along the launch direction; only the direction of
        // velocity matters here.
        dart.arcBow = from.m_82549_(velocity.m_82541_().m_82490_(ARC_RISE));
        // With no target, the dart lands 6 blocks ahead of the boss along his facing.
        dart.arcTo = target != null ? aimAt(target) : boss.m_20182_().m_82549_(boss.facing().m_82490_(6.0));
        double length = from.m_82554_(dart.arcBow) + dart.arcBow.m_82554_(dart.arcTo);
        // One arc tick per SPEED of path length, at least 8. A 9-block path gives ceil(9 / 0.6) =
        // 15 ticks; a 3-block path gives 5, raised to 8. A path over 36 blocks outlasts LIFE, so
        // the dart is removed before the arc ends.
        dart.arcTicks = Math.max(8, (int) Math.ceil(length / SPEED));
        ChapterBossEntity.enlist(dart, boss);
        level.m_7967_(dart);
        return dart;
    }

    private static Vec3 aimAt(LivingEntity target) {
        // The aim point is 45% of the target's height above its feet, e.g. 0.81 on a 1.8-tall
        // target.
        return target.m_20182_().m_82520_(0, target.m_20206_() * 0.45, 0);
    }

    /** Whether this dart was thrown by {@code of}. */
    public boolean ownedBy(CommanderBeetleEntity of) {
        return boss == of;
    }

    public boolean isDeflected() {
        return deflected;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) tickClient();
        else tickServer();
    }

    private void tickClient() {
        // The trail holds the last 6 positions, newest first.
        trail.addFirst(m_20182_());
        while (trail.size() > 6) trail.removeLast();
        m_146884_(m_20182_().m_82549_(m_20184_()));
        if (f_19797_ > 2 && f_19796_.m_188503_(3) == 0) {
            m_9236_().m_7106_(CommanderBeetleEntity.POISON_MIST, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
        }
    }

    private void tickServer() {
        // flying is counted before the compare, so a dart flies LIFE ticks and is removed on the
        // next one. It also never outlives its thrower.
        if (boss == null || !boss.m_6084_() || ++flying > LIFE) {
            m_146870_();
            return;
        }
        Vec3 motion = m_20184_();
        // Deflected once someone else owns it or its motion was turned sharply away from its steered course.
        if (!deflected && (m_19749_() != boss
                || (steered.m_82556_() > 1E-6 && motion.m_82556_() > 1E-6
                    && motion.m_82541_().m_82526_(steered.m_82541_()) < 0.2))) {
            deflected = true;
        }

        Vec3 next;
        if (deflected) {
            // A deflected dart keeps 95% of its motion each tick and sinks 0.05 more, so it drops
            // out of the air.
            next = motion.m_82490_(0.95).m_82520_(0, -0.05, 0);
        } else if (flying <= arcTicks) {
            // Track the live aim point by nudging the final waypoint toward it (stable arc, live impact).
            if (target != null && target.m_6084_()) {
                Vec3 nudge = aimAt(target).m_82546_(arcTo);
                // The endpoint moves at most TRACK per tick; over a 15-tick arc that is at most
                // 1.8 blocks of correction.
                if (nudge.m_82553_() > TRACK) nudge = nudge.m_82541_().m_82490_(TRACK);
                arcTo = arcTo.m_82549_(nudge);
            }
            // u runs from 1/arcTicks up to 1, and at u = 1 the point equals arcTo. At u = 0.5 the
            // point is 0.25 of the origin, 0.5 of the bow and 0.25 of the aim point.
            double u = (double) flying / arcTicks;
            Vec3 point = arcFrom.m_82490_((1 - u) * (1 - u))
                    .m_82549_(arcBow.m_82490_(2 * (1 - u) * u))
                    .m_82549_(arcTo.m_82490_(u * u));
            // The velocity is set to the exact step, so the dart stays on the curve rather than
            // drifting.
            next = point.m_82546_(m_20182_());   // step this tick to the next point on the arc
        } else {
            // Arc spent: short ballistic tail (it falls out of the sky if it misses).
            next = motion.m_82520_(0, -0.04, 0);
        }
        m_20256_(next);
        // Recording the motion set here lets the next tick detect any outside change to it as a
        // deflection.
        steered = next;

        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        // A cancelled impact event lets the dart fly on.
        if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
            m_6532_(hit);
            // Stop here once the hit removed the dart, so it is not moved afterwards.
            if (m_213877_()) return;
        }
        m_146884_(m_20182_().m_82549_(next));
        m_37283_();
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Only living foes of the boss can be hit, and nothing once the dart is deflected.
        return !deflected && entity instanceof LivingEntity living
                && boss != null && boss.isFoe(living) && super.m_5603_(entity);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (boss != null && !deflected && result.m_82443_() instanceof LivingEntity victim) {
            // The effect is applied only when the strike landed: amplifier 1 for POISON_TICKS,
            // i.e. 3 seconds.
            if (boss.effectStrike(victim, strength, m_20184_(), 0.05, 0)) {
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, POISON_TICKS, 1), boss);
            }
            if (m_9236_() instanceof ServerLevel server) {
                server.m_8767_(CommanderBeetleEntity.POISON_MIST, victim.m_20185_(), m_20186_(), victim.m_20189_(),
                        5, 0.15, 0.15, 0.15, 0.0);
            }
        }
        m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        Vec3 at = result.m_82450_();
        if (m_9236_() instanceof ServerLevel server) {
            if (!deflected && boss != null) {
                // Poison burst on landing: a brief poison to foes close by.
                server.m_8767_(CommanderBeetleEntity.POISON_MIST, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 10, 0.35, 0.2, 0.35, 0.0);
                server.m_8767_(ParticleTypes.f_123763_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 4, 0.25, 0.1, 0.25, 0.01);
                // The landing burst is weaker than a direct hit: amplifier 0 for 30 ticks to foes
                // within 1.1 blocks.
                for (LivingEntity living : server.m_6443_(LivingEntity.class,
                        new AABB(at, at).m_82400_(1.1), boss::isFoe)) {
                    living.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 30, 0), boss);
                }
            } else {
                server.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 3, 0.05, 0.05, 0.05, 0);
            }
            server.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11685_,
                    SoundSource.HOSTILE, 0.6f, 1.4f);
        }
        m_146870_();
    }

    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    public boolean m_6783_(double distance) {
        // The distance arrives squared, so 64 * 64 means 64 blocks.
        return distance < 64.0 * 64.0;
    }

    @Override
    public Entity.MovementEmission m_142319_() {
        return Entity.MovementEmission.NONE;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }
}
