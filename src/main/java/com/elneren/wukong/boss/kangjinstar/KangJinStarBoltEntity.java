/*
 * Lightning mark that strikes once, after a set delay, on behalf of a boss. The static mark()
 * builds it with a kind, fuse, radius and strength, writes the synced values and adds it to the
 * owner's level. On the client, each tick only shows sparks around the ring until the fuse runs
 * out. On the server, the mark is dropped as soon as its owner is missing or dead. Otherwise it
 * strikes through the owner's zap and flash or eruption methods on the tick equal to the fuse, and
 * is removed LINGER ticks later.
 */
package com.elneren.wukong.boss.kangjinstar;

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

public class KangJinStarBoltEntity extends Entity {

    /**
     * Values for DATA_KIND. The strike checks only SKY (thunder flash) against anything else
     * (eruption), while ERUPT alone picks the larger last zap argument.
     */
    public static final int SKY = 0;
    public static final int ERUPT = 1;
    /**
     * Ticks the mark stays after striking: with fuse 14 it strikes on tick 14 and is removed on
     * tick 22.
     */
    public static final int LINGER = 8;

    /**
     * Kind, fuse and radius are synced so that client sparks and the culling box use the server's
     * values; owner and strength exist only on the server.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(KangJinStarBoltEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FUSE =
            SynchedEntityData.m_135353_(KangJinStarBoltEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(KangJinStarBoltEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Set only by mark(), so a mark built any other way has no owner and removes itself on its
     * first server tick.
     */
    @Nullable private KangJinStarEntity owner;
    private float strength;

    public KangJinStarBoltEntity(EntityType<? extends KangJinStarBoltEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19850_ = true;
        this.m_20242_(true);
    }

    // ── Authoring ─────────────────────────────────────────────────────────────

    public static KangJinStarBoltEntity mark(KangJinStarEntity owner, int kind, Vec3 at, int fuse, double radius, float strength) {
        KangJinStarBoltEntity bolt = new KangJinStarBoltEntity(KangJinStarRegistry.BOLT.get(), owner.m_9236_());
        bolt.owner = owner;
        bolt.strength = strength;
        bolt.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        bolt.f_19804_.m_135381_(DATA_KIND, kind);
        // A requested fuse of 0 or less becomes 1.
        bolt.f_19804_.m_135381_(DATA_FUSE, Math.max(1, fuse));
        bolt.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        owner.m_9236_().m_7967_(bolt);
        return bolt;
    }

    public int kind() { return this.f_19804_.m_135370_(DATA_KIND); }
    public int fuse() { return this.f_19804_.m_135370_(DATA_FUSE); }
    public float radius() { return this.f_19804_.m_135370_(DATA_RADIUS); }

    /** Whether this mark was placed by the given boss. */
    public boolean ownedBy(KangJinStarEntity boss) {
        return this.owner == boss;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) {
            clientTick();
            return;
        }
        // An owner that has died or was never set ends the mark before it can strike.
        if (owner == null || !owner.m_6084_()) {
            m_146870_();
            return;
        }
        if (f_19797_ == fuse()) {
            ServerLevel level = (ServerLevel) this.m_9236_();
            Vec3 at = m_20182_();
            // ERUPT marks pass 0.45 as the last zap argument and every other kind passes 0.2; the
            // 0.5 is the same for all kinds.
            owner.zap(at, radius(), strength, 0.5, kind() == ERUPT ? 0.45 : 0.2);
            if (kind() == SKY) owner.thunderFlash(level, at, radius(), 1, radius() > 2.5F);
            else owner.eruption(level, at, radius());
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE,
                    1.2F, 1.1F + f_19796_.m_188501_() * 0.3F);
            // A second, quieter crack plays on one roll in three, and always for marks wider than
            // 2.5.
            if (f_19796_.m_188503_(3) == 0 || radius() > 2.5F)
                level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE,
                        0.6F, 1.4F + f_19796_.m_188501_() * 0.3F);
        }
        if (f_19797_ >= fuse() + LINGER) m_146870_();
    }

    private void clientTick() {
        // Sparks around the mark ring until it strikes; every tick in the last few ticks
        if (f_19797_ >= fuse() || f_19796_.m_188503_(f_19797_ > fuse() - 6 ? 1 : 3) != 0) return;
        double a = f_19796_.m_188500_() * Math.PI * 2;
        // Sparks land at a random angle, between 40% and 100% of the radius from the centre and
        // 0.1 above it, drifting upward; radius 1.5 gives 0.6 to 1.5 blocks.
        double d = radius() * (0.4 + f_19796_.m_188500_() * 0.6);
        m_9236_().m_7106_(ParticleTypes.f_175830_, m_20185_() + Math.cos(a) * d, m_20186_() + 0.1,
                m_20189_() + Math.sin(a) * d, 0, 0.04, 0);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, SKY);
        // Defaults that mark() overwrites right after construction.
        this.f_19804_.m_135372_(DATA_FUSE, 14);
        this.f_19804_.m_135372_(DATA_RADIUS, 1.5F);
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override protected boolean m_7310_(Entity passenger) { return false; }
    /**
     * The culling box widens by radius * 2.5 + 1 sideways and 20 vertically, so radius 1.5 adds
     * 4.75 blocks on each side.
     */
    @Override public AABB m_6921_() { return m_20191_().m_82377_(radius() * 2.5 + 1, 20, radius() * 2.5 + 1); }
    /**
     * The distance is squared, so the mark renders out to 128 blocks.
     */
    @Override public boolean m_6783_(double distance) { return distance < 16384; }
    /**
     * Nothing is written or read, so owner and strength are lost when the mark is reloaded, and it
     * then removes itself.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
