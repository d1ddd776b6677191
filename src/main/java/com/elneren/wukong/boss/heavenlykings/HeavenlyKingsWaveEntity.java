/*
 * Runs a ground ring that grows or shrinks from radius from to radius to at speed blocks per tick,
 * damaging foes of its owner as it passes. spawn sets owner and strength on the server and fills
 * six synced values, so clients can compute the same radiusAt and alpha from age for drawing. Each
 * server tick, for ages up to course()+1, it finds the band swept since the last tick, strikes
 * each fighter foe in that band once, and sends ring particles chosen by style. After that it only
 * waits out FADE ticks and removes itself. Nothing is saved, so no field outlives the entity.
 */
package com.elneren.wukong.boss.heavenlykings;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A ground wave of the Four Heavenly Kings — an expanding ring whose style, mode (out / burst),
 * radii, speed and width are synced entity data. Each foe of the owner is struck at most once.
 */
public class HeavenlyKingsWaveEntity extends Entity {
    /**
     * Style codes. show has cases for SOUND through GOLD, and DUST or any other value falls to its
     * default branch.
     */
    public static final int DUST = 0;
    public static final int SOUND = 1;
    public static final int FIRE = 2;
    public static final int FROST = 3;
    public static final int GOLD = 4;
    /**
     * Mode is only tested as BURST against anything else, which changes the height window for
     * hits.
     */
    public static final int OUT = 0;
    public static final int BURST = 2;

    /**
     * Synced so clients can rebuild the ring. All six are written by spawn before the entity joins
     * the level.
     */
    private static final EntityDataAccessor<Integer> DATA_STYLE = SynchedEntityData.m_135353_(
            HeavenlyKingsWaveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.m_135353_(
            HeavenlyKingsWaveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_FROM = SynchedEntityData.m_135353_(
            HeavenlyKingsWaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TO = SynchedEntityData.m_135353_(
            HeavenlyKingsWaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SPEED = SynchedEntityData.m_135353_(
            HeavenlyKingsWaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_WIDTH = SynchedEntityData.m_135353_(
            HeavenlyKingsWaveEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Ticks after course() during which alpha drops from 1 to 0.
     */
    public static final int FADE = 6;

    /**
     * Set only by spawn and not synced. On an instance made any other way it stays null, so no
     * hits happen and ownedBy is only true for null.
     */
    @Nullable
    private LivingEntity owner;
    private float strength;
    /**
     * UUIDs already handled. Each is added before m_6469_, so a victim whose hit is refused is
     * still never retried.
     */
    private final Set<UUID> hit = new HashSet<>();

    public HeavenlyKingsWaveEntity(EntityType<? extends HeavenlyKingsWaveEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * A strength of 0 or less gives a purely visual wave. The radii, speed and width are narrowed
     * to float for syncing.
     */
    public static HeavenlyKingsWaveEntity spawn(ServerLevel level, LivingEntity owner, Vec3 center,
            int style, int mode, double radFrom, double radTo, double speed, double width,
            float strength) {
        HeavenlyKingsWaveEntity wave = new HeavenlyKingsWaveEntity(HeavenlyKingsRegistry.WAVE.get(), level);
        wave.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        wave.owner = owner;
        wave.strength = strength;
        wave.f_19804_.m_135381_(DATA_STYLE, style);
        wave.f_19804_.m_135381_(DATA_MODE, mode);
        wave.f_19804_.m_135381_(DATA_FROM, (float) radFrom);
        wave.f_19804_.m_135381_(DATA_TO, (float) radTo);
        wave.f_19804_.m_135381_(DATA_SPEED, (float) speed);
        wave.f_19804_.m_135381_(DATA_WIDTH, (float) width);
        level.m_7967_(wave);
        return wave;
    }

    public int getStyle() {
        return this.f_19804_.m_135370_(DATA_STYLE);
    }

    public int getMode() {
        return this.f_19804_.m_135370_(DATA_MODE);
    }

    public float getFrom() {
        return this.f_19804_.m_135370_(DATA_FROM);
    }

    public float getTo() {
        return this.f_19804_.m_135370_(DATA_TO);
    }

    public float getSpeed() {
        // The floor keeps course() finite, so a speed of 0 acts as 0.05.
        return Math.max(0.05F, this.f_19804_.m_135370_(DATA_SPEED));
    }

    public float getWidth() {
        return this.f_19804_.m_135370_(DATA_WIDTH);
    }

    public boolean ownedBy(LivingEntity entity) {
        return owner == entity;
    }

    /** The age (ticks) when the ring reaches its far radius. */
    public float course() {
        // Uses the absolute difference so shrinking rings work too. For example, 0 to 6 at speed
        // 0.6 gives 10 ticks.
        return Math.abs(getTo() - getFrom()) / getSpeed();
    }

    public float radiusAt(float age) {
        // Linear from from to to, clamped at to. With 0→6 over 10 ticks, age 5 gives 3. When from
        // equals to, the 0.001 guard keeps the result at from.
        return getFrom() + (getTo() - getFrom()) * Math.min(1.0F, age / Math.max(0.001F, course()));
    }

    public float alpha(float age) {
        float course = course();
        // Full until course(), then linear to 0 over FADE. With course 10, age 13 gives 1 − 3/6 =
        // 0.5.
        return age <= course ? 1.0F : Mth.m_14036_(1.0F - (age - course) / FADE, 0.0F, 1.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Damage and particles are server-side only. Clients draw from the synced data.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        float age = this.f_19797_;
        // With course 10, the wave is removed at age 17, the first whole age above 16.
        if (age > course() + FADE) {
            this.m_146870_();
            return;
        }
        // From here until removal, no hits and no server particles.
        if (age > course() + 1) {
            return; // lingering visual fade only
        }
        float radius = radiusAt(age);
        float last = radiusAt(Math.max(0F, age - 1));
        // The band covers the step between last tick's radius and this tick's, plus width on each
        // side, with the inner edge floored at 0. Radii 2.4 and 3 with width 0.8 give 1.6 to 3.8.
        // Covering the whole step keeps a target from being stepped over.
        double innerEdge = Math.max(0.0, Math.min(radius, last) - getWidth());
        double outerEdge = Math.max(radius, last) + getWidth();

        // Hits need positive strength, an owner implementing HeavenlyKingsFighter, and an owner
        // that fails m_213877_.
        if (strength > 0 && owner instanceof HeavenlyKingsFighter fighter && !owner.m_213877_()) {
            boolean burst = getMode() == BURST;
            float damage = fighter.gauntletDamage(strength);
            // A coarse box, outerEdge+3 across and 7 up and down, before the exact band and height
            // tests. Already-hit UUIDs are filtered out here.
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(this.m_20182_(), this.m_20182_()).m_82377_(outerEdge + 3, 7, outerEdge + 3),
                    v -> fighter.isGauntletFoe(v) && !hit.contains(v.m_20148_()))) {
                double dy = victim.m_20186_() - this.m_20186_();
                // Measured to a point at the victim's own height, so this is horizontal distance
                // only.
                double dist = Math.sqrt(victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()));
                // Half the victim's width lets it count when its body overlaps the band, not only
                // its centre.
                double close = victim.m_20205_() * 0.5;
                // Height relative to the wave: -2 to 4 in BURST mode, -1.5 to 1 otherwise.
                boolean inHeight = burst ? dy > -2 && dy < 4 : dy > -1.5 && dy < 1;
                if (!inHeight || dist + close < innerEdge || dist - close > outerEdge) {
                    continue;
                }
                hit.add(victim.m_20148_());
                if (victim.m_6469_(fighter.gauntletBlow(), damage)) {
                    // The push direction runs horizontally from the ring centre to the victim and
                    // is passed negated, at strength 0.6.
                    Vec3 push = new Vec3(victim.m_20185_() - this.m_20185_(), 0, victim.m_20189_() - this.m_20189_());
                    if (push.m_82556_() > 1.0E-4) {
                        push = push.m_82541_();
                        victim.m_147240_(0.6, -push.f_82479_, -push.f_82481_);
                        victim.f_19864_ = true;
                    }
                    // Called only for accepted hits, passing the style so the fighter can react to
                    // it.
                    fighter.afterGauntletHit(victim, getStyle());
                }
            }
        }
        show(level, radius);
    }

    private void show(ServerLevel level, double radius) {
        // About 0.7 points per block of circumference, with at least 6. Radius 3 gives 2π·3·0.7 ≈
        // 13.2 before m_14165_ rounding.
        int points = Math.max(6, Mth.m_14165_(radius * 6.2831854820251465 * 0.7));
        for (int i = 0; i < points; i++) {
            // A random offset within each point's slot jitters the ring from tick to tick.
            double angle = (i + this.f_19796_.m_188500_()) * 6.2831854820251465 / points;
            double x = this.m_20185_() + Math.cos(angle) * radius;
            double z = this.m_20189_() + Math.sin(angle) * radius;
            // Samples the block half a block below the wave. Unless m_60795_ holds, it has a
            // one-in-three chance of a block particle.
            BlockState ground = level.m_8055_(BlockPos.m_274561_(x, this.m_20186_() - 0.5, z));
            if (!ground.m_60795_() && this.f_19796_.m_188503_(3) == 0) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                        x, this.m_20186_() + 0.1, z, 1, 0.1, 0.05, 0.1, 0.12);
            }
            // Each point has a chance of one styled particle: 1 in 5 for SOUND, 1 in 3 for FIRE
            // and FROST, 1 in 4 for GOLD and the default.
            switch (getStyle()) {
                case SOUND -> {
                    if (this.f_19796_.m_188503_(5) == 0) {
                        // SOUND alone sends a count of 0 with a random first offset value, while
                        // the other styles send one particle with spread.
                        level.m_8767_(ParticleTypes.f_123758_, x, this.m_20186_() + 0.6, z, 0,
                                this.f_19796_.m_188500_(), 0, 0, 1);
                    }
                }
                case FIRE -> {
                    if (this.f_19796_.m_188503_(3) == 0) {
                        level.m_8767_(ParticleTypes.f_123744_, x, this.m_20186_() + 0.15, z, 1,
                                0.12, 0.15, 0.12, 0.02);
                    }
                }
                case FROST -> {
                    if (this.f_19796_.m_188503_(3) == 0) {
                        level.m_8767_(ParticleTypes.f_175821_, x, this.m_20186_() + 0.2, z, 1,
                                0.1, 0.2, 0.1, 0.02);
                    }
                }
                case GOLD -> {
                    if (this.f_19796_.m_188503_(4) == 0) {
                        level.m_8767_(ParticleTypes.f_175828_, x, this.m_20186_() + 0.3, z, 1,
                                0.1, 0.2, 0.1, 0.0);
                    }
                }
                default -> {
                    if (this.f_19796_.m_188503_(4) == 0) {
                        level.m_8767_(ParticleTypes.f_123759_, x, this.m_20186_() + 0.2, z, 1,
                                0.05, 0.05, 0.05, 0.02);
                    }
                }
            }
        }
    }

    @Override
    public boolean m_142391_() {
        return false;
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
    public boolean m_6783_(double distSqr) {
        // The wave is considered for rendering within 160 blocks.
        return distSqr < 160.0 * 160.0;
    }

    @Override
    public AABB m_6921_() {
        // The box spans the largest radius plus width plus 2, and from 1 below to 4 above, so the
        // whole ring is treated as on screen.
        double r = Math.max(getFrom(), getTo()) + getWidth() + 2;
        return new AABB(this.m_20185_() - r, this.m_20186_() - 1, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + 4, this.m_20189_() + r);
    }

    @Override
    protected void m_8097_() {
        // Defaults describe an outward ring from 0 to 6 at 0.6 per tick, 0.8 wide. spawn
        // overwrites every one of them.
        this.f_19804_.m_135372_(DATA_STYLE, 0);
        this.f_19804_.m_135372_(DATA_MODE, OUT);
        this.f_19804_.m_135372_(DATA_FROM, 0.0F);
        this.f_19804_.m_135372_(DATA_TO, 6.0F);
        this.f_19804_.m_135372_(DATA_SPEED, 0.6F);
        this.f_19804_.m_135372_(DATA_WIDTH, 0.8F);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        /* transient */
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        /* transient */
    }
}
