/*
 * Implements ground effects as one entity type whose synced kind selects both the damage and the
 * particles, with radius and lifetime synced alongside. spawn snaps the effect to the ground,
 * fills in the synced values and the server-only strength, and adds it to the level. Each server
 * tick first checks that the owner still exists and that the lifetime has not run out. It then
 * deals damage every tenth tick to foes whose feet fall inside covers, passing the hit to the
 * owner's groundHit, and scatters particles every fourth tick. Field kinds skip damage and have a
 * taller vertical reach in covers.
 */
package com.elneren.wukong.boss.bishuibeast;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 金瞳双生兽（碧水兽）的"地面类效果"——几种共用同一个实体，只靠同步下来的 {@link #kind} 区分表现与伤害逻辑：
 *
 * <ul>
 *   <li>{@link #FIRE_PATCH 火焰斑迹}：踩中的敌人受火焰伤害。</li>
 *   <li>{@link #FROST_PATCH 寒霜斑迹}：踩中的敌人受冰霜伤害。</li>
 *   <li>{@link #LAVA_POOL 岩浆池}：踩中的敌人受火焰伤害。</li>
 *   <li>{@link #FROST_FIELD 冰川领域} / {@link #LAVA_FIELD 熔岩领域}：领域型效果，这里只有粒子表现，不造成伤害。</li>
 * </ul>
 *
 * 伤害结算见 {@link BishuiBeastEntity#groundHit}。
 */
public class BishuiBeastFloorEntity extends BishuiBeastEffectEntity {

    /**
     * Kind values stored in DATA_KIND. spawn maps FROST_PATCH and FROST_FIELD to the ICE element
     * and every other value to FIRE.
     */
    public static final int FIRE_PATCH = 0;
    public static final int FROST_PATCH = 1;
    public static final int LAVA_POOL = 2;
    public static final int FROST_FIELD = 3;
    public static final int LAVA_FIELD = 4;
    public static final int SPREAD_TICKS = 40;

    /**
     * Horizontal radius in blocks, read by covers, by the damage search box, by particle placement
     * and by the culling box.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND = SynchedEntityData.m_135353_(BishuiBeastFloorEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(BishuiBeastFloorEntity.class, EntityDataSerializers.f_135029_);
    /** 存活时长（tick）；0表示不限。 */
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(BishuiBeastFloorEntity.class, EntityDataSerializers.f_135028_);

    /** 伤害强度，仅服务端使用，不必同步。 */
    private float strength;

    public BishuiBeastFloorEntity(EntityType<? extends BishuiBeastFloorEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    /**
     * If groundAt returns null, the effect stays at the requested point. Every synced value and
     * strength are set before the entity is added to the level.
     */
    public static BishuiBeastFloorEntity spawn(ServerLevel level, BishuiBeastEntity owner, int kind,
                                               Vec3 at, double radius, int life, float strength) {
        BishuiBeastFloorEntity floor = new BishuiBeastFloorEntity(BishuiBeastRegistry.FLOOR.get(), level);
        floor.setOwner(owner);
        Vec3 ground = BishuiBeastArena.groundAt(level, at, 3, 4);
        Vec3 pos = ground != null ? ground : at;
        floor.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0F, 0.0F);
        floor.f_19804_.m_135381_(DATA_KIND, kind);
        floor.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        floor.f_19804_.m_135381_(DATA_LIFE, life);
        // The element follows from the kind, so callers never pass it separately.
        floor.setElement(kind == FROST_PATCH || kind == FROST_FIELD ? ICE : FIRE);
        floor.strength = strength;
        level.m_7967_(floor);
        return floor;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_KIND, FIRE_PATCH);
        this.f_19804_.m_135372_(DATA_RADIUS, 1.0F);
        this.f_19804_.m_135372_(DATA_LIFE, 0);
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public int life() {
        return this.f_19804_.m_135370_(DATA_LIFE);
    }

    /** 是不是"领域型"效果（冰川领域/熔岩领域）。 */
    public boolean isField() {
        int k = this.kind();
        return k == FROST_FIELD || k == LAVA_FIELD;
    }

    /** 给定位置（含水平余量）是否落在本效果范围内。 */
    public boolean covers(Vec3 pos, double slack) {
        // Horizontal circle test plus a vertical band. For example, with radius 3 and slack 0.18,
        // a point 3.1 blocks away passes because 3.1² = 9.61 ≤ 3.18² ≈ 10.11. The band runs from 3
        // below the effect up to 1.6 above it, or up to 6 above it for fields.
        double dx = pos.f_82479_ - this.m_20185_();
        double dz = pos.f_82481_ - this.m_20189_();
        double r = this.radius() + slack;
        return dx * dx + dz * dz <= r * r
            // 领域型的竖直范围更高
            && pos.f_82480_ > this.m_20186_() - 3 && pos.f_82480_ < this.m_20186_() + (this.isField() ? 6.0 : 1.6);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        BishuiBeastEntity owner = this.owner();
        int life = this.life();
        // A life of 0 never expires. With a life of 100, the effect is removed on the first tick
        // after tickCount passes 100, that is, tick 101. Losing the owner, or the owner dying,
        // also removes it immediately.
        if (owner == null || !owner.m_6084_() || (life > 0 && this.f_19797_ > life)) {
            this.m_146870_();
            return;
        }
        int kind = this.kind();
        float radius = this.radius();
        // 领域型效果不在这里造成伤害
        if (kind != FROST_FIELD && kind != LAVA_FIELD && this.f_19797_ % 10 == 5) {
            // The search box is padded by one block beyond the radius so that covers can then
            // decide. The slack is 30% of the victim's width, so a victim 0.6 wide gets 0.18. The
            // extra check at +1.2 height means a victim jumping above the patch is not hit. Damage
            // lands on ticks 5, 15, 25 and so on.
            for (LivingEntity victim : this.foesIn(owner, new AABB(this.m_20182_(), this.m_20182_()).m_82377_(radius + 1.0, 2.0, radius + 1.0))) {
                // 脚下位置落在范围内才算踩中
                if (this.covers(victim.m_20182_(), victim.m_20205_() * 0.3) && victim.m_20186_() < this.m_20186_() + 1.2) {
                    // Frost patch, lava pool and the default (fire patch) pass different argument
                    // sets to groundHit. Field kinds never reach this switch.
                    switch (kind) {
                        case FROST_PATCH -> owner.groundHit(victim, this.strength, 1, 0, 22.0F);
                        case LAVA_POOL -> owner.groundHit(victim, this.strength, 0, 5, 0.0F);
                        default -> owner.groundHit(victim, this.strength, 0, 3, 0.0F);
                    }
                }
            }
        }
        // 粒子：领域型每次多冒几个
        if (this.f_19797_ % 4 == 0) {
            // Each emission samples an angle and a distance of sqrt(random) × radius. The square
            // root spreads points evenly over the disc's area instead of bunching them at the
            // centre.
            int particles = kind == FROST_FIELD || kind == LAVA_FIELD ? 3 : 1;
            for (int i = 0; i < particles; i++) {
                double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
                double r = Math.sqrt(this.f_19796_.m_188500_()) * radius;
                double px = this.m_20185_() + Math.cos(angle) * r;
                double pz = this.m_20189_() + Math.sin(angle) * r;
                double py = this.m_20186_() + 0.15;
                switch (kind) {
                    case FROST_PATCH, FROST_FIELD -> {
                        level.m_8767_(ParticleTypes.f_175821_, px, py + 0.4, pz, 1, 0.1, 0.2, 0.1, 0.01);
                    }
                    case LAVA_FIELD -> level.m_8767_(ParticleTypes.f_175834_, px, py + 0.1, pz, 1, 0.05, 0.05, 0.05, 0.005);
                    case LAVA_POOL -> {
                        // Lava pool emits on roughly one in three attempts, so it is sparser than
                        // the other kinds.
                        if (this.f_19796_.m_188503_(3) == 0) {
                            level.m_8767_(ParticleTypes.f_123756_, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
                        }
                    }
                    default -> {
                        level.m_8767_(ParticleTypes.f_123744_, px, py + 0.2, pz, 1, 0.1, 0.15, 0.1, 0.01);
                        // The fire patch adds an extra particle on roughly one in four attempts,
                        // 0.8 above the ground.
                        if (this.f_19796_.m_188503_(4) == 0) {
                            level.m_8767_(ParticleTypes.f_123762_, px, py + 0.8, pz, 1, 0.1, 0.1, 0.1, 0.01);
                        }
                    }
                }
            }
        }
    }

    /** 脚下方块的位置。 */
    public BlockPos groundBlock() {
        // Half a block below the entity's position, which spawn has placed on the ground when
        // groundAt found it.
        return BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.5, this.m_20189_());
    }

    @Override
    public AABB m_6921_() {
        // 渲染剔除范围按半径扩展
        double r = this.radius() + 1.0;
        // For example, a radius of 3 gives a box 8 blocks wide on each horizontal axis and 8
        // blocks tall, centred on the effect.
        return new AABB(this.m_20185_() - r, this.m_20186_() - 4, this.m_20189_() - r,
            this.m_20185_() + r, this.m_20186_() + 4, this.m_20189_() + r);
    }
}
