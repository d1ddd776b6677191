/*
 * Moves a gust made by fling() flat across the ground. fling() stores the owner, strength and
 * reach on the server, and only the blood flag and the unit horizontal direction are synced to
 * clients. Each update steps the gust SPEED blocks along that direction. Clients just move it and
 * draw a particle ring. The server checks for blocks in the way, hands foes in a swept box to the
 * owner's gustCatches(), and ends the gust with a particle burst at a wall or once travelled
 * reaches reach.
 */
package com.elneren.wukong.boss.cloudtreadingdeer;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** A gust travelling flat away from the deer that flung it, striking each foe once, until it
 *  meets a wall or runs out of reach. It dies at once if its owner is gone.
 */
public class CloudtreadingDeerGustEntity extends Entity {

    /**
     * Distance in blocks covered per update; with reach 12 the gust ends on its 16th server
     * update, as travelled climbs 0.75, 1.5, and so on up to 12.
     */
    public static final double SPEED = 0.75;

    /** Dust used instead of cloud particles for blood gusts. */
    public static final DustParticleOptions BLOOD_MIST = new DustParticleOptions(new Vector3f(0.45f, 0.04f, 0.04f), 1.8f);

    /**
     * Synced so clients draw the right trail colour and heading; fling() sets both once, before
     * the gust is added to the level.
     */
    private static final EntityDataAccessor<Boolean> DATA_BLOOD =
            SynchedEntityData.m_135353_(CloudtreadingDeerGustEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Vector3f> DATA_DIRECTION =
            SynchedEntityData.m_135353_(CloudtreadingDeerGustEntity.class, EntityDataSerializers.f_268676_);

    @Nullable
    private CloudtreadingDeerEntity owner;
    private float strength;
    private double reach;
    private double travelled;
    /**
     * UUIDs of victims already hit. It is never cleared, so a foe that stays inside the sweep for
     * several updates is caught only once per gust.
     */
    private final Set<UUID> struck = new HashSet<>();

    public CloudtreadingDeerGustEntity(EntityType<? extends CloudtreadingDeerGustEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Drops the vertical part of the aim and normalizes the rest. If the remaining squared length
     * is under 1.0e-4, as with a straight-down aim, the owner's facing() is used instead. Yaw and
     * pitch stay zero because movement reads the synced direction, not the rotation.
     */
    public static CloudtreadingDeerGustEntity fling(CloudtreadingDeerEntity owner, Vec3 from, Vec3 direction,
                                                    double reach, float strength, boolean blood) {
        CloudtreadingDeerGustEntity gust = new CloudtreadingDeerGustEntity(CloudtreadingDeerRegistry.GUST.get(), owner.m_9236_());
        gust.owner = owner;
        gust.strength = strength;
        gust.reach = reach;
        Vec3 flat = new Vec3(direction.f_82479_, 0, direction.f_82481_);
        flat = flat.m_82556_() < 1.0e-4 ? owner.facing() : flat.m_82541_();
        gust.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        gust.f_19804_.m_135381_(DATA_BLOOD, blood);
        gust.f_19804_.m_135381_(DATA_DIRECTION, flat.m_252839_());
        owner.m_9236_().m_7967_(gust);
        return gust;
    }

    @Override
    protected void m_8097_() {
        // Defaults that fling() overwrites: not blood, heading +Z.
        f_19804_.m_135372_(DATA_BLOOD, false);
        f_19804_.m_135372_(DATA_DIRECTION, new Vector3f(0, 0, 1));
    }

    public boolean isBlood() {
        return f_19804_.m_135370_(DATA_BLOOD);
    }

    public Vec3 direction() {
        return new Vec3(f_19804_.m_135370_(DATA_DIRECTION));
    }

    /**
     * Compares references, so only the exact deer instance that flung the gust matches.
     */
    public boolean ownedBy(CloudtreadingDeerEntity deer) {
        return owner == deer;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 dir = direction();
        Vec3 from = m_20182_();
        // Candidate position for this update; the server commits it only when no wall is hit and
        // reach is not yet spent.
        Vec3 to = from.m_82549_(dir.m_82490_(SPEED));
        if (m_9236_().f_46443_) {
            // The client moves the gust itself and trails particles in a ring around it.
            m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            for (int i = 0; i < 3; i++) {
                // Each point lies on an ellipse across the travel direction, with radius 0.4 to
                // 1.3, squashed to 0.8 vertically and centred 0.8 above the gust. side is dir
                // turned a quarter turn about Y, so for dir (1,0,0) it is (0,0,1) and the points
                // spread over Z and height.
                double a = f_19796_.m_188500_() * Math.PI * 2;
                double r = 0.4 + f_19796_.m_188500_() * 0.9;
                Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
                Vec3 at = m_20182_().m_82549_(side.m_82490_(Math.cos(a) * r)).m_82520_(0, 0.8 + Math.sin(a) * r * 0.8, 0);
                if (isBlood()) {
                    m_9236_().m_7106_(BLOOD_MIST, at.f_82479_, at.f_82480_, at.f_82481_, dir.f_82479_ * 0.1, 0.02, dir.f_82481_ * 0.1);
                } else {
                    // The first of the three particles uses a different type from the other two;
                    // all of them drift forward with the gust.
                    m_9236_().m_7106_(i == 0 ? ParticleTypes.f_175821_ : ParticleTypes.f_123796_,
                            at.f_82479_, at.f_82480_, at.f_82481_, dir.f_82479_ * 0.15, 0.02, dir.f_82481_ * 0.15);
                }
            }
            return;
        }
        // This also catches a gust that never had an owner, which is any gust not made through
        // fling().
        if (owner == null || !owner.m_6084_()) {
            m_146870_();
            return;
        }
        ServerLevel level = (ServerLevel) m_9236_();
        // Walls are tested along the same line raised 0.8 that the particles are centred on, using
        // block collision shapes and ignoring fluids.
        BlockHitResult wall = level.m_45547_(new ClipContext(
                from.m_82520_(0, 0.8, 0), to.m_82520_(0, 0.8, 0), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // The box covers the whole step. For example, from (0,64,0) to (0.75,64,0) gives x
        // -1.3..2.05, y 64..66.4 and z -1.3..1.3, so foes beside the path or between two positions
        // are still caught.
        AABB sweep = new AABB(from, to).m_82377_(1.3, 0, 1.3).m_82363_(0, 2.4, 0);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, sweep, owner::isFoe)) {
            if (struck.add(victim.m_20148_())) {
                owner.gustCatches(victim, dir, strength);
            }
        }
        // Hits are dealt before the end test, so foes in the final step or just in front of a wall
        // are still struck.
        travelled += SPEED;
        if (wall.m_6662_() != HitResult.Type.MISS || travelled >= reach) {
            // The burst sits at the wall's hit point, or otherwise at the end of this step, raised
            // to the same 0.8 line.
            Vec3 end = wall.m_6662_() != HitResult.Type.MISS ? wall.m_82450_() : to.m_82520_(0, 0.8, 0);
            if (isBlood()) {
                level.m_8767_(BLOOD_MIST, end.f_82479_, end.f_82480_, end.f_82481_, 16, 0.6, 0.5, 0.6, 0.05);
            } else {
                level.m_8767_(ParticleTypes.f_175821_, end.f_82479_, end.f_82480_, end.f_82481_, 16, 0.6, 0.5, 0.6, 0.05);
                level.m_8767_(ParticleTypes.f_123796_, end.f_82479_, end.f_82480_, end.f_82481_, 8, 0.5, 0.4, 0.5, 0.03);
            }
            m_146870_();
        } else {
            m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        }
    }

    @Override
    public AABB m_6921_() {
        return m_20191_().m_82400_(2.0);
    }

    /**
     * Save and load write and read nothing; owner, strength, reach, travelled and struck exist
     * only in memory.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }
}
