/*
 * Runs one timed ground eruption on the server. spawn places it on the floor, falling back to the
 * given point when no floor is found, and stores its warning length, radius and tuning values.
 * Each tick first shows warning particles inside the radius. Once the tick count reaches the
 * warning length, it erupts exactly once: it hits the owner's foes inside a vertical cylinder,
 * tells the arena, plays fire or ice effects, and can leave a floor patch. It removes itself a
 * fixed number of ticks later, or as soon as it has no owner.
 */
package com.elneren.wukong.boss.bishuibeast;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One vent in the ground: a warning ring of particles, then a burst of fire (or frost)
 * that hits the foes standing within its radius, optionally leaving a patch of floor behind.
 */
public class BishuiBeastBlastEntity extends BishuiBeastEffectEntity {
    /**
     * Synced so both sides see the same warning length; the server also uses it to time the
     * eruption and the removal.
     */
    private static final EntityDataAccessor<Integer> DATA_WARNING =
            SynchedEntityData.m_135353_(BishuiBeastBlastEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(BishuiBeastBlastEntity.class, EntityDataSerializers.f_135029_);

    /**
     * How long the entity stays after erupting. With warning 10 it erupts on tick 10 and is
     * discarded on the first tick above 25, which is tick 26.
     */
    public static final int BURST_TICKS = 14;

    private float strength;
    /**
     * Stops the eruption from repeating on the ticks after the warning ends. It is only a plain
     * field, so it is not synced.
     */
    private boolean erupted;
    private double lift = 0.5;
    /**
     * Zero or less means no floor patch is left behind.
     */
    private double leaveRadius;

    public BishuiBeastBlastEntity(EntityType<? extends BishuiBeastBlastEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public static BishuiBeastBlastEntity spawn(ServerLevel level, BishuiBeastEntity owner, int element,
                                               Vec3 at, double radius, int warningTicks, float strength,
                                               double lift, double leaveRadius) {
        BishuiBeastBlastEntity blast = new BishuiBeastBlastEntity(BishuiBeastRegistry.BLAST.get(), level);
        blast.setOwner(owner);
        blast.setElement(element);
        // Plant it on the room's floor so its eruption reads as coming OUT of the ground.
        Vec3 ground = BishuiBeastArena.groundAt(level, at, 3, 5);
        Vec3 spot = ground != null ? ground : at;
        blast.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, level.f_46441_.m_188501_() * 360f, 0f);
        // Negative warnings are clamped to 0, so the blast erupts on its first server tick.
        blast.f_19804_.m_135381_(DATA_WARNING, Math.max(0, warningTicks));
        blast.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        blast.strength = strength;
        blast.lift = lift;
        blast.leaveRadius = leaveRadius;
        level.m_7967_(blast);
        return blast;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // These are only defaults; spawn overwrites both values right after construction.
        this.f_19804_.m_135372_(DATA_WARNING, 10);
        this.f_19804_.m_135372_(DATA_RADIUS, 2.0f);
    }

    public int warning() {
        return this.f_19804_.m_135370_(DATA_WARNING);
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        BishuiBeastEntity owner = owner();
        int warning = warning();
        // Checked before anything else, so an orphaned blast never erupts.
        if (owner == null || this.f_19797_ > warning + BURST_TICKS + 1) {
            this.m_146870_();
            return;
        }
        float radius = radius();

        // Emits every third tick. Taking the square root of the random value spreads the points
        // evenly over the disk's area instead of bunching them at the centre.
        if (this.f_19797_ < warning && this.f_19797_ % 3 == 0) {
            for (int i = 0; i < 3; i++) {
                double angle = this.f_19796_.m_188500_() * Math.PI * 2;
                double dist = Math.sqrt(this.f_19796_.m_188500_()) * radius;
                level.m_8767_(isIce() ? ParticleTypes.f_175821_ : ParticleTypes.f_175834_,
                        this.m_20185_() + Math.cos(angle) * dist, this.m_20186_() + 0.1,
                        this.m_20189_() + Math.sin(angle) * dist, 1, 0, 0.05, 0, 0.01);
            }
        }

        // Uses >= rather than ==, so a blast whose tick count is already past the warning still
        // erupts once.
        if (!this.erupted && this.f_19797_ >= warning) {
            this.erupted = true;
            erupt(level, owner, radius);
        }
    }

    private void erupt(ServerLevel level, BishuiBeastEntity owner, float radius) {
        // A coarse box query; the exact cylinder test below trims it.
        AABB box = new AABB(m_20182_(), m_20182_()).m_82377_(radius + 1.0, 3.5, radius + 1.0);
        for (LivingEntity target : foesIn(owner, box)) {
            double ox = target.m_20185_() - m_20185_();
            double oz = target.m_20189_() - m_20189_();
            // Adds half the target's width, so a foe whose edge overlaps the rim still counts. For
            // radius 2 and width 0.6, the reach is 2.3.
            double reach = radius + target.m_20205_() * 0.5;
            // The vertical window runs from 2 blocks below to 3.5 above the centre. The push
            // direction is the flat offset from the centre.
            if (ox * ox + oz * oz <= reach * reach && target.m_20186_() < m_20186_() + 3.5 && target.m_20186_() > m_20186_() - 2.0) {
                owner.effectHit(target, strength, new Vec3(ox, 0, oz), 0.5, lift, element(), 5, 50f);
            }
        }
        owner.arena().pointReaches(owner, m_20182_().m_82520_(0, 1, 0), radius, element());

        // Particle counts grow with the radius and are truncated to an int; radius 2 gives 40
        // snow-block particles.
        if (isIce()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                    m_20185_(), m_20186_() + 0.8, m_20189_(), (int) (20 * radius), radius * 0.5, 0.6, radius * 0.5, 0.2);
            level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    (int) (16 * radius), radius * 0.5, 0.8, radius * 0.5, 0.06);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.4, m_20189_(),
                    (int) (6 * radius), radius * 0.4, 0.2, radius * 0.4, 0.05);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11983_, SoundSource.HOSTILE, 1.6f, 0.5f);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_144205_, SoundSource.HOSTILE, 1.4f, 0.6f);
        } else {
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.8, m_20189_(),
                    (int) (22 * radius), radius * 0.45, 0.8, radius * 0.45, 0.08);
            level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.4, m_20189_(),
                    (int) (3 * radius), radius * 0.3, 0.2, radius * 0.3, 0.0);
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.5, m_20189_(),
                    (int) (6 * radius), radius * 0.4, 0.6, radius * 0.4, 0.03);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE,
                    1.4f, 0.7f + this.f_19796_.m_188501_() * 0.2f);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11705_, SoundSource.HOSTILE, 1.2f, 0.6f);
        }

        // The element index passed on is 1 for ice and 0 otherwise.
        if (leaveRadius > 0) {
            BishuiBeastFloorEntity.spawn(level, owner, isIce() ? 1 : 0, m_20182_(), leaveRadius, 90, 0.12f);
        }
    }

    @Override
    public AABB m_6921_() {
        // Keeps the blast rendered across its whole radius plus a block, and up to 6 blocks above
        // it.
        double r = radius() + 1.0;
        return new AABB(m_20185_() - r, m_20186_() - 1, m_20189_() - r, m_20185_() + r, m_20186_() + 6, m_20189_() + r);
    }
}
