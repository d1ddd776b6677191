/*
 * This boulder projectile can be launched in two ways. toss aims it straight at a point. barrage
 * raises it from the ground over RISE_TICKS and keeps it hovering until launchIn runs out; then
 * fling aims it at the target's predicted spot or ahead of the boss. In flight, the server applies
 * GRAVITY, checks for hits, moves the boulder itself, and compares its velocity with steered to
 * detect deflection. A deflected boulder hits nobody and shatters about 16 ticks later. Block
 * hits, entity hits and passing MAX_FLIGHT also shatter it. If its boss is missing, dead or
 * removed, it is removed at once.
 */
package com.elneren.wukong.boss.langbawbaw;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * 浪波波的巨石。
 * 可直接抛出，也可先从地面升起悬停，再掷向目标。
 * 被弹反（所有者改变或飞行方向被明显改变）后不再伤人，并很快碎裂。
 */
public class LangBawBawBoulderEntity extends Projectile {

    /** 每刻的重力加速度 */
    public static final double GRAVITY = 0.05D;
    /** 从地面升到悬停点所用的刻数 */
    public static final int RISE_TICKS = 6;
    /** 飞行超过此刻数后碎裂 */
    public static final int MAX_FLIGHT = 80;

    /**
     * Synced size, defaulting to 1.0, which scales the shatter particles and volume.
     */
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(LangBawBawBoulderEntity.class, EntityDataSerializers.f_135029_);

    @Nullable
    private LangBawBawEntity boss;
    @Nullable
    private UUID targetId;
    /** 距离掷出剩余的刻数；不大于 0 表示已在飞行 */
    private int launchIn = -1;
    /** 升起后悬停的位置 */
    private Vec3 restAt = Vec3.f_82478_;
    /** 升起的起点（地面） */
    private Vec3 groundAt = Vec3.f_82478_;
    /**
     * Counts rise ticks while the boulder waits. fling resets it, after which it counts flight
     * ticks toward MAX_FLIGHT.
     */
    private int flying;
    private boolean deflected;
    /** 上一刻自行设定的速度，用于察觉被外力改向 */
    private Vec3 steered = Vec3.f_82478_;
    private float strength = 0.8F;

    public LangBawBawBoulderEntity(EntityType<? extends LangBawBawBoulderEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Nullable
    private static LangBawBawBoulderEntity make(ServerLevel level, LangBawBawEntity boss, Vec3 at, float size) {
        LangBawBawBoulderEntity rock = LangBawBawRegistry.BOULDER.get().m_20615_(level);
        if (rock == null) {
            return null;
        }
        rock.m_5602_(boss);
        rock.boss = boss;
        rock.f_19804_.m_135381_(DATA_SIZE, size);
        // Strength grows with size: size 1 gives 0.8 and size 2 gives 1.05.
        rock.strength = 0.55F + size * 0.25F;
        rock.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360F, 0.0F);
        ChapterBossEntity.enlist(rock, boss);
        return rock;
    }

    /** 从 from 直接抛向 to，约 ticks 刻后到达。 */
    @Nullable
    public static LangBawBawBoulderEntity toss(ServerLevel level, LangBawBawEntity boss, Vec3 from, Vec3 to, int ticks, float size) {
        LangBawBawBoulderEntity rock = make(level, boss, from, size);
        if (rock == null) {
            return null;
        }
        rock.aimAt(to, ticks);
        level.m_7967_(rock);
        return rock;
    }

    /** 设定速度，使巨石在 ticks 刻内沿抛物线到达 to。 */
    private void aimAt(Vec3 to, int ticks) {
        double t = Math.max(1, ticks);
        Vec3 from = this.m_20182_();
        // Gravity is subtracted before each move, so after t ticks the height change is t·vy −
        // GRAVITY·t(t+1)/2, and solving that gives this vy. For a level 10-tick throw, vy = 0.05 ×
        // 11 / 2 = 0.275, and 10 × 0.275 − 0.05 × 55 = 0.
        Vec3 v = new Vec3((to.f_82479_ - from.f_82479_) / t,
                (to.f_82480_ - from.f_82480_) / t + GRAVITY * (t + 1) * 0.5,
                (to.f_82481_ - from.f_82481_) / t);
        this.m_20256_(v);
        // Stored so the next tick can tell an outside change of velocity from the boulder's own.
        this.steered = v;
    }

    /** 从地面升起一块巨石，launchIn 刻后掷向目标。 */
    @Nullable
    public static LangBawBawBoulderEntity barrage(ServerLevel level, LangBawBawEntity boss, Vec3 ground,
                                                  @Nullable LivingEntity target, int launchIn, float size) {
        LangBawBawBoulderEntity rock = make(level, boss, ground, size);
        if (rock == null) {
            return null;
        }
        rock.groundAt = ground;
        // The hover point is 2.2 to 3.6 blocks above the ground point.
        rock.restAt = ground.m_82520_(0.0, 2.2 + level.f_46441_.m_188500_() * 1.4, 0.0);
        // At least 7 ticks, one more than RISE_TICKS, so the rise always finishes before launch.
        rock.launchIn = Math.max(7, launchIn);
        rock.targetId = target != null ? target.m_20148_() : null;
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                ground.f_82479_, ground.f_82480_ + 0.3, ground.f_82481_, 12, 0.4, 0.2, 0.4, 0.15);
        level.m_7967_(rock);
        return rock;
    }

    public boolean ownedBy(LangBawBawEntity of) {
        return this.boss == of;
    }

    public float size() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    public boolean isDeflected() {
        return this.deflected;
    }

    public boolean waiting() {
        return this.launchIn > 0;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        // The boss reference exists only in memory.
        if (boss == null || !boss.m_6084_() || boss.m_213877_()) {
            this.m_146870_();
            return;
        }

        if (launchIn > 0) {
            // 升起阶段：移向悬停点
            int risen = Math.min(RISE_TICKS, ++flying);
            Vec3 up = groundAt.m_165921_(restAt, risen / (double) RISE_TICKS);
            up = up.m_82520_(0, Math.sin(f_19797_ * 0.3) * 0.05, 0); // 轻微上下浮动
            this.m_20256_(up.m_82546_(this.m_20182_()));
            this.m_146884_(up);
            // fling sets flying back to 0, so rise ticks do not count toward MAX_FLIGHT.
            if (--launchIn == 0) {
                fling(level);
            }
            return;
        }

        // 所有者改变或飞行方向被明显改变时视为被弹反
        Vec3 vel = this.m_20184_();
        // A dot product below 0.2 between the unit vectors means the heading turned by more than
        // about 78°. Both vectors must be non-zero before they are normalized.
        if (!deflected && (this.m_19749_() != boss
                || steered.m_82556_() > 1.0E-6 && vel.m_82556_() > 1.0E-6
                && vel.m_82541_().m_82526_(steered.m_82541_()) < 0.2)) {
            deflected = true;
            // Raising flying to at least 65 makes a deflected boulder pass MAX_FLIGHT about 16
            // ticks later.
            flying = Math.max(flying, MAX_FLIGHT - 15);
        }
        flying++;
        vel = vel.m_82520_(0, -GRAVITY, 0);
        this.m_20256_(vel);
        // The velocity after gravity is what the next tick should find if nothing pushed the
        // boulder.
        steered = vel;

        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        // The hit is handled unless the Forge impact event cancels it. A boulder removed by the
        // hit must not move again.
        if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
            this.m_6532_(hit);
            if (this.m_213877_()) {
                return;
            }
        }
        this.m_146884_(this.m_20182_().m_82549_(vel));
        if (flying > MAX_FLIGHT) {
            shatter(level);
        }
    }

    /** 掷向目标的预判位置；没有目标时朝首领面向方向掷出。 */
    private void fling(ServerLevel level) {
        // The target is resolved at launch. If it is gone or dead, the no-target throw is used
        // instead.
        LivingEntity target = targetId != null && level.m_8791_(targetId) instanceof LivingEntity t && t.m_6084_() ? t : null;
        Vec3 to;
        if (target != null) {
            // Leads the target by six ticks of its horizontal velocity and aims 0.3 above its
            // feet.
            to = target.m_20182_().m_82549_(target.m_20184_().m_82542_(6.0, 0.0, 6.0)).m_82520_(0.0, 0.3, 0.0);
        } else {
            to = this.m_20182_().m_82549_(boss.facing().m_82490_(10.0));
        }
        // Flight time is distance divided by 0.9 per tick, with a minimum of 6. An 18-block throw
        // takes 20 ticks.
        int ticks = Math.max(6, (int) (this.m_20182_().m_82554_(to) / 0.9));
        this.aimAt(to, ticks);
        flying = 0;
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0F, 0.5F);
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // A deflected, still-waiting or boss-less boulder hits no entity. Only living foes of the
        // boss qualify.
        return !deflected && launchIn <= 0 && boss != null && entity instanceof LivingEntity && boss.isFoe((LivingEntity) entity)
                && super.m_5603_(entity);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (!(this.m_9236_() instanceof ServerLevel level) || boss == null) {
            return;
        }
        if (result.m_82443_() instanceof LivingEntity target) {
            // Damage and knockback go through the boss, using this boulder's strength and current
            // velocity.
            boss.rockHit(target, strength, this.m_20184_(), 1.0, 0.3);
            shatter(level);
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Moves to the impact point first, so the shatter effects appear there.
        this.m_146884_(result.m_82450_());
        shatter(level);
    }

    private void shatter(ServerLevel level) {
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152496_.m_49966_()),
                this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), (int) (16 * size()), 0.3 * size(), 0.2, 0.3 * size(), 0.15);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12442_, SoundSource.HOSTILE,
                1.0F + size() * 0.3F, 0.6F + level.f_46441_.m_188501_() * 0.2F);
        this.m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6783_(double dist) {
        // This compares a squared distance, so the cutoff is 96 blocks.
        return dist < 96.0 * 96.0;
    }

    @Override
    public Entity.MovementEmission m_142319_() {
        return Entity.MovementEmission.NONE;
    }
}
