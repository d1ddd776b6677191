/*
 * A geyser is spawned through erupt with an owner, a damage amount and a warning delay. Only the
 * delay is synced, so both sides time their phases by comparing f_19797_ with delay(). On the
 * f_46443_ side, m_8119_ only spawns embers and smoke during the warning and flames while the
 * column burns, and warning() and column() give 0..1 values for drawing. The server side hits
 * once, on the tick f_19797_ equals the delay, passing each of the owner's foes inside the column
 * to owner.burn. It discards the geyser once the fade has passed or once its owner is null or
 * fails m_6084_.
 */
package com.elneren.wukong.boss.flintvanguard;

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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One geyser: a swell of warning embers on the ground, then a flame column that
 * burns foes once. Gone as soon as its owner is.
 */
public class FlintVanguardGeyser extends Entity {
    /**
     * Registered with 10 in m_8097_ and overwritten by erupt.
     */
    private static final EntityDataAccessor<Integer> DATA_DELAY =
        SynchedEntityData.m_135353_(FlintVanguardGeyser.class, EntityDataSerializers.f_135028_);

    /**
     * The column rises over 3 ticks, stays full until BURN_TICKS and fades over FADE_TICKS, so one
     * geyser lasts delay + 20 ticks.
     */
    public static final int BURN_TICKS = 12;
    public static final int FADE_TICKS = 8;
    public static final double RADIUS = 1.2;
    public static final double HEIGHT = 4.0;

    @Nullable private FlintVanguardEntity owner;
    private float damage;

    public FlintVanguardGeyser(EntityType<? extends FlintVanguardGeyser> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static FlintVanguardGeyser erupt(ServerLevel level, FlintVanguardEntity owner,
                                             Vec3 at, int warningTicks, float damage) {
        FlintVanguardGeyser g = FlintVanguardRegistry.GEYSER.get().m_20615_(level);
        if (g == null) return null;
        g.owner = owner;
        g.damage = damage;
        // The floor of 4 keeps the warning visible and keeps warning() from dividing by zero;
        // warningTicks 0 becomes 4.
        g.f_19804_.m_135381_(DATA_DELAY, Math.max(4, warningTicks));
        // Placed 0.01 above the given point, with a random 0..360 angle.
        g.m_7678_(at.f_82479_, at.f_82480_ + 0.01, at.f_82481_, level.f_46441_.m_188501_() * 360F, 0F);
        level.m_7967_(g);
        return g;
    }

    public int delay() { return f_19804_.m_135370_(DATA_DELAY); }
    public boolean ownedBy(FlintVanguardEntity o) { return owner == o; }

    /** Client: the 0..1 swell of the warning phase. */
    public float warning(float partialTick) { return Math.min(1F, (f_19797_ + partialTick) / delay()); }

    /** Client: 0..1 visibility of the flame column, fading out at the end. */
    public float column(float partialTick) {
        // t counts from the burst. With delay 10, partialTick 0.5 and f_19797_ 11, t is 1.5 and
        // the result is 0.5. At t 5 the result is 1; at t 16 it is 1 − 4/8 = 0.5; from t 20 on it
        // stays 0.
        float t = f_19797_ + partialTick - delay();
        if (t <= 0) return 0F;
        if (t < 3) return t / 3F;
        if (t < BURN_TICKS) return 1F;
        return Math.max(0F, 1F - (t - BURN_TICKS) / FADE_TICKS);
    }

    @Override
    protected void m_8097_() { f_19804_.m_135372_(DATA_DELAY, 10); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        int delay = delay();

        if (m_9236_().f_46443_) {
            if (f_19797_ < delay) {
                if (f_19796_.m_188503_(3) == 0) {
                    double a = f_19796_.m_188500_() * Math.PI * 2, r = f_19796_.m_188500_() * RADIUS * 0.8;
                    m_9236_().m_7106_(ParticleTypes.f_175834_,
                        m_20185_() + Math.cos(a) * r, m_20186_() + 0.05, m_20189_() + Math.sin(a) * r, 0, 0.04, 0);
                }
                if (f_19796_.m_188503_(4) == 0)
                    m_9236_().m_7106_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.1, m_20189_(), 0, 0.03, 0);
            } else if (f_19797_ < delay + BURN_TICKS) {
                for (int i = 0; i < 3; i++) {
                    double a = f_19796_.m_188500_() * Math.PI * 2, r = f_19796_.m_188500_() * RADIUS * 0.6;
                    m_9236_().m_7106_(ParticleTypes.f_123744_,
                        m_20185_() + Math.cos(a) * r, m_20186_() + f_19796_.m_188500_() * HEIGHT, m_20189_() + Math.sin(a) * r,
                        0, 0.12, 0);
                }
                if (f_19796_.m_188503_(2) == 0)
                    m_9236_().m_7106_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + HEIGHT * 0.7, m_20189_(), 0, 0, 0);
            }
            return;
        }

        // Removal cases: no owner, an owner that fails m_6084_, or f_19797_ past delay + 20. With
        // delay 10, that ends the geyser at 31.
        if (owner == null || !owner.m_6084_() || f_19797_ > delay + BURN_TICKS + FADE_TICKS) {
            m_146870_();
            return;
        }

        // The column hurts once, on the tick it bursts out of the ground.
        if (f_19797_ == delay) {
            ServerLevel sl = (ServerLevel) m_9236_();
            // The box only narrows the search: it is padded 0.5 beyond RADIUS sideways and runs
            // from 0.5 below up to HEIGHT. owner::isFoe drops non-foes before the round check.
            AABB column = new AABB(m_20185_() - RADIUS - 0.5, m_20186_() - 0.5, m_20189_() - RADIUS - 0.5,
                m_20185_() + RADIUS + 0.5, m_20186_() + HEIGHT, m_20189_() + RADIUS + 0.5);
            for (LivingEntity living : sl.m_6443_(LivingEntity.class, column, owner::isFoe)) {
                // The check uses the target's own height, so only horizontal distance counts. A
                // target 0.6 wide has a reach of 1.5 and is hit within 2.25 squared blocks of the
                // centre.
                double reach = RADIUS + living.m_20205_() * 0.5;
                if (living.m_20275_(m_20185_(), living.m_20186_(), m_20189_()) <= reach * reach)
                    owner.burn(living, damage, m_20182_(), 4);
            }
            // The burst effects play once, on the same tick as the hit.
            sl.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.5, m_20189_(), 6, 0.4, 0.3, 0.4, 0);
            sl.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.0, m_20189_(), 30, 0.4, 1.2, 0.4, 0.08);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11874_, SoundSource.HOSTILE,
                1.4F, 0.6F + f_19796_.m_188501_() * 0.2F);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12032_, SoundSource.HOSTILE, 1.6F, 0.6F);
        }
    }

    @Override public boolean m_6783_(double d) { return d < 96 * 96; }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }

    /**
     * Nothing is read or written, so owner and damage are lost on reload and the missing owner
     * discards the geyser on its first server pass.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
