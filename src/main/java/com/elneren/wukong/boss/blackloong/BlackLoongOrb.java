/*
 * A short-lived entity that slides from a start point along a flat direction at a fixed speed,
 * snapping to the ground each tick. It bursts into its owner's thunder flash and zap when a foe
 * comes within HIT of its middle or its travel reaches the range. Start point, direction, speed
 * and range are synced, so client and server both place it from the tick count through flatAt
 * rather than by velocity. Only the server uses the owner and deals damage; the client only draws
 * sparks, and no extra data is written to saves.
 */
package com.elneren.wukong.boss.blackloong;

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

import org.joml.Vector3f;

/**
 * A ball of lightning that rolls along the ground from where it is spawned, then bursts into a
 * lightning blast when it reaches its range or touches a foe.
 */
public class BlackLoongOrb extends Entity {
    /** A foe this close to the ball's middle sets it off. */
    public static final double HIT = 1.2;
    /** Radius of the blast when the ball bursts. */
    public static final double BURST = 2.3;

    /**
     * These four synced values fully describe the path, so the client can place the ball with
     * flatAt from its own tick count.
     */
    private static final EntityDataAccessor<Vector3f> DATA_FROM =
            SynchedEntityData.m_135353_(BlackLoongOrb.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_DIR =
            SynchedEntityData.m_135353_(BlackLoongOrb.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Float> DATA_SPEED =
            SynchedEntityData.m_135353_(BlackLoongOrb.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_RANGE =
            SynchedEntityData.m_135353_(BlackLoongOrb.class, EntityDataSerializers.f_135029_);

    /**
     * Set only by spawn and never saved, so a ball made any other way has no owner and is
     * discarded on its first server tick.
     */
    @Nullable
    private BlackLoongEntity owner;
    private float strength;
    /**
     * Last ground height found on the server, used as the base of the next search there; the
     * client searches from its synced Y instead.
     */
    private double groundY;

    public BlackLoongOrb(EntityType<? extends BlackLoongOrb> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        // No gravity, because each tick sets the position directly from flatAt and the ground
        // search.
        this.m_20242_(true);
    }

    /**
     * Spawn a ball at {@code from}, rolling along {@code direction}. {@code speed} is metres per
     * tick along the ground, {@code range} the distance it travels before it bursts.
     */
    public static BlackLoongOrb spawn(BlackLoongEntity owner, Vec3 from, Vec3 direction,
            double speed, double range, float strength) {
        BlackLoongOrb orb = new BlackLoongOrb(BlackLoongRegistry.ORB.get(), owner.m_9236_());
        orb.owner = owner;
        orb.strength = strength;
        Vec3 flat = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
        // A direction with almost no horizontal part (squared length under 1e-4, such as straight
        // down) falls back to the owner's facing; otherwise it is normalised, so speed really is
        // metres per tick along the ground.
        flat = flat.m_82556_() < 1e-4 ? owner.facing() : flat.m_82541_();
        // Seeds the server's ground search at the spawn height.
        orb.groundY = from.f_82480_;
        orb.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0f, 0.0f);
        orb.f_19804_.m_135381_(DATA_FROM, from.m_252839_());
        orb.f_19804_.m_135381_(DATA_DIR, flat.m_252839_());
        orb.f_19804_.m_135381_(DATA_SPEED, (float) speed);
        orb.f_19804_.m_135381_(DATA_RANGE, (float) range);
        // All synced values are set before the ball is added, so they are already in place when it
        // enters the world.
        owner.m_9236_().m_7967_(orb);
        return orb;
    }

    @Override
    protected void m_8097_() {
        // Defaults only; spawn overwrites all four.
        this.f_19804_.m_135372_(DATA_FROM, new Vector3f());
        this.f_19804_.m_135372_(DATA_DIR, new Vector3f(0, 0, 1));
        this.f_19804_.m_135372_(DATA_SPEED, 0.5f);
        this.f_19804_.m_135372_(DATA_RANGE, 14.0f);
    }

    /** Where the ball sits, flat, at animation age {@code age}. */
    public Vec3 flatAt(float age) {
        Vec3 from = new Vec3(this.f_19804_.m_135370_(DATA_FROM));
        Vec3 dir = new Vec3(this.f_19804_.m_135370_(DATA_DIR));
        // Travel is capped at the range, so the ball rests at its end point instead of
        // overshooting. Example: speed 0.5 and range 14 give 5 metres at age 10 and 14 from age 28
        // on.
        double along = Math.min(this.f_19804_.m_135370_(DATA_RANGE), age * this.f_19804_.m_135370_(DATA_SPEED));
        return from.m_82549_(dir.m_82490_(along));
    }

    @Nullable
    public BlackLoongEntity owner() {
        return this.owner;
    }

    public Vec3 direction() {
        return new Vec3(this.f_19804_.m_135370_(DATA_DIR));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 flat = flatAt(this.f_19797_);
        // Hug the ground, so the ball rolls over the floor like a wheel.
        double base = this.m_9236_().f_46443_ ? this.m_20186_() : this.groundY;
        double ground = BlackLoongEntity.groundY(this.m_9236_(), flat.f_82479_, flat.f_82481_,
                base + 1.6, 5, base);
        if (!this.m_9236_().f_46443_) {
            this.groundY = ground;
        }
        this.m_6034_(flat.f_82479_, ground, flat.f_82481_);

        if (this.m_9236_().f_46443_) {
            // On about half the ticks the client adds one spark near the ball; it then returns, so
            // burst, owner and damage logic run only on the server.
            if (this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_175830_,
                        this.m_20185_() + this.f_19796_.m_188583_() * 0.4,
                        this.m_20186_() + 0.5 + this.f_19796_.m_188583_() * 0.3,
                        this.m_20189_() + this.f_19796_.m_188583_() * 0.4,
                        0, 0.05, 0);
            }
            return;
        }
        // Without a live owner there is no foe test or zap to use, so the ball is removed.
        if (this.owner == null || !this.owner.m_6084_()) {
            this.m_146870_();
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        // The foe test is centred 0.6 above the ball's feet and reaches HIT in every direction,
        // giving a 2.4-wide cube.
        Vec3 middle = this.m_20182_().m_82520_(0, 0.6, 0);
        boolean touched = !level.m_6443_(LivingEntity.class,
                new AABB(middle, middle).m_82377_(HIT, HIT, HIT), owner::isFoe).isEmpty();
        // Same travel as flatAt without the cap; with speed 0.5 and range 14, done becomes true at
        // tick 28.
        boolean done = this.f_19797_ * (float) this.f_19804_.m_135370_(DATA_SPEED)
                >= (float) this.f_19804_.m_135370_(DATA_RANGE);
        if (this.f_19797_ % 4 == 0) {
            level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(),
                    3, 0.3, 0.05, 0.3, 0.05);
        }
        if (touched || done) {
            // The burst fires once: discarding the ball at the end stops later ticks from
            // repeating it.
            this.owner.thunderFlash(level, this.m_20182_(), BURST, 2);
            this.owner.zap(this.m_20182_(), BURST, this.strength, 0.8, 0.35);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12089_, SoundSource.HOSTILE, 1.2f, 1.4f);
            this.m_146870_();
        }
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

    @Override
    public AABB m_6921_() {
        // The culling box is 1.5 larger on every side than the hitbox.
        return this.m_20191_().m_82400_(1.5);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so the ball renders within 96 blocks.
        return distance < 96.0 * 96.0;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
