/*
 * Ground lightning entity that a ChenLoongEntity creates through mark or linger, which set its
 * kind, fuse or life, radius and strength before adding it to the owner's level. Kind, fuse and
 * radius live in synced data so the client-side crackle can shape its sparks, while owner and
 * strength exist only in server-side fields. Each server tick checks the owner first, then either
 * counts a mark down to one flash-and-zap strike or lets a linger zap its area every fifth tick
 * until its life ends. Nothing is written to or read from the CompoundTag, so a reloaded bolt has
 * no owner and discards itself on its first server tick.
 */
package com.elneren.wukong.boss.chenloong;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The two ground kinds of Chen Loong's lightning, told apart by {@link #DATA_KIND}:
 * <ul>
 *   <li>{@link #MARK}: a delayed strike. It sparks on the ground and gives a soft roll of
 *       thunder, then strikes once its fuse runs out.</li>
 *   <li>{@link #LINGER}: a patch of standing static that zaps whatever stays in it until
 *       its life runs out.</li>
 * </ul>
 * Discards itself when the owner is gone.
 */
public class ChenLoongBolt extends Entity {

    /**
     * Values stored in DATA_KIND; the tick treats any value other than MARK as a linger.
     */
    public static final int MARK = 0;
    public static final int LINGER = 1;

    /**
     * Read by both the server tick and the client crackle; the defaults from m_8097_ hold only
     * until spawn overwrites them.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND = SynchedEntityData.m_135353_(ChenLoongBolt.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FUSE = SynchedEntityData.m_135353_(ChenLoongBolt.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(ChenLoongBolt.class, EntityDataSerializers.f_135029_);

    /**
     * Held only in memory and null for any bolt not built by spawn, which makes the first server
     * tick discard it.
     */
    @Nullable
    private ChenLoongEntity owner;
    /**
     * Damage figure handed to the owner's zap and zapAt; it is not synced, so the client never
     * sees it.
     */
    private float strength;

    public ChenLoongBolt(EntityType<? extends ChenLoongBolt> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static ChenLoongBolt mark(ChenLoongEntity owner, Vec3 at, int fuse, double radius, float strength) {
        return spawn(owner, MARK, at, fuse, radius, strength);
    }

    public static ChenLoongBolt linger(ChenLoongEntity owner, Vec3 at, int life, double radius, float strength) {
        return spawn(owner, LINGER, at, life, radius, strength);
    }

    /**
     * Everything is set before the entity is added to the level, so its first tick already sees
     * the right kind, fuse and owner. The fuse is clamped to at least 1, so a fuse of 0 or -5
     * becomes 1.
     */
    private static ChenLoongBolt spawn(ChenLoongEntity owner, int kind, Vec3 at, int fuse, double radius, float strength) {
        ChenLoongBolt bolt = new ChenLoongBolt(ChenLoongRegistry.BOLT.get(), owner.m_9236_());
        bolt.owner = owner;
        bolt.strength = strength;
        bolt.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        bolt.f_19804_.m_135381_(DATA_KIND, kind);
        bolt.f_19804_.m_135381_(DATA_FUSE, Math.max(1, fuse));
        bolt.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        owner.m_9236_().m_7967_(bolt);
        return bolt;
    }

    @Override
    protected void m_8097_() {
        // Defaults for a bolt not built by spawn: a mark with a 20-tick fuse and radius 2.
        this.f_19804_.m_135372_(DATA_KIND, MARK);
        this.f_19804_.m_135372_(DATA_FUSE, 20);
        this.f_19804_.m_135372_(DATA_RADIUS, 2.0F);
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public int fuse() {
        return this.f_19804_.m_135370_(DATA_FUSE);
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    @Nullable
    public ChenLoongEntity owner() {
        return this.owner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Client copies only draw sparks; every strike, zap and owner check happens on the server
        // below.
        if (this.m_9236_().f_46443_) {
            crackle();
            return;
        }

        // Owner check comes before anything else, so no strike or zap is ever made for a dead or
        // missing owner.
        if (this.owner == null || !this.owner.m_6084_()) {
            this.m_146870_();
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();

        if (kind() == MARK) {
            // A soft roll of thunder shortly after it lands, as the warning.
            if (this.f_19797_ == 2) {
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_11739_, SoundSource.HOSTILE, 0.5F, 1.9F);
            }
            // With a fuse of 20 the warning sounds when the counter is 2 and the strike when it
            // reaches 20, after which the bolt is gone.
            if (this.f_19797_ >= fuse()) {
                // The strike is centred on the bolt with its synced radius, so the area the client
                // saw crackling is the area that is hit.
                this.owner.thunderFlash(level, this.m_20182_(), radius(), 3, true);
                this.owner.zap(this.m_20182_(), radius(), this.strength, 0.7, 0.25);
                this.m_146870_();
            }
        } else {
            // Zaps whatever stands in it every five ticks until its life runs out.
            if (this.f_19797_ % 5 == 1) {
                // Zaps fall on counter values 1, 6, 11 and so on; a life of 20 gives zaps at 1, 6,
                // 11 and 16 before the discard at 20.
                this.owner.zapAt(this.m_20182_(), radius(), this.strength);
            }
            if (this.f_19797_ >= fuse()) {
                this.m_146870_();
            }
        }
    }

    // ------------------------------------------------------------------ client

    private void crackle() {
        float r = radius();
        // A linger always draws 2 sparks; a mark draws 1 until fewer than 6 ticks remain, then 3,
        // so with fuse 20 the count rises at counter 15.
        boolean marking = kind() == MARK;
        // A mark sparks harder in its last few ticks before the strike.
        int n = marking ? (fuse() - this.f_19797_ < 6 ? 3 : 1) : 2;
        for (int i = 0; i < n; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            // Each spark sits at a random angle, 30% to 100% of the radius out; with radius 2 that
            // is 0.6 to 2 blocks.
            double dist = r * (0.3 + this.f_19796_.m_188500_() * 0.7);
            // Mark sparks stay low, 0.1 to 0.5 above the bolt; linger sparks spread up or down by
            // up to half the radius.
            double y = marking ? 0.1 + this.f_19796_.m_188500_() * 0.4 : (this.f_19796_.m_188500_() - 0.5) * r;
            this.m_9236_().m_7106_(ParticleTypes.f_175830_,
                    this.m_20185_() + Math.cos(angle) * dist, this.m_20186_() + y, this.m_20189_() + Math.sin(angle) * dist,
                    0, 0.04, 0);
        }
    }

    // ------------------------------------------------------------------ plumbing

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    public AABB m_6921_() {
        return this.m_20191_().m_82400_(radius() + 1).m_82363_(0, 10, 0);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The limit is written as 96 squared, so a squared distance is compared and anything
        // within 96 blocks passes.
        return distance < 96.0D * 96.0D;
    }
}
