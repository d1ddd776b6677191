/*
 * Implements a ground-hugging fire wave: `send` flattens the given direction to horizontal, stores
 * it in synced data and places the wave at a start point. On the client each update only emits
 * particles across the wave's width. On the server each update moves the wave SPEED blocks along
 * that direction and snaps it to the ground height the owner reports. It then hits foes in a box
 * swept over that step, and the struck set limits each entity to one hit per wave. The wave ends
 * when its owner is missing or dead, at age LIFE, or when the ground jumps by more than 1.5
 * blocks.
 */
package com.elneren.wukong.boss.cloudymist;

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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** 沿地面疾行的火波，撞伤沿途目标，无重力、贴地前进。 */
public class CloudyMistFireWaveEntity extends Entity {
    /**
     * Distance per server update; over LIFE = 16 updates the wave covers at most 16 × 0.55 = 8.8
     * blocks.
     */
    public static final double SPEED = 0.55;
    public static final int LIFE = 16;
    /**
     * Half the sideways extent, used both for particle spread and for the hit box, giving a full
     * width of 2.6 blocks.
     */
    public static final float HALF_WIDTH = 1.3F;

    /**
     * Travel direction, synced so the client can scatter particles perpendicular to it; `send`
     * stores a horizontal unit vector here.
     */
    private static final EntityDataAccessor<Vector3f> DATA_DIR =
            SynchedEntityData.m_135353_(CloudyMistFireWaveEntity.class,
                    EntityDataSerializers.f_268676_);

    /**
     * Supplies ground lookups, foe filtering and hit effects; only `send` sets it, and a wave
     * without it removes itself on its first server update.
     */
    @Nullable private CloudyMistMistyEntity owner;
    private float strength;
    /**
     * UUIDs already hit; because the set's add returns false on repeats, overlapping swept boxes
     * on later steps do not hit twice.
     */
    private final Set<UUID> struck = new HashSet<>();

    public CloudyMistFireWaveEntity(EntityType<? extends CloudyMistFireWaveEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    @Nullable
    public static CloudyMistFireWaveEntity send(ServerLevel level, CloudyMistMistyEntity owner,
            Vec3 at, Vec3 dir, float strength) {
        // Null when the type yields no instance, so callers must handle a null return.
        CloudyMistFireWaveEntity fw = CloudyMistRegistry.FIRE_WAVE.get().m_20615_(level);
        if (fw == null) return null;
        Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
        // A squared horizontal length below 1e-4 (for example straight up) falls back to +Z;
        // otherwise it is normalized, so (3, 5, 4) becomes (0.6, 0, 0.8).
        flat = flat.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.m_82541_();
        fw.owner = owner;
        fw.strength = strength;
        fw.f_19804_.m_135381_(DATA_DIR, flat.m_252839_());
        fw.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        level.m_7967_(fw);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11874_,
                SoundSource.HOSTILE, 1.2F, 0.6F);
        return fw;
    }

    /**
     * Rebuilds a Vec3 from the synced float vector, so both sides read the same direction.
     */
    public Vec3 dir() {
        return new Vec3(this.f_19804_.m_135370_(DATA_DIR));
    }

    public boolean ownedBy(CloudyMistMistyEntity boss) { return owner == boss; }

    @Override
    protected void m_8097_() {
        // Default +Z direction, replaced by `send`.
        this.f_19804_.m_135372_(DATA_DIR, new Vector3f(0, 0, 1));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 d = dir();
        if (this.m_9236_().f_46443_) {
            // Horizontal perpendicular (−z, 0, x): for direction (0, 0, 1) it is (−1, 0, 0),
            // spreading particles across the wave front.
            Vec3 perp = new Vec3(-d.f_82481_, 0, d.f_82479_);
            for (int i = 0; i < 3; i++) {
                // Random offset in [−1.3, 1.3) along that perpendicular.
                double off = (this.f_19796_.m_188500_() * 2 - 1) * HALF_WIDTH;
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                        this.m_20185_() + perp.f_82479_ * off, this.m_20186_() + 0.15,
                        this.m_20189_() + perp.f_82481_ * off,
                        0, 0.06 + this.f_19796_.m_188500_() * 0.05, 0);
            }
            // On about half of updates, one extra particle rises from the center.
            if (this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123762_, this.m_20185_(),
                        this.m_20186_() + 0.5, this.m_20189_(), 0, 0.04, 0);
            }
            return;
        }
        if (owner == null || !owner.m_6084_() || this.f_19797_ >= LIFE
                || !(this.m_9236_() instanceof ServerLevel sl)) {
            this.m_146870_();
            return;
        }
        Vec3 from = this.m_20182_();
        Vec3 nxt = from.m_82549_(d.m_82490_(SPEED));
        // The owner resolves the ground near the next step, using the current height as reference.
        Vec3 ground = owner.groundAtPublic(nxt, this.m_20186_());
        // No ground or a height change above 1.5 blocks ends the wave with a burst instead of
        // letting it climb or drop.
        if (ground == null || Math.abs(ground.f_82480_ - this.m_20186_()) > 1.5) {
            sl.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 0.3,
                    this.m_20189_(), 12, 0.6, 0.3, 0.6, 0.04);
            this.m_146870_();
            return;
        }
        // The position becomes the ground point, so the wave follows terrain by at most 1.5 blocks
        // per step.
        this.m_6034_(ground.f_82479_, ground.f_82480_, ground.f_82481_);
        // 撞伤（扫过路段）
        Vec3 perp = new Vec3(-d.f_82481_, 0, d.f_82479_).m_82490_(HALF_WIDTH);
        // The box spans one edge at the old position to the opposite edge at the new one, then
        // grows by 0.4, 1.8 and 0.4; heading +Z from (0, 64, 0) to (0, 64, 0.55) gives x
        // −1.7..1.7, y 62.2..65.8, z −0.4..0.95.
        AABB area = new AABB(from.m_82549_(perp), ground.m_82546_(perp)).m_82377_(0.4, 1.8, 0.4);
        for (LivingEntity e : sl.m_6443_(LivingEntity.class, area, owner::isFoe)) {
            // Only first contact counts, and the travel direction is passed so the owner's effect
            // can use it.
            if (struck.add(e.m_20148_())) {
                owner.effectHit(e, strength, 3, d, 0.45);
                // Adds 0.25 upward on top of the entity's current motion.
                e.m_20256_(e.m_20184_().m_82520_(0, 0.25, 0));
                e.f_19864_ = true;
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Always returns false, so incoming damage has no effect on the wave.
        return false;
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_142391_() { return false; }
    /**
     * True for d below 9216, which is 96 squared.
     */
    @Override public boolean m_6783_(double d) { return d < 96 * 96; }
    /**
     * Nothing is saved or loaded, so owner, strength and struck exist only in memory.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public MovementEmission m_142319_() { return MovementEmission.NONE; }
}
