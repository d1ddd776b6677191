/*
 * Server-side fire attack of the yaksha pair, in one of three modes: sword, wave or patch. The
 * static factories sword, wave and patch build each fire through create, fill its synced data and
 * add it to the level. Each server tick checks that the owner is alive and the age is within
 * life(), then hands off to the tick method for the mode. Damage goes through owner.fireHit or
 * owner.burnHit, and the owner's isFoe picks the targets. The hit and hitBack sets make sure a
 * sword or wave strikes each target only once.
 */
package com.elneren.wukong.boss.toptakesbottom;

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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 夜叉放出的火, 以实体形式存在, 三种形态:
 * <ul>
 *   <li>{@link #SWORD} — 火剑: 飞向目标后飞回主人手中, 去程和回程对每个目标各只伤一次.</li>
 *   <li>{@link #WAVE} — 火环: 从中心向外扩散, 同一目标只被同一道环命中一次.</li>
 *   <li>{@link #PATCH} — 火毯: 贴在地面上的持续火域, 周期性灼烧范围内的目标.</li>
 * </ul>
 * 由 {@link TopTakesBottomYaksha} 在服务端创建, 逻辑只在服务端每刻运行 ({@link #m_8119_}).
 */
public class TopTakesBottomFireEntity extends Entity {

    /**
     * Mode values kept in DATA_MODE; the tick runs tickPatch for any value other than SWORD and
     * WAVE.
     */
    public static final int SWORD = 0;
    public static final int WAVE = 1;
    public static final int PATCH = 2;

    /** 火环的扩散速度(格/刻). */
    public static final double WAVE_SPEED = 1.0;
    /** 剑飞行的出剑速度基准(格/刻), 实际时长按距离限定在 5 到 16 刻. */
    public static final double SWORD_SPEED = 1.0;

    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(TopTakesBottomFireEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Network id of the owner, -1 until create sets it; owner() uses it on the client, where
     * ownerId is always null.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(TopTakesBottomFireEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Outbound flight time of a sword in ticks; tickSword treats values below 1 as 1.
     */
    private static final EntityDataAccessor<Integer> DATA_TIME =
            SynchedEntityData.m_135353_(TopTakesBottomFireEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Age limit in ticks; the tick discards the fire once its age passes this.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(TopTakesBottomFireEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Full radius for a wave or a patch; a sword keeps 1.0.
     */
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(TopTakesBottomFireEntity.class, EntityDataSerializers.f_135029_);
    /** 剑的飞行终点. */
    private static final EntityDataAccessor<Vector3f> DATA_TO =
            SynchedEntityData.m_135353_(TopTakesBottomFireEntity.class, EntityDataSerializers.f_268676_);

    /** 服务端权威的主人引用 (只在内存里). */
    @Nullable
    private UUID ownerId;
    /**
     * Returned by owner() until it is removed, after which it is looked up again by ownerId.
     */
    @Nullable
    private TopTakesBottomYaksha ownerCache;
    /**
     * Damage passed to fireHit. A sword is always 1.0; a patch is 0 and uses burnHit instead.
     */
    private float strength;

    /** 出剑起点. */
    private Vec3 from = Vec3.f_82478_;

    /** 去程 (火剑) 或火环已命中的目标. */
    private final Set<UUID> hit = new HashSet<>();
    /** 火剑回程已命中的目标, 回程伤害较低. */
    private final Set<UUID> hitBack = new HashSet<>();

    public TopTakesBottomFireEntity(EntityType<? extends TopTakesBottomFireEntity> type, Level level) {
        super(type, level);
        // Block collision and gravity are turned off, so the position set each tick is where the
        // fire stays.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** 创建并初始化一团火, 还未加入世界. */
    @Nullable
    private static TopTakesBottomFireEntity create(ServerLevel level, TopTakesBottomYaksha owner, int mode, Vec3 at,
                                                   int life, float size, float strength) {
        // A null here makes every factory return null without adding anything.
        TopTakesBottomFireEntity fire = TopTakesBottomRegistry.FIRE.get().m_20615_(level);
        if (fire == null) {
            return null;
        }
        fire.ownerId = owner.m_20148_();
        fire.ownerCache = owner;
        fire.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        fire.f_19804_.m_135381_(DATA_MODE, mode);
        fire.f_19804_.m_135381_(DATA_LIFE, life);
        fire.f_19804_.m_135381_(DATA_SIZE, size);
        fire.strength = strength;
        // Random yaw from 0 to 360 degrees taken from the owner's random source, pitch 0.
        fire.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, owner.m_217043_().m_188501_() * 360.0F, 0.0F);
        return fire;
    }

    @Nullable
    public static TopTakesBottomFireEntity sword(ServerLevel level, TopTakesBottomYaksha owner,
                                                 Vec3 at, Vec3 to) {
        // Outbound ticks are ceil(distance / SWORD_SPEED) clamped to 5..16. A distance of 9.3
        // gives 10, which gives a life of 32: 10 out, 10 back and 12 spare.
        int out = Mth.m_14045_((int) Math.ceil(at.m_82554_(to) / SWORD_SPEED), 5, 16);
        TopTakesBottomFireEntity fire = create(level, owner, SWORD, at, out * 2 + 12, 1.0F, 1.0F);
        if (fire == null) {
            return null;
        }
        fire.from = at;
        fire.f_19804_.m_135381_(DATA_TIME, out);
        fire.f_19804_.m_135381_(DATA_TO, new Vector3f((float) to.f_82479_, (float) to.f_82480_, (float) to.f_82481_));
        level.m_7967_(fire);
        return fire;
    }

    @Nullable
    public static TopTakesBottomFireEntity wave(ServerLevel level, TopTakesBottomYaksha owner,
                                                Vec3 at, float radius, float strength) {
        // Life is ceil(radius / WAVE_SPEED) + 12; a radius of 6.5 gives 7 + 12 = 19 ticks.
        TopTakesBottomFireEntity fire = create(level, owner, WAVE, at,
                Mth.m_14165_(radius / WAVE_SPEED) + 12, radius, strength);
        if (fire != null) {
            level.m_7967_(fire);
        }
        return fire;
    }

    @Nullable
    public static TopTakesBottomFireEntity patch(ServerLevel level, TopTakesBottomYaksha owner,
                                                 Vec3 at, float radius, int life) {
        // Searches from half a block up. With no standable spot nothing is created; the patch gets
        // strength 0 because only burnHit damages from it.
        Vec3 ground = groundAt(level, at.m_82520_(0.0, 0.5, 0.0));
        if (ground == null) {
            return null;
        }
        TopTakesBottomFireEntity fire = create(level, owner, PATCH, ground, life, radius, 0.0F);
        if (fire != null) {
            level.m_7967_(fire);
        }
        return fire;
    }

    public int mode() {
        return this.f_19804_.m_135370_(DATA_MODE);
    }

    public int time() {
        return this.f_19804_.m_135370_(DATA_TIME);
    }

    public int life() {
        return this.f_19804_.m_135370_(DATA_LIFE);
    }

    public float size() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    public Vec3 target() {
        Vector3f to = this.f_19804_.m_135370_(DATA_TO);
        return new Vec3(to.x(), to.y(), to.z());
    }

    /** 火环当前帧的半径 —— 客户端渲染和判定用同一把尺子. */
    public double waveRadius(float partial) {
        // Age plus partial tick times speed, capped at size(): age 4, partial 0.5 gives 4.5, or 3
        // if size is 3.
        return Math.min(size(), (this.f_19797_ + partial) * WAVE_SPEED);
    }

    @Nullable
    public TopTakesBottomYaksha owner() {
        // Lookup order is the live cache first, then the UUID on the server, then the synced
        // entity id on the client.
        if (this.ownerCache != null && !this.ownerCache.m_213877_()) {
            return this.ownerCache;
        }
        if (this.m_9236_() instanceof ServerLevel server) {
            if (this.ownerId != null
                    && server.m_8791_(this.ownerId) instanceof TopTakesBottomYaksha yaksha) {
                this.ownerCache = yaksha;
                return yaksha;
            }
            return null;
        }
        return this.m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_OWNER)) instanceof TopTakesBottomYaksha yaksha
                ? yaksha : null;
    }

    /** 按 uuid 判断这团火是否由该夜叉放出. */
    public boolean ownedBy(TopTakesBottomYaksha yaksha) {
        // ownerId is set only by create on the server, so a client copy always answers false.
        return yaksha.m_20148_().equals(this.ownerId);
    }

    public boolean ownedByUuid(UUID id) {
        return id.equals(this.ownerId);
    }

    @Override
    protected void m_8097_() {
        // Defaults until a factory overwrites them; DATA_OWNER -1 matches no entity.
        this.f_19804_.m_135372_(DATA_MODE, SWORD);
        this.f_19804_.m_135372_(DATA_OWNER, -1);
        this.f_19804_.m_135372_(DATA_TIME, 1);
        this.f_19804_.m_135372_(DATA_LIFE, 40);
        this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
        this.f_19804_.m_135372_(DATA_TO, new Vector3f());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        TopTakesBottomYaksha owner = owner();
        // A sword that is discarded early, from timeout or a dead owner, still calls catchSword,
        // as it does when it reaches the hand.
        if (owner == null || !owner.m_6084_() || this.f_19797_ > life()) {
            if (owner != null && mode() == SWORD) {
                owner.catchSword();
            }
            m_146870_();
            return;
        }
        switch (mode()) {
            case SWORD -> tickSword(level, owner);
            case WAVE -> tickWave(level, owner);
            default -> tickPatch(level, owner);
        }
    }

    /**
     * 火剑飞向目标再飞回主人手中; 沿途每刻判定, 去程和回程对同一目标各只伤一次.
     */
    private void tickSword(ServerLevel level, TopTakesBottomYaksha owner) {
        int out = Math.max(1, time());
        Vec3 before = m_20182_();
        // The outbound leg covers ages up to out, and the return leg covers ages after it.
        boolean back = this.f_19797_ > out;

        Vec3 at;
        if (!back) {
            // Straight lerp with fraction age/out, so the sword sits exactly on the target at age
            // == out.
            at = this.from.m_165921_(target(), this.f_19797_ / (double) out);
        } else {
            // Return fraction f = (age - out) / out, capped at 1. With out 10 and age 13, f is 0.3
            // and smoothstep gives 0.09 × 2.4 = 0.216 of the way home.
            double f = Math.min(1.0, (this.f_19797_ - out) / (double) out);
            // smoothstep: 起手慢, 中途加速, 到手时再放慢; 到手即消散.
            Vec3 home = owner.hand();
            at = target().m_165921_(home, f * f * (3.0 - 2.0 * f));
            // At age 2 × out the sword is caught and removed before it moves or hits anything that
            // tick.
            if (f >= 1.0) {
                owner.catchSword();
                m_146870_();
                return;
            }
        }

        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Motion is set to this tick's step, and the same vector is the knockback direction passed
        // to fireHit.
        m_20256_(at.m_82546_(before));

        // Candidates come from the swept box of this tick's step, widened 0.8 and filtered by the
        // owner's isFoe.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(before, at).m_82400_(0.8), owner::isFoe)) {
            // A segment test against the victim box widened 0.5, plus an endpoint containment
            // check, so a fast step cannot jump past a target.
            boolean crossed = victim.m_20191_().m_82400_(0.5)
                    .m_82371_(before, at).isPresent()
                    || victim.m_20191_().m_82400_(0.5).m_82390_(at);
            // Each leg has its own set, and Set.add returns false on a repeat. A target can be hit
            // once going out and once coming back, with the return hit at 60% strength.
            if (crossed && (back ? this.hitBack : this.hit).add(victim.m_20148_())) {
                owner.fireHit(victim, back ? this.strength * 0.6F : this.strength,
                        3, at.m_82546_(before), 0.6, 0.2);
            }
        }

        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.2, 0.2, 0.2, 0.01);
        if (this.f_19797_ % 3 == 0) {
            m_5496_(SoundEvents.f_12317_, 0.8F, 1.4F);
        }
        // Fires on the one tick the sword sits on the target.
        if (this.f_19797_ == out) {
            // 到达终点时爆出一团火花.
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.4, 0.4, 0.4, 0.06);
        }
    }

    private void tickWave(ServerLevel level, TopTakesBottomYaksha owner) {
        double radius = waveRadius(0.0F);
        if (radius >= size()) {
            // Once full, the wave stays silent and harmless until life() removes it, up to 12
            // ticks later.
            return; // 环已扩满, 不再判定.
        }
        // Hit band is [radius - 1, radius + 0.8 + half width], measured horizontally at the
        // victim's own height. At radius 4 with width 0.6 that is 3 to 5.1, from 1.5 below to 1.0
        // above the ring.
        double inner = Math.max(0.0, radius - 1.0);
        double outer = radius + 0.8;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(m_20182_(), m_20182_()).m_82377_(outer, 3.0, outer), owner::isFoe)) {
            double d = Math.sqrt(victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_()));
            double above = victim.m_20186_() - m_20186_();
            if (d >= inner && d <= outer + victim.m_20205_() * 0.5
                    && above > -1.5 && above < 1.0
                    && this.hit.add(victim.m_20148_())) {
                owner.fireHit(victim, this.strength, 3,
                        victim.m_20182_().m_82546_(m_20182_()), 0.8, 0.5);
            }
        }

        // About 0.6 particle points per block of circumference, never fewer than 8: radius 5 gives
        // ceil(18.85) = 19.
        int points = Math.max(8, Mth.m_14165_(radius * (float) (Math.PI * 2.0) * 0.6));
        for (int i = 0; i < points; i++) {
            // Up to 0.2 radians of random jitter keeps the points from lining up tick after tick.
            double angle = i * (float) (Math.PI * 2.0) / points + this.f_19796_.m_188500_() * 0.2;
            double x = m_20185_() + Math.cos(angle) * radius;
            double z = m_20189_() + Math.sin(angle) * radius;
            // Roughly one point in three gets a flame and one in six gets ground debris.
            if (this.f_19796_.m_188503_(3) == 0) {
                level.m_8767_(ParticleTypes.f_123744_, x, m_20186_() + 0.3, z, 1, 0.1, 0.1, 0.1, 0.04);
            }
            if (this.f_19796_.m_188503_(6) == 0) {
                groundBits(level, new Vec3(x, m_20186_(), z));
            }
        }
        if (this.f_19797_ % 4 == 0) {
            m_5496_(SoundEvents.f_11936_, 2.0F, 0.6F);
        }
    }

    private void tickPatch(ServerLevel level, TopTakesBottomYaksha owner) {
        float r = size();
        if (this.f_19797_ % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                    2, r * 0.4, 0.05, r * 0.4, 0.01);
        }
        // Damage ticks are the ages where age % 10 == 5, that is 5, 15, 25 and so on.
        if (this.f_19797_ % 10 != 5) {
            return;
        }
        // 每 10 刻灼烧一次贴近地面、在半径内的目标.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(m_20182_(), m_20182_()).m_82377_(r, 0.0, r).m_82363_(0.0, 1.5, 0.0)
                        .m_82386_(0.0, -0.3, 0.0), owner::isFoe)) {
            // Horizontal reach is the radius plus 30% of the victim's width, and the victim's feet
            // must be less than 0.9 above the patch.
            double reach = r + victim.m_20205_() * 0.3;
            if (victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_()) <= reach * reach
                    && victim.m_20186_() - m_20186_() < 0.9) {
                owner.burnHit(victim);
            }
        }
    }

    /** 在脚下方块不是空气时溅出该方块的碎屑粒子. */
    private void groundBits(ServerLevel level, Vec3 at) {
        // Samples the block half a block under the point; air yields no particles.
        BlockPos below = BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_);
        BlockState ground = level.m_8055_(below);
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 2, 0.2, 0.1, 0.2, 0.12);
        }
    }

    /**
     * 从上方 2 格到下方 5 格逐格往下找第一处可站立的位置: 脚下有碰撞或流体, 脚所在格没有碰撞.
     * 找不到则返回 null.
     */
    @Nullable
    public static Vec3 groundAt(Level level, Vec3 at) {
        // Scans eight cells, from 2 above to 5 below the block at y + 0.01. The result keeps the
        // input x and z and takes the feet block's y.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 0.01, at.f_82481_);
        for (int dy = 2; dy >= -5; dy--) {
            BlockPos feet = base.m_6630_(dy);
            // Fluid counts as support, so a patch can settle on a water surface.
            boolean solidBelow = !level.m_8055_(feet.m_7495_())
                    .m_60812_(level, feet.m_7495_()).m_83281_()
                    || !level.m_6425_(feet.m_7495_()).m_76178_();
            boolean open = level.m_8055_(feet)
                    .m_60812_(level, feet).m_83281_();
            if (solidBelow && open) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    /**
     * If an instance is ever read back, ownerId stays null, so owner() finds nothing on the server
     * and the next tick discards it.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        // Nothing to restore; the fire expires quickly and its owner reference is runtime-only.
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Fire entities are not saved.
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so the fire renders out to 128 blocks.
        return distance < 128.0 * 128.0;
    }

    @Override
    public boolean m_6051_() {
        return false;
    }

    @Override
    public void m_7334_(Entity entity) {
        // The fire is a hit area, not a physics object.
    }
}
