/*
 * A projectile fired by the Violet Spider, of one of three kinds held in synced data. shoot spawns
 * it with her as owner and records her entity id, a target id and a homing count. Each tick, when
 * the level's f_46443_ flag is set, it only moves and trails particles. Otherwise it looks her up
 * by id, ends past LIFE ticks, and becomes deflected once its owner is no longer her, then flies
 * on harmlessly and comes apart after DEFLECTED_LIFE ticks. While still hers it may steer toward
 * the target, sweeps its step for walls and foes, and hands any hit to her shotHits or shotLands
 * before removing itself.
 */
package com.elneren.wukong.boss.violetspider;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * One shot from the Violet Spider: her poison ball, a web, or a tracking shot. Once something
 * other than her owns it, it counts as deflected and flies on until it comes apart.
 */
public class VioletSpiderMissileEntity extends Projectile {

    /**
     * Kind codes stored in DATA_KIND; the synced default is BALL, and shoot stores whatever kind
     * it is passed.
     */
    public static final int BALL = 2;
    public static final int WEB = 3;
    public static final int TRACK = 4;

    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(VioletSpiderMissileEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The shot is removed on the first tick where f_19797_ exceeds this, so at most 80 ticks of
     * flight.
     */
    private static final int LIFE = 80;
    /**
     * Counted in deflectedFor from the tick it turns deflected; the LIFE check runs first, so
     * whichever limit is reached first ends it.
     */
    private static final int DEFLECTED_LIFE = 12;

    /**
     * With -1 no boss can be found and the next tick on the hit-checking branch removes the shot;
     * nothing is read or written by the save methods, so a reloaded shot keeps -1.
     */
    private int bossId = -1;
    private int targetId = -1;
    /**
     * Ticks of steering left; it only counts down while a target id is set.
     */
    private int homing;
    private boolean deflected;
    private int deflectedFor;

    public VioletSpiderMissileEntity(EntityType<? extends VioletSpiderMissileEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Fires one of her shots with her as the owner. */
    @Nullable
    static VioletSpiderMissileEntity shoot(ServerLevel level, VioletSpiderEntity boss, int kind, Vec3 from,
                                           Vec3 velocity, @Nullable Entity target, int homing) {
        // m_20615_ can return null, in which case no shot is fired and null is returned.
        VioletSpiderMissileEntity shot = (VioletSpiderMissileEntity) ((EntityType) VioletSpiderRegistry.MISSILE.get())
                .m_20615_(level);
        if (shot == null) {
            return null;
        }
        shot.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0F, 0.0F);
        shot.m_5602_(boss);
        // Her id is kept apart from the owner so that a later change of owner can be spotted by
        // comparing the two.
        shot.bossId = boss.m_19879_();
        shot.targetId = target == null ? -1 : target.m_19879_();
        shot.homing = homing;
        shot.f_19804_.m_135381_(DATA_KIND, kind);
        shot.m_20256_(velocity);
        shot.turnTo(velocity);
        level.m_7967_(shot);
        return shot;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, BALL);
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    boolean ownedBy(VioletSpiderEntity boss) {
        return this.bossId == boss.m_19879_();
    }

    public boolean deflected() {
        return this.deflected;
    }

    /**
     * Yaw comes from atan2(x, z) and pitch from atan2(y, horizontal length), in degrees; motion
     * (1, 0, 0) gives yaw 90 and pitch 0. Both angles are also copied into f_19859_ and f_19860_.
     */
    private void turnTo(Vec3 motion) {
        double horizontal = motion.m_165924_();
        this.m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * (180.0 / Math.PI)));
        this.m_146926_((float) (Mth.m_14136_(motion.f_82480_, horizontal) * (180.0 / Math.PI)));
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    private double gravity() {
        // Only webs fall, losing 0.035 of vertical speed per tick; balls and tracking shots fly
        // straight.
        return this.kind() == WEB ? 0.035 : 0.0;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Gravity is added before the branch so both branches move the shot by the same step.
        Vec3 motion = this.m_20184_().m_82520_(0.0, -this.gravity(), 0.0);

        if (this.m_9236_().f_46443_) {
            Vec3 from = this.m_20182_();
            this.m_20256_(motion);
            this.m_146884_(from.m_82549_(motion));
            this.turnTo(motion);
            if (this.kind() == BALL) {
                if (this.f_19796_.m_188503_(2) == 0) {
                    this.m_9236_().m_7106_(VioletSpiderEntity.VENOM_DUST, from.f_82479_, from.f_82480_, from.f_82481_,
                            0.0, 0.0, 0.0);
                }
            } else if (this.f_19796_.m_188503_(3) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123754_, from.f_82479_, from.f_82480_, from.f_82481_,
                        0.0, 0.0, 0.0);
            }
            return;
        }

        ServerLevel level = (ServerLevel) this.m_9236_();
        Entity owner = this.bossId >= 0 ? level.m_6815_(this.bossId) : null;
        // A boss that exists but is no longer alive counts as gone, and the shot is removed.
        VioletSpiderEntity boss = owner instanceof VioletSpiderEntity spider && spider.m_6084_() ? spider : null;

        if (boss == null || this.f_19797_ > LIFE) {
            this.m_146870_();
            return;
        }

        // Deflection is one-way: once set, it stays even if ownership changes back.
        if (!this.deflected && this.m_19749_() != boss) {
            this.deflected = true;
        }

        if (this.deflected) {
            // No longer hers: flies on without hitting anything until it comes apart.
            this.m_20256_(motion);
            this.m_146884_(this.m_20182_().m_82549_(motion));
            this.turnTo(motion);
            if (++this.deflectedFor >= DEFLECTED_LIFE) {
                this.comeApart(level);
            }
            return;
        }

        if (this.homing > 0 && this.targetId >= 0) {
            this.homing--;
            Entity target = level.m_6815_(this.targetId);
            if (target != null && target.m_6084_()) {
                Vec3 want = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(this.m_20182_());
                // Skips steering when the shot sits almost at the target's middle, where
                // normalising would be meaningless.
                if (want.m_82556_() > 1.0E-4) {
                    double speed = motion.m_82553_();
                    // Blends the current and wanted directions, then restores the old speed, so
                    // homing turns without speeding up. For TRACK heading (1, 0, 0) with the
                    // target along (0, 0, 1), the blend is (0.88, 0, 0.12), a turn of about 7.8
                    // degrees.
                    Vec3 turned = motion.m_82541_().m_165921_(want.m_82541_(), this.kind() == TRACK ? 0.12 : 0.16);
                    motion = turned.m_82541_().m_82490_(speed);
                }
            }
        }

        this.m_20256_(motion);
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);
        // The step is cut at the first block collider, so foes behind a wall are never swept.
        BlockHitResult wall = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        Vec3 end = wall.m_6662_() == HitResult.Type.MISS ? to : wall.m_82450_();
        double grow = this.kind() == BALL ? 0.35 : 0.45;
        // A coarse box around the step, grown by 1, picks candidates; each foe's own box, grown by
        // grow, is then clipped against the segment and the closest entry point wins.
        AABB sweep = new AABB(from, end).m_82400_(1.0);
        LivingEntity hit = null;
        double nearest = Double.MAX_VALUE;
        for (LivingEntity victim : (List<LivingEntity>) (List) level.m_6443_(LivingEntity.class, sweep, boss::isFoe)) {
            Optional<Vec3> clip = victim.m_20191_().m_82400_(grow).m_82371_(from, end);
            if (clip.isPresent()) {
                double d = clip.get().m_82557_(from);
                if (d < nearest) {
                    nearest = d;
                    hit = victim;
                }
            }
        }

        // An entity hit is handled before a wall hit; since the segment already stops at the wall,
        // that entity lies in front of it.
        if (hit != null) {
            boss.shotHits(this.kind(), hit, motion);
            this.m_146870_();
            return;
        }
        if (wall.m_6662_() != HitResult.Type.MISS) {
            // The last argument tells her whether the shot struck the top face of a block.
            boss.shotLands(this.kind(), end, wall.m_82434_() == Direction.UP);
            this.m_146870_();
            return;
        }
        // The shot only advances when it hit nothing this tick.
        this.m_146884_(to);
        this.turnTo(motion);
    }

    private void comeApart(ServerLevel level) {
        // Balls burst into venom dust with one sound, while webs and tracking shots burst into
        // another particle with a different sound; both then remove the shot.
        if (this.kind() == BALL) {
            level.m_8767_(VioletSpiderEntity.VENOM_DUST, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    10, 0.25, 0.25, 0.25, 0.0);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12470_,
                    SoundSource.HOSTILE, 0.8F, 1.2F);
        } else {
            level.m_8767_(ParticleTypes.f_123754_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    10, 0.25, 0.25, 0.25, 0.05);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12639_,
                    SoundSource.HOSTILE, 0.8F, 1.2F);
        }
        this.m_146870_();
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        return false;
    }

    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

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
