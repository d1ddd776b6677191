/*
 * Flies a flat, wide wave horizontally away from a player, damaging each foe in its path once,
 * then bursting when a block lies ahead or its age reaches LIFE. send builds and spawns it,
 * keeping the owner, direction, damage and frost as plain fields and tilt, size, yaw and crit in
 * SynchedEntityData. On each server tick it advances age, moves one SPEED step unless blocked,
 * sweeps a box over that segment and calls strike for new victims. The other branch of the tick
 * only spawns particles. The wave removes itself as soon as its owner can't be found in the same
 * level.
 */
package com.elneren.wukong.spell.form.umbralabyss;

import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.spell.form.group1.FormsGroup1Registry;
import com.elneren.wukong.spell.form.group1.FrostBane;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** 幽冥气浪的飞行态：扁宽、无碰撞，沿水平方向飞出，每只敌人只命中一次，碰方块或到时即灭。 */
public class UmbralQiEntity extends Entity {

    /** 每 tick 前进的格数。 */
    public static final double SPEED = 1.0D;
    /** 无 size 时的底基尺寸（渲染单位）。 */
    public static final float WIDTH = 3.4f;
    /**
     * HEIGHT is also the vertical offset used for the block ray origin and for the removal burst
     * above the entity's position.
     */
    public static final float HEIGHT = 1.1f;
    /** 飞行时长（tick，≈0.90 s），到点即灭。 */
    public static final int LIFE = 18;

    /**
     * Only these five values live in SynchedEntityData, so the accessors below can read them on
     * either side; ownerId, direction, damage, frost and struck exist only on the object that send
     * filled in.
     */
    private static final EntityDataAccessor<Integer> DATA_AGE = SynchedEntityData.m_135353_(UmbralQiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_TILT = SynchedEntityData.m_135353_(UmbralQiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SIZE = SynchedEntityData.m_135353_(UmbralQiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_YAW = SynchedEntityData.m_135353_(UmbralQiEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_CRIT = SynchedEntityData.m_135353_(UmbralQiEntity.class, EntityDataSerializers.f_135035_);

    @Nullable private UUID ownerId;
    private Vec3 direction = new Vec3(0, 0, 1);
    private float damage;
    private float frost;
    /**
     * UUIDs already hit by this wave; Set.add returning false for a repeat is what blocks a second
     * strike.
     */
    private final java.util.Set<UUID> struck = new java.util.HashSet<>();

    public UmbralQiEntity(EntityType<? extends UmbralQiEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** 沿水平方向放出一道气浪；实体创建失败时返回 null。 */
    @Nullable
    public static UmbralQiEntity send(ServerPlayer owner, Vec3 from, Vec3 direction, float tilt, float size, float damage, float frost, boolean crit) {
        ServerLevel level = owner.m_284548_();
        UmbralQiEntity qi = FormsGroup1Registry.UMBRAL_QI.get().m_20615_(level);
        if (qi == null) return null;
        Vec3 horiz = new Vec3(direction.f_82479_, 0, direction.f_82481_);
        // An aim that is nearly vertical, whose flattened vector falls under the 1.0E-4 cut-off,
        // falls back to +Z.
        qi.direction = horiz.m_82556_() < 1.0E-4D ? new Vec3(0, 0, 1) : horiz.m_82541_();
        qi.ownerId = owner.m_20148_();
        qi.damage = damage;
        qi.frost = frost;
        qi.f_19804_.m_135381_(DATA_TILT, tilt);
        qi.f_19804_.m_135381_(DATA_SIZE, size);
        qi.f_19804_.m_135381_(DATA_CRIT, crit);
        // yaw 给客户端渲染用，使扁长轴朝向飞行方向。
        qi.f_19804_.m_135381_(DATA_YAW, (float) (Math.atan2(qi.direction.f_82481_, qi.direction.f_82479_) * (180.0D / Math.PI)) - 90.0f);
        // Worked yaw: direction (0,0,1) gives atan2(1,0) = 90°, minus 90 = 0; direction (1,0,0)
        // gives 0 - 90 = -90. The same yaw is used when placing the entity at from.
        qi.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, qi.f_19804_.m_135370_(DATA_YAW), 0f);
        level.m_7967_(qi);
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_12317_,
                SoundSource.PLAYERS, 1.2f, 1.3f);
        return qi;
    }

    public int age() { return f_19804_.m_135370_(DATA_AGE); }
    public float tilt() { return f_19804_.m_135370_(DATA_TILT); }
    public float size() { return f_19804_.m_135370_(DATA_SIZE); }
    public float flightYaw() { return f_19804_.m_135370_(DATA_YAW); }
    public boolean crit() { return f_19804_.m_135370_(DATA_CRIT); }

    @Override
    protected void m_8097_() {
        // Size defaults to 1.0, so a wave spawned without send uses WIDTH unscaled; age starts at
        // 0 and is counted up by the tick.
        f_19804_.m_135372_(DATA_AGE, 0);
        f_19804_.m_135372_(DATA_TILT, 0f);
        f_19804_.m_135372_(DATA_SIZE, 1.0f);
        f_19804_.m_135372_(DATA_YAW, 0f);
        f_19804_.m_135372_(DATA_CRIT, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The early-returning branch only emits particles, on roughly one tick in two; every later
        // step casts the level to ServerLevel and runs there.
        if (m_9236_().f_46443_) {
            if (f_19796_.m_188503_(2) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_175821_,
                        m_20185_() + (f_19796_.m_188500_() - 0.5D) * 2.0D,
                        m_20186_() + 0.4D + f_19796_.m_188500_(),
                        m_20189_() + (f_19796_.m_188500_() - 0.5D) * 2.0D,
                        0, 0.02D, 0);
            }
            return;
        }
        ServerLevel level = (ServerLevel) m_9236_();
        ServerPlayer owner = ownerId != null && level.m_46003_(ownerId) instanceof ServerPlayer sp ? sp : null;
        // Without an owner that resolves to a ServerPlayer in this same level and passes m_6084_,
        // the wave is removed before aging or hitting anything, since strike needs the owner for
        // the damage source and the foe filter.
        if (owner == null || !owner.m_6084_() || owner.m_9236_() != level) { this.m_146870_(); return; }
        int age = age() + 1;
        f_19804_.m_135381_(DATA_AGE, age);

        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(direction.m_82490_(SPEED));
        // 碰方块：从浪心中高向前找方块，碰则停在原处并炸散。
        Vec3 center = from.m_82520_(0, HEIGHT, 0);
        // The ray reaches SPEED + 0.3 = 1.3 blocks ahead, so a wall just past the next step also
        // stops the move; the sweep below still spans from to to before the burst.
        HitResult block = level.m_45547_(new ClipContext(center, center.m_82549_(direction.m_82490_(SPEED + 0.3D)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean hitBlock = block.m_6662_() != HitResult.Type.MISS;
        if (!hitBlock) m_146884_(to);

        // 扫描框：从起点铺到终点；直立（倾角 > 45°）时横向收窄、竖向拉高。
        float half = WIDTH * size() * 0.5f;
        boolean upright = Math.abs(tilt()) > 45.0f;
        double across = upright ? 0.7D : half;
        double tall = upright ? 1.2D + half : 1.4D;
        // side is direction turned a quarter-turn in the horizontal plane; for direction (0,0,1)
        // it is (across,0,0), so the box spans x ± across around the path and z from start to end,
        // padded 0.3 on x and z.
        Vec3 side = new Vec3(direction.f_82481_, 0, -direction.f_82479_).m_82490_(across);
        AABB sweep = new AABB(from.m_82549_(side), to.m_82546_(side)).m_82363_(0, tall, 0).m_82377_(0.3D, 0, 0.3D);
        // 同一只妖只命中一次。
        for (LivingEntity v : level.m_6443_(LivingEntity.class, sweep,
                e -> e != owner && FormHits.foe(owner, e))) {
            if (struck.add(v.m_20148_())) strike(level, owner, v);
        }
        // Removal is checked after the sweep so the final step still hits; the burst spread scales
        // with half, for example 0.85 on x and z at size 1.
        if (hitBlock || age >= LIFE) {
            level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + HEIGHT, m_20189_(), 16, half * 0.5D, 0.5D, half * 0.5D, 0.04D);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + HEIGHT, m_20189_(), 6, half * 0.4D, 0.4D, half * 0.4D, 0.02D);
            this.m_146870_();
        }
    }

    /** 结算一记命中：伤害、保留原速后沿飞行方向击退、累积霜蚀并播放特效。 */
    private void strike(ServerLevel level, ServerPlayer owner, LivingEntity v) {
        // Velocity is read before the damage call and written back only when it succeeds, so the
        // push below replaces whatever motion the damage added; a refused hit returns with no
        // knockback, frost, particles or sound, yet its UUID stays in struck.
        v.f_19802_ = 0;
        Vec3 motion = v.m_20184_();
        if (!v.m_6469_(owner.m_269291_().m_269075_(owner), damage)) return;
        v.m_20256_(motion);
        // 击退沿气浪推进方向——浪拍过去妖被推着走。
        v.m_147240_(0.4, -direction.f_82479_, -direction.f_82481_);
        owner.m_21335_(v);
        FrostBane.build(owner, v, frost);
        level.m_8767_(ParticleTypes.f_175821_, v.m_20185_(), v.m_20227_(0.6D), v.m_20189_(), 10, 0.3D, 0.4D, 0.3D, 0.05D);
        // Crit only adds an extra particle burst; the damage dealt is the same value either way.
        if (crit()) {
            level.m_8767_(ParticleTypes.f_123808_, v.m_20185_(), v.m_20227_(0.6D), v.m_20189_(), 12, 0.3D, 0.4D, 0.3D, 0.3D);
        }
        level.m_6263_(null, v.m_20185_(), v.m_20186_(), v.m_20189_(), SoundEvents.f_11985_,
                SoundSource.PLAYERS, 0.9f, 1.3f);
    }

    @Override public boolean m_142391_() { return false; }
    /**
     * Both CompoundTag overrides are empty, so none of the wave's fields is written to or read
     * from a tag.
     */
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    /**
     * Returns false for any source and amount, the same result strike treats as a refused hit.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6097_() { return false; }
    /**
     * True while d is under 16384, which is 128 squared.
     */
    @Override public boolean m_6783_(double d) { return d < 128.0D * 128.0D; }
    @Override public Entity.MovementEmission m_142319_() { return Entity.MovementEmission.NONE; }
}
