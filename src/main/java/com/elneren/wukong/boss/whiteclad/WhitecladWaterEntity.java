/*
 * Spawns and runs short-lived water attacks for a chapter boss. Static factories build each of
 * five styles through make, set the synced style, size, life and extra values, and add the entity
 * to the server level. Each server tick moves or grows the attack and strikes the owner's foes
 * inside its shape, recording their UUIDs so each foe is hit at most once per attack. Clients only
 * draw particles from the same synced values. The attack ends once its tick count passes life(),
 * when its owner is missing or dead, or when a travelling wall finds no floor ahead.
 */
package com.elneren.wukong.boss.whiteclad;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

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

/*
 * 将军的水招实体，共五式：
 *   水刃（[BLADE]）= 贴地前进的水壁；
 *   潮涌（[WAVE]）= 贴地前进的高浪墙；
 *   水环（[RING]）= 缓胀的贴地水环；
 *   水扇（[FAN]，[extra] 装半开角）= 匀速外扩的锥形水扇；
 *   水柱（[COLUMN]）= 只有特效、不伤人的圆柱水幕。
 * 伤害在服务端判定，每个目标每招只中一次；客户端只播放粒子。
 */
public class WhitecladWaterEntity extends Entity {

    /**
     * Style codes stored in DATA_STYLE, which tick and clientSpray switch on. Any other value
     * falls to their default branches: no server action, and column particles on the client.
     */
    public static final int BLADE = 0;
    public static final int WAVE = 1;
    public static final int RING = 2;
    public static final int FAN = 3;
    public static final int COLUMN = 4;

    /** 水刃前进水壁之速。 */
    public static final double BLADE_SPEED = 0.9;
    /** 水刃存续 tick 数。 */
    public static final int BLADE_LIFE = 24;
    /** 潮涌前进之速。 */
    public static final double WAVE_SPEED = 0.75;
    /**
     * Per-tick growth of a fan's radius. fan() also divides reach by it for the lifetime, so reach
     * 6 gives ceil(10) + 4 = 14 ticks.
     */
    public static final double FAN_SPEED = 0.6;

    /**
     * Synced so client particles can read these values. Size is the half-width for walls and the
     * final radius for rings, fans and columns.
     */
    private static final EntityDataAccessor<Integer> DATA_STYLE = SynchedEntityData.m_135353_(WhitecladWaterEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE = SynchedEntityData.m_135353_(WhitecladWaterEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(WhitecladWaterEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_EXTRA = SynchedEntityData.m_135353_(WhitecladWaterEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Set only by make. While it is null, tick discards the entity and canStrike rejects every
     * target.
     */
    @Nullable
    private ChapterBossEntity owner;
    @Nullable
    private UUID ownerId;
    private float damage;
    private Vec3 direction = new Vec3(0, 0, 1);
    private Vec3 origin = Vec3.f_82478_;
    /**
     * strike adds a UUID here before dealing damage, so a target whose hurt call fails is still
     * not retried.
     */
    private final Set<UUID> hit = new HashSet<>();

    /**
     * Turns off physics, culling and gravity, so the entity moves only through the explicit
     * position updates in tick.
     */
    public WhitecladWaterEntity(EntityType<? extends WhitecladWaterEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Flattens dir onto the horizontal plane, falling back to the boss facing when it is near
     * zero. It then turns it into a yaw of atan2(z, x) in degrees minus 90, so (0,0,1) gives 0 and
     * (1,0,0) gives -90. The entity is not added to the level here; each caller does that after
     * setting its extra values.
     */
    private static WhitecladWaterEntity make(ServerLevel level, ChapterBossEntity boss, int style, Vec3 pos, Vec3 dir, float width, int life, float damage) {
        WhitecladWaterEntity e = WhitecladRegistry.WATER.get().m_20615_(level);
        Vec3 d = new Vec3(dir.f_82479_, 0, dir.f_82481_);
        d = d.m_82556_() < 1.0E-6 ? boss.facing() : d.m_82541_();
        float planar = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875);
        e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, planar - 90.0F, 0.0F);
        e.owner = boss;
        e.ownerId = boss.m_20148_();
        e.damage = damage;
        e.direction = d;
        e.origin = pos;
        e.f_19804_.m_135381_(DATA_STYLE, style);
        e.f_19804_.m_135381_(DATA_SIZE, width);
        e.f_19804_.m_135381_(DATA_LIFE, life);
        return e;
    }

    /** 水刃：贴地前进水壁。extra 为 1 表右侧起、-1 表左侧起。 */
    public static WhitecladWaterEntity blade(ServerLevel level, ChapterBossEntity owner, Vec3 from, Vec3 direction, boolean fromRight, float halfWidth, float damage) {
        WhitecladWaterEntity e = make(level, owner, BLADE, from, direction, halfWidth, BLADE_LIFE, damage);
        e.f_19804_.m_135381_(DATA_EXTRA, fromRight ? 1.0F : -1.0F);
        level.m_7967_(e);
        return e;
    }

    /** 潮涌：贴地前进的整面浪墙。length 为行进距离，width 为墙总宽。 */
    public static WhitecladWaterEntity wave(ServerLevel level, ChapterBossEntity owner, Vec3 from, Vec3 direction, float length, float width, float damage) {
        // Lifetime is the travel distance in ticks, rounded up: length 9 at 0.75 per tick gives
        // 12. Size stores half of the full width.
        WhitecladWaterEntity e = make(level, owner, WAVE, from, direction, width * 0.5F, Mth.m_14165_(length / WAVE_SPEED), damage);
        level.m_7967_(e);
        return e;
    }

    /** 扩散水环：外半径缓胀至 radius，存续至少 4 tick。 */
    public static WhitecladWaterEntity ring(ServerLevel level, ChapterBossEntity owner, Vec3 center, float radius, float damage, int life) {
        // The radius overwrites the zero width passed to make.
        WhitecladWaterEntity e = make(level, owner, RING, center, owner.facing(), 0, Math.max(4, life), damage);
        e.f_19804_.m_135381_(DATA_SIZE, radius);
        level.m_7967_(e);
        return e;
    }

    /** 水扇：沿 direction 展开并匀速外扩至 reach。halfAngle 为半开角（度）。 */
    public static WhitecladWaterEntity fan(ServerLevel level, ChapterBossEntity owner, Vec3 center, Vec3 direction, float halfAngle, float reach, float damage) {
        WhitecladWaterEntity e = make(level, owner, FAN, center, direction, reach, Mth.m_14165_(reach / FAN_SPEED) + 4, damage);
        e.f_19804_.m_135381_(DATA_EXTRA, halfAngle);
        level.m_7967_(e);
        return e;
    }

    /** 水柱：以 center 为中心的圆柱水幕，不造成伤害。radius 为半径，life 为存续 tick 数。 */
    public static WhitecladWaterEntity column(ServerLevel level, ChapterBossEntity owner, Vec3 center, float radius, int life) {
        WhitecladWaterEntity e = make(level, owner, COLUMN, center, owner.facing(), radius, life, 0);
        level.m_7967_(e);
        return e;
    }

    public int style() { return this.f_19804_.m_135370_(DATA_STYLE); }

    public float size() { return this.f_19804_.m_135370_(DATA_SIZE); }

    /**
     * Clamped to at least 1 so spread never divides by zero.
     */
    public int life() { return Math.max(1, this.f_19804_.m_135370_(DATA_LIFE)); }

    public float extra() { return this.f_19804_.m_135370_(DATA_EXTRA); }

    /**
     * Compares by UUID, so it does not depend on the live owner field.
     */
    public boolean ownedBy(ChapterBossEntity boss) { return boss.m_20148_().equals(ownerId); }

    /** 此刻的外半径：扇匀速外扩，其余由 0.6 缓出胀至 size()。 */
    public float spread(float age) {
        // Fans start at radius 1 and grow linearly up to size: age 5 gives 4. Other styles ease
        // out from 0.6 to size over three quarters of life. With life 20 and age 5, p = 5/15 ≈
        // 0.33 and the radius is 0.6 + (size - 0.6) × 0.56; from age 15 on it stays at size.
        if (style() == FAN) return (float) Math.min(size(), 1.0 + age * FAN_SPEED);
        float p = Mth.m_14036_(age / (life() * 0.75F), 0.0F, 1.0F);
        return 0.6F + (size() - 0.6F) * (1.0F - (1.0F - p) * (1.0F - p));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients only spawn particles; movement and damage happen only on the server.
        if (this.m_9236_().f_46443_) {
            clientSpray();
            return;
        }
        ServerLevel server = (ServerLevel) this.m_9236_();
        if (this.f_19797_ > life() || owner == null || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }
        switch (style()) {
            case BLADE -> {
                // The wall steps BLADE_SPEED along direction and is then snapped to the floor
                // found by ground, so it can climb one block or drop up to two.
                Vec3 next = m_20182_().m_82549_(direction.m_82490_(BLADE_SPEED));
                Vec3 snap = ground(server, next);
                if (snap == null) {
                    // 前方无落脚处：水壁消散
                    this.m_146870_();
                    return;
                }
                this.m_6034_(snap.f_82479_, snap.f_82480_, snap.f_82481_);
                // Side is the horizontal perpendicular to direction, scaled by the half-width. The
                // box between its two ends is widened by 0.6 and raised 2.2 blocks, so a
                // half-width of 3 covers about 7.2 blocks across.
                Vec3 side = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82490_(size());
                strikeIn(server, new AABB(m_20182_().m_82549_(side), m_20182_().m_82546_(side)).m_82377_(0.6, 0, 0.6).m_82363_(0, 2.2, 0), direction);
            }
            case WAVE -> {
                Vec3 next = m_20182_().m_82549_(direction.m_82490_(WAVE_SPEED));
                Vec3 snap = ground(server, next);
                if (snap == null) {
                    this.m_146870_(); // 前方无落脚处即散
                    return;
                }
                this.m_6034_(snap.f_82479_, snap.f_82480_, snap.f_82481_);
                Vec3 side = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82490_(size());
                // Same sweep as the blade, with a 0.8 margin and a 2.8-block height.
                strikeIn(server, new AABB(m_20182_().m_82549_(side), m_20182_().m_82546_(side)).m_82377_(0.8, 0, 0.8).m_82363_(0, 2.8, 0), direction);
            }
            case RING, FAN -> {
                // Zero-damage rings and fans only show particles.
                if (damage <= 0) break;
                float reach = spread(f_19797_);
                // A ring's arc is PI, so the angle test below never runs for it. A fan's extra is
                // its half-angle in degrees.
                double arc = style() == FAN ? Math.toRadians(extra()) : Math.PI;
                AABB box = this.m_20191_().m_82377_(reach + 1.0, 2.5, reach + 1.0);
                for (LivingEntity target : server.m_6443_(LivingEntity.class, box, this::canStrike)) {
                    Vec3 toward = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
                    // With reach 4 and a target 0.6 wide, the band test accepts horizontal
                    // distances from 2.6 to 5.2.
                    double dist = toward.m_82553_();
                    double vertical = target.m_20186_() - m_20186_();
                    // 只打落在当前环缘附近的目标
                    if (dist < reach - 1.1 - target.m_20205_() * 0.5 || dist > reach + 0.9 + target.m_20205_() * 0.5) continue;
                    // Targets must lie between 1.5 below and 2.2 above the entity's base.
                    if (vertical < -1.5 || vertical > 2.2) continue;
                    // 扇：超出半开角者不中；贴身者（0.3 以内）不判角度
                    if (arc < Math.PI && dist > 0.3) {
                        // The dot product is clamped so rounding cannot push acos outside [-1, 1].
                        // A half-angle of 30 allows about 0.52 radians on either side of
                        // direction.
                        double angle = Math.acos(Mth.m_14008_(toward.m_82541_().m_82526_(direction), -1.0, 1.0));
                        if (angle > arc) continue;
                    }
                    // A target at the centre has no usable bearing, so knockback uses direction
                    // instead.
                    strike(target, dist > 1.0E-3 ? toward : direction);
                }
            }
            default -> { }
        }
    }

    /** 对盒内每个可命中者各打一次。 */
    private void strikeIn(ServerLevel server, AABB box, Vec3 hint) {
        if (damage <= 0) return;
        for (LivingEntity target : server.m_6443_(LivingEntity.class, box, this::canStrike)) {
            strike(target, hint);
        }
    }

    /** 只打将军的敌对者，且本招尚未命中过的。 */
    private boolean canStrike(LivingEntity e) {
        return owner != null && owner.isFoe(e) && !hit.contains(e.m_20148_());
    }

    /** 命中一次：记为已中，造成伤害，并沿 away 方向击退、微微上抛。 */
    private void strike(LivingEntity target, Vec3 away) {
        hit.add(target.m_20148_());
        // 无敌帧尚长且上一击出自同一将军时，清掉无敌帧，使本招能够命中
        if (target.f_19802_ > 10 && target.m_21225_() != null
                && target.m_21225_().m_7639_() == owner) {
            target.f_19802_ = 0;
        }
        // Knockback and lift apply only when hurt reports the damage landed. Knockback gets the
        // negated away vector, which pushes the target along away. The 0.25 upward push is added
        // afterwards, and the hurt-marked flag sends the new motion to clients.
        if (target.m_6469_(owner.blowSource(), damage)) {
            Vec3 out = new Vec3(away.f_82479_, 0, away.f_82481_);
            if (out.m_82556_() > 1.0E-4) {
                out = out.m_82541_();
                target.m_147240_(0.8, -out.f_82479_, -out.f_82481_);
            }
            target.m_20256_(target.m_20184_().m_82520_(0, 0.25, 0));
            target.f_19864_ = true;
            target.m_20095_();
        }
    }

    @Nullable
    private static Vec3 ground(Level level, Vec3 pos) {
        BlockPos base = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        for (int dy = 1; dy >= -2; dy--) {
            BlockPos air = base.m_6630_(dy);
            if (!level.m_8055_(air.m_7495_()).m_60812_(level, air.m_7495_()).m_83281_()
                    && level.m_8055_(air).m_60812_(level, air).m_83281_()) {
                return new Vec3(pos.f_82479_, air.m_123342_(), pos.f_82481_);
            }
        }
        return null;
    }

    private void clientSpray() {
        // Rebuilds the travel direction from the synced yaw, because direction exists only on the
        // server.
        Vec3 look = Vec3.m_82498_(0, this.m_146908_());
        Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_);
        switch (style()) {
            case BLADE, WAVE -> {
                float w = size();
                // Waves spray six puffs per tick across the full width and blades three. Half the
                // ticks also add one extra particle near the surface.
                int puffs = style() == WAVE ? 6 : 3;
                for (int i = 0; i < puffs; i++) {
                    double across = (this.f_19796_.m_188500_() * 2.0 - 1.0) * w;
                    Vec3 p = m_20182_().m_82549_(side.m_82490_(across));
                    m_9236_().m_7106_(ParticleTypes.f_123769_, p.f_82479_, p.f_82480_ + 0.2 + this.f_19796_.m_188500_() * (style() == WAVE ? 2.0 : 1.2), p.f_82481_,
                            look.f_82479_ * 0.1, 0.15, look.f_82481_ * 0.1);
                }
                if (this.f_19796_.m_188503_(2) == 0) {
                    Vec3 p = m_20182_().m_82549_(side.m_82490_((this.f_19796_.m_188500_() * 2.0 - 1.0) * w));
                    m_9236_().m_7106_(ParticleTypes.f_123772_, p.f_82479_, p.f_82480_ + 0.1, p.f_82481_, 0, 0.02, 0);
                }
            }
            case RING, FAN -> {
                float reach = spread(f_19797_);
                double arc = style() == FAN ? Math.toRadians(extra()) : Math.PI;
                // Particle count scales with radius, with a minimum of 6: a ring of radius 4 gets
                // 20 and a fan of reach 4 gets 12.
                int puffs = Math.max(6, (int) (reach * (style() == FAN ? 3 : 5)));
                for (int i = 0; i < puffs; i++) {
                    // A random angle in [-arc, arc] turned off look, so rings cover the full
                    // circle and fans only their cone.
                    double a = (this.f_19796_.m_188500_() * 2.0 - 1.0) * arc;
                    Vec3 dir = look.m_82524_((float) -a);
                    Vec3 p = m_20182_().m_82549_(dir.m_82490_(reach));
                    m_9236_().m_7106_(ParticleTypes.f_123769_, p.f_82479_, p.f_82480_ + 0.3 + this.f_19796_.m_188500_() * 0.8, p.f_82481_,
                            dir.f_82479_ * 0.15, 0.2, dir.f_82481_ * 0.15);
                }
            }
            default -> {
                // 水柱：四股水花绕周旋转上扬，顶部再散出粒子
                float r = size();
                for (int i = 0; i < 4; i++) {
                    // Four jets a quarter turn apart circle radius r, turning 0.5 radians per tick
                    // and rising to random heights up to 3.5.
                    double a = f_19797_ * 0.5 + i * 1.5707964F;
                    double up = this.f_19796_.m_188500_() * 3.5;
                    m_9236_().m_7106_(ParticleTypes.f_123769_, m_20185_() + Math.cos(a) * r, m_20186_() + up, m_20189_() + Math.sin(a) * r,
                            0, 0.1, 0);
                }
                m_9236_().m_7106_(ParticleTypes.f_123804_, m_20185_() + this.f_19796_.m_188583_() * r * 0.6, m_20186_() + 3.0, m_20189_() + this.f_19796_.m_188583_() * r * 0.6,
                        0, 0, 0);
            }
        }
    }

    /**
     * Cannot be picked by the crosshair.
     */
    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_142391_() { return false; }

    /**
     * Other entities cannot push it.
     */
    @Override
    public boolean m_6094_() { return false; }

    @Override
    public AABB m_6921_() {
        // Render bounds reach size plus 4 blocks sideways and 5 vertically, covering the full
        // spread of a ring, fan or wall.
        return this.m_20191_().m_82377_(size() + 4.0, 5.0, size() + 4.0);
    }

    @Override
    protected void m_8097_() {
        // These defaults hold until a factory overwrites them; an instance created without one has
        // life 20 and size 1.
        this.f_19804_.m_135372_(DATA_STYLE, 0);
        this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
        this.f_19804_.m_135372_(DATA_LIFE, 20);
        this.f_19804_.m_135372_(DATA_EXTRA, 1.0F);
    }

    @Override
    protected void m_7378_(CompoundTag tag) { }

    @Override
    protected void m_7380_(CompoundTag tag) { }
}
