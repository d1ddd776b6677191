/*
 * Runs wind-blade projectiles in two modes chosen by the synced DATA_VERTICAL flag. fire
 * normalizes the direction, falling back to owner.facing(), sets yaw and pitch, and stores owner
 * and damage. On the server, each m_8119_ advances SPEED along direction: a horizontal blade asks
 * SandTridentEntity.ground for a floor and eases its height toward it, while a vertical blade
 * stops when it enters a block with a non-empty shape. Either case without a way forward ends in
 * burst. A mode-specific box is then swept, damaging each of the owner's foes once, until f_19797_
 * passes LIFE.
 */
package com.elneren.wukong.boss.yellowwind;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 黄风怪的风刃。
 * 水平风刃贴地横扫，前方无落脚处即散去；
 * 竖直风刃沿直线飞行，撞到实心方块即散去。
 */
public class WindBladeEntity extends Entity {

    /**
     * 30 ticks at 0.95 blocks per tick limits a blade to roughly 29 blocks of travel.
     */
    public static final int LIFE = 30;
    public static final double SPEED = 0.95;

    private static final EntityDataAccessor<Boolean> DATA_VERTICAL =
            SynchedEntityData.m_135353_(WindBladeEntity.class, EntityDataSerializers.f_135035_);

    @Nullable
    private ChapterBossEntity owner;
    private float damage;
    /**
     * Kept as given by fire; it is normalized unless the owner's facing was used.
     */
    private Vec3 direction = new Vec3(0, 0, 1);
    private final Set<UUID> hit = new HashSet<>();

    public WindBladeEntity(EntityType<? extends WindBladeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static WindBladeEntity fire(ServerLevel level, ChapterBossEntity owner, Vec3 from,
                                       Vec3 direction, boolean vertical, float damage) {
        WindBladeEntity blade = YellowWindRegistry.WIND_BLADE.get().m_20615_(level);
        // A direction with squared length under 1e-6 falls back to the owner's facing.
        Vec3 dir = direction.m_82556_() < 1e-6 ? owner.facing() : direction.m_82541_();
        // Same yaw and pitch formula as ThrownTridentEntity.turnTo.
        blade.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_,
                (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * (180F / (float) Math.PI)) - 90,
                (float) -(Mth.m_14136_(dir.f_82480_,
                        Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * (180F / (float) Math.PI)));
        blade.owner = owner;
        blade.damage = damage;
        blade.direction = dir;
        blade.f_19804_.m_135381_(DATA_VERTICAL, vertical);
        level.m_7967_(blade);
        return blade;
    }

    public boolean isVertical() {
        return f_19804_.m_135370_(DATA_VERTICAL);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        if (owner == null || f_19797_ > LIFE) {
            this.m_146870_();
            return;
        }
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(direction.m_82490_(SPEED));
        if (!isVertical()) {
            // 水平风刃贴地滑行，高度向地面平滑靠拢；前方无落脚处则散去
            Double ground = SandTridentEntity.ground(sl, to.f_82479_, to.f_82481_, from.f_82480_);
            if (ground == null) {
                burst(sl);
                return;
            }
            // Moves halfway to 0.15 above the floor each tick: from y 66 over a floor at 64, the
            // next y is 66 + 0.5 × (64.15 - 66) = 65.075.
            to = new Vec3(to.f_82479_, Mth.m_14139_(0.5, from.f_82480_, ground + 0.15), to.f_82481_);
        } else if (!sl.m_8055_(BlockPos.m_274446_(to)).m_60812_(sl, BlockPos.m_274446_(to)).m_83281_()) {
            burst(sl);
            return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);

        // 判定范围：水平风刃是横向一道宽带并向上延伸；竖直风刃是沿路径的高框
        Vec3 side = new Vec3(-direction.f_82481_, 0, direction.f_82479_);
        if (side.m_82556_() < 1e-4) side = new Vec3(1, 0, 0);
        side = side.m_82541_();
        // Vertical: the path box grown by 0.7 sideways and 1.5 up and down. Horizontal: a band 3.8
        // wide across the path, from +1.9 to -1.9 along side, grown by 0.4 and extended 1.1
        // upward.
        AABB zone = isVertical() ? new AABB(from, to).m_82377_(0.7, 1.5, 0.7)
                : new AABB(from.m_82549_(side.m_82490_(1.9)), to.m_82546_(side.m_82490_(1.9)))
                .m_82377_(0.4, 0, 0.4).m_82363_(0, 1.1, 0);
        for (LivingEntity victim : sl.m_6443_(LivingEntity.class, zone, owner::isFoe)) {
            // Each target gets one hit, with knockback of 0.6 given the negated travel direction.
            if (hit.add(victim.m_20148_()) && victim.m_6469_(owner.blowSource(), damage)) {
                victim.m_147240_(0.6, -direction.f_82479_, -direction.f_82481_);
            }
        }

        // 扬沙轨迹
        if (f_19797_ % 2 == 0) {
            BlockParticleOption sand = new BlockParticleOption(ParticleTypes.f_123814_,
                    Blocks.f_49992_.m_49966_());
            if (isVertical()) {
                sl.m_8767_(sand, m_20185_(), m_20186_(), m_20189_(), 3, 0.2, 0.8, 0.2, 0);
            } else {
                // Five sand puffs spaced 0.8 apart across the band, from -1.6 to +1.6.
                for (int i = -2; i <= 2; i++) {
                    Vec3 p = m_20182_().m_82549_(side.m_82490_(i * 0.8));
                    sl.m_8767_(sand, p.f_82479_, p.f_82480_ + 0.1, p.f_82481_, 1, 0.15, 0.05, 0.15, 0);
                }
                sl.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.1, m_20189_(), 1, 0.6, 0, 0.6, 0.01);
            }
        }
    }

    private void burst(ServerLevel sl) {
        // 撞到障碍或无地可走时散去
        sl.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(), 8, 0.5, 0.3, 0.5, 0.05);
        sl.m_8767_(ChapterBossEntity.GOLD_SPARK, m_20185_(), m_20186_() + 0.3, m_20189_(), 6, 0.5, 0.3, 0.5, 0);
        this.m_146870_();
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_VERTICAL, false);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_6087_() {
        return false;
    }
}
