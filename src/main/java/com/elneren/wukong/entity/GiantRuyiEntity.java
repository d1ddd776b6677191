package com.elneren.wukong.entity;

import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.registry.ModEntities;
import com.elneren.wukong.relic.RelicEffects;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The giant ruyi staff: it drops from the sky, slams the ground (hurting and lighting everything
 * near the point), and then a ring of golden flame races outward. Damage is a ring around the
 * impact, nothing more.
 *
 * <p>Server-side logic with vanilla particle broadcasts, so it plays for every observer from
 * one spawn and is released the first tick the casting player is gone.</p>
 */
public class GiantRuyiEntity extends Entity {

    public static final int FALL_TICKS = 6;
    public static final int WAVE_TICKS = 18;   // the ring expands to WAVE_RADIUS over this
    public static final int RISE_TICKS = 12;   // then the staff climbs away
    /**
     * LIFE is 30 + RISE_TICKS, the tick where lift() finishes its climb.
     */
    public static final int LIFE = 42;

    public static final double LENGTH = 26.0;
    public static final float THICKNESS = 7.0F;
    public static final double IMPACT_RADIUS = 3.5;
    public static final double WAVE_RADIUS = 11.0;

    private static final DustParticleOptions GOLD_FIRE =
            new DustParticleOptions(new Vector3f(1.0F, 0.75F, 0.15F), 1.6F);

    @Nullable
    private Player owner;
    private float impactDamage;
    private float fireDamage;

    /** Everything singed (impact or wave) burns once. */
    private final Set<UUID> burned = new HashSet<>();

    /** The damage source of the staff's blow landing right now; null between blows. */
    @Nullable
    private static DamageSource blow;

    public GiantRuyiEntity(EntityType<? extends GiantRuyiEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static GiantRuyiEntity strike(ServerLevel level, Player owner, Vec3 groundPoint,
                                         float impactDamage, float fireDamage) {
        GiantRuyiEntity staff = new GiantRuyiEntity(ModEntities.GIANT_RUYI.get(), level);
        staff.owner = owner;
        staff.impactDamage = impactDamage;
        staff.fireDamage = fireDamage;
        staff.m_7678_(groundPoint.f_82479_, groundPoint.f_82480_, groundPoint.f_82481_, owner.m_146908_(), 0.0F);
        level.m_7967_(staff);
        level.m_6263_(null, groundPoint.f_82479_, groundPoint.f_82480_, groundPoint.f_82481_,
                SoundEvents.f_12232_, SoundSource.PLAYERS, 3.0F, 0.5F);
        return staff;
    }

    /**
     * How far the staff body is above its impact point: held high, dropped hard, planted for a
     * while, then rising from the ground as it flies off.
     */
    public double lift(float age) {
        if (age < FALL_TICKS) {
            // At age 0 the staff is 30 above the point, at age 3 it is 7.5, and it lands at age 6.
            double t = 1.0 - age / FALL_TICKS;
            return 30.0 * t * t;                       // accelerating drop onto the ground
        }
        if (age < 30.0F) {
            return -1.2;                               // planted, flaming
        }
        double t = (age - 30.0F) / RISE_TICKS;
        // At age 36 the lift is 7.3, and at age 42 it is 32.8.
        return -1.2 + (LENGTH + 8.0) * t * t;          // flies off into the flames
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // A staff built without strike() has a null owner and is released on its first server
        // tick. Because of this check, impact, fireWave and burn always see a non-null owner.
        if (owner == null || owner.m_213877_()) {
            this.m_146870_();
            return;
        }

        int t = this.f_19797_;
        if (t == FALL_TICKS) {
            impact(level);
        } else if (t > FALL_TICKS && t <= FALL_TICKS + WAVE_TICKS) {
            // The divisor 18 equals WAVE_TICKS, so the front reaches WAVE_RADIUS on the last wave
            // tick. At tick 7 the radius is about 0.61, and at tick 24 it is 11. The front
            // advances about 0.61 per tick, less than the 2-block band, so a still target cannot
            // be skipped.
            fireWave(level, WAVE_RADIUS * (t - FALL_TICKS) / 18.0);
        } else if (t == 30) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12519_, SoundSource.PLAYERS, 2.0F, 0.5F);
        }

        if (t >= LIFE) {
            this.m_146870_();
        }
    }

    /** The ground slam: knock-back damage in a small radius, an explosion, a scatter of embers. */
    private void impact(ServerLevel level) {
        Vec3 point = this.m_20182_();
        RelicEffects.giantStaffLanded(owner);

        // The box is narrowed to a vertical cylinder of radius 3.5. The distance uses the target's
        // own height, so only horizontal distance counts within the ±4 box.
        List<LivingEntity> hit = level.m_6443_(LivingEntity.class,
                new AABB(point, point).m_82377_(IMPACT_RADIUS, 4.0, IMPACT_RADIUS),
                e -> RuyiJinguBangItem.canStrike(owner, e)
                        && e.m_20275_(point.f_82479_, e.m_20186_(), point.f_82481_) <= IMPACT_RADIUS * IMPACT_RADIUS);
        for (LivingEntity target : hit) {
            if (burn(target, impactDamage, 3)) {
                Vec3 away = target.m_20182_().m_82546_(point);
                // The negated offset pushes the target away from the impact point.
                target.m_147240_(1.5, -away.f_82479_, -away.f_82481_);
            }
            burned.add(target.m_20148_());   // the wave must not re-strike it
        }

        show(level, ParticleTypes.f_123812_, point.f_82479_, point.f_82480_ + 0.5, point.f_82481_, 1, 0, 0, 0, 0);
        show(level, ParticleTypes.f_123744_, point.f_82479_, point.f_82480_ + 0.5, point.f_82481_, 80, 2.0, 0.8, 2.0, 0.12);
        show(level, GOLD_FIRE, point.f_82479_, point.f_82480_ + 0.8, point.f_82481_, 50, 2.5, 1.0, 2.5, 0.0);
        // The ground splits: the block under the impact sprays up as debris.
        BlockState under = level.m_8055_(BlockPos.m_274561_(point.f_82479_, point.f_82480_ - 0.5, point.f_82481_));
        if (!under.m_60795_()) {
            show(level, new BlockParticleOption(ParticleTypes.f_123794_, under),
                    point.f_82479_, point.f_82480_ + 0.3, point.f_82481_, 80, 2.0, 0.4, 2.0, 0.3);
        }
        DivineLightEntity.burst(level, point.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0),
                6.0, DivineLightEntity.GOLD, 0.25F, 12);

        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 3.0F, 0.6F);
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, 2.0F, 0.5F);
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, SoundEvents.f_11705_, SoundSource.PLAYERS, 2.0F, 0.5F);
    }

    /** The wave front: embers race out along the ring at {@code radius} and singe whoever it passes. */
    private void fireWave(ServerLevel level, double radius) {
        Vec3 point = this.m_20182_();

        // This gives about 1.3 embers per block of circumference, clamped to 12..90. A radius of
        // 5.5 gives about 45, and a radius of 11 reaches the cap.
        int embers = Math.min(90, Math.max(12, Mth.m_14165_(radius * (float) (2 * Math.PI) * 1.3)));
        for (int i = 0; i < embers; i++) {
            // Each ember's angle is jittered by up to 0.1 radians so the ring does not look
            // gridded.
            double angle = i * (float) (2 * Math.PI) / embers + this.f_19796_.m_188500_() * 0.1;
            double x = point.f_82479_ + Math.cos(angle) * radius;
            double z = point.f_82481_ + Math.sin(angle) * radius;
            show(level, ParticleTypes.f_123744_, x, point.f_82480_ + 0.2, z, 1, 0.15, 0.10, 0.15, 0.03);
            if (i % 2 == 0) {
                show(level, GOLD_FIRE, x, point.f_82480_ + 0.5 + this.f_19796_.m_188500_() * 0.6, z, 1, 0.1, 0.2, 0.1, 0.0);
            }
            if (this.f_19796_.m_188503_(8) == 0) {
                show(level, ParticleTypes.f_123756_, x, point.f_82480_ + 0.3, z, 1, 0, 0, 0, 0);
            }
        }

        // Strike the band the front currently occupies, once per entity.
        double inner = Math.max(0.0, radius - 1.0);
        double outer = radius + 1.0;
        // The box is ±3 tall, but the filter only keeps targets from 1.5 below to 2.5 above the
        // impact height.
        List<LivingEntity> hit = level.m_6443_(LivingEntity.class,
                new AABB(point, point).m_82377_(outer, 3.0, outer),
                e -> RuyiJinguBangItem.canStrike(owner, e) && !burned.contains(e.m_20148_())
                        && e.m_20186_() - point.f_82480_ > -1.5 && e.m_20186_() - point.f_82480_ < 2.5);
        for (LivingEntity target : hit) {
            double distance = Math.sqrt(target.m_20275_(point.f_82479_, target.m_20186_(), point.f_82481_));
            if (distance >= inner && distance <= outer) {
                // The target is marked before the damage attempt, so a hit that fails is not
                // retried on later ticks.
                burned.add(target.m_20148_());
                burn(target, fireDamage, 5);
            }
        }

        // This plays on wave ticks 7, 11, 15, 19 and 23.
        if ((this.f_19797_ - FALL_TICKS) % 4 == 1) {
            level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, SoundEvents.f_11874_,
                    SoundSource.PLAYERS, 1.5F, 0.6F + this.f_19796_.m_188501_() * 0.3F);
        }
    }

    /** Sets the target on fire and hurts it as the owner's attack; the fire is undone if the hit fails. */
    private boolean burn(LivingEntity target, float damage, int seconds) {
        boolean wasOnFire = target.m_6060_();
        // Fire is set before the hit. If the hit does not land, it is put out again only when the
        // target was not already burning.
        target.m_20254_(seconds);
        DamageSource source = owner.m_269291_().m_269075_(owner);
        // Marked while it lands, so hurt handlers can tell the staff's blow apart (isBlow).
        blow = source;
        boolean hit;
        try {
            hit = target.m_6469_(source, damage);
        } finally {
            blow = null;
        }
        if (hit) {
            owner.m_21335_(target);
            return true;
        }
        if (!wasOnFire) {
            target.m_20095_();
        }
        return false;
    }

    /** Whether a damage source is the giant staff's blow (its impact or its fire wave). */
    public static boolean isBlow(DamageSource source) {
        return source != null && source == blow;
    }

    /** Server-broadcast particle burst: works from the server tick, visible to every player. */
    private static void show(ServerLevel level, ParticleOptions particle,
                             double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        // The particles are sent separately to each player in this level.
        for (ServerPlayer player : level.m_6907_()) {
            level.m_8624_(player, particle, true, x, y, z, count, dx, dy, dz, speed);
        }
    }

    @Override
    public AABB m_6921_() {
        // The top at 60 above the point covers the highest lift, 32.8 at age 42, plus LENGTH.
        return new AABB(this.m_20185_() - 3.0, this.m_20186_() - 2.0, this.m_20189_() - 3.0,
                this.m_20185_() + 3.0, this.m_20186_() + LENGTH + 8 + 26, this.m_20189_() + 3.0);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so the staff renders within 512 blocks.
        return distance < 512.0 * 512.0;
    }

    @Override
    protected void m_8097_() {
    }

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
}
