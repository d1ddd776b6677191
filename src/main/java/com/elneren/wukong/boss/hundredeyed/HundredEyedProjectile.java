/*
 * Runs a projectile for the hundred-eyed boss that is spawned idle by make, launched by fire, and
 * then steered, collided and burst on the server each tick, while the client only moves it and
 * draws a trail. The kind and flying flags are synced data, so both sides agree on behaviour. Its
 * kind picks its hit box, whether it stops on contact, its burst effects and its trail. While
 * idle, it only counts down its life and is then removed without a burst.
 */
package com.elneren.wukong.boss.hundredeyed;

import com.elneren.wukong.entity.DivineLightEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class HundredEyedProjectile extends HundredEyedEffect {

    /**
     * Kind codes stored in DATA_KIND. QI_FLAT and QI_UPRIGHT take the same branches everywhere in
     * this class, and any code other than the named ones falls into the default burst and trail.
     */
    public static final int TALISMAN = 0;
    public static final int BALL     = 1;
    public static final int SPARK    = 2;
    public static final int QI_FLAT    = 3;
    public static final int QI_UPRIGHT = 4;
    /**
     * Not a kind code: it is the value passed to every DivineLightEntity call here and in
     * LightningCrawlerEntity.
     */
    public static final int THUNDER        = 16056240;

    /**
     * Synced so the client tick can choose the trail by kind and only advance the position once
     * the projectile has been fired.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(HundredEyedProjectile.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_FLYING =
            SynchedEntityData.m_135353_(HundredEyedProjectile.class, EntityDataSerializers.f_135035_);

    private float damage;
    private double radius;
    @Nullable
    private LivingEntity target;
    private int homing;
    /**
     * Remaining ticks: 200 while waiting to be fired, then reset to 80 by fire.
     */
    private int life = 200;
    private double speed;
    /**
     * UUIDs of foes already damaged by a qi wave, so each foe takes its damage at most once per
     * projectile.
     */
    private final java.util.Set<java.util.UUID> struck = new java.util.HashSet<>();

    public HundredEyedProjectile(EntityType<? extends HundredEyedProjectile> t, Level level) {
        super(t, level);
    }

    /**
     * Owner, kind, damage and radius are set before the entity is added to the level. It starts
     * facing the owner's yaw and stays idle until fire, and the PROJECTILE registry object must
     * already be registered for the get call.
     */
    public static HundredEyedProjectile make(Level level, HundredEyedEntity owner, int kind,
                                              Vec3 pos, float damage, double radius) {
        HundredEyedProjectile p = new HundredEyedProjectile(HundredEyedRegistry.PROJECTILE.get(), level);
        p.setOwner(owner);
        p.f_19804_.m_135381_(DATA_KIND, kind);
        p.damage = damage;
        p.radius = radius;
        p.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, owner.m_146908_(), 0f);
        level.m_7967_(p);
        return p;
    }

    /**
     * Speed keeps the launch magnitude so that homing can rescale each steered velocity back to
     * it, and the 80-tick life starts counting from here.
     */
    public void fire(Vec3 velocity, @Nullable LivingEntity target, int homing) {
        this.target = target;
        this.homing = homing;
        this.speed = velocity.m_82553_();
        this.life = 80;
        m_20256_(velocity);
        face(velocity);
        f_19804_.m_135381_(DATA_FLYING, true);
        // Marks the entity so that the new velocity is sent to clients.
        this.f_19812_ = true;
    }

    public int kind() {
        return f_19804_.<Integer>m_135370_(DATA_KIND);
    }

    public boolean flying() {
        return f_19804_.<Boolean>m_135370_(DATA_FLYING);
    }

    /**
     * Near-zero vectors are skipped because their angles are meaningless. The constant converts
     * radians to degrees, so v=(0,0,1) gives atan2(1,0)=90° and yaw 0, and v=(1,1,0) gives pitch
     * -45. Previous yaw and pitch are set too, so the model snaps instead of interpolating.
     */
    private void face(Vec3 v) {
        if (v.m_82556_() < 1e-6) {
            return;
        }
        float yaw   = (float) (Mth.m_14136_(v.f_82481_, v.f_82479_) * 57.2957763671875) - 90f;
        float pitch = (float) -(Mth.m_14136_(v.f_82480_, Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_))
                * 57.2957763671875);
        m_146922_(yaw);
        m_146926_(pitch);
        f_19859_ = yaw;
        f_19860_ = pitch;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client only extrapolates position by velocity for smooth motion and draws the trail.
        // All hits, damage and removal happen on the server.
        if (m_9236_().f_46443_) {
            if (flying()) {
                m_146884_(m_20182_().m_82549_(m_20184_()));
            }
            trail();
            return;
        }

        // Life only runs out this way, so a fired projectile that expires bursts where it is,
        // while an unfired one or one whose owner is gone is removed silently.
        if (orphaned() || --life <= 0) {
            if (flying() && life <= 0) {
                burst(m_20182_());
            }
            m_146870_();
            return;
        }
        if (!flying()) {
            return;
        }

        // Homing blends 14% toward the target's mid-height and rescales to speed. For example,
        // with speed 1, velocity (1,0,0) and the target along +z, the result is (0.86,0,0.14),
        // which normalises to about (0.987,0,0.161).
        Vec3 vel = m_20184_();
        if (homing > 0 && target != null && target.m_6084_()) {
            homing--;
            Vec3 want = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                    .m_82546_(m_20182_()).m_82541_().m_82490_(speed);
            vel = vel.m_165921_(want, 0.14).m_82541_().m_82490_(speed);
            m_20256_(vel);
            face(vel);
            this.f_19812_ = true;
        }

        Vec3 from = m_20182_(), to = from.m_82549_(vel);

        // Padding around this tick's path: 1.8 for qi waves, 0.8 for BALL and 0.45 for the rest.
        double hitBox = (kind() == QI_FLAT || kind() == QI_UPRIGHT) ? 1.8 : (kind() == BALL ? 0.8 : 0.45);
        List<LivingEntity> hit = m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(hitBox),
                e -> owner != null && owner.isFoe(e));
        // The broad query box can hold foes the path never reaches, so each one must have the
        // segment cross its padded box or the end point lie inside it. Foes are tested before
        // blocks, so a foe inside this tick's segment counts even if a block is also crossed.
        for (LivingEntity e : hit) {
            boolean struckFrom = e.m_20191_().m_82400_(hitBox).m_82371_(from, to).isPresent()
                    || e.m_20191_().m_82400_(hitBox).m_82390_(to);
            if (!struckFrom) {
                continue;
            }
            // qi waves pass through and strike each foe once; the rest burst on contact
            if (kind() == QI_FLAT || kind() == QI_UPRIGHT) {
                if (struck.add(e.m_20148_())) {
                    hit(e, damage, vel, 0.8, 0.15);
                }
                continue;
            }
            // Non-qi kinds burst at the segment end, not at the contact point, and stop on the
            // first foe that passes the test.
            burst(to); m_146870_(); return;
        }

        // Blocks are traced by collision shape with fluids ignored, and the burst happens at the
        // hit location.
        HitResult block = m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (block.m_6662_() != HitResult.Type.MISS) {
            burst(block.m_82450_());
            m_146870_();
            return;
        }

        // Only reached when nothing stopped it, so the position advances by exactly one velocity
        // step.
        m_146884_(to);
    }

    /**
     * Effects and damage only run on a server level. Both TALISMAN and SPARK, and BALL, call blast
     * with their own strength figures, while qi waves and unknown kinds only spawn particles,
     * because their damage is dealt in passing.
     */
    private void burst(Vec3 pos) {
        if (!(m_9236_() instanceof ServerLevel lvl)) {
            return;
        }
        switch (kind()) {
            case TALISMAN, SPARK -> {
                blast(pos, radius, 2.5, damage, 0.6, 0.2);
                // The visual size is at least 1.2 even when the damage radius is smaller.
                DivineLightEntity.burst(lvl, pos, new Vec3(0, 1, 0), Math.max(1.2, radius), THUNDER, 0.3f, 8);
                for (int i = 0; i < 3; i++) {
                    Vec3 to = pos.m_82520_(f_19796_.m_188583_() * 1.2, f_19796_.m_188500_() * 1.4,
                            f_19796_.m_188583_() * 1.2);
                    DivineLightEntity.bolt(lvl, pos, to, THUNDER, 0.12f, 6);
                }
                lvl.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_12089_,
                        SoundSource.HOSTILE, 0.7f, 1.8f);
                lvl.m_8767_(ParticleTypes.f_175830_,
                        pos.f_82479_, pos.f_82480_, pos.f_82481_, 16, 0.4, 0.4, 0.4, 0.3);
            }
            case BALL    -> {
                blast(pos, radius, 3.0, damage, 1.2, 0.35);
                DivineLightEntity.burst(lvl, pos.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), radius, THUNDER, 0.5f, 12);
                DivineLightEntity.dome(lvl, pos, radius * 0.8, THUNDER, 10);
                for (int i = 0; i < 7; i++) {
                    // Seven bolts are spaced 2π/7 apart, each shifted by a random amount of up to
                    // one radian, and each lands at distance radius and 0.1 to 1.6 above pos.
                    double a = i * 6.2831855f / 7f + f_19796_.m_188500_();
                    Vec3 to = pos.m_82520_(Math.cos(a) * radius,
                                      0.1 + f_19796_.m_188500_() * 1.5,
                                      Math.sin(a) * radius);
                    DivineLightEntity.bolt(lvl, pos.m_82520_(0, 0.5, 0), to, THUNDER, 0.18f, 8);
                }
                lvl.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_12089_,
                        SoundSource.HOSTILE, 1.6f, 1.4f);
                lvl.m_8767_(ParticleTypes.f_175830_,
                        pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 40, radius * 0.4, 0.6, radius * 0.4, 0.4);
            }
            default      -> lvl.m_8767_(ParticleTypes.f_123797_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_, 20, 0.6, 0.3, 0.6, 0.2);
        }
    }

    private static final net.minecraft.core.particles.DustParticleOptions YELLOW =
            new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(1f, 0.95f, 0.5f), 1f);

    private void trail() {
        // Skips about half of the ticks to thin out the particles.
        if (f_19796_.m_188503_(2) != 0) {
            return;
        }
        switch (kind()) {
            case TALISMAN, SPARK -> m_9236_().m_7106_(YELLOW, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
            case BALL            ->
                    m_9236_().m_7106_(ParticleTypes.f_175830_,
                            m_20185_() + f_19796_.m_188583_() * 0.4,
                            m_20186_() + f_19796_.m_188583_() * 0.4,
                            m_20189_() + f_19796_.m_188583_() * 0.4, 0, 0, 0);
            default              -> m_9236_().m_7106_(
                    ParticleTypes.f_123810_,
                    m_20185_() + f_19796_.m_188583_() * 0.5, m_20186_(), m_20189_() + f_19796_.m_188583_() * 0.5, 0, 0, 0);
        }
    }

    @Override
    protected void m_8097_() {
        // Defaults used until make sets the kind and fire sets the flag.
        f_19804_.m_135372_(DATA_KIND, TALISMAN);
        f_19804_.m_135372_(DATA_FLYING, false);
    }
}
