/*
 * Drives a golden gust along the ground on the server. release flattens the heading, snaps the
 * start point to the ground through the owner's groundOr and spawns the gust. Each update looks
 * the owner up again by UUID, then moves the gust SPEED blocks, snaps it to the ground again and
 * damages foes in a band around it. Effects and hits go through the owner's helpers. The gust
 * removes itself once the tick count passes LIFE, when the owner is missing or dead, or when the
 * ground height jumps.
 */
package com.elneren.wukong.boss.kingofflowingsands;

import com.elneren.wukong.entity.DivineLightEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 沿地面推进的金色强风：服务端每 tick 贴地前移一段，触及的敌人各受一次伤害；
 * 走过之处扬起沙尘。存在超过 LIFE tick、主人失效或遇到高度落差时消散。
 */
public class KingOfFlowingSandsGustEntity extends Entity {

    /**
     * At SPEED 0.75, 18 ticks carry the gust roughly 13.5 blocks before it expires.
     */
    public static final int LIFE = 18;
    public static final double SPEED = 0.75;
    public static final double HALF_WIDTH = 1.8;

    @Nullable private UUID ownerId;
    private Vec3 direction = new Vec3(0, 0, 1);
    private float damage;
    /**
     * Holds the UUIDs of targets already struck; a failed add blocks a second hit from the same
     * gust.
     */
    private final Set<UUID> hit = new HashSet<>();

    public KingOfFlowingSandsGustEntity(EntityType<? extends KingOfFlowingSandsGustEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static KingOfFlowingSandsGustEntity release(ServerLevel level, KingOfFlowingSandsSonEntity father, Vec3 from,
                                                       Vec3 toward, float damage) {
        KingOfFlowingSandsGustEntity gust = new KingOfFlowingSandsGustEntity(KingOfFlowingSandsRegistry.GUST.get(), level);
        gust.ownerId = father.m_20148_();
        Vec3 dir = new Vec3(toward.f_82479_, 0, toward.f_82481_);
        // Keeps only the horizontal part of toward and falls back to +Z when that part is nearly
        // zero; e.g. toward (3, 5, 4) becomes (0.6, 0, 0.8).
        gust.direction = dir.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : dir.m_82541_();
        gust.damage = damage;
        Vec3 origin = father.groundOr(from);
        gust.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, father.m_146908_(), 0);
        level.m_7967_(gust);
        return gust;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client only runs the base update; movement, effects and damage happen on the server.
        if (!(m_9236_() instanceof ServerLevel level)) return;

        // The owner is resolved every tick, so the gust dies as soon as the owner is unloaded,
        // dead or not a KingOfFlowingSandsSonEntity.
        KingOfFlowingSandsSonEntity father = ownerId != null
                && level.m_8791_(ownerId) instanceof KingOfFlowingSandsSonEntity f && f.m_6084_() ? f : null;
        if (father == null || f_19797_ > LIFE) {
            m_146870_();
            return;
        }

        Vec3 next = m_20182_().m_82549_(direction.m_82490_(SPEED));
        Vec3 snapped = father.groundOr(next);
        // A drop from y 64 to a snapped y of 62 differs by 2, which exceeds 1.5, so the gust
        // breaks up instead of moving.
        if (Math.abs(snapped.f_82480_ - m_20186_()) > 1.5) {
            // 走到悬崖/缺口，风碎在此处
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.6, m_20189_(), 12, 0.8, 0.3, 0.8, 0.05);
            m_146870_();
            return;
        }
        m_6034_(snapped.f_82479_, snapped.f_82480_, snapped.f_82481_);

        // Horizontal perpendicular to the heading; heading (0, 0, 1) gives side (-1, 0, 0).
        Vec3 side = new Vec3(-direction.f_82481_, 0, direction.f_82479_);
        // 每两 tick 在风的后方画一道水平的金色弧光
        if (f_19797_ % 2 == 0) {
            Vec3 center = m_20182_().m_82520_(0, 0.55, 0).m_82546_(direction.m_82490_(1.2));
            Vec3 planeNormal = new Vec3(0, 1, 0);
            // The arc starts 55 degrees from the heading toward side and spans 110 degrees, on a
            // horizontal plane 0.55 up and 1.2 behind the gust.
            Vec3 startRadial = direction.m_82490_(Math.cos(Math.toRadians(55)))
                    .m_82549_(side.m_82490_(Math.sin(Math.toRadians(55))));
            DivineLightEntity.arc(level, center, planeNormal, startRadial, Math.toRadians(110),
                    2.2, 0.4f, 0xE8C890, 4);
        }
        // 卷起的沙尘一道
        for (int i = -2; i <= 2; i++) {
            // Five puffs 0.8 apart sideways; the forward offset is 0.4 at the centre and -0.2 at
            // the outer ends, so they form a V pointing ahead.
            Vec3 pos = m_20182_().m_82549_(side.m_82490_(i * 0.8)).m_82549_(direction.m_82490_(0.4 - Math.abs(i) * 0.3));
            level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 0.3, pos.f_82481_, 1, 0.15, 0.1, 0.15, 0.02);
        }
        // 风经过处地面开裂
        father.groundCrackAt(level, m_20182_(), 0.4);
        if (f_19797_ % 4 == 0) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11860_, m_5720_(), 0.8F, 0.6F);
        }

        // 沿行进方向扫过带状范围内的敌人
        AABB band = new AABB(m_20182_(), m_20182_()).m_82377_(2.4, 0, 2.4).m_82363_(0, 1.6, 0);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, band, father::isFoe)) {
            Vec3 rel = target.m_20182_().m_82546_(m_20182_());
            double along = rel.m_82526_(direction);
            double across = Math.abs(rel.m_82526_(side));
            boolean onDust = target.m_20186_() - m_20186_() < 0.9;
            // For a target 0.6 wide the limits are 1.3 along and 2.1 across. The UUID is recorded
            // last, so a target missed this tick can still be hit later. Targets 0.9 or more above
            // the gust are skipped.
            if (onDust && Math.abs(along) < 1.0 + target.m_20205_() * 0.5
                    && across < HALF_WIDTH + target.m_20205_() * 0.5
                    && hit.add(target.m_20148_())) {
                target.f_19802_ = 0;
                // Passes damage divided by the owner's attribute value; e.g. damage 6 with
                // attribute 8 passes 0.75.
                father.hitFromAfar(target, damage / (float) father.m_21133_(Attributes.f_22281_),
                        direction, 0.8, 0.2);
            }
        }
    }

    /**
     * Nothing is read back, so a reloaded gust has a null owner and removes itself on its first
     * server update.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    /**
     * Owner, heading, damage and the hit set are not saved.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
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
