/*
 * Runs a thrown spear that flies in a straight line toward an aim point and then stays stuck where
 * it lands. hurl launches one with a velocity of SPEED along the line to a raised target; plant
 * creates one already marked stuck and planted. Each server tick, m_8119_ moves a flying spear one
 * velocity step, damages the owner's foes inside the box swept by that step, each at most once via
 * the hit set, and on arrival sets DATA_STUCK and plays the impact effects. Once stuck, a tick
 * only checks whether f_19797_ is past 200 or the owner is missing or fails m_6084_, and then
 * calls m_146870_.
 */
package com.elneren.wukong.boss.yellowwind;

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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 黄风大圣抛出的三叉戟：直线飞向落点，到达后插在原地。
 */
public class ThrownTridentEntity extends Entity {

    /** 飞行速度，格/刻。 */
    public static final double SPEED = 1.7;

    /**
     * Synced flag. Once it is true, m_8119_ skips all movement and hit checks.
     */
    private static final EntityDataAccessor<Boolean> DATA_STUCK =
            SynchedEntityData.m_135353_(ThrownTridentEntity.class, EntityDataSerializers.f_135035_);
    /** 刺入地面的定位戟。 */
    private static final EntityDataAccessor<Boolean> DATA_PLANTED =
            SynchedEntityData.m_135353_(ThrownTridentEntity.class, EntityDataSerializers.f_135035_);

    @Nullable
    private YellowWindSageEntity owner;
    private float damage;
    /**
     * Both stay as zero vectors for planted spears, which never move.
     */
    private Vec3 aim = Vec3.f_82478_;
    private Vec3 velocity = Vec3.f_82478_;
    /**
     * UUIDs already tried, so a spear can damage each target at most once during its flight.
     */
    private final Set<UUID> hit = new HashSet<>();

    public ThrownTridentEntity(EntityType<? extends ThrownTridentEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** 投出。 */
    public static ThrownTridentEntity hurl(ServerLevel level, YellowWindSageEntity owner,
                                           Vec3 from, Vec3 to, float damage) {
        ThrownTridentEntity trident = YellowWindRegistry.THROWN_TRIDENT.get().m_20615_(level);
        // 目标抬高 0.2 格
        Vec3 target = to.m_82520_(0, 0.2, 0);
        // Direction from the throw point to the raised target; velocity and facing both derive
        // from it.
        Vec3 dir = target.m_82546_(from).m_82541_();
        trident.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        trident.owner = owner;
        trident.damage = damage;
        trident.aim = target;
        // 1.7 blocks per tick, so a throw across 17 blocks lands in about 10 ticks.
        trident.velocity = dir.m_82490_(SPEED);
        trident.turnTo(dir);
        level.m_7967_(trident);
        return trident;
    }

    /** 定位戟：直接以插地状态放在原处。 */
    public static ThrownTridentEntity plant(ServerLevel level, YellowWindSageEntity owner, Vec3 at) {
        ThrownTridentEntity trident = YellowWindRegistry.THROWN_TRIDENT.get().m_20615_(level);
        // Pitch -90 with the owner's yaw. damage stays 0 and velocity stays zero, since a planted
        // spear never runs the flight code.
        trident.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, owner.m_146908_(), -90);
        trident.owner = owner;
        trident.aim = at;
        trident.f_19804_.m_135381_(DATA_STUCK, true);
        trident.f_19804_.m_135381_(DATA_PLANTED, true);
        level.m_7967_(trident);
        return trident;
    }

    public boolean isPlanted() {
        return f_19804_.m_135370_(DATA_PLANTED);
    }

    private void turnTo(Vec3 dir) {
        // Yaw comes from the horizontal direction, offset by -90; pitch is the negated elevation
        // of dir against its horizontal length.
        this.m_146922_((float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * (180F / (float) Math.PI)) - 90);
        this.m_146926_((float) -(Mth.m_14136_(dir.f_82480_,
                Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * (180F / (float) Math.PI)));
    }

    public boolean isStuck() {
        return f_19804_.m_135370_(DATA_STUCK);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // The 200-tick limit counts from spawn, so flight time uses up part of it.
        if (owner == null || !owner.m_6084_() || f_19797_ > 200) {
            this.m_146870_();
            return;
        }
        if (isStuck()) return;   // 已插地：原地停留，满 200 刻或主人死亡后消散

        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(velocity);
        // 越过落点或下一步进入实心方块即算到达；离落点够近时吸附到落点
        boolean struck = to.m_82554_(from) >= aim.m_82554_(from)
                || !sl.m_8055_(BlockPos.m_274446_(to)).m_60812_(sl, BlockPos.m_274446_(to)).m_83281_();
        // Snaps to aim only when it lies within 1.5 steps (2.55 blocks). With 1.2 blocks left, the
        // step of 1.7 ends the flight and the spear lands exactly on aim; a wall hit farther out
        // stops at to.
        if (struck) to = aim.m_82554_(from) < velocity.m_82553_() * 1.5 ? aim : to;

        // The box spans the whole step, widened by 0.6, so a fast spear cannot pass over a target
        // between ticks.
        AABB path = new AABB(from, to).m_82400_(0.6);
        for (LivingEntity victim : sl.m_6443_(LivingEntity.class, path, owner::isFoe)) {
            if (hit.add(victim.m_20148_()) && victim.m_6469_(owner.blowSource(), damage)) {
                // Strength 0.8, given the negated horizontal velocity.
                victim.m_147240_(0.8, -velocity.f_82479_, -velocity.f_82481_);
            }
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        if (f_19797_ % 2 == 0) {
            sl.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 2,
                    0.1, 0.1, 0.1, 0);
        }
        // Impact effects play once, because the next tick returns early on isStuck.
        if (struck) {
            f_19804_.m_135381_(DATA_STUCK, true);
            // 落地：扬起沙尘与烟雾
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                            Blocks.f_49992_.m_49966_()), m_20185_(), m_20186_() + 0.2, m_20189_(),
                    30, 0.5, 0.3, 0.5, 0.2);
            sl.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(), 8,
                    0.4, 0.2, 0.4, 0.03);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12515_,
                    SoundSource.HOSTILE, 2.0F, 0.6F);
        }
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_STUCK, false);
        f_19804_.m_135372_(DATA_PLANTED, false);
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
