/*
 * Runs a short-lived ground wave for the Tiger Vanguard boss. send builds and spawns it with a
 * flat direction, style, tilt, size and strength. Each server tick then moves it forward, sweeps a
 * box across its path to strike its owner's foes, and ends it on a wall or after LIFE ticks. Age,
 * style, tilt and size are synced, so the client side of the same tick method can spray particles
 * across the wave's width. Owner, direction, strength and the struck set live only on the server
 * instance.
 */
package com.elneren.wukong.boss.tigervanguard;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A sheet of force sent along the ground by the Tiger Vanguard. It strikes each
 * foe of its owner once and breaks on the first wall it meets or when its life runs out.
 */
public class TigerVanguardWaveEntity extends Entity {
    /**
     * Values for the style field: PALE selects one particle set, and any other value, BLOOD
     * included, selects the blood particles.
     */
    public static final int BLOOD = 0;
    public static final int PALE = 1;

    /**
     * Lifetime in server ticks; at SPEED 0.95 an unblocked wave moves on each of 20 ticks, so it
     * travels at most 20 × 0.95 = 19 blocks.
     */
    public static final int LIFE = 20;
    public static final double SPEED = 0.95;
    /** Base width before scale. */
    public static final float WIDTH = 4.2f;
    /**
     * Height above the wave's position of both the wall probe and the final particle burst.
     */
    public static final float HEIGHT = 1.1f;

    /**
     * Synced tick count, raised by one each server tick and compared with LIFE.
     */
    private static final EntityDataAccessor<Integer> DATA_AGE
            = SynchedEntityData.m_135353_(TigerVanguardWaveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STYLE
            = SynchedEntityData.m_135353_(TigerVanguardWaveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_TILT
            = SynchedEntityData.m_135353_(TigerVanguardWaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SIZE
            = SynchedEntityData.m_135353_(TigerVanguardWaveEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Set only by send, and never saved, so a wave loaded back has no owner and removes itself on
     * its next server tick.
     */
    @Nullable
    private TigerVanguardEntity owner;
    private Vec3 direction = new Vec3(0, 0, 1);
    private float strength = 0.9f;
    /**
     * UUIDs of entities already hit, so a victim caught in several ticks' sweeps is struck once
     * per wave.
     */
    private final Set<UUID> struck = new HashSet<>();

    public TigerVanguardWaveEntity(EntityType<? extends TigerVanguardWaveEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Returns null when the entity type yields no instance. The direction is flattened to the
     * ground plane; if what remains has squared length under 1.0E-4, as with a straight-down
     * vector, the owner's facing is used instead, else the flat vector is normalised.
     */
    @Nullable
    public static TigerVanguardWaveEntity send(ServerLevel level, TigerVanguardEntity owner,
                                               Vec3 start, Vec3 direction, int style, float tilt,
                                               float size, float strength) {
        TigerVanguardWaveEntity wave = TigerVanguardRegistry.WAVE.get().m_20615_(level);
        if (wave == null) {
            return null;
        }
        direction = new Vec3(direction.f_82479_, 0, direction.f_82481_);
        wave.direction = direction.m_82556_() < 1.0E-4 ? owner.facing() : direction.m_82541_();
        wave.owner = owner;
        wave.strength = strength;
        wave.f_19804_.m_135381_(DATA_STYLE, style);
        wave.f_19804_.m_135381_(DATA_TILT, tilt);
        wave.f_19804_.m_135381_(DATA_SIZE, size);
        // Turns the flat direction into a yaw: for (0,0,1), atan2(1, 0) is 90 degrees and minus 90
        // gives 0; for (1,0,0) it gives -90.
        float yaw = (float) (Math.atan2(wave.direction.f_82481_, wave.direction.f_82479_) * (180.0D / Math.PI)) - 90F;
        wave.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, yaw, 0F);
        wave.m_20256_(wave.direction.m_82490_(SPEED));
        ChapterBossEntity.enlist(wave, owner);
        level.m_7967_(wave);
        return wave;
    }

    public int age() {
        return this.f_19804_.m_135370_(DATA_AGE);
    }

    public int style() {
        return this.f_19804_.m_135370_(DATA_STYLE);
    }

    public float tilt() {
        return this.f_19804_.m_135370_(DATA_TILT);
    }

    public float size() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_AGE, 0);
        this.f_19804_.m_135372_(DATA_STYLE, 0);
        this.f_19804_.m_135372_(DATA_TILT, 0F);
        this.f_19804_.m_135372_(DATA_SIZE, 1F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client side only draws: three particles a tick, spread at random over the wave's
        // full width along a line square to its velocity, then it returns before any server logic.
        if (this.m_9236_().f_46443_) {
            Vec3 velocity = this.m_20184_();
            float width = WIDTH * size();
            Vec3 lateral = new Vec3(-velocity.f_82481_, 0, velocity.f_82479_).m_82541_();
            for (int i = 0; i < 3; i++) {
                double spread = (this.f_19796_.m_188500_() - 0.5) * width;
                this.m_9236_().m_7106_(style() == PALE ? ParticleTypes.f_123796_ : TigerVanguardEntity.BLOOD_FINE,
                        this.m_20185_() + lateral.f_82479_ * spread, this.m_20186_() + 0.1 + this.f_19796_.m_188500_() * 0.4,
                        this.m_20189_() + lateral.f_82481_ * spread,
                        velocity.f_82479_ * 0.1, 0.05, velocity.f_82481_ * 0.1);
            }
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        // Without a live owner there is no foe test and no strike, so the wave removes itself.
        if (this.owner == null || !this.owner.m_6084_()) {
            this.m_146870_();
            return;
        }
        int age = age() + 1;
        this.f_19804_.m_135381_(DATA_AGE, age);

        Vec3 start = this.m_20182_();
        Vec3 end = start.m_82549_(direction.m_82490_(SPEED));
        Vec3 eye = start.m_82520_(0, HEIGHT, 0);
        // Probes 1.25 blocks ahead at HEIGHT above the wave's base. Any block collider hit stops
        // the move this tick and ends the wave below, after one last sweep.
        HitResult block = level.m_45547_(new ClipContext(eye,
                eye.m_82549_(direction.m_82490_(1.25)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean blocked = block.m_6662_() != HitResult.Type.MISS;
        if (!blocked) {
            this.m_146884_(end);
            this.m_20256_(direction.m_82490_(SPEED));
        }
        // Sweep box for size 1 heading (0,0,1): half is 2.1 and side is (2.1,0,0), so the box
        // spans x ±2.1 and z from start to start + 0.95. It then reaches 2.6 up and grows 0.3 on x
        // and z, giving 4.8 by 1.55 by 2.6 tall. When blocked, end still lies ahead, so the sweep
        // covers the step not taken.
        float half = WIDTH * size() * 0.5f;
        Vec3 side = new Vec3(direction.f_82481_, 0, -direction.f_82479_).m_82490_(half);
        AABB sweep = new AABB(start.m_82549_(side), end.m_82546_(side))
                .m_82363_(0.0, 2.6, 0.0)
                .m_82377_(0.3, 0.0, 0.3);
        // Only entities the owner's isFoe accepts are taken; the set add returns false for a UUID
        // already seen, which skips repeat strikes.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, sweep, owner::isFoe)) {
            if (this.struck.add(victim.m_20148_())) {
                this.owner.effectStrike(victim, direction, strength, 0.7, 0.15);
            }
        }
        // Plays at ages 3, 6 and so on up to 18, so a full-length wave sounds six times.
        if (age % 3 == 0) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12277_, this.m_5720_(), 0.5F, 0.7F);
        }
        // Ends with a particle burst scaled to the half width, either on a wall hit this tick or
        // once age reaches LIFE.
        if (blocked || age >= LIFE) {
            level.m_8767_(style() == PALE ? ParticleTypes.f_123796_ : TigerVanguardEntity.BLOOD,
                    this.m_20185_(), this.m_20186_() + HEIGHT, this.m_20189_(),
                    20, half * 0.6, 0.5, half * 0.6, 0.02);
            this.m_146870_();
        }
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Nothing is written or read, so owner, direction, strength and the struck set do not survive
     * a save.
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

    /**
     * Ignores all damage.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    /**
     * Compares against 4096 × 4 = 16384, a squared distance of 128 blocks.
     */
    @Override
    public boolean m_6783_(double distance) {
        return distance < 4096.0 * 4.0;
    }

    @Override
    public Entity.MovementEmission m_142319_() {
        return Entity.MovementEmission.NONE;
    }
}
