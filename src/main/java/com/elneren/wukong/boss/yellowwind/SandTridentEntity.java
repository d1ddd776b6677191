/*
 * Spawns and runs ground spikes that burst up after a per-entity delay, then stand and crumble.
 * line and ring pick positions, snap each one to a floor found by ground, and pass it to spawn,
 * which sets owner, damage and the synced delay before adding the entity to the level. On the
 * server, m_8119_ measures t = f_19797_ - delay() and picks a phase from it: dust warning, burst
 * effects, a short hit window, crumble particles, then m_146870_. rise maps the same timeline to a
 * 0–1 exposure, and the hit set keeps each living target to one damage attempt per spike.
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 黄风怪的沙地三叉戟。
 *
 * <p>每根戟在自己的延迟后从脚下的沙地里刺出，刺出时给伤害与托起；
 * 随后直立停留数刻，最后崩裂成金沙消散。
 */
public class SandTridentEntity extends Entity {

    /** 刺出耗刻。 */
    public static final int RISE = 4;
    /** 直立停留。 */
    public static final int STAND = 22;
    /** 崩裂耗刻。 */
    public static final int CRUMBLE = 12;

    /**
     * Synced delay in ticks before the burst; m_8097_ defaults it to 1 and spawn never stores less
     * than 1.
     */
    private static final EntityDataAccessor<Integer> DATA_DELAY =
            SynchedEntityData.m_135353_(SandTridentEntity.class, EntityDataSerializers.f_135028_);

    /**
     * While null, m_8119_ skips all hit checks and calls m_146870_ once t > 0.
     */
    @Nullable
    private ChapterBossEntity owner;
    private float damage;
    /**
     * UUIDs already tried. A UUID is added before m_6469_ runs, so a target whose damage call
     * returns false is still never tried again by this spike.
     */
    private final Set<UUID> hit = new HashSet<>();

    public SandTridentEntity(EntityType<? extends SandTridentEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    // ---------- 阵法 ----------

    /** 沿方向铺线：靠近起点的先刺，远端按步长延后。 */
    public static void line(ServerLevel level, ChapterBossEntity owner, Vec3 from, Vec3 direction,
                            int count, double spacing, int firstDelay, int stepDelay, float damage) {
        // Only the horizontal part of direction counts; one with almost no horizontal length falls
        // back to owner.facing().
        Vec3 flat = new Vec3(direction.f_82479_, 0, direction.f_82481_);
        if (flat.m_82556_() < 1e-4) flat = owner.facing();
        else flat = flat.m_82541_();
        // Each floor search starts from the previous floor, so the line can follow a slope one
        // step at a time.
        double y = from.f_82480_;
        for (int i = 0; i < count; i++) {
            Vec3 at = from.m_82549_(flat.m_82490_(i * spacing));
            Double ground = ground(level, at.f_82479_, at.f_82481_, y);
            // The first point with no floor ends the whole line; with count 6, a gap at i = 3
            // leaves only spikes 0–2.
            if (ground == null) break;
            y = ground;
            // Yaw follows the line direction, offset by -90, plus a jitter of (random - 0.5) × 50
            // degrees.
            float yaw = (float) (Math.toDegrees(Math.atan2(flat.f_82481_, flat.f_82479_)) - 90.0)
                    + (level.f_46441_.m_188501_() - 0.5f) * 50;
            // Position jitter is (random - 0.5) × 0.5 on x and z, and delays step outward:
            // firstDelay 5 and stepDelay 2 give 5, 7, 9, and so on.
            spawn(level, owner, new Vec3(at.f_82479_ + (level.f_46441_.m_188500_() - 0.5) * 0.5, y,
                    at.f_82481_ + (level.f_46441_.m_188500_() - 0.5) * 0.5),
                    firstDelay + i * stepDelay, damage, yaw, 10 + level.f_46441_.m_188501_() * 22);
        }
    }

    /** 以中心为圆心刺一圈。 */
    public static void ring(ServerLevel level, ChapterBossEntity owner, Vec3 center, double radius,
                            int count, int delay, float damage) {
        // A random start angle keeps successive rings from lining up.
        double offset = level.f_46441_.m_188500_() * (float) (Math.PI * 2);
        for (int i = 0; i < count; i++) {
            // Even angular spacing of 2π / count, so count 8 puts spikes 45° apart.
            double a = offset + i * (float) (Math.PI * 2) / count;
            Vec3 at = center.m_82520_(Math.cos(a) * radius, 0, Math.sin(a) * radius);
            Double ground = ground(level, at.f_82479_, at.f_82481_, center.f_82480_);
            // Unlike line, a missing floor skips only this spot, and every search starts from the
            // center height.
            if (ground == null) continue;
            float yaw = (float) (Math.toDegrees(a) - 90.0);
            // Each spike gets m_188503_(3) extra delay, so a ring does not burst in perfect
            // unison.
            spawn(level, owner, new Vec3(at.f_82479_, ground, at.f_82481_), delay + level.f_46441_.m_188503_(3),
                    damage, yaw, 15 + level.f_46441_.m_188501_() * 20);
        }
    }

    private static void spawn(ServerLevel level, ChapterBossEntity owner, Vec3 at, int delay,
                              float damage, float yaw, float tilt) {
        SandTridentEntity trident = YellowWindRegistry.SAND_TRIDENT.get().m_20615_(level);
        // If the factory gives null, no spike is placed and the caller is not told.
        if (trident == null) return;
        trident.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, tilt);
        trident.owner = owner;
        trident.damage = damage;
        trident.f_19804_.m_135381_(DATA_DELAY, Math.max(1, delay));
        level.m_7967_(trident);
    }

    /** 从给定高度附近向下找实地上方的空位，找不到返回 null。 */
    @Nullable
    static Double ground(Level level, double x, double z, double from) {
        // Checks six cells, from floor(from)+1 down to floor(from)-4, and returns the first y
        // whose cell below has a non-empty shape while the cell itself is empty. With from = 64.7,
        // y runs 65 to 60.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int base = Mth.m_14107_(from);
        for (int y = base + 1; y >= base - 4; y--) {
            cursor.m_122178_(Mth.m_14107_(x), y, Mth.m_14107_(z));
            BlockState below = level.m_8055_(cursor.m_7495_());
            if (!below.m_60812_(level, cursor.m_7495_()).m_83281_()
                    && level.m_8055_(cursor).m_60812_(level, cursor).m_83281_()) {
                return (double) y;
            }
        }
        return null;
    }

    // ---------- 节律 ----------

    public int delay() {
        return f_19804_.m_135370_(DATA_DELAY);
    }

    /** 露出比例：0 埋地，1 全刺。 */
    public float rise(float age) {
        // t counts ticks past the burst; it is zero or less while the spike is still buried.
        float t = age - delay();
        if (t <= 0) return 0;
        if (t < RISE) {
            float f = t / RISE;
            // Ease-out curve: at t = 2, f = 0.5 and the result is 1 - 0.25 = 0.75.
            return 1 - (1 - f) * (1 - f);
        }
        if (t < RISE + STAND) return 1;
        // Fades linearly over CRUMBLE: at t = RISE + STAND + 6 it gives 1 - 6/12 = 0.5, and it is
        // clamped to 0 after that.
        return Math.max(0, 1 - (t - RISE - STAND) / CRUMBLE);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All phase logic runs only on the server.
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        int t = f_19797_ - delay();
        BlockState sand = Blocks.f_49992_.m_49966_();
        if (t < 0) {
            // 蓄力期：地表扬尘预警
            if (f_19797_ % 2 == 0) {
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(sl)),
                        m_20185_(), m_20186_() + 0.1, m_20189_(), 3, 0.35, 0.05, 0.35, 0.05);
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, sand),
                        m_20185_(), m_20186_() + 0.2, m_20189_(), 2, 0.3, 0.1, 0.3, 0);
            }
            return;
        }
        // Runs only once, on the exact burst tick.
        if (t == 0) {
            // 【刺出】地裂之声 + 金沙喷涌
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12331_,
                    SoundSource.HOSTILE, 1.4F, 0.5F + f_19796_.m_188501_() * 0.2f);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12515_,
                    SoundSource.HOSTILE, 0.8F, 0.7F);
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(sl)),
                    m_20185_(), m_20186_() + 0.3, m_20189_(), 18, 0.4, 0.3, 0.4, 0.15);
            sl.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(), 4, 0.3, 0.2, 0.3, 0.03);
        }
        // 【刺出期间】戟身范围内的敌人各受一次伤害并被托起
        if (t <= 5 && owner != null) {
            // Box 1.5 wide on x and z, reaching from 0.5 below the spike's position to 2.6 above
            // it.
            AABB zone = new AABB(m_20185_() - 0.75, m_20186_() - 0.5, m_20189_() - 0.75,
                    m_20185_() + 0.75, m_20186_() + 2.6, m_20189_() + 0.75);
            for (LivingEntity v : sl.m_6443_(LivingEntity.class, zone, owner::isFoe)) {
                if (hit.add(v.m_20148_()) && v.m_6469_(owner.blowSource(), damage)) {
                    // Keeps 30% of the target's horizontal motion and sets vertical motion to
                    // 0.75.
                    v.m_20334_(v.m_20184_().f_82479_ * 0.3, 0.75, v.m_20184_().f_82481_ * 0.3);
                    v.f_19864_ = true;
                }
            }
        }
        // The crumble burst fires once, at t = 26.
        if (t == RISE + STAND) {
            // 【崩裂】金沙散落
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, sand),
                    m_20185_(), m_20186_() + 1.4, m_20189_(), 14, 0.3, 1.0, 0.3, 0);
        }
        // A spike normally ends at t = 38 (4 + 22 + 12); one with no owner ends at t = 1.
        if (t >= RISE + STAND + CRUMBLE || (owner == null && t > 0)) this.m_146870_();
    }

    /** 读取脚下方块作粒子材质，空气则用沙子。 */
    private BlockState groundBlock(ServerLevel sl) {
        BlockState under = sl.m_8055_(m_20183_().m_7495_());
        return under.m_60795_() ? Blocks.f_49992_.m_49966_() : under;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_DELAY, 1);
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

    @Override
    public boolean m_6094_() {
        return false;
    }
}
