/*
 * Spawns and ticks a short-lived attack entity in one of two synced styles: a crescent that slides
 * forward over the ground, or a ring that grows from a fixed point. crescent and ring set the
 * owner UUID and strength plus the synced style, tilt and reach, then add the entity; style, tilt,
 * reach and ringRadius are readable on either side. Each tick moves a crescent on both sides,
 * then, on the server, resolves the owner, removes the wave once the owner is gone or life() is
 * exceeded, and strikes foes inside the crescent's slab or the ring's band through
 * owner.effectStrike. The hit set limits each foe to one strike for the whole wave.
 */
package com.elneren.wukong.boss.zhubajie;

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
 * Zhu Bajie's wave: one entity, two forms.
 *
 * CRESCENT: a line that travels forward along its heading, following the ground, and
 * strikes foes it crosses.
 *
 * RING: a ring expanding outward from its center up to its reach, striking foes on
 * its rim.
 *
 * Each foe is struck at most once per wave.
 */
public class ZhuBajieWaveEntity extends Entity {

    /**
     * Style codes stored in DATA_STYLE; any value other than RING is handled as a crescent.
     */
    public static final int CRESCENT = 0;
    public static final int RING = 1;
    /** Ticks a crescent travels (~0.6s). */
    public static final int CRESCENT_TICKS = 12;
    /** Blocks per tick a crescent travels. */
    public static final double CRESCENT_SPEED = 0.9;
    /** Radial growth of a ring, blocks per tick. */
    public static final double RING_SPEED = 0.5;
    /** Initial radius of a ring. */
    public static final double RING_START = 1.5;

    /**
     * Style, tilt and reach are synced; owner and strength exist only on the server instance that
     * spawned the wave.
     */
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(ZhuBajieWaveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_TILT =
            SynchedEntityData.m_135353_(ZhuBajieWaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_REACH =
            SynchedEntityData.m_135353_(ZhuBajieWaveEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Set only by the spawn methods; a wave whose owner cannot be found alive is removed on its
     * next server tick.
     */
    @Nullable
    private UUID ownerId;
    private float strength;
    /**
     * UUIDs struck so far; both styles share this set, and it is never cleared.
     */
    private final Set<UUID> hit = new HashSet<>();

    public ZhuBajieWaveEntity(EntityType<? extends ZhuBajieWaveEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** A crescent launched along {@code dir} from {@code at}. */
    public static void crescent(ServerLevel level, ZhuBajieEntity owner, Vec3 at, Vec3 dir,
                                float tilt, float strength) {
        // If creation returns null, nothing is spawned.
        ZhuBajieWaveEntity wave = ZhuBajieRegistry.WAVE.get().m_20615_(level);
        if (wave == null) {
            return;
        }
        // The yaw is atan2(z, x) of dir in degrees, minus 90, so only dir's horizontal part
        // counts: dir (1,0,0) gives 0 - 90 = -90, and dir (0,0,1) gives 90 - 90 = 0.
        float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * (180.0F / Math.PI)) - 90.0F;
        wave.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        wave.ownerId = owner.m_20148_();
        wave.strength = strength;
        wave.f_19804_.m_135381_(DATA_STYLE, CRESCENT);
        wave.f_19804_.m_135381_(DATA_TILT, tilt);
        // 10.8 is the crescent's full travel distance, CRESCENT_TICKS × CRESCENT_SPEED = 12 × 0.9.
        wave.f_19804_.m_135381_(DATA_REACH, 10.8F);
        level.m_7967_(wave);
    }

    /** A ring expanding from {@code center} up to {@code reach}. */
    public static void ring(ServerLevel level, ZhuBajieEntity owner, Vec3 center, double reach,
                            float strength) {
        ZhuBajieWaveEntity wave = ZhuBajieRegistry.WAVE.get().m_20615_(level);
        if (wave == null) {
            return;
        }
        // A ring keeps yaw 0 and is never moved by tick, so its center stays where it spawned.
        wave.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        wave.ownerId = owner.m_20148_();
        wave.strength = strength;
        wave.f_19804_.m_135381_(DATA_STYLE, RING);
        // Reach is narrowed to float for syncing; for rings, tilt keeps its default of 0.
        wave.f_19804_.m_135381_(DATA_REACH, (float) reach);
        level.m_7967_(wave);
    }

    @Override
    protected void m_8097_() {
        // These defaults hold until a spawn method overwrites them; both spawn methods replace the
        // 10.0 reach.
        this.f_19804_.m_135372_(DATA_STYLE, CRESCENT);
        this.f_19804_.m_135372_(DATA_TILT, 0.0F);
        this.f_19804_.m_135372_(DATA_REACH, 10.0F);
    }

    public int style() {
        return this.f_19804_.m_135370_(DATA_STYLE);
    }

    public float tilt() {
        return this.f_19804_.m_135370_(DATA_TILT);
    }

    public float reach() {
        return this.f_19804_.m_135370_(DATA_REACH);
    }

    /** Radius of a ring at the given age. */
    public double ringRadius(float age) {
        // Example: age 6 gives 1.5 + 6 × 0.5 = 4.5; with a reach of 4, the radius caps at 4.
        return Math.min(reach(), RING_START + age * RING_SPEED);
    }

    /** How many ticks this particular wave lives. */
    public int life() {
        // A ring lives as many ticks as it needs to grow to reach, plus 6: reach 8 gives ceil(6.5
        // / 0.5) + 6 = 19. A crescent lives 12 + 4 = 16 ticks, and during its last 4 it neither
        // moves nor strikes.
        return style() == RING ? (int) Math.ceil((reach() - RING_START) / RING_SPEED) + 6 : CRESCENT_TICKS + 4;
    }

    /**
     * Returns false while ownerId is null.
     */
    public boolean ownedBy(Entity entity) {
        return entity.m_20148_().equals(this.ownerId);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Crescent movement runs before the server check, so it steps the same way on client and
        // server; it stops after CRESCENT_TICKS.
        if (style() == CRESCENT && this.f_19797_ <= CRESCENT_TICKS) {
            Vec3 dir = Vec3.m_82498_(0.0F, this.m_146908_());
            Vec3 next = this.m_20182_().m_82549_(dir.m_82490_(CRESCENT_SPEED));
            // The crescent keeps to the ground near its current height; see groundY.
            double y = groundY(next, this.m_20186_());
            this.m_6034_(next.f_82479_, y, next.f_82481_);
        }
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ZhuBajieEntity owner = this.ownerId != null
                && level.m_8791_(this.ownerId) instanceof ZhuBajieEntity boss && boss.m_6084_() ? boss : null;
        // A missing owner removes the wave at once, with no grace ticks.
        if (owner == null || this.f_19797_ > life()) {
            this.m_146870_();
            return;
        }
        if (style() == CRESCENT) {
            // Past its travel time, the crescent only waits out its life.
            if (this.f_19797_ > CRESCENT_TICKS) {
                return;
            }
            Vec3 dir = Vec3.m_82498_(0.0F, this.m_146908_());
            // side is dir turned a quarter turn in the ground plane, used to measure how far
            // across the line a victim sits.
            Vec3 side = new Vec3(-dir.f_82481_, 0.0, dir.f_82479_);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82377_(2.2, 2.0, 2.2),
                    owner::isFoe)) {
                Vec3 to = victim.m_20182_().m_82546_(this.m_20182_());
                // Projecting the offset onto side and dir gives a slab 3.4 blocks wide plus the
                // victim's width, 2.4 deep, and reaching from 1.5 below to 1.8 above.
                double across = Math.abs(to.m_82526_(side));
                double along = to.m_82526_(dir);
                // hit.add comes last in the condition, so a foe outside the slab is not marked and
                // can still be hit later in the same wave.
                if (across < 1.7 + victim.m_20205_() * 0.5
                        && along > -1.2 && along < 1.2
                        && to.f_82480_ > -1.5 && to.f_82480_ < 1.8
                        && this.hit.add(victim.m_20148_())) {
                    owner.effectStrike(victim, this.strength, dir, 0.6, 0.1);
                }
            }
            // Ground cracks appear every other tick along the path.
            if (this.f_19797_ % 2 == 0) {
                crack(level, this.m_20182_(), 0.6);
            }
            return;
        }
        // Ring: strikes foes inside the band around the current radius.
        double radius = ringRadius(this.f_19797_);
        // Example: radius 5 gives a band from 4 to 5.8, widened by half the victim's width; while
        // the radius is under 1, inner clamps at 0, so the band is a full disc.
        double inner = Math.max(0.0, radius - 1.0);
        double outer = radius + 0.8;
        // The query box is centered on the wave, with a one-block margin beyond outer and 3 blocks
        // vertically; the band test below does the exact check.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(this.m_20182_(), this.m_20182_()).m_82377_(outer + 1.0, 3.0, outer + 1.0),
                owner::isFoe)) {
            // Passing the victim's own Y makes this a horizontal distance only; vertical placement
            // is tested through feet.
            double d = Math.sqrt(victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()));
            double feet = victim.m_20186_() - this.m_20186_();
            // The victim's feet must be within 1.5 below to 1.0 above the ring's plane.
            if (d >= inner && d <= outer + victim.m_20205_() * 0.5
                    && feet > -1.5 && feet < 1.0 && this.hit.add(victim.m_20148_())) {
                // Knockback points from the center out to the victim.
                owner.effectStrike(victim, this.strength, victim.m_20182_().m_82546_(this.m_20182_()), 0.9, 0.5);
            }
        }
        // Dust appears only while the ring is growing; once the radius reaches reach, the
        // remaining ticks emit none.
        if (radius < reach()) {
            // About 0.8 points per block of circumference, with at least 10: radius 5 gives a
            // circumference near 31.4, so about 25 points.
            int points = Math.max(10, Mth.m_14165_(radius * 6.2831855F * 0.8));
            for (int i = 0; i < points; i++) {
                double a = i * 6.2831855F / points;
                Vec3 at = this.m_20182_().m_82520_(Math.cos(a) * radius, 0.0, Math.sin(a) * radius);
                // Each point emits only on a one-in-three random draw, so the rim shows in broken
                // patches.
                if (this.f_19796_.m_188503_(3) == 0) {
                    level.m_8767_(ZhuBajieEntity.TAR_DUST, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                            1, 0.1, 0.2, 0.1, 0.0);
                }
            }
        }
    }

    /** Ground height near {@code y}: the first free block on solid support, from one above to two below. */
    private double groundY(Vec3 at, double y) {
        BlockPos base = BlockPos.m_274561_(at.f_82479_, y, at.f_82481_);
        // Scanning downward from one block above means a one-block step up is taken before level
        // ground or a drop.
        for (int dy = 1; dy >= -2; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = this.m_9236_().m_8055_(feet.m_7495_());
            // A height qualifies when the block under it has a collision shape and the block
            // itself has none.
            if (!below.m_60812_(this.m_9236_(), feet.m_7495_()).m_83281_()
                    && this.m_9236_().m_8055_(feet).m_60812_(this.m_9236_(), feet).m_83281_()) {
                // Returns the integer block Y, so the crescent snaps to block tops.
                return feet.m_123342_();
            }
        }
        // If none of the four heights qualifies, for example over a deep gap or against a wall,
        // the wave keeps its current height.
        return y;
    }

    private void crack(ServerLevel level, Vec3 at, double size) {
        // Samples the block half a block below the point.
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        // Air gives no block particles, but the red dust below is always emitted.
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 4, size, 0.1, size, 0.1);
        }
        level.m_8767_(ZhuBajieEntity.RED_DUST, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 3, 0.6, 0.4, 0.6, 0.0);
    }

    @Override
    public AABB m_6921_() {
        // A ring's box spans its full reach plus one block, so its whole rim is covered; a
        // crescent uses a fixed 3.
        double r = style() == RING ? reach() + 1.0 : 3.0;
        return this.m_20191_().m_82377_(r, 2.0, r);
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

    @Override
    public boolean m_142391_() {
        return false;
    }
}
