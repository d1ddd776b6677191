/*
 * A son sends out this sand wave, which hugs the ground. send fixes a flat direction, the damage
 * and the start point. On each server tick the wave looks its owner up again by UUID and steps
 * SPEED along the terrain. It then plays dust, light and sound effects, damages foes in a narrow
 * band once each, and shatters that owner's nearby pillars. It is removed when the owner is gone
 * or dead, when its tick count passes LIFE, or when the next ground point differs in height by
 * more than 1.5. Nothing is saved, so the hit set exists only in memory.
 */
package com.elneren.wukong.boss.kingofflowingsands;

import com.elneren.wukong.entity.DivineLightEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 沙波。由王子发出，沿地面直线推进，
 * 每个敌人只命中一次，并击碎途经的同一王子的石柱。
 */
public class KingOfFlowingSandsWaveEntity extends Entity {

    /** 存活刻数 */
    public static final int LIFE = 16;
    /** 每刻沿地面前进的格数 */
    public static final double SPEED = 1.1D;
    /** 命中带的半宽 */
    public static final double HALF_WIDTH = 0.9D;

    /** 发出此波的王子 */
    @Nullable
    private UUID ownerId;
    /** 水平推进方向，生成时确定 */
    private Vec3 direction = new Vec3(0, 0, 1);
    /** 伤害 */
    private float damage;

    /**
     * Holds the UUIDs of victims this wave has already damaged. When add returns false, the repeat
     * hit is blocked.
     */
    private final Set<UUID> hit = new HashSet<>();

    public KingOfFlowingSandsWaveEntity(EntityType<? extends KingOfFlowingSandsWaveEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** 从 origin 沿 direction 发出一道沙波。 */
    public static KingOfFlowingSandsWaveEntity send(ServerLevel level, KingOfFlowingSandsSonEntity owner,
                                                              Vec3 origin, Vec3 direction, float damage) {
        KingOfFlowingSandsWaveEntity wave = new KingOfFlowingSandsWaveEntity(KingOfFlowingSandsRegistry.WAVE.get(), level);
        wave.ownerId = owner.m_20148_();
        // 方向只取水平分量
        Vec3 flat = new Vec3(direction.f_82479_, 0, direction.f_82481_);
        // A direction with no horizontal part (squared length under 1e-4) falls back to +Z.
        wave.direction = flat.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.m_82541_();
        wave.damage = damage;
        wave.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, owner.m_146908_(), 0);
        level.m_7967_(wave);
        return wave;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        KingOfFlowingSandsSonEntity owner = ownerId != null && level.m_8791_(ownerId) instanceof KingOfFlowingSandsSonEntity s && s.m_6084_() ? s : null;
        // Once the counter passes LIFE the wave stops, so it covers roughly 16 × 1.1 ≈ 17.6 blocks
        // at most.
        if (owner == null || this.f_19797_ > LIFE) {
            this.m_146870_();
            return;
        }

        // 沿地面前进
        Vec3 pos = this.m_20182_();
        // The next point is SPEED ahead, snapped by the owner's groundOr. Because it is compared
        // with the current height, steps up or down of up to 1.5 blocks are followed.
        Vec3 ground = owner.groundOr(pos.m_82549_(direction.m_82490_(SPEED)));
        if (Math.abs(ground.f_82480_ - this.m_20186_()) > 1.5) {
            this.m_146870_(); // 前方高度差过大
            return;
        }
        this.m_6034_(ground.f_82479_, ground.f_82480_, ground.f_82481_);

        // 破土
        BlockState below = level.m_8055_(BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.5, this.m_20189_()));
        // Air below the wave is replaced by a fixed block state for the dust.
        BlockState stone = below.m_60795_() ? Blocks.f_50062_.m_49966_() : below;
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, stone),
                this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 18, 0.3, 0.5, 0.3, 0.25);
        level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 3, 0.3, 0.2, 0.3, 0.04);
        if (this.f_19797_ % 2 == 0) {
            // 每两刻向上喷出一道光
            DivineLightEntity.burst(level, this.m_20182_().m_82520_(0.0, 0.15, 0.0), new Vec3(0.0, 1.0, 0.0), 1.3, 15255696, 0.25F, 6);
        }
        if (this.f_19797_ % 3 == 0) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11913_, this.m_5720_(), 0.5F, 1.3F);
        }

        // 伤害按王子攻击力换算为倍率
        float amount = damage / (float) owner.m_21133_(Attributes.f_22281_);
        // The box spans the whole segment just travelled, widened by 1.3 on each horizontal side
        // and raised by 1.4, so victims between the old and new positions are found.
        AABB band = new AABB(pos, this.m_20182_()).m_82377_(HALF_WIDTH + 0.4, 0, HALF_WIDTH + 0.4).m_82363_(0, 1.4, 0);
        Vec3 lateral = new Vec3(-direction.f_82481_, 0, direction.f_82479_);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, band, owner::isFoe)) {
            // lateral is the direction turned 90° in the horizontal plane. The dot product
            // therefore gives the victim's sideways distance from the wave's line.
            double off = Math.abs(victim.m_20182_().m_82546_(this.m_20182_()).m_82526_(lateral));
            boolean onGround = victim.m_20186_() - this.m_20186_() < 0.8;
            // A victim qualifies when its feet are less than 0.8 above the wave and its offset is
            // under HALF_WIDTH plus half its width (1.2 for a 0.6-wide mob). Because hit.add is
            // checked last, only qualifying victims are recorded.
            if (onGround && off < HALF_WIDTH + victim.m_20205_() * 0.5 && hit.add(victim.m_20148_())) {
                // 清除无敌时间，确保此次伤害生效
                victim.f_19802_ = 0;
                owner.hitFromAfar(victim, amount, direction, 0.4, 0.55);
            }
        }

        // 击碎同一王子的石柱
        for (KingOfFlowingSandsPillarEntity pillar : level.m_45976_(KingOfFlowingSandsPillarEntity.class,
                this.m_20191_().m_82377_(1.0, 2.0, 1.0))) {
            // Only pillars of the same son are broken. They are searched within the wave's box
            // grown by 1 horizontally and 2 vertically.
            if (pillar.belongsTo(owner.m_20148_())) {
                pillar.shatter();
            }
        }
    }

    @Override
    protected void m_7378_(CompoundTag nbt) {
    }

    @Override
    protected void m_7380_(CompoundTag nbt) {
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }
}
