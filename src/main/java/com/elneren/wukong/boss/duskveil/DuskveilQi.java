/*
 * Wave of qi that slides along the ground from the Duskveil in a chosen heading. send flattens the
 * heading, sets yaw and speed, and ties the wave to its owner. On the server each tick it moves
 * one velocity step, rising onto a one-block step or dropping down one. It is removed by a taller
 * wall, by age beyond LIFE, or when its owner is missing or dead. Each foe in the swept box goes
 * to the owner's qiHits at most once, tracked in struck; clients only slide it horizontally.
 */
package com.elneren.wukong.boss.duskveil;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DuskveilQi extends Entity {

    /**
     * At SPEED 0.85 blocks per tick, LIFE 22 carries the wave roughly 19 blocks on flat ground.
     */
    public static final int LIFE = 22;
    public static final double SPEED = 0.85;

    private static final EntityDataAccessor<Float> DATA_WIDTH =
            SynchedEntityData.m_135353_(DuskveilQi.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TILT =
            SynchedEntityData.m_135353_(DuskveilQi.class, EntityDataSerializers.f_135029_);

    @Nullable
    private DuskveilEntity owner;
    private float damage;
    /**
     * UUIDs already hit, so one wave damages each target at most once however many ticks it
     * overlaps them.
     */
    private final Set<UUID> struck = new HashSet<>();

    public DuskveilQi(EntityType<? extends DuskveilQi> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Nullable
    static DuskveilQi send(ServerLevel level, DuskveilEntity owner, Vec3 from, Vec3 dir,
                           float width, float tilt, float damage) {
        DuskveilQi qi = DuskveilRegistry.QI.get().m_20615_(level);
        if (qi == null) {
            return null;
        }
        // The vertical part of dir is dropped before normalising, so the wave always travels level
        // at SPEED.
        Vec3 flat = new Vec3(dir.f_82479_, 0.0, dir.f_82481_).m_82541_();
        qi.owner = owner;
        qi.damage = damage;
        qi.f_19804_.m_135381_(DATA_WIDTH, width);
        qi.f_19804_.m_135381_(DATA_TILT, tilt);
        // Yaw from the flat heading: moving toward +Z gives atan2(1, 0) = 90, minus 90 is 0;
        // moving toward +X gives -90.
        float yaw = (float) (Math.atan2(flat.f_82481_, flat.f_82479_) * (180.0 / Math.PI)) - 90.0F;
        qi.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, yaw, 0.0F);
        qi.m_20256_(flat.m_82490_(SPEED));
        level.m_7967_(qi);
        owner.addEffectEntity(qi);
        return qi;
    }

    public float width() {
        return this.f_19804_.m_135370_(DATA_WIDTH);
    }

    public float tilt() {
        return this.f_19804_.m_135370_(DATA_TILT);
    }

    public boolean ownedBy(Entity boss) {
        return this.owner == boss;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            // Clients copy only the horizontal motion; the step up and step down logic runs on the
            // server alone.
            Vec3 v = this.m_20184_();
            this.m_6034_(this.m_20185_() + v.f_82479_, this.m_20186_(), this.m_20189_() + v.f_82481_);
            return;
        }
        if (this.owner == null || !this.owner.m_6084_() || this.f_19797_ > LIFE) {
            this.m_146870_();
            return;
        }
        Vec3 v = this.m_20184_();
        Vec3 next = this.m_20182_().m_82549_(v);
        BlockPos at = BlockPos.m_274561_(next.f_82479_, next.f_82480_ + 0.2, next.f_82481_);
        BlockState here = level.m_8055_(at);
        if (!here.m_60812_(level, at).m_83281_()) {
            // Climb a single step; anything taller eats the wave.
            BlockPos up = at.m_7494_();
            // Only a free block above the obstacle lets the wave rise, and by one block per tick
            // at most.
            if (level.m_8055_(up).m_60812_(level, up).m_83281_()) {
                next = new Vec3(next.f_82479_, up.m_123342_(), next.f_82481_);
            } else {
                this.m_146870_();
                return;
            }
        } else {
            BlockPos below = at.m_7495_();
            // When both the probed block and the one beneath are empty it drops one block, so a
            // deeper hole is followed one block per tick.
            if (level.m_8055_(below).m_60812_(level, below).m_83281_()) {
                next = next.m_82492_(0.0, 1.0, 0.0); // glide down one step onto the floor
            }
        }
        Vec3 from = this.m_20182_();
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        // Sweep the ground between the old and new position, the wave's width across
        // and a little over two blocks tall.
        double half = width() * 0.5;
        // Side vector perpendicular to the motion with length half the width; width 3 gives 1.5
        // each side.
        Vec3 side = new Vec3(-v.f_82481_, 0.0, v.f_82479_).m_82541_().m_82490_(half);
        // Example: width 3 moving +Z by 0.85 gives a box 4 blocks across and 1.85 long after the
        // 0.5 padding, then stretched 2.6 up.
        AABB box = new AABB(from.m_82546_(side), next.m_82549_(side))
                .m_82377_(0.5, 0.0, 0.5)
                .m_82363_(0.0, 2.6, 0.0);
        // owner was checked for null above, which the isFoe filter and qiHits rely on.
        for (LivingEntity hit : level.m_6443_(LivingEntity.class, box, owner::isFoe)) {
            if (this.struck.add(hit.m_20148_())) {
                this.owner.qiHits(hit, this.damage, v);
            }
        }
        // Drift wisps from the wave front: blood, like the mist.
        if (this.f_19797_ % 2 == 0) {
            level.m_8767_(DuskveilBlade.BLOOD, next.f_82479_, next.f_82480_ + 0.4, next.f_82481_,
                    3, half * 0.5, 0.3, half * 0.5, 0.0);
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_WIDTH, 3.0F);
        this.f_19804_.m_135372_(DATA_TILT, 0.0F);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        return this.m_20191_().m_82377_(width(), 3.0, width());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }
}
