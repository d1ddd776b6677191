/*
 * Expanding lightning ring summoned by a KangJinStarEntity boss; its radius grows from 0.6 by the
 * synched speed each tick until it reaches reach, and client and server both derive it from the
 * age alone. On the server, each tick strikes the foes whose horizontal distance falls in a band
 * around the current radius and whose feet sit near the ring's height. Each such foe is hit once
 * through the owner's zapOne and pushed outward, with the hit set keeping it from being struck
 * again. The client only draws sparks on the ring edge, and the ring removes itself once fully
 * grown or when its owner is gone.
 */
package com.elneren.wukong.boss.kangjinstar;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 从中心向外扩张到 reach 的电光环：扫到的敌人各受一次伤害并被向外推开。 */
public class KangJinStarWaveEntity extends Entity {
    /** 敌人脚底高出环心不到这个值才会被环命中，跳得够高即可躲过。 */
    private static final double JUMP_CLEARANCE = 1.0;

    /**
     * Synched so the client can compute radius(): reach is the largest radius, and speed is the
     * growth in blocks per tick.
     */
    private static final EntityDataAccessor<Float> DATA_REACH = SynchedEntityData.m_135353_(KangJinStarWaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SPEED = SynchedEntityData.m_135353_(KangJinStarWaveEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Set only by ring(); without a live owner the wave removes itself on its next server tick.
     */
    @Nullable
    private KangJinStarEntity owner;
    private float strength;
    /**
     * Checked before the band test, so a foe caught at one radius is not struck again as the ring
     * moves outward.
     */
    private final Set<UUID> hit = new HashSet<>();

    public KangJinStarWaveEntity(EntityType<? extends KangJinStarWaveEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static KangJinStarWaveEntity ring(KangJinStarEntity owner, Vec3 center, double reach, double speed, float strength) {
        KangJinStarWaveEntity wave = new KangJinStarWaveEntity(KangJinStarRegistry.WAVE.get(), owner.m_9236_());
        wave.owner = owner;
        wave.strength = strength;
        wave.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0, 0);
        wave.f_19804_.m_135381_(DATA_REACH, (float) reach);
        wave.f_19804_.m_135381_(DATA_SPEED, (float) speed);
        owner.m_9236_().m_7967_(wave);
        return wave;
    }

    public float reach() { return this.f_19804_.m_135370_(DATA_REACH); }
    /**
     * Example with speed 0.7 and reach 12: age 10 gives 7.6, and from age 17 (12.5) on it is
     * capped at 12.
     */
    public float radius(float age) { return Math.min(this.reach(), 0.6F + age * this.f_19804_.m_135370_(DATA_SPEED)); }
    public boolean ownedBy(KangJinStarEntity boss) { return this.owner == boss; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        float r = this.radius(this.f_19797_);
        if (this.m_9236_().f_46443_) {
            // 客户端沿当前环边缘撒粒子
            int count = Mth.m_14167_(r * 1.2F);
            for (int i = 0; i < count; i++) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2;
                this.m_9236_().m_7106_(ParticleTypes.f_175830_, this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.15, this.m_20189_() + Math.sin(a) * r, 0, 0.08, 0);
            }
            return;
        }
        // 扩到最大半径后再过一刻即消失
        if (this.owner == null || !this.owner.m_6084_() || r >= this.reach() && this.f_19797_ > 2 && this.radius(this.f_19797_ - 1) >= this.reach()) {
            this.m_146870_();
            return;
        }
        // 命中落在环带 [r - 1, r + 0.8] 内的敌人，每个只命中一次
        double inner = Math.max(0, r - 1.0);
        double outer = r + 0.8;
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class, new AABB(this.m_20182_(), this.m_20182_()).m_82377_(outer, 3.0, outer), this.owner::isFoe)) {
            if (this.hit.contains(victim.m_20148_())) continue;
            // Passing the victim's own height as y makes this a horizontal distance.
            double distance = Math.sqrt(victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()));
            double feetAbove = victim.m_20186_() - this.m_20186_();
            // Feet must be more than 1.5 below and less than JUMP_CLEARANCE above the ring
            // centre's height.
            if (distance >= inner && distance <= outer && feetAbove > -1.5 && feetAbove < JUMP_CLEARANCE) {
                this.hit.add(victim.m_20148_());
                Vec3 away = victim.m_20182_().m_82546_(this.m_20182_());
                // The push points from the ring centre to the victim.
                this.owner.zapOne(victim, this.strength, away, 0.8, 0.45);
            }
        }
        // 每两刻在环下有方块的位置撒一圈粒子
        if (this.f_19797_ % 2 == 0) {
            // At least 6 points, otherwise about 3 per block of radius, evenly spaced by angle.
            int points = Math.max(6, Mth.m_14167_(r * 3.0F));
            for (int i = 0; i < points; i++) {
                double a = i * 6.2831855F / points;
                double x = this.m_20185_() + Math.cos(a) * r;
                double z = this.m_20189_() + Math.sin(a) * r;
                // A spark is tried only where the block half a block below fails m_60795_, and
                // then only with a one-in-three chance.
                if (!this.m_9236_().m_8055_(BlockPos.m_274561_(x, this.m_20186_() - 0.5, z)).m_60795_() && this.f_19796_.m_188503_(3) == 0) {
                    ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123762_, x, this.m_20186_() + 0.1, z, 1, 0.05, 0.05, 0.05, 0.01);
                }
            }
        }
    }

    @Override
    protected void m_8097_() {
        // Defaults for a wave made without ring(): reach 12 and speed 0.7.
        this.f_19804_.m_135372_(DATA_REACH, 12.0F);
        this.f_19804_.m_135372_(DATA_SPEED, 0.7F);
    }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public boolean m_142391_() { return false; }

    /**
     * Widened by reach + 1 on both horizontal axes so the box spans the full-grown ring.
     */
    @Override
    public AABB m_6921_() { return this.m_20191_().m_82377_(this.reach() + 1.0, 2.0, this.reach() + 1.0); }

    @Override
    public boolean m_6783_(double distance) { return distance < 16384.0D; }

    @Override
    protected void m_7378_(CompoundTag tag) { }

    @Override
    protected void m_7380_(CompoundTag tag) { }
}
