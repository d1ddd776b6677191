package com.elneren.wukong.boss.supremeinspector;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * A feather thrown by the Supreme Inspector. It rises, hangs for a moment
 * and then homes in on its target at a fixed speed. Once anything other
 * than the boss becomes its owner it counts as deflected: it drops away
 * and hits no one.
 */
public class SupremeInspectorFeather extends Projectile {

    /** Ticks rising after launch. */
    public static final int RISE = 8;
    /** Ticks hanging there before homing. */
    public static final int HANG = 6;
    /** Ticks before it fades instead of arriving. */
    public static final int LIFE = 70;

    /** Homing speed, blocks per tick. */
    public static final double SPEED = 0.75D;
    /** Per-tick share of the turn toward the target when homing. */
    public static final double TURN = 0.11D;

    @Nullable
    private SupremeInspectorEntity boss;
    @Nullable
    private LivingEntity target;
    /** Share of the boss's damage dealt on a hit. */
    private float strength = 0.3F;
    /** True once something other than the boss has taken it over. */
    private boolean deflected;
    /** The last velocity it was steered on. */
    private Vec3 steered = Vec3.f_82478_;
    /**
     * Server ticks since launch. Ticks 1-8 rise, 9-14 hang, 15-70 home, and it is discarded on
     * tick 71.
     */
    private int flying;

    /** Client-side trail, newest first. */
    public final Deque<Vec3> trail = new ArrayDeque<>();

    public SupremeInspectorFeather(EntityType<? extends SupremeInspectorFeather> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Spawns a feather at {@code at}, already moving with {@code velocity}.
     *
     * @param strength share of the boss's damage the feather deals on a hit
     * @return the launched feather, or null if it could not spawn
     */
    @Nullable
    public static SupremeInspectorFeather launch(ServerLevel level, SupremeInspectorEntity boss,
                                                 Vec3 at, Vec3 velocity,
                                                 @Nullable LivingEntity target, float strength) {
        SupremeInspectorFeather feather =
                SupremeInspectorRegistry.FEATHER.get().m_20615_(level);
        if (feather == null) {
            return null;
        }
        // The owner set here must be the boss: the tick marks the feather deflected the first time
        // m_19749_() differs from boss.
        feather.m_5602_(boss);
        feather.boss = boss;
        feather.target = target;
        feather.strength = strength;
        feather.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        feather.m_20256_(velocity);
        feather.steered = velocity;
        ChapterBossEntity.enlist(feather, boss);
        feather.updateRotationNow();
        level.m_7967_(feather);
        return feather;
    }

    public boolean ownedBy(SupremeInspectorEntity of) {
        return boss == of;
    }

    /** @return whether something other than the boss has taken it over */
    public boolean isDeflected() {
        return deflected;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The client keeps the last 7 positions for the trail and advances the position by the
        // current velocity itself.
        if (m_9236_().f_46443_) {
            trail.addFirst(m_20182_());
            while (trail.size() > 7) {
                trail.removeLast();
            }
            m_146884_(m_20182_().m_82549_(m_20184_()));
            return;
        }

        // Removed once the boss is gone or dead, or after LIFE ticks.
        if (boss == null || !boss.m_6084_() || ++flying > LIFE) {
            m_146870_();
            return;
        }

        Vec3 motion = m_20184_();

        // Someone else took it over: it is deflected from now on.
        if (!deflected && m_19749_() != boss) {
            // Never reset, so the burst of particles plays only once.
            deflected = true;
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123797_,
                    m_20185_(), m_20186_(), m_20189_(), 6, 0.1D, 0.1D, 0.1D, 0.2D);
        }

        if (deflected) {
            // Loses 8% of its speed each tick and gains 0.05 downward, so it drops away.
            motion = motion.m_82490_(0.92D).m_82520_(0.0D, -0.05D, 0.0D);
        } else if (flying <= RISE) {
            // Rising: slowing down.
            motion = motion.m_82490_(0.8D);
        } else if (flying <= RISE + HANG) {
            // Hanging: nearly still, drifting a little toward the target.
            motion = motion.m_82490_(0.45D);
            // Drifts 0.02 blocks per tick toward the target on top of the damped motion.
            LivingEntity mark = target;
            if (mark != null && mark.m_6084_()) {
                Vec3 toward = aimAt(mark).m_82546_(m_20182_());
                if (toward.m_82556_() > 1.0E-4D) {
                    motion = motion.m_82549_(toward.m_82541_().m_82490_(0.02D));
                }
            }
        } else {
            // Home: the direction turns toward them, the speed never does.
            Vec3 heading = motion.m_82556_() < 1.0E-6D ? Vec3.f_82478_ : motion.m_82541_();
            LivingEntity mark = target;
            if (mark != null && mark.m_6084_()) {
                Vec3 toward = aimAt(mark).m_82546_(m_20182_());
                if (toward.m_82556_() > 1.0E-4D) {
                    Vec3 want = toward.m_82541_();
                    heading = heading.m_82556_() < 1.0E-6D
                            ? want
                            : heading.m_82490_(1.0D - TURN).m_82549_(want.m_82490_(TURN)).m_82541_();
                }
            }
            // With no motion and no live target it falls straight down at SPEED rather than
            // hanging in place.
            if (heading.m_82556_() < 1.0E-6D) {
                heading = new Vec3(0.0D, -1.0D, 0.0D);
            }
            motion = heading.m_82490_(SPEED);
        }

        m_20256_(motion);
        steered = motion;

        // Targets are filtered by m_5603_ below. A cancelled impact event lets it fly on.
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS
                && !ForgeEventFactory.onProjectileImpact(this, hit)) {
            m_6532_(hit);
            // Both hit handlers end with m_146870_(); once that has taken effect, this returns
            // before the feather is moved.
            if (m_213877_()) {
                return;
            }
        }

        // Moved by hand by its motion, the same step the client takes.
        m_146884_(m_20182_().m_82549_(motion));
        updateRotationNow();
        // Trail particles only while homing, on every third tick.
        if (flying > RISE + HANG && flying % 3 == 0) {
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123810_,
                    m_20185_(), m_20186_(), m_20189_(), 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    private void updateRotationNow() {
        Vec3 motion = m_20184_();
        if (motion.m_82556_() > 1.0E-6D) {
            // 57.2957... converts radians to degrees. Yaw comes from atan2(x, z); pitch comes from
            // the vertical part over the horizontal length.
            m_146922_((float) (Math.atan2(motion.f_82479_, motion.f_82481_) * 57.29577951308232D));
            m_146926_((float) (Math.atan2(motion.f_82480_, motion.m_165924_()) * 57.29577951308232D));
            f_19859_ = m_146908_();
            f_19860_ = m_146909_();
        }
    }

    /** Homes on the chest, not the soles of the feet. */
    private static Vec3 aimAt(LivingEntity target) {
        // Aims at half the target's height above its feet.
        return target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Only the boss's foes, and nothing once deflected.
        return !deflected && entity instanceof LivingEntity living
                && boss != null && boss.isFoe(living)
                && super.m_5603_(entity);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // Deals damage only while not deflected; it is discarded either way.
        if (boss != null && !deflected && result.m_82443_() instanceof LivingEntity victim) {
            boss.effectHit(victim, strength, m_20184_(), 0.2D, 0.0D, 0);
            if (m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123797_,
                        victim.m_20185_(), m_20186_(), victim.m_20189_(), 6, 0.15D, 0.15D, 0.15D, 0.1D);
            }
        }
        m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        Vec3 at = result.m_82450_();
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_ + 0.1D, at.f_82481_,
                    5, 0.1D, 0.1D, 0.1D, 0.1D);
            server.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12515_,
                    SoundSource.HOSTILE, 0.5F, 1.6F);
        }
        m_146870_();
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Nothing is saved. After a reload boss is null, so the first server tick discards the
     * feather.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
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
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so this means within 64 blocks.
        return distance < 64.0D * 64.0D;
    }

    @Override
    public Entity.MovementEmission m_142319_() {
        return Entity.MovementEmission.NONE;
    }
}
