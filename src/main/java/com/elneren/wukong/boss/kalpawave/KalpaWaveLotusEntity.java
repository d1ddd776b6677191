/*
 * Spawned through sprout, a lotus is placed on the ground found below a point, facing a random
 * way, and then driven entirely by its age count (f_19797_). Clients run clientTick for particles
 * and a renderer reads bloom. On the server it needs a live owner: it plays its bloom effects at
 * age MARK, strikes the owner's foes near it once at MARK + 1, and at MARK + BLOOM + STAND spills
 * a blood pool through KalpaWavePoolEntity.spill and removes itself. Owner and damage are set only
 * by sprout and nothing saves them.
 */
package com.elneren.wukong.boss.kalpawave;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A lotus planted on the ground by the boss.
 *
 * <p>For {@link #MARK} ticks it only marks its spot, then it blooms and hits every
 * foe within {@link #RADIUS} of the flower once. After standing a while longer it
 * rots away and leaves a blood pool behind.
 */
public class KalpaWaveLotusEntity extends Entity {

    /**
     * Tick counts: the hit lands at age MARK + 1 (17), bloom reaches 1 at MARK + BLOOM (20) and
     * the flower rots at MARK + BLOOM + STAND (50).
     */
    public static final int MARK = 16;
    public static final int BLOOM = 4;
    /** Ticks the flower keeps standing after it has fully bloomed. */
    public static final int STAND = 30;

    /**
     * Horizontal hit reach from the centre; the search box is padded 0.5 past it and each victim's
     * half width is added in the exact test.
     */
    public static final double RADIUS = 1.8D;

    /**
     * Set only by sprout; nothing restores it, and a null or dead owner makes the next server tick
     * remove the lotus.
     */
    @Nullable private KalpaWaveEntity owner;
    /**
     * Damage of the single bloom hit; stays 0 unless sprout sets it.
     */
    private float damage;

    public KalpaWaveLotusEntity(EntityType<? extends KalpaWaveLotusEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Does nothing when owner.groundAt finds no ground under at or the entity type yields no
     * instance, and the caller is not told either way.
     */
    public static void sprout(ServerLevel level, KalpaWaveEntity owner, Vec3 at, float damage) {
        Vec3 ground = owner.groundAt(at);
        if (ground == null) {
            return;
        }
        KalpaWaveLotusEntity lotus = KalpaWaveRegistry.LOTUS.get().m_20615_(level);
        if (lotus == null) {
            return;
        }
        lotus.owner = owner;
        lotus.damage = damage;
        // The rotation is a random value from the owner's random source scaled by 360, so flowers
        // face different ways.
        lotus.m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_, owner.m_217043_().m_188501_() * 360.0F, 0.0F);
        level.m_7967_(lotus);
    }

    public boolean ownedBy(Entity boss) {
        return owner == boss;
    }

    /** 0 = closed bulb, 1 = full flower, for the renderer. */
    public float bloom(float partialTick) {
        // Eases out as 1 - (1 - p)^2 with p = (age - MARK) / BLOOM clamped to 0..1, e.g. at age 18
        // p is 0.5 and bloom is 0.75; it is 0 before MARK and stays 1 from MARK + BLOOM on.
        float age = f_19797_ + partialTick;
        if (age < MARK) {
            return 0.0F;
        }
        float progress = Mth.m_14036_((age - MARK) / BLOOM, 0.0F, 1.0F);
        return 1.0F - (1.0F - progress) * (1.0F - progress);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            clientTick();
            return;
        }
        // Without a live owner there is no damage source or foe test, so the lotus goes before
        // anything else runs.
        if (owner == null || !owner.m_6084_()) {
            m_146870_();
            return;
        }
        // Sound and blood burst play on exactly one tick, at age MARK; the damage follows one tick
        // later.
        if (f_19797_ == MARK) {
            serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_144242_, m_5720_(), 2.0F, 0.5F);
            serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11964_, m_5720_(), 1.5F, 0.5F);
            serverLevel.m_8767_(KalpaWavePoolEntity.BLOOD, m_20185_(), m_20186_() + 0.5D, m_20189_(), 40,
                    0.8D, 0.6D, 0.8D, 0.15D);
        }
        // Damage happens only on this one tick, so each foe is struck at most once per lotus.
        if (f_19797_ == MARK + 1) {
            // Coarse pre-filter: a box RADIUS + 0.5 wide and 2.5 up and down, limited to the
            // owner's foes; the exact shape test follows.
            for (LivingEntity victim : serverLevel.m_6443_(LivingEntity.class,
                    new AABB(m_20182_(), m_20182_()).m_82377_(RADIUS + 0.5D, 2.5D, RADIUS + 0.5D),
                    owner::isFoe)) {
                // Horizontal distance only, measured at the victim's own height; a victim counts
                // within RADIUS plus half its width with feet between 1 below and 2.2 above the
                // lotus base, both bounds exclusive.
                double flat = Math.sqrt(victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_()));
                if (flat > RADIUS + victim.m_20205_() * 0.5D
                        || victim.m_20186_() - m_20186_() >= 2.2D || victim.m_20186_() - m_20186_() <= -1.0D) {
                    continue;
                }
                // f_19802_ is zeroed only when above 10 and the victim's last damage came from
                // this owner, so the boss's own recent hit does not hold this one back; other
                // sources leave it as it is.
                if (victim.f_19802_ > 10
                        && victim.m_21225_() != null
                        && victim.m_21225_().m_7639_() == owner) {
                    victim.f_19802_ = 0;
                }
                // The 0.55 upward push and the 60-tick effect apply only when the hurt call
                // returns true.
                if (victim.m_6469_(owner.blowSource(), damage)) {
                    victim.m_20256_(victim.m_20184_().m_82520_(0.0D, 0.55D, 0.0D));
                    victim.f_19864_ = true;
                    victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 60, 0), owner);
                }
            }
        }
        // After standing its time the flower rots back into the ground.
        if (f_19797_ >= MARK + BLOOM + STAND) {
            serverLevel.m_8767_(KalpaWavePoolEntity.BLOOD, m_20185_(), m_20186_() + 0.8D, m_20189_(), 40,
                    0.7D, 0.6D, 0.7D, 0.1D);
            serverLevel.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 0.8D, m_20189_(), 12,
                    0.6D, 0.5D, 0.6D, 0.1D);
            serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11983_,
                    m_5720_(), 1.2F, 0.6F);
            // The rotted flower leaves a blood pool where it stood.
            KalpaWavePoolEntity.spill(serverLevel, owner, m_20182_(), 1.3F);
            // Removed right after spilling, so the rot branch and its pool happen once.
            m_146870_();
        }
    }

    /**
     * Before MARK, every even age spawns 8 blood particles at random angles and 40 to 100 percent
     * of RADIUS around the base; afterwards each tick has a one in four chance of a single
     * particle above the flower.
     */
    private void clientTick() {
        if (f_19797_ < MARK) {
            // Blood gathering around the bulb before it blooms.
            if (f_19797_ % 2 == 0) {
                for (int i = 0; i < 8; i++) {
                    double angle = f_19796_.m_188500_() * 6.2831855F;
                    double radius = RADIUS * (0.4D + f_19796_.m_188500_() * 0.6D);
                    m_9236_().m_7106_(KalpaWavePoolEntity.BLOOD,
                            m_20185_() + Math.cos(angle) * radius, m_20186_() + 0.1D,
                            m_20189_() + Math.sin(angle) * radius, 0.0D, 0.03D, 0.0D);
                }
            }
        } else if (f_19796_.m_188503_(4) == 0) {
            m_9236_().m_7106_(ParticleTypes.f_123800_,
                    m_20185_() + f_19796_.m_188583_() * 0.5D,
                    m_20186_() + 0.8D + f_19796_.m_188500_(),
                    m_20189_() + f_19796_.m_188583_() * 0.5D, 0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        return m_20191_().m_82377_(2.5D, 3.0D, 2.5D);
    }

    /**
     * Owner and damage are not stored, so nothing here outlives the entity in memory.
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
}
