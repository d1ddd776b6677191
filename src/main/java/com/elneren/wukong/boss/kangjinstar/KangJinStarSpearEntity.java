/*
 * Lightning spear summoned by a KangJinStarEntity boss: it hovers at its start point until its
 * launch age, flies in a straight line to an impact point over a computed number of ticks, bursts
 * there, lingers for a stay period and then removes itself. conjure sets the owner and writes
 * kind, endpoints, launch, travel, stay and radius into synched data, so client and server can
 * both work out the tip position from the age alone through tip(). On the server, m_8119_ sweeps
 * each tick's stretch of path for foes and strikes each foe once through the shared hit set.
 * Damage, flashes and field pulses are all handed back to the owner, while the client side only
 * spawns spark particles.
 */
package com.elneren.wukong.boss.kangjinstar;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 由 KangJinStarEntity 召唤的雷矛：等待 launchTick 后从 from 飞向 to，落地后停留 stay 刻再消失；
 * 五种样式见 {@link #BARRAGE} 等常量。所有伤害都回调给召唤它的 owner 结算。
 */
public class KangJinStarSpearEntity extends Entity {
    /**
     * Kind codes stored in DATA_KIND; the kind picks the impact rule, flight speed, default stay,
     * shaft length and burst effects.
     */
    public static final int SMALL = 0;
    public static final int FIELD = 1;
    public static final int BARRAGE = 2;
    public static final int GREAT = 3;
    public static final int PIERCE = 4;

    /** launchTick 不小于此值时矛只悬停待命，直到 launch() 被调用。 */
    public static final int WAITING = 100000;

    /**
     * Blocks per tick for most kinds; GREAT uses GREAT_SPEED and PIERCE uses 0.7 in travelFor, so
     * a 30-block flight at SPEED takes 20 ticks.
     */
    private static final double SPEED = 1.5;
    private static final double GREAT_SPEED = 1.1;

    /**
     * These values are synched so the client can compute tip() itself; DATA_LAUNCH holds the age
     * at launch, DATA_TRAVEL the flight length in ticks and DATA_STAY the ticks kept after
     * arrival.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND = SynchedEntityData.m_135353_(KangJinStarSpearEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> DATA_FROM = SynchedEntityData.m_135353_(KangJinStarSpearEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_TO = SynchedEntityData.m_135353_(KangJinStarSpearEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> DATA_LAUNCH = SynchedEntityData.m_135353_(KangJinStarSpearEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TRAVEL = SynchedEntityData.m_135353_(KangJinStarSpearEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STAY = SynchedEntityData.m_135353_(KangJinStarSpearEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(KangJinStarSpearEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Set only by conjure; a spear built any other way has no owner and removes itself on its
     * first server tick.
     */
    @Nullable
    private KangJinStarEntity owner;
    /**
     * Per-hit damage handed to the owner's zapOne, both in flight and in the landing burst.
     */
    private float strength;
    /**
     * Stays 0 unless field() is called, and at 0 no FIELD pulses happen.
     */
    private float fieldStrength;
    /**
     * When true, the spear re-aims at the owner's current target on its launch tick.
     */
    private boolean retarget;
    /**
     * UUIDs already struck, shared by the flight sweep and burst, so a foe hit in flight is
     * skipped by the landing burst.
     */
    private final Set<UUID> hit = new HashSet<>();

    public KangJinStarSpearEntity(EntityType<? extends KangJinStarSpearEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * DATA_KIND must be written before impactPoint and travelFor because both read kind(), and the
     * spear is added to the level only after every synched value is set. delay is compared with
     * the spear's own age, so a value of WAITING or more parks it until launch(); the default stay
     * is 100 ticks for FIELD, 16 for GREAT and 12 otherwise.
     */
    public static KangJinStarSpearEntity conjure(KangJinStarEntity owner, int kind, Vec3 at, Vec3 toward, int delay,
                                                 boolean retarget, double radius, float strength) {
        KangJinStarSpearEntity spear = new KangJinStarSpearEntity(KangJinStarRegistry.SPEAR.get(), owner.m_9236_());
        spear.owner = owner;
        spear.strength = strength;
        spear.retarget = retarget;
        spear.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        spear.f_19804_.m_135381_(DATA_KIND, kind);
        spear.f_19804_.m_135381_(DATA_FROM, at.m_252839_());
        Vec3 to = spear.impactPoint(at, toward);
        spear.f_19804_.m_135381_(DATA_TO, to.m_252839_());
        spear.f_19804_.m_135381_(DATA_LAUNCH, delay);
        spear.f_19804_.m_135381_(DATA_TRAVEL, spear.travelFor(at, to));
        spear.f_19804_.m_135381_(DATA_STAY, kind == FIELD ? 100 : (kind == GREAT ? 16 : 12));
        spear.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        owner.m_9236_().m_7967_(spear);
        return spear;
    }

    /** 落点常驻 ticks 刻；FIELD 形落地后每 10 刻按 strength 震一次。 */
    public KangJinStarSpearEntity field(int ticks, float strength) {
        // Any kind accepts a new stay here, but only FIELD spears use fieldStrength for pulses.
        this.f_19804_.m_135381_(DATA_STAY, ticks);
        this.fieldStrength = strength;
        return this;
    }

    /** 从起点重新瞄准 toward，并在当前刻立即发射。 */
    public void launch(Vec3 toward) {
        Vec3 from = this.from();
        Vec3 to = this.impactPoint(from, toward);
        this.f_19804_.m_135381_(DATA_TO, to.m_252839_());
        this.f_19804_.m_135381_(DATA_TRAVEL, travelFor(from, to));
        // Replacing the launch value with the current age ends a WAITING hold and starts the
        // flight from from(), with travel recomputed for the new distance.
        this.f_19804_.m_135381_(DATA_LAUNCH, this.f_19797_);
    }

    /** 落点：沿方向找第一块阻挡方块，没有则取目标点；PIERCE 形直接取目标点。 */
    private Vec3 impactPoint(Vec3 from, Vec3 toward) {
        Vec3 dir = toward.m_82546_(from);
        // A target on top of the start point gives no direction, so the spear falls straight down
        // instead.
        if (dir.m_82556_() < 1e-4) {
            dir = new Vec3(0, -1, 0);
        }
        if (this.kind() == PIERCE) return toward;
        // The ray runs at least 30 blocks, or 2 past the target, so a spear aimed 10 blocks away
        // with nothing in between can still land on a wall 25 blocks out; on a miss the target
        // itself is used.
        Vec3 end = from.m_82549_(dir.m_82541_().m_82490_(Math.max(30, dir.m_82553_() + 2)));
        BlockHitResult wall = this.m_9236_().m_45547_(new ClipContext(from, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return wall.m_6662_() == HitResult.Type.MISS ? toward : wall.m_82450_();
    }

    private int travelFor(Vec3 from, Vec3 to) {
        double speed = this.kind() == GREAT ? GREAT_SPEED : (this.kind() == PIERCE ? 0.7 : SPEED);
        // Flight ticks are distance divided by speed, never below 3, so even a 1-block hop takes 3
        // ticks.
        return Math.max(3, Mth.m_14165_(from.m_82554_(to) / speed));
    }

    public int kind() { return this.f_19804_.m_135370_(DATA_KIND); }
    public Vec3 from() { return new Vec3(this.f_19804_.m_135370_(DATA_FROM)); }
    public Vec3 to() { return new Vec3(this.f_19804_.m_135370_(DATA_TO)); }
    public int launchTick() { return this.f_19804_.m_135370_(DATA_LAUNCH); }
    public int travel() { return this.f_19804_.m_135370_(DATA_TRAVEL); }
    public int stay() { return this.f_19804_.m_135370_(DATA_STAY); }
    public float radius() { return this.f_19804_.m_135370_(DATA_RADIUS); }
    public boolean ownedBy(KangJinStarEntity boss) { return this.owner == boss; }

    /** 矛身长度（从矛尖往回量），随样式不同。 */
    public float length() {
        return switch (this.kind()) {
            case GREAT -> 5.5F;
            case PIERCE -> 1.8F;
            case BARRAGE -> 3.4F;
            default -> 2.6F;
        };
    }

    /** 尚未发射，停在起点。 */
    public boolean waiting(float age) { return age < this.launchTick(); }

    /**
     * True from launch + travel onward, the same age at which m_8119_ calls burst.
     */
    public boolean landed(float age) { return age >= this.launchTick() + this.travel(); }

    /**
     * 当前矛尖位置。age 取浮点，可传入带插值的刻数。
     */
    public Vec3 tip(float age) {
        int launch = this.launchTick();
        if (age <= launch) return this.from();
        // f is the flight fraction clamped to [0, 1]; with launch 10 and travel 20, age 20 gives
        // 0.5 so the tip is halfway, and any age from 30 on stays at to().
        float f = Mth.m_14036_(((age) - launch) / this.travel(), 0, 1);
        return this.from().m_165921_(this.to(), f);
    }

    /**
     * Unit direction from start to impact, or straight down when both coincide; it sets the push
     * on flight hits and places sparks behind the tip.
     */
    public Vec3 pointing() {
        Vec3 d = this.to().m_82546_(this.from());
        return d.m_82556_() < 1e-6 ? new Vec3(0, -1, 0) : d.m_82541_();
    }

    /**
     * Per tick: follow the tip, client sparks, owner check, waiting hold, launch sound and re-aim,
     * path sweep, burst, FIELD pulses, then removal once stay has run out.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // 实体位置跟随当前矛尖
        Vec3 at = this.tip(this.f_19797_);
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);

        if (this.m_9236_().f_46443_) { this.crackle(); return; }
        // Everything from here on runs only on the server, which is what lets burst cast the level
        // to ServerLevel.
        if (this.owner == null || !this.owner.m_6084_()) { this.m_146870_(); return; }

        int launch = this.launchTick();
        if (launch >= KangJinStarSpearEntity.WAITING) {
            // 待命矛只悬停，240 刻后仍未发射则移除
            if (this.f_19797_ > 240) this.m_146870_();
            return;
        }
        if (this.f_19797_ == launch) {
            // 发射瞬间按需重新瞄准 owner 当前的目标
            LivingEntity target = this.owner.m_5448_();
            if (this.retarget && target != null && target.m_6084_()) {
                // launch() rewrites DATA_TO and DATA_TRAVEL but keeps the launch value at the
                // current age, so arrive below uses the new travel; the aim point is raised 35% of
                // the target's m_20206_().
                this.launch(target.m_20182_().m_82520_(0, target.m_20206_() * 0.35, 0));
            }
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12520_, SoundSource.HOSTILE, (this.kind() == GREAT ? 2.0F : 0.9F), this.kind() == GREAT ? 0.6F : 1.4F + this.f_19796_.m_188501_() * 0.3F);
        }
        // Example: launch 10 and travel 20 give arrive 30, so the sweep runs at ages 11 to 30.
        int arrive = launch + this.travel();
        if (this.f_19797_ > launch && this.f_19797_ <= arrive) {
            // 飞行途中扫过本刻矛尖轨迹上的敌人，每个只命中一次
            Vec3 before = this.tip(this.f_19797_ - 1);
            for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class, new AABB(before, at).m_82400_(1.0), this.owner::isFoe)) {
                // The box query is only a coarse filter: the segment from last tick's tip to this
                // tick's tip must cross the victim's box grown by 0.3, and hit.add returns false
                // for anyone already struck.
                if (victim.m_20191_().m_82400_(0.3).m_82371_(before, at).isPresent() && this.hit.add(victim.m_20148_())) {
                    this.owner.zapOne(victim, this.strength, this.pointing(), 0.4, 0.1);
                }
            }
        }
        if (this.f_19797_ == arrive) this.burst((ServerLevel) this.m_9236_());
        // Pulses fall every 10 ticks after arrival, e.g. at 40, 50 and so on for arrive 30, until
        // removal at arrive + stay; zap covers the whole radius and ignores the hit set, so a foe
        // can be struck by every pulse.
        if (this.kind() == FIELD && this.f_19797_ > arrive && this.fieldStrength > 0 && (this.f_19797_ - arrive) % 10 == 0) {
            this.owner.zap(this.to(), this.radius(), this.fieldStrength, 0.3, 0.05);
        }
        if (this.f_19797_ >= arrive + this.stay()) this.m_146870_();
    }

    /**
     * A foe counts when its horizontal distance from the impact point is within r plus half of
     * m_20205_(), e.g. r 2 and 0.6 give 2.3, inside a box reaching 2.5 up and down. A radius of 0
     * skips the damage but still flashes and plays sound.
     */
    private void burst(ServerLevel level) {
        Vec3 at = this.to();
        float r = this.radius();
        if (r > 0 && this.owner != null) {
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(at, at).m_82377_(r + 0.5, 2.5, r + 0.5), this.owner::isFoe)) {
                if (victim.m_20275_(at.f_82479_, victim.m_20186_(), at.f_82481_) <= (r + victim.m_20205_() * 0.5) * (r + victim.m_20205_() * 0.5)
                        && this.hit.add(victim.m_20148_())) {
                    this.owner.zapOne(victim, this.strength, victim.m_20182_().m_82546_(at), 0.5, 0.15);
                }
            }
        }
        boolean great = this.kind() == GREAT;
        // Flash size is 3.2 for GREAT, otherwise r but no less than 0.8.
        this.owner.thunderFlash(level, at, great ? 3.2 : Math.max(0.8, r), great ? 3 : 0, great);
        // 落地雷声，GREAT 形再叠一层
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, great ? 3.0F : 0.8F, great ? 0.8F : 1.5F + this.f_19796_.m_188501_() * 0.3F);
        if (great) {
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, 2.5F, 1.1F);
        }
    }

    /**
     * In flight there is a one-in-three chance each tick of one spark at a random point along the
     * shaft behind the tip. After landing there are one or two tries (two for FIELD) at half
     * chance each, scattered within the radius for FIELD or within 0.6 otherwise.
     */
    private void crackle() {
        Vec3 tip = this.tip(this.f_19797_);
        if (!this.landed(this.f_19797_)) {
            if (this.f_19796_.m_188503_(3) == 0) {
                Vec3 p = tip.m_82546_(this.pointing().m_82490_(this.f_19796_.m_188500_() * this.length()));
                this.m_9236_().m_7106_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0, 0);
            }
            return;
        }
        int count = this.kind() == FIELD ? 2 : 1;
        float r = this.kind() == FIELD ? this.radius() : 0.6F;
        for (int i = 0; i < count; i++) {
            if (this.f_19796_.m_188503_(2) != 0) continue;
            double a = this.f_19796_.m_188500_() * Math.PI * 2;
            double d = r * this.f_19796_.m_188500_();
            this.m_9236_().m_7106_(ParticleTypes.f_175830_, tip.f_82479_ + Math.cos(a) * d, tip.f_82480_ + 0.1 + this.f_19796_.m_188500_() * 0.5, tip.f_82481_ + Math.sin(a) * d, 0, 0.05, 0);
        }
    }

    @Override
    protected void m_8097_() {
        // Defaults that conjure overwrites; a spear made without conjure keeps them.
        this.f_19804_.m_135372_(DATA_KIND, 0);
        this.f_19804_.m_135372_(DATA_FROM, new Vector3f());
        this.f_19804_.m_135372_(DATA_TO, new Vector3f());
        this.f_19804_.m_135372_(DATA_LAUNCH, 10);
        this.f_19804_.m_135372_(DATA_TRAVEL, 10);
        this.f_19804_.m_135372_(DATA_STAY, 12);
        this.f_19804_.m_135372_(DATA_RADIUS, 1.0F);
    }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public boolean m_142391_() { return false; }

    /**
     * Spans the whole line from start to impact, padded by the shaft length plus 1.
     */
    @Override
    public AABB m_6921_() { return new AABB(this.from(), this.to()).m_82400_(this.length() + 1.0); }

    @Override
    public boolean m_6783_(double distance) { return distance < 16384.0D; }

    @Override
    protected void m_7378_(CompoundTag tag) { }

    @Override
    protected void m_7380_(CompoundTag tag) { }
}
