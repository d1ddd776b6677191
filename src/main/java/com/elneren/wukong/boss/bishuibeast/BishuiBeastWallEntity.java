/*
 * Builds a wall entity that the boss places as an obstacle. spawn writes its owner, element, kind,
 * facing, open and rising state, and later reads take these from synced data, so client and server
 * see the same values. While closed the wall counts as collidable and pickable, refuses all damage
 * and shows a particle effect for its kind; a closed fire wall also strikes nearby foes of its
 * owner every ten ticks. Opening goes one way only: tryOpen accepts only the element that matches
 * the kind, and open sets the flag, records the tick and plays a burst. Each server tick first
 * discards the wall if its owner is missing or dead.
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An ice or fire wall reaching {@value #HALF_WIDTH} blocks to either side of
 * its centre. It sprays particles where it is hit, opens on the matching
 * element, and vanishes once its owner is gone or dead.
 */
public class BishuiBeastWallEntity extends BishuiBeastEffectEntity {

    public static final int ICE_WALL = 0;
    public static final int FIRE_WALL = 1;

    /** On each side of the wall's centre. */
    public static final double HALF_WIDTH = 3.5;
    public static final double HEIGHT = 6.0;
    public static final double HALF_DEPTH = 0.8;
    /** Ticks after spawning until a rising wall counts as risen. */
    public static final int RISE_TICKS = 20;

    /**
     * Holds ICE_WALL or FIRE_WALL and picks the particles, the sounds, the fire damage and the
     * element that opens the wall.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND = SynchedEntityData.m_135353_(
            BishuiBeastWallEntity.class, EntityDataSerializers.f_135028_);
    /** Facing in quarter turns; the wall stretches across it. */
    private static final EntityDataAccessor<Integer> DATA_FACING = SynchedEntityData.m_135353_(
            BishuiBeastWallEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_OPEN = SynchedEntityData.m_135353_(
            BishuiBeastWallEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Tick count at the moment open ran; it stays -1000 until then.
     */
    private static final EntityDataAccessor<Integer> DATA_OPENED_AT = SynchedEntityData.m_135353_(
            BishuiBeastWallEntity.class, EntityDataSerializers.f_135028_);
    /** True once the wall is up; walls spawned without a rise start up. */
    private static final EntityDataAccessor<Boolean> DATA_RISEN = SynchedEntityData.m_135353_(
            BishuiBeastWallEntity.class, EntityDataSerializers.f_135035_);

    public BishuiBeastWallEntity(EntityType<? extends BishuiBeastWallEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
        this.f_19794_ = true;
    }

    /**
     * Writes every synced value before the entity is added to the level. facing is masked to 0–3
     * for DATA_FACING while the yaw uses facing * 90 unmasked; facing 5 stores 1 and yaws 450°,
     * the same direction. With rises false the wall counts as risen at once.
     */
    public static BishuiBeastWallEntity spawn(ServerLevel level, BishuiBeastEntity owner, int kind,
                                              Vec3 at, int facing, boolean open, boolean rises) {
        BishuiBeastWallEntity wall = new BishuiBeastWallEntity(BishuiBeastRegistry.WALL.get(), level);
        wall.setOwner(owner);
        // A wall's own element is the opposite of the one that opens it: an ice wall carries
        // element 1 but tryOpen wants 0, and a fire wall carries 0 and wants 1.
        wall.setElement(kind == ICE_WALL ? 1 : 0);
        wall.f_19804_.m_135381_(DATA_KIND, kind);
        wall.f_19804_.m_135381_(DATA_FACING, facing & 3);
        wall.f_19804_.m_135381_(DATA_OPEN, open);
        wall.f_19804_.m_135381_(DATA_RISEN, !rises);
        wall.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, facing * 90.0F, 0.0F);
        level.m_7967_(wall);
        return wall;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // These defaults apply to any wall not made through spawn: an ice wall, facing 0, closed
        // and already risen.
        this.f_19804_.m_135372_(DATA_KIND, ICE_WALL);
        this.f_19804_.m_135372_(DATA_FACING, 0);
        this.f_19804_.m_135372_(DATA_OPEN, false);
        this.f_19804_.m_135372_(DATA_OPENED_AT, -1000);
        this.f_19804_.m_135372_(DATA_RISEN, true);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // The box shape depends on facing, so a changed facing, including one that arrives on a
        // client, rebuilds the box. Without this the box would keep the shape built for facing 0.
        if (DATA_FACING.equals(key)) {
            this.m_20011_(this.m_142242_());
        }
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public int facing() {
        return this.f_19804_.m_135370_(DATA_FACING);
    }

    public boolean isOpen() {
        return this.f_19804_.m_135370_(DATA_OPEN);
    }

    public int openedAt() {
        return this.f_19804_.m_135370_(DATA_OPENED_AT);
    }

    /** Whether the wall is still rising. */
    public boolean rises() {
        return !this.f_19804_.m_135370_(DATA_RISEN);
    }

    /** Unit vector the wall faces. */
    public Vec3 front() {
        // Pitch is 0, so the vector is horizontal, and each facing step turns the yaw by 90°.
        return Vec3.m_82498_(0.0F, facing() * 90.0F);
    }

    /** Unit along the wall. */
    public Vec3 along() {
        Vec3 f = front();
        // Turns front a quarter turn in the horizontal plane, (x, z) → (z, −x), and keeps unit
        // length. Particles in open and m_8119_ spread along this axis.
        return new Vec3(f.f_82481_, 0.0, -f.f_82479_);
    }

    protected AABB m_142242_() {
        // Even facings make the box wide in X and odd facings make it wide in Z. Facing 0 spans 7
        // blocks in X by 1.6 in Z and rises 6 from the wall's feet; facing 1 swaps the two
        // horizontal extents.
        boolean alongX = (facing() & 1) == 0;
        double hx = alongX ? HALF_WIDTH : HALF_DEPTH;
        double hz = alongX ? HALF_DEPTH : HALF_WIDTH;
        return new AABB(m_20185_() - hx, m_20186_(), m_20189_() - hz,
                m_20185_() + hx, m_20186_() + HEIGHT, m_20189_() + hz);
    }

    @Override
    public boolean m_5829_() {
        // Once open, the wall is no longer collidable or pickable, so things pass through it.
        return !isOpen();
    }

    @Override
    public boolean m_6087_() {
        return !isOpen();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Never takes damage; a closed wall sprays particles where it is hit.
        if (!this.m_9236_().f_46443_ && !isOpen() && this.f_19797_ % 4 == 0) {
            // Sprays only on the server, only while closed, and only on ticks divisible by 4; hits
            // on other ticks spray nothing. If the source has no position, the spray falls back to
            // 2 blocks above the wall's feet.
            Vec3 at = source.m_7270_() == null ? this.m_20182_().m_82520_(0, 2, 0) : source.m_7270_();
            ((ServerLevel) this.m_9236_()).m_8767_(kind() == ICE_WALL
                            ? new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_())
                            : ParticleTypes.f_123744_,
                    at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.3, 0.3, 0.3, 0.1);
        }
        return false;
    }

    /** Whether a box overlaps the closed wall. */
    public boolean touches(AABB box) {
        // Tests against the box grown by 0.3 on every side, so a box 0.2 blocks clear of the wall
        // still counts. An open wall touches nothing.
        return !isOpen() && this.m_20191_().m_82400_(0.3).m_82381_(box);
    }

    /** The right element opens it. */
    public boolean tryOpen(int element) {
        // Fails on the client and on a wall that is already open, so only a server call can open
        // it, and only once.
        if (isOpen() || this.m_9236_().f_46443_) {
            return false;
        }
        // An ice wall opens only for element 0 and a fire wall only for element 1. A kind value
        // that is neither falls through and opens for any element.
        if (kind() == ICE_WALL && element != 0) {
            return false;
        }
        if (kind() == FIRE_WALL && element != 1) {
            return false;
        }
        open((ServerLevel) this.m_9236_());
        return true;
    }

    /**
     * Returns at once if already open, so a second call neither resets openedAt nor plays the
     * effects again. Unlike tryOpen it checks no element, and the caller must supply the server
     * level.
     */
    public void open(ServerLevel level) {
        if (isOpen()) {
            return;
        }
        this.f_19804_.m_135381_(DATA_OPEN, true);
        this.f_19804_.m_135381_(DATA_OPENED_AT, this.f_19797_);
        Vec3 mid = this.m_20182_().m_82520_(0, 2.7, 0);
        Vec3 along = along();
        for (int i = 0; i < 12; i++) {
            // Spreads 12 points evenly from −2.5 to +2.5 along the wall, 2.7 above its feet. i = 0
            // gives t = −2.5 and i = 11 gives +2.5, in steps of 5/11 ≈ 0.45.
            double t = (i / 11.0 - 0.5) * 2.0 * 2.5;
            Vec3 at = mid.m_82549_(along.m_82490_(t));
            if (kind() == ICE_WALL) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                        at.f_82479_, at.f_82480_, at.f_82481_, 14, 0.4, 1.4, 0.4, 0.25);
                level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.4, 1.2, 0.4, 0.08);
            } else {
                level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.3, 1.2, 0.3, 0.04);
                level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.4, 1.4, 0.4, 0.08);
            }
        }
        // Sounds play 2 blocks above the wall's feet with no excluded player, so every nearby
        // player hears them.
        if (kind() == ICE_WALL) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2, this.m_20189_(),
                    SoundEvents.f_11983_, SoundSource.HOSTILE, 3.0F, 0.5F);
            level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2, this.m_20189_(),
                    SoundEvents.f_11937_, SoundSource.HOSTILE, 2.5F, 0.6F);
            level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2, this.m_20189_(),
                    SoundEvents.f_12601_, SoundSource.HOSTILE, 2.0F, 0.6F);
        } else {
            level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2, this.m_20189_(),
                    SoundEvents.f_11937_, SoundSource.HOSTILE, 3.0F, 0.5F);
            level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2, this.m_20189_(),
                    SoundEvents.f_11914_, SoundSource.HOSTILE, 3.0F, 0.6F);
        }
    }

    @Override
    public void m_8119_() {
        // Everything after super runs on the server only; the client renders from synced data
        // alone.
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        BishuiBeastEntity owner = owner();
        // A missing or dead owner removes the wall at once, before any other step of the tick.
        if (owner == null || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }
        // Counts from spawn: a rising wall turns risen on tick 20, and nothing here clears
        // DATA_RISEN, so once risen it stays risen.
        if (rises() && this.f_19797_ >= RISE_TICKS) {
            this.f_19804_.m_135381_(DATA_RISEN, true);
        }
        if (!isOpen() && kind() == FIRE_WALL) {
            // Every 10 ticks, each living entity that is not a BishuiBeastEntity, lies within 0.9
            // blocks horizontally of the box and is a foe of the owner takes groundHit. Open walls
            // skip this.
            if (this.f_19797_ % 10 == 0) {
                for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                        this.m_20191_().m_82377_(0.9, 0, 0.9),
                        e -> e.m_6084_() && !(e instanceof BishuiBeastEntity))) {
                    if (owner.isFoe(victim)) {
                        owner.groundHit(victim, 0.15F, 0, 4, 0.0F);
                    }
                }
            }
            if (this.f_19797_ % 3 == 0) {
                // Picks a random point within ±2.3 blocks along the wall and 0 to 4 blocks up; the
                // second particle sits 1.5 blocks higher.
                Vec3 at = this.m_20182_().m_82549_(along()
                        .m_82490_((this.f_19796_.m_188500_() - 0.5) * 2.0 * 2.3))
                        .m_82520_(0, this.f_19796_.m_188500_() * 4.0, 0);
                level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.2, 0.3, 0.2, 0.02);
                level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 1.5, at.f_82481_, 1, 0.2, 0.2, 0.2, 0.01);
            }
        }
        if (!isOpen() && kind() == ICE_WALL && this.f_19797_ % 8 == 0) {
            // Every 8 ticks a closed ice wall shows one particle at a random spot across the full
            // ±3.5 and 0 to 5 blocks up.
            Vec3 at = this.m_20182_().m_82549_(along()
                    .m_82490_((this.f_19796_.m_188500_() - 0.5) * 2.0 * HALF_WIDTH))
                    .m_82520_(0, this.f_19796_.m_188500_() * 5.0, 0);
            level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.2, 0.2, 0.2, 0.01);
        }
        // Runs every 4th tick while fewer than 120 ticks have passed since openedAt, at ±2 along
        // the wall and 0.3 up. A wall opened at tick 40 stops steaming after tick 159.
        if (isOpen() && kind() == FIRE_WALL && this.f_19797_ - openedAt() < 120 && this.f_19797_ % 4 == 0) {
            // An opened fire wall keeps steaming for a while.
            Vec3 at = this.m_20182_().m_82549_(along()
                    .m_82490_((this.f_19796_.m_188500_() - 0.5) * 4.0))
                    .m_82520_(0, 0.3, 0);
            level.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.3, 0.1, 0.3, 0.01);
        }
    }

    /**
     * Left empty, so no entity can push the wall.
     */
    @Override
    public void m_7334_(Entity entity) {
    }

    /**
     * Grows the box by 4 sideways and 3 up and down, so the wall still renders while its own box
     * is just out of view.
     */
    @Override
    public AABB m_6921_() {
        return this.m_20191_().m_82377_(4.0, 3.0, 4.0);
    }
}
