/*
 * Destructible pillar entity. raiseRound places a ring of pillars around a point, using groundNear
 * to find footing. Each pillar keeps health, maximum, a broken flag and a sink countdown in synced
 * data. Hits from living non-boss attackers lower health at a throttled rate until shatter turns
 * the pillar into a shorter stump and knocks off kings standing above it. On the server, the
 * update counts the sink down and removes the pillar; otherwise, every 20 updates it checks
 * whether either owner is alive and starts sinking after three failed checks in a row. m_7350_
 * records brokenAt and sinkStart when the synced values change, and sunk turns sinkStart into
 * progress.
 */
package com.elneren.wukong.boss.secondprince;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 第二王立起的石柱：有血量，受攻击会掉血，血尽碎成残桩。
 * <p>
 * 归属：最多两位主人。两位主人都不在时，柱子原地下沉并移除。
 */
public class SecondPrincePillarEntity extends Entity {

    /**
     * Footprint and full standing height in blocks. raiseRound and groundNear also use them for
     * the clearance box.
     */
    public static final float WIDTH = 1.2F;
    public static final float HEIGHT = 6.0F;
    /** 碎后的残桩高度。 */
    public static final float STUMP = 1.9F;
    /**
     * Synced health and maximum. Both default to 60 until raiseRound or the tag reader replaces
     * them.
     */
    private static final EntityDataAccessor<Float> DATA_HEALTH =
            SynchedEntityData.m_135353_(SecondPrincePillarEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_MAX =
            SynchedEntityData.m_135353_(SecondPrincePillarEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Broken flag. Each change of it is handled in m_7350_.
     */
    private static final EntityDataAccessor<Boolean> DATA_BROKEN =
            SynchedEntityData.m_135353_(SecondPrincePillarEntity.class, EntityDataSerializers.f_135035_);

    @Nullable
    private UUID ownerA;
    @Nullable
    private UUID ownerB;
    /**
     * Holds f_19797_ at the last accepted hit. The value -10 lets a hit at 0 pass the 6-step gap,
     * since 0 - (-10) = 10.
     */
    private int lastChip = -10;
    /** 连续检查到两位主人都不在的次数（每 20 tick 检查一次）。 */
    private int orphaned;
    /** 碎裂时刻的 tick。Integer.MIN_VALUE=未碎。 */
    public int brokenAt = Integer.MIN_VALUE;
    /** 下沉开始的 tick。Integer.MIN_VALUE=没在沉。 */
    public int sinkStart = Integer.MIN_VALUE;
    /**
     * Remaining sink steps. 0 means not sinking; crumbleAway sets it to SINK_TICKS.
     */
    private static final EntityDataAccessor<Integer> DATA_SINK =
            SynchedEntityData.m_135353_(SecondPrincePillarEntity.class, EntityDataSerializers.f_135028_);
    /** 下沉动画时长（tick）。 */
    public static final int SINK_TICKS = 40;

    public SecondPrincePillarEntity(EntityType<? extends SecondPrincePillarEntity> type, Level level) {
        super(type, level);
        this.f_19850_ = true;
    }

    /**
     * 在中心周围一圈立起 count 根柱：每个方向依次试几个半径，找到能立柱的地面就立，
     * 哪个半径都不行就跳过该方向。
     */
    public static void raiseRound(ServerLevel level, Vec3 bossPos, Vec3 front,
                                  int count, UUID ownerA, @Nullable UUID ownerB) {
        // The ring is aligned to front. With count 4, the pillars sit at 45, 135, 225 and 315
        // degrees from it.
        double facing = Math.atan2(front.f_82481_, front.f_82479_);
        for (int i = 0; i < count; i++) {
            double ang = facing + Math.PI / 4 + i * (float) (Math.PI * 2) / count;
            // Radii are tried in this order and the first one with valid footing wins. If none
            // fits, this direction gets no pillar.
            for (double r : new double[]{8.0, 6.5, 9.5, 5.0}) {
                Vec3 probe = bossPos.m_82520_(Math.cos(ang) * r, 0, Math.sin(ang) * r);
            // Clearance is WIDTH + 0.4 = 1.6 blocks wide and the full HEIGHT tall, so the spot
            // must have room for the whole pillar.
            Vec3 spot = groundNear(level, probe, WIDTH + 0.4F, HEIGHT);
            if (spot == null) {
                continue;
            }
            SecondPrincePillarEntity pillar = SecondPrinceRegistry.PILLAR.get().m_20615_(level);
            // Without an entity, the remaining radii for this direction are skipped.
            if (pillar == null) {
                break;
            }
            pillar.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, (float) Math.toDegrees(ang), 0.0F);
            pillar.setOwners(ownerA, ownerB);
                // Maximum and current health both start at the configured value, so cracks reads 0
                // for a new pillar.
                pillar.f_19804_.m_135381_(DATA_MAX, SecondPrinceConfig.pillarHealth());
                pillar.setHealth(SecondPrinceConfig.pillarHealth());
            level.m_7967_(pillar);
            BlockState shard = Blocks.f_50062_.m_49966_();
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, shard),
                    spot.f_82479_, spot.f_82480_ + 0.3, spot.f_82481_, 40, 0.8, 0.2, 0.8, 0.1);
            level.m_8767_(ParticleTypes.f_123796_,
                    spot.f_82479_, spot.f_82480_ + 0.3, spot.f_82481_, 10, 0.8, 0.2, 0.8, 0.03);
            // Places one pillar per direction and stops trying other radii once it is placed.
            break;
            }
        }
    }

    /**
     * 在 near 附近找柱脚：从高 4 格往下到低 6 格，找顶面结实、上方
     * width×height 空间无碰撞的落脚点；找不到返回 null。
     */
    @Nullable
    public static Vec3 groundNear(ServerLevel level, Vec3 near, float width, float height) {
        BlockPos col = BlockPos.m_274446_(near);
        // Scans 11 levels, from 4 above down to 6 below the probe. The highest qualifying level is
        // returned.
        for (int dy = 4; dy >= -6; dy--) {
            BlockPos foot = col.m_6630_(dy);
            // The block under the foot must have a sturdy upward face.
            if (!level.m_8055_(foot.m_7495_())
                    .m_60783_(level, foot.m_7495_(), Direction.UP)) {
                continue;
            }
            // Keeps the probe's exact x and z. Only the height snaps to the block level.
            Vec3 spot = new Vec3(near.f_82479_, foot.m_123342_(), near.f_82481_);
            AABB box = new AABB(spot.f_82479_ - width / 2, spot.f_82480_, spot.f_82481_ - width / 2,
                    spot.f_82479_ + width / 2, spot.f_82480_ + height, spot.f_82481_ + width / 2);
            if (level.m_45772_(box)) {
                return spot;
            }
        }
        return null;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_HEALTH, 60.0F);
        this.f_19804_.m_135372_(DATA_MAX, 60.0F);
        this.f_19804_.m_135372_(DATA_BROKEN, false);
        this.f_19804_.m_135372_(DATA_SINK, 0);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Size is refreshed on each change of the broken flag. brokenAt records f_19797_ when the
        // flag reads true.
        if (DATA_BROKEN.equals(key)) {
            this.m_6210_();
            if (isBroken()) {
                this.brokenAt = this.f_19797_; // 记下碎裂时刻
            }
        }
        // sinkStart is recorded once, on the first positive sink value, so later countdown updates
        // do not move it.
        if (DATA_SINK.equals(key) && this.f_19804_.m_135370_(DATA_SINK) > 0
                && this.sinkStart == Integer.MIN_VALUE) {
            this.sinkStart = this.f_19797_; // 记下下沉起点
        }
    }

    public float getHealth() {
        return this.f_19804_.m_135370_(DATA_HEALTH);
    }

    private void setHealth(float value) {
        this.f_19804_.m_135381_(DATA_HEALTH, value);
    }

    /** 裂纹阶段 0 完好 1 半裂 2 只剩根。 */
    public int cracks() {
        // The maximum is floored at 1. With a maximum of 60: health 45 gives 0.75, stage 0; health
        // 30 gives 0.5, stage 1; health 20 gives 0.33, stage 2.
        float frac = getHealth() / Math.max(1.0F, this.f_19804_.m_135370_(DATA_MAX));
        return frac > 0.67F ? 0 : frac > 0.34F ? 1 : 2;
    }

    public float getMaxHealth() {
        return this.f_19804_.m_135370_(DATA_MAX);
    }

    public boolean isBroken() {
        return this.f_19804_.m_135370_(DATA_BROKEN);
    }

    /** 柱仍立着：存活、未碎、没在下沉。 */
    public boolean isStanding() {
        return this.m_6084_() && !isBroken() && this.f_19804_.m_135370_(DATA_SINK) == 0;
    }

    void setOwners(UUID a, @Nullable UUID b) {
        this.ownerA = a;
        this.ownerB = b;
    }

    public boolean belongsTo(@Nullable UUID player) {
        // Null never matches, even when an owner slot is empty.
        return player != null && (player.equals(this.ownerA) || player.equals(this.ownerB));
    }

    /** 柱顶世界坐标。 */
    public Vec3 top() {
        return new Vec3(this.m_20185_(), this.m_20186_() + HEIGHT, this.m_20189_());
    }

    /** 从柱脚朝 {@code from} 的水平方向偏出 1.15 格的点。 */
    public Vec3 footFacing(Vec3 from) {
        // Height is dropped so the point stays at the foot. Example: pillar at x 0, z 0 and from
        // at x 3, z 4 give direction (0.6, 0, 0.8) and the point (0.69, y, 0.92).
        Vec3 out = new Vec3(from.f_82479_ - this.m_20185_(), 0.0, from.f_82481_ - this.m_20189_());
        // 与柱心重合时方向无法归一，随便给个朝向。
        out = out.m_82556_() < 1.0E-4 ? new Vec3(1.0, 0.0, 0.0) : out.m_82541_();
        return this.m_20182_().m_82549_(out.m_82490_(1.15F));
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // m_6210_ is called after each change of the flag (in shatter, m_7350_ and the tag
        // reader), so the stump size is picked up.
        return isBroken() ? EntityDimensions.m_20398_(WIDTH, STUMP) : super.m_6972_(pose);
    }

    @Override
    public boolean m_6087_() {
        return !this.m_213877_();
    }

    @Override
    public boolean m_5829_() {
        return this.m_6084_();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Ignored when m_6673_ rejects the source, when the pillar is already broken, or when not
        // on a ServerLevel.
        if (this.m_6673_(source) || isBroken() || !(this.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        Entity attacker = source.m_7639_();
        // Only living attackers outside the boss side can chip the pillar. A null attacker is
        // ignored.
        if (attacker == null || ChapterBossEntity.isBossSide(attacker) || !(attacker instanceof LivingEntity)) {
            return false;
        }
        // 每 6 tick 最多掉一次血，每次至少 4 点：同一时刻的多次打击不会把柱子瞬间打碎。
        if (this.f_19797_ - this.lastChip < 6) {
            return false;
        }
        this.lastChip = this.f_19797_;
        // A 2.5 hit removes 4 and a 10 hit removes 10. With 60 health and small hits, that is 15
        // accepted hits, each at least 6 steps apart.
        setHealth(getHealth() - Math.max(4.0F, amount));
        // The effect height is the source y plus 1, clamped between 0.5 above the base and 0.5
        // below the top. Without a source position, it sits 1.5 above the base.
        Vec3 pos = source.m_7270_() == null
                ? this.m_20182_().m_82520_(0, 1.5, 0)
                : new Vec3(this.m_20185_(), Mth.m_14008_(source.m_7270_().f_82480_ + 1.0,
                this.m_20186_() + 0.5, this.m_20186_() + HEIGHT - 0.5), this.m_20189_());
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50062_.m_49966_()),
                pos.f_82479_, pos.f_82480_, pos.f_82481_, 16, 0.4, 0.4, 0.4, 0.1);
        level.m_6263_(null, this.m_20185_(), pos.f_82480_, this.m_20189_(),
                SoundEvents.f_12446_, SoundSource.HOSTILE, 1.4F, 0.7F);
        // Health can drop below zero here; shatter resets it to 0.
        if (getHealth() <= 0.0F) {
            shatter();
        }
        // Returns true for every accepted hit, including the one that shatters the pillar.
        return true;
    }

    /** 柱子碎成残桩，并震落站在柱上方的王。 */
    public void shatter() {
        // Repeated calls do nothing once the pillar is broken, so both the mace and the damage
        // path can call it.
        if (isBroken() || !(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        setHealth(0.0F);
        this.f_19804_.m_135381_(DATA_BROKEN, true);
        this.m_6210_();
        BlockState shard = Blocks.f_50062_.m_49966_();
        // Six bursts rise from the stump top, at 1.9 to 5.4 blocks above the base in 0.7 steps.
        for (int i = 0; i < 6; i++) {
            double y = this.m_20186_() + STUMP + i * 0.7;
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, shard),
                    this.m_20185_(), y, this.m_20189_(), 24, 0.5, 0.35, 0.5, 0.15);
        }
        level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                30, 1.4, 0.3, 1.4, 0.06);
        level.m_8767_(ParticleTypes.f_123813_,
                this.m_20185_(), this.m_20186_() + 2.5, this.m_20189_(),
                2, 0.4, 0.8, 0.4, 0.0);
        level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(),
                SoundEvents.f_12442_, SoundSource.HOSTILE, 2.0F, 0.5F);
        level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(),
                SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 0.6F);
        // 高于残桩的王不该悬在空中——震落
        for (SecondPrinceKingEntity king : level.m_45976_(SecondPrinceKingEntity.class,
                this.m_20191_().m_82377_(1.5, 8.0, 1.5))) {
            // Kings are knocked off if they are within 1.5 blocks sideways and 8 vertically of the
            // box, not perched, alive, and higher than the stump top.
            if (king.perch() == null && king.m_6084_()
                    && king.m_20186_() > this.m_20186_() + STUMP) {
                king.knockedOff();
            }
        }
    }

    /** 开始原地下沉，沉完后移除。 */
    public void crumbleAway() {
        // A second call while sinking does not restart the countdown.
        if (this.f_19804_.m_135370_(DATA_SINK) == 0) {
            this.f_19804_.m_135381_(DATA_SINK, SINK_TICKS);
        }
    }

    /** 下沉进度 0..1，按 tick 加 partialTick 插值。 */
    public float sunk(float partialTick) {
        if (this.sinkStart == Integer.MIN_VALUE) {
            return 0.0F;
        }
        // Example: 20 steps after sinkStart with partialTick 0.5 gives 20.5 / 40 ≈ 0.51.
        return Mth.m_14036_((this.f_19797_ - this.sinkStart + partialTick) / (float) SINK_TICKS, 0.0F, 1.0F);
    }

    /**
     * 服务端：下沉中倒数并扬沙，到头移除；否则每 20 tick 检查一次主人，
     * 连续 3 次两位主人都不在就开始下沉。
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // A sink lasts 40 updates. The value written goes from 39 down to 0, and the pillar is
        // removed on the update that reads 1.
        int sink = this.f_19804_.m_135370_(DATA_SINK);
        if (sink > 0) {
            this.f_19804_.m_135381_(DATA_SINK, sink - 1);
            // Bursts fire when the read value is 40, 36, and so on down to 4: ten in all.
            if (sink % 4 == 0) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                                Blocks.f_50062_.m_49966_()),
                        this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 8, 0.7, 0.1, 0.7, 0.05);
            }
            if (sink == 1) {
                this.m_146870_();
            }
            return;
        }
        // Owners are checked only at multiples of 20 above 100. The first check is at 120, so 120,
        // 140 and 160 are the earliest three-check streak.
        if (this.f_19797_ % 20 != 0 || this.f_19797_ <= 100) {
            return; // 刚立起的前 100 tick 不检查主人
        }
        // One living owner is enough to reset the streak.
        if (ownerAlive(level, this.ownerA) || ownerAlive(level, this.ownerB)) {
            this.orphaned = 0;
            return;
        }
        this.orphaned++;
        if (this.orphaned >= 3) {
            this.crumbleAway();
        }
    }

    private static boolean ownerAlive(ServerLevel level, @Nullable UUID id) {
        // An owner counts only if its UUID resolves on this level to a LivingEntity that passes
        // m_6084_.
        return id != null && level.m_8791_(id) instanceof LivingEntity living && living.m_6084_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Owner keys are optional. Absent ones stay null and never match in belongsTo.
        this.ownerA = tag.m_128403_("OwnerA") ? tag.m_128342_("OwnerA") : null;
        this.ownerB = tag.m_128403_("OwnerB") ? tag.m_128342_("OwnerB") : null;
        // MaxHealth falls back to 60 when the key is missing.
        this.f_19804_.m_135381_(DATA_MAX, tag.m_128441_("MaxHealth") ? tag.m_128457_("MaxHealth") : 60.0F);
        setHealth(tag.m_128457_("Health"));
        this.f_19804_.m_135381_(DATA_BROKEN, tag.m_128471_("Broken"));
        // Refreshes the size so a pillar read as broken gets stump dimensions.
        this.m_6210_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (this.ownerA != null) {
            tag.m_128362_("OwnerA", this.ownerA);
        }
        if (this.ownerB != null) {
            tag.m_128362_("OwnerB", this.ownerB);
        }
        tag.m_128350_("MaxHealth", this.f_19804_.m_135370_(DATA_MAX));
        tag.m_128350_("Health", getHealth());
        tag.m_128379_("Broken", isBroken());
    }

    @Override
    public boolean m_6783_(double distance) {
        // The limit is 128 squared, 16384, so the argument is compared as a squared distance.
        return distance < 128.0 * 128.0;
    }
}
