/*
 * Moves a thrown boss blade along a fixed arc on the server and shows it on the client. throwBlade
 * spawns it with a start point, an end point, the owner's id and a blade number. Each server tick
 * then places it on the arc by age and hits each foe its path crosses once, through the owner's
 * bladeHits. After FLIGHT ticks the server marks it stuck and plays the landing effects. Clients
 * only see the synced blade number and stuck flag, add a trail, and record when it stuck.
 */
package com.elneren.wukong.boss.venomdaoist;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One of the Venom Daoist's swords in flight: thrown from a hand in an arc toward a target
 * point, spinning, striking each foe along the way once. A blade that reaches its mark sticks
 * in the ground; it vanishes once its owner is gone or its life runs out.
 */
public class VenomDaoistBladeEntity extends Entity {

    /** Ticks from hand to mark. */
    public static final int FLIGHT = 9;
    /**
     * Age in ticks past which the server removes the blade even while its owner lives; at 20 ticks
     * a second that is 30 seconds.
     */
    private static final int MAX_LIFE = 600;

    /**
     * Synced so clients can tell which blade this is; it stays 1 until throwBlade sets it.
     */
    private static final EntityDataAccessor<Integer> DATA_BLADE =
            SynchedEntityData.m_135353_(VenomDaoistBladeEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Set once on the server when the flight ends; clients read it to start stuckAt and stop the
     * trail.
     */
    private static final EntityDataAccessor<Boolean> DATA_STUCK =
            SynchedEntityData.m_135353_(VenomDaoistBladeEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Network id of the throwing boss, -1 until throwBlade sets it; an unset or stale id makes the
     * server tick remove the blade.
     */
    private int ownerId = -1;
    /**
     * Start and end of the arc; the tick blends between them by t, so both must be set before the
     * first server tick.
     */
    private Vec3 from = Vec3.f_82478_;
    private Vec3 to = Vec3.f_82478_;
    /**
     * UUIDs of foes already hit, so a foe met on several ticks of one flight is hit only once by
     * this blade.
     */
    private final Set<UUID> struck = new HashSet<>();
    /** Client-side: the tick count the blade stuck at (-1 while in the air). */
    public int stuckAt = -1;

    public VenomDaoistBladeEntity(EntityType<? extends VenomDaoistBladeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Throws one of the boss's blades from {@code hand} at {@code target}. */
    public static VenomDaoistBladeEntity throwBlade(ServerLevel level, VenomDaoistEntity boss,
                                                    int blade, Vec3 hand, Vec3 target) {
        VenomDaoistBladeEntity proj = VenomDaoistRegistry.BLADE.get().m_20615_(level);
        // Creating the entity can give null, and then callers get null too.
        if (proj == null) return null;
        Vec3 flat = new Vec3(target.f_82479_ - hand.f_82479_, 0.0D, target.f_82481_ - hand.f_82481_);
        // Yaw faces the horizontal direction of travel: atan2 in degrees minus 90, so a throw
        // along +Z gives 90 − 90 = 0. If the target is within about 0.01 blocks horizontally
        // (squared length under 1.0E-4), that direction means nothing and the boss's own yaw is
        // used.
        float yaw = flat.m_82556_() < 1.0E-4D
                ? boss.m_146908_()
                : (float) (Math.atan2(flat.f_82481_, flat.f_82479_) * 57.29577951308232D) - 90.0F;
        // Starts at the hand, so the first step of the arc begins where the throw does.
        proj.m_7678_(hand.f_82479_, hand.f_82480_, hand.f_82481_, yaw, 0.0F);
        proj.ownerId = boss.m_19879_();
        proj.from = hand;
        proj.to = target;
        proj.f_19804_.m_135381_(DATA_BLADE, blade);
        level.m_7967_(proj);
        return proj;
    }

    public int blade() {
        return this.f_19804_.m_135370_(DATA_BLADE);
    }

    public boolean isStuck() {
        return this.f_19804_.m_135370_(DATA_STUCK);
    }

    boolean ownedBy(VenomDaoistEntity boss) {
        return this.ownerId == boss.m_19879_();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_BLADE, 1);
        this.f_19804_.m_135372_(DATA_STUCK, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            // Records the first client tick on which the synced stuck flag is seen.
            if (isStuck() && this.stuckAt < 0) this.stuckAt = this.f_19797_;
            if (!isStuck() && this.f_19797_ > 1) {
                this.m_9236_().m_7106_(ParticleTypes.f_123797_,
                        m_20185_(), m_20186_() + 0.3D, m_20189_(), 0.0D, 0.0D, 0.0D);
            }
            // Clients stop here; position, hits and landing are all decided by the server.
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        // Looks the owner up by id every tick; a missing, non-boss or dead owner leaves boss null.
        Entity e = this.ownerId >= 0 ? level.m_6815_(this.ownerId) : null;
        VenomDaoistEntity boss = e instanceof VenomDaoistEntity vd && vd.m_6084_() ? vd : null;
        // Since ownerId, from and to are not written to save data, a blade loaded from disk has
        // ownerId -1 and is removed here on its first server tick.
        if (boss == null || this.f_19797_ > MAX_LIFE) {
            level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 0.5D, m_20189_(),
                    6, 0.2D, 0.3D, 0.2D, 0.02D);
            this.m_146870_();
            return;
        }
        if (isStuck()) return;           // stuck in the ground: stays put
        // t runs from 0 to 1 over FLIGHT ticks and is clamped, so later ticks stay at the end
        // point.
        float t = Math.min(1.0F, this.f_19797_ / (float) FLIGHT);
        Vec3 prev = m_20182_();
        // A straight blend from start to end plus a lift of 4.8·t·(1−t), which is zero at both
        // ends and 1.2 blocks at t = 0.5. At tick 4, t = 4/9 ≈ 0.444 and the lift is 4.8 × 0.444 ×
        // 0.556 ≈ 1.19.
        Vec3 now = from.m_165921_(to, t).m_82520_(0.0D, 4.8D * t * (1.0F - t), 0.0D);
        // Gathers foes near the whole step from prev to now, padded by 0.7, through the boss's
        // isFoe filter; each is tested more tightly below.
        for (LivingEntity hit : level.m_6443_(LivingEntity.class,
                new AABB(prev, now).m_82400_(0.7D), boss::isFoe)) {
            // A hit needs the step's segment to cross the foe's box grown by 0.4, or to end inside
            // it, so a long step cannot jump over a foe.
            if (hit.m_20191_().m_82400_(0.4D).m_82371_(prev, now).isPresent()
                    || hit.m_20191_().m_82400_(0.4D).m_82390_(now)) {
                // The set's add is false for a repeat; bladeHits gets the step vector now − prev
                // as the blow's direction.
                if (this.struck.add(hit.m_20148_())) boss.bladeHits(hit, now.m_82546_(prev));
            }
        }
        // Moved only after the hit test, so prev still holds last tick's position during it.
        m_6034_(now.f_82479_, now.f_82480_, now.f_82481_);
        // Reached at tick FLIGHT (9); the stuck flag makes later ticks return at the isStuck
        // check, so the landing effects play once.
        if (t >= 1.0F) {
            this.f_19804_.m_135381_(DATA_STUCK, true);
            // Samples the block just below the blade; its dust is skipped when that block is air.
            BlockPos land = BlockPos.m_274561_(m_20185_(), m_20186_() - 0.1D, m_20189_());
            BlockState state = level.m_8055_(land);
            if (!state.m_60795_()) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                        m_20185_(), m_20186_() + 0.1D, m_20189_(), 18, 0.25D, 0.05D, 0.25D, 0.1D);
            }
            level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 0.2D, m_20189_(),
                    10, 0.2D, 0.1D, 0.2D, 0.25D);
            level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 0.1D, m_20189_(),
                    6, 0.2D, 0.05D, 0.2D, 0.15D);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12515_,
                    SoundSource.HOSTILE, 1.4F, 0.8F);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11669_,
                    SoundSource.HOSTILE, 0.3F, 1.8F);
        }
    }

    /** Client spin angle. */
    public float spin(float partial) {
        // 52 degrees per tick and never wrapped: at tick 9 the angle is already 468.
        return (this.f_19797_ + partial) * 52.0F;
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
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
